/*
 * Web module fragment for board games. It passes app colours, route parameters and an optional
 * HTML action to the page, and picks the start anchor. Its client handles push topic subscription
 * and QR code requests coming from the page. Results flow back into the page through javascript:
 * URLs. getWebViewClient must run before onActivityResult, because it creates the QR handler that
 * onActivityResult forwards to.
 */
package com.fennenor.app.modules.boardGames.fragments;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.model.AppColor;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;
import com.fennenor.app.modules.base.parameterhandler.QrCodeParameterHandler;
import com.fennenor.app.modules.base.webviewclient.ModuleWebViewClient;
import com.fennenor.app.modules.boardGames.activities.BoardGamesActivity;
import com.google.android.gms.vision.barcode.Barcode;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class BoardGamesModuleFragment extends WebViewModuleFragment {

    public static final String MODULE_NAME = "board_games";
    /**
     * When this is the section name, the first extra parameter is sent to the page as
     * "htmlaction".
     */
    public static final String HTML_ACTION = "HTML_ACTION";

    private QrCodeParameterHandler mQrCodeParameterHandler;

    public static Fragment newInstance(String initialRoute, String... params) {
        return newInstance(new BoardGamesModuleFragment(), initialRoute, params);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public boolean isRootView() {
        return false;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.boardGames);
    }

    @Override
    public String getAnchor() {
        // A route takes priority: its anchor is used when present, otherwise the default. Without
        // a route, the achievements tab opens at "#achievementsTabs".
        if (!mRoute.isEmpty()) {
            return mRoute.get().getAnchor().isEmpty() ? super.getAnchor() : mRoute.get().getAnchor().get();
        }
        if (mSection.equals(BoardGamesActivity.TAB_ACHIEVEMENTS)) {
            return "#achievementsTabs";
        }
        return super.getAnchor();
    }

    public void gameStatusChanged(String alert, String status) {
        // The arguments are placed into the script as they are, so callers must pass values that
        // are already JS literals. BoardGamesActivity quotes them with JSONObject.quote.
        webView.loadUrl("javascript:gameStatusChanged(" + alert + "," + status + ")");
    }

    public void newTurn(String nextPlayer, String players, String boardGameCode) {
        webView.loadUrl("javascript:newTurn(" + nextPlayer + "," + players + "," + boardGameCode + ")");
    }

    public void playersChanged(String alert, String players) {
        webView.loadUrl("javascript:playersChanged(" + alert + "," + players + ")");
    }

    @Override
    public ModuleWebViewClient getWebViewClient() {

        // Adapts the QR handler to this fragment, giving it the fragment's strings, context,
        // permission requests and activity starts. Invalid-format and failed scans have empty
        // bodies and leave the page unchanged.
        mQrCodeParameterHandler = new QrCodeParameterHandler() {
            @Override
            public void onQrCodeReceived(Barcode qrCodeBarcode) {
                // The scanned value is passed as an escaped JS string literal
                webView.loadUrl("javascript:retrievedQRCode(" + JSONObject.quote(qrCodeBarcode.displayValue) + ");");
            }

            @Override
            public void onQrCodeInvalidFormat(String raw) {

            }

            @Override
            public void onQrCodeFailed() {

            }

            @Override
            public String getString(int resourceId) {
                return BoardGamesModuleFragment.this.getString(resourceId);
            }

            @Override
            public void requestPermissions(String[] permissions, int requestCode) {
                BoardGamesModuleFragment.this.requestPermissions(permissions, requestCode);
            }

            @Override
            public Context getContext() {
                return BoardGamesModuleFragment.this.getContext();
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                BoardGamesModuleFragment.this.startActivityForResult(intent, requestCode);
            }
        };

        // The parent client is kept, and this fragment only adds the extra handler, so these keys
        // are checked only after ModuleWebViewClient has processed the map.
        ModuleWebViewClient client = super.getWebViewClient();

        client.setExtraParametersHandler(params -> {

            // topic = token + "-boardGames-games-" + value
            if (params.containsKey("subscrivepushes")) {
                // For example, token "T" and value "42" give the topic "T-boardGames-games-42".
                // Subscribe and unsubscribe are exclusive: if both keys are present, only the
                // subscription runs.
                String topic = SeiMaisApplication.getInstance().getContainerToken() + "-boardGames-games-" + params.get("subscrivepushes");
                SeiMaisApplication.getInstance().getPushNotificationsUtil().subscribe(topic);
            } else if (params.containsKey("unsubscrivepushes")) {
                String topic = SeiMaisApplication.getInstance().getContainerToken() + "-boardGames-games-" + params.get("unsubscrivepushes");
                SeiMaisApplication.getInstance().getPushNotificationsUtil().unsubscribe(topic);
            }

            if (params.containsKey("action") == false) {
                return;
            }

            // The action is compared ignoring case, so "GetQRCode" also starts a scan. The result
            // comes back through onActivityResult.
            if (params.get("action").equalsIgnoreCase("getqrcode")) {
                mQrCodeParameterHandler.dispatchGetQrCode();
            }
        });
        return client;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked here; every result is passed to the QR handler.
        mQrCodeParameterHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public HashMap<String, String> getParameters() {

        // The colours are sent as one comma-separated value, e.g. two colours "FF0000" and
        // "00FF00" give listColors=FF0000,00FF00.
        ArrayList<AppColor> listColors = SeiMaisApplication.getInstance().getColorUtil().getListColors();
        HashMap<String, String> parameters = new HashMap<>();
        String[] listColorsStr = new String[listColors.size()];
        for (int i = 0; i < listColors.size(); i++) {
            listColorsStr[i] = listColors.get(i).getColorWithoutHash();
        }
        parameters.put("listColors", TextUtils.join(",", listColorsStr));

        if (!mRoute.isEmpty()) {
            // With a route, its parameters are added after the colours and replace a listColors
            // key if the route has one. Section and extra parameters are then ignored.
            parameters.putAll(mRoute.get().getParameters());
            return parameters;
        }

        if (mParameters.length == 0) {
            return parameters;
        }

        if (mSection.equals(HTML_ACTION)) {
            // Only the first extra parameter is used, and only for the HTML_ACTION section.
            parameters.put("htmlaction", mParameters[0]);
        }

        return parameters;
    }
}
