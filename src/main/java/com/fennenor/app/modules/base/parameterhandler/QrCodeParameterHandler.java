/*
 * Starts the barcode scanner activity and turns its result into one of three callbacks: a barcode,
 * an invalid-format status string or a failure. Permission requests are ignored, so implementers
 * need not handle them.
 */
package com.fennenor.app.modules.base.parameterhandler;

import android.content.Intent;

import com.fennenor.app.components.qrCode.BarcodeCaptureActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

public abstract class QrCodeParameterHandler implements WebviewParameterHandler {
    /**
     * Results with any other request code reach onActivityResult and are ignored.
     */
    private static final int BARCODE_READER_REQUEST_CODE = 1;

    public void dispatchGetQrCode() {
        Intent intent = new Intent(getContext(), BarcodeCaptureActivity.class);
        startActivityForResult(intent, BARCODE_READER_REQUEST_CODE);
    }

    @Override
    public void requestPermissions(String[] permissionsRequired, int requestCode) {
        //Do nothing;
    }

    public abstract void onQrCodeReceived(Barcode barcode);

    public abstract void onQrCodeInvalidFormat(String statusCode);

    public abstract void onQrCodeFailed();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case BARCODE_READER_REQUEST_CODE: {
                // We got a Qr code result from the scanner
                if (resultCode != CommonStatusCodes.SUCCESS) {
                    onQrCodeInvalidFormat(CommonStatusCodes.getStatusCodeString(resultCode));
                    return;
                }

                if (data == null) {
                    onQrCodeFailed();
                    return;
                }

                // Reads the parcelable under the "Barcode" key; if it is absent, onQrCodeReceived
                // gets null.
                Barcode barcode = data.getParcelableExtra("Barcode");
                onQrCodeReceived(barcode);

            }
        }
    }

}
