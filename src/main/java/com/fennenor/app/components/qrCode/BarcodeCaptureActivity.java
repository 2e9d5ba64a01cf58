/*
 * Scans for QR codes. A BarcodeDetector limited to the QR format is fed by a back-facing
 * CameraSource that draws onto a SurfaceView filling the screen. The camera is built only after
 * the permission is granted. It starts when the surface exists and stops when the surface goes
 * away. The first code detected ends the activity with that code as its result.
 */
package com.fennenor.app.components.qrCode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * Reads one QR code with the camera and returns it under "Barcode" with
 * CommonStatusCodes.SUCCESS; leaving without one returns CommonStatusCodes.CANCELED.
 */
public class BarcodeCaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private static final int REQUEST_CAMERA = 4104;

    private SurfaceView mPreview;
    private CameraSource mCameraSource;
    private BarcodeDetector mDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so every exit without a code reports CANCELED, such as after a denied
        // permission or a camera that fails to start.
        setResult(CommonStatusCodes.CANCELED);
        mPreview = new SurfaceView(this);
        setContentView(mPreview);

        mDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();
        mDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Detections arrive per frame; frames with no code are ignored, and only the first
                // code of a batch is returned.
                if (barcodes.size() > 0) {
                    onBarcode(barcodes.valueAt(0));
                }
            }
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            // Without permission the camera is not built here; onRequestPermissionsResult then
            // either builds it or finishes.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty result array, which the platform gives when the request is interrupted, counts
        // as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            finish();
        }
    }

    private void startCamera() {
        mCameraSource = new CameraSource.Builder(this, mDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true)
                .build();
        // The camera starts in surfaceCreated, so this callback is registered only once the camera
        // source exists.
        mPreview.getHolder().addCallback(this);
    }

    /**
     * Returns the code to the caller; called on the detector's thread.
     */
    void onBarcode(Barcode barcode) {
        Intent data = new Intent();
        data.putExtra("Barcode", barcode);
        // The Barcode is Parcelable, so it travels in the result intent under the key that the
        // caller reads.
        setResult(CommonStatusCodes.SUCCESS, data);
        finish();
    }

    /**
     * This callback is registered only from startCamera, which runs only after the permission is
     * granted.
     */
    @SuppressWarnings("MissingPermission")
    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        try {
            mCameraSource.start(holder);
        } catch (IOException e) {
            finish();
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        mCameraSource.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera source is null when the permission was refused, because it is then never
        // built.
        if (mCameraSource != null) {
            mCameraSource.release();
        }
        mDetector.release();
    }
}
