/*
 * Shows the lean module in a web view and links it to native features. The client's
 * extra-parameter handler records the active lean app on the hosting LeanActivity and opens a
 * photo dialog when asked. The photo handler then requests permissions or starts camera or gallery
 * activities. Their results return through onRequestPermissionsResult and onActivityResult, are
 * Base64-encoded off the main thread and are passed to the page's JavaScript. Tab switching, the
 * tutorial and photo delivery all run as javascript: URLs on the existing web view.
 */
package com.fennenor.app.modules.lean.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.manager.ImageManager;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;
import com.fennenor.app.modules.base.parameterhandler.PhotoParameterHandler;
import com.fennenor.app.modules.base.webviewclient.ModuleWebViewClient;
import com.fennenor.app.modules.lean.activities.LeanActivity;
import com.fennenor.app.util.Optional;
import com.fennenor.app.util.PopupMessage;

import java.util.HashMap;

public class LeanModuleFragment extends WebViewModuleFragment {

    /**
     * Per-module-instance flag; an absent value means the tutorial has not been shown yet.
     */
    private static final String PREFS_SHOW_TUTORIAL = "LeanModuleFragment_PREFS_SHOW_TUTORIAL";
    private PhotoParameterHandler mPhotoParameterHandler;
    public static final String MODULE_NAME = "lean";

    public static Fragment newInstance(String section, String... parameters) {
        return newInstance(new LeanModuleFragment(), section, parameters);
    }

    @Override
    public ModuleWebViewClient getWebViewClient() {
        // The handler is created only here, so the permission and activity-result callbacks below
        // depend on getWebViewClient having run first. Its overrides forward to this fragment so
        // that permission and activity results come back to it.
        mPhotoParameterHandler = new PhotoParameterHandler() {
            @Override
            public String getString(int resId) {
                return LeanModuleFragment.this.getString(resId);
            }

            @Override
            public void requestPermissions(String[] permissions, int requestCode) {
                LeanModuleFragment.this.requestPermissions(permissions, requestCode);
            }

            @Override
            public Context getContext() {
                return LeanModuleFragment.this.getContext();
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                LeanModuleFragment.this.startActivityForResult(intent, requestCode);
            }
        };

        ModuleWebViewClient defaultClient = super.getWebViewClient();

        // Handles extra parameters sent by the page: "leanapp" is passed on only when the host is
        // a LeanActivity, and action=getphoto, in any letter case, opens the take-photo dialog.
        defaultClient.setExtraParametersHandler(extraParameters -> {
            if (extraParameters.containsKey("leanapp") && getBaseActivity() instanceof LeanActivity) {
                ((LeanActivity) getBaseActivity()).setLeanApp(extraParameters.get("leanapp"));
            }
            for(String action: new String[]{
                    "action",
            }) {
                if (extraParameters.containsKey(action)
                        && extraParameters.get(action).equalsIgnoreCase("getphoto")) {
                    mPhotoParameterHandler.showTakePhotoDialog();
                }
            }
        });

        return defaultClient;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.lean);
    }

    @Override
    public void showTutorial() {
        webView.loadUrl("javascript:showTutorial()");
    }

    public void loadTabHome() {
        webView.loadUrl("javascript:changeToTab('" + LeanActivity.TAB_HOME + "')");
    }

    public void loadTabPlay() {
        webView.loadUrl("javascript:changeToTab('" + LeanActivity.TAB_PLAY + "')");
    }

    public void loadTabActivityLogs() {
        webView.loadUrl("javascript:changeToTab('" + LeanActivity.TAB_LOGS + "')");
    }

    public void loadTabRanking() {
        webView.loadUrl("javascript:changeToTab('" + LeanActivity.TAB_RANKING + "')");
    }

    public void sendBase64ImageToWebview(String base64Image) {
        // Passes the encoded image to the page's setPhotoWebCall function as a double-quoted
        // JavaScript string.
        webView.loadUrl("javascript:setPhotoWebCall(\"" + base64Image + "\");");
    }

    @Override
    public String getAnchor() {
        // A route's own anchor wins, and a route without one falls back to the default. Without a
        // route, the logs tab opens at "#searchUserPage" and every other section uses the default.
        if (!mRoute.isEmpty()) {
            return mRoute.get().getAnchor().isEmpty() ? super.getAnchor() : mRoute.get().getAnchor().get();
        } else {
            if (mSection.equals(LeanActivity.TAB_LOGS)) {
                return "#searchUserPage";
            } else {
                return super.getAnchor();
            }
        }
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> additionalParams = new HashMap<>();
        additionalParams.put("standalone", mPreferences.isSingleModuleApp() ? "1" : "0");

        // The tutorial is requested on the first load (no stored value) or while the stored value
        // is true. The flag is then cleared at once, so later loads send "0".
        Optional<Boolean> showTutorial = mPreferences.getModuleInstanceBooleanPreference(PREFS_SHOW_TUTORIAL);

        if (showTutorial.isEmpty() || showTutorial.get()) {
            additionalParams.put("showTutorial", "1");
            mPreferences.setModuleInstanceBooleanPreference(PREFS_SHOW_TUTORIAL, false);
        } else {
            additionalParams.put("showTutorial", "0");
        }

        // Route parameters are added last, so a route key such as "standalone" overrides the value
        // set above.
        if (!mRoute.isEmpty()) {
            Route route = mRoute.get();
            additionalParams.putAll(route.getParameters());
        }

        return additionalParams;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which a cancelled request produces, counts as a denial and
        // shows the error dialog.
        if (mPhotoParameterHandler.isCameraPermission(requestCode)) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPhotoParameterHandler.dispatchTakePictureIntent();
            } else {
                PopupMessage.showErrorDialog(getContext(), getString(R.string.camera_permission_required_to_take_pictures));
            }
        } else if (mPhotoParameterHandler.isExternalStoragePermission(requestCode)) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPhotoParameterHandler.dispatchPickPictureFromGallery();
            } else {
                PopupMessage.showErrorDialog(getContext(), getString(R.string.external_storage_permission_required_to_take_pictures));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful camera and gallery results go on; everything else returns before the
        // loading indicator is turned on, so it is never left showing.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode != PhotoParameterHandler.REQUEST_TAKE_PHOTO
                && requestCode != PhotoParameterHandler.REQUEST_IMAGE_FROM_GALLERY)
            return;

        setLoading(true);

        if (requestCode == PhotoParameterHandler.REQUEST_TAKE_PHOTO) {
            // The camera result carries the image as a Bitmap in the "data" extra.
            Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
            // Encoding runs asynchronously. onPostExecute hides the loading indicator first, so a
            // null result still clears it and is then dropped without a message.
            new ImageManager.BitmapToBase64Task(getContext()) {
                @Override
                protected void onPostExecute(String encode64image) {
                    setLoading(false);
                    if (encode64image == null)
                        return;
                    sendBase64ImageToWebview(encode64image);
                }
            }.execute(imageBitmap);
        } else {
            // The gallery image is read from the returned Uri, with the battle_results_width
            // dimension passed as a whole number of pixels.
            new ImageManager.UriToBase64Task(getActivity(),
                    (int) getResources().getDimension(R.dimen.battle_results_width)) {
                @Override
                protected void onPostExecute(String encode64image) {
                    setLoading(false);
                    if (encode64image == null)
                        return;
                    sendBase64ImageToWebview(encode64image);
                }
            }.execute(data.getData());
        }
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public boolean isRootView() {
        // Always non-root, unlike LeanActivity, whose answer depends on single-module mode.
        return false;
    }
}
