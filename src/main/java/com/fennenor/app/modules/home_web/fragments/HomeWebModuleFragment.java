/*
 * Web view fragment for the home module that gives the page its route's parameters and anchor and
 * lets the page request a photo. getWebViewClient creates a PhotoParameterHandler bound to this
 * fragment and registers a handler that opens its photo dialog when the page sends action
 * "getphoto". Permission requests and picture intents started by that handler come back through
 * onRequestPermissionsResult and onActivityResult. Those callbacks either retry the capture or
 * convert the chosen image to base64 in a task and pass it to the page's setPhotoWebCall function.
 * mPhotoParameterHandler is created in getWebViewClient and must exist before either callback
 * runs.
 */
package com.fennenor.app.modules.home_web.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.api.ApiCallback;
import com.fennenor.app.manager.ImageManager;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;
import com.fennenor.app.modules.base.parameterhandler.PhotoParameterHandler;
import com.fennenor.app.modules.base.webviewclient.ModuleWebViewClient;
import com.fennenor.app.rest.dto.DTO;
import com.fennenor.app.util.PopupMessage;

import java.util.HashMap;

public class HomeWebModuleFragment extends WebViewModuleFragment implements ApiCallback.InteractionListener {
    public static final String MODULE_NAME = "home";

    // Handles both taking a photo and picking one from the gallery as a base64 string
    private PhotoParameterHandler mPhotoParameterHandler;

    /**
     * Creates this fragment for the given section.
     *
     * @return Fragment to load
     */
    public static Fragment newInstance(String section, String... args) {
        return newInstance(new HomeWebModuleFragment(), section, args);
    }

    @Override
    public ModuleWebViewClient getWebViewClient() {
        // A new handler is created on each call, replacing any earlier one. Its overrides send
        // permission requests and activity starts through this fragment, so their results reach
        // this fragment's callbacks below.
        mPhotoParameterHandler = new PhotoParameterHandler() {
            @Override
            public String getString(int resId) {
                return HomeWebModuleFragment.this.getString(resId);
            }

            @Override
            public void requestPermissions(String[] permissions, int requestCode) {
                HomeWebModuleFragment.this.requestPermissions(permissions, requestCode);
            }

            @Override
            public Context getContext() {
                return HomeWebModuleFragment.this.getContext();
            }

            @Override
            public void startActivityForResult(Intent takePictureIntent, int requestCode) {
                HomeWebModuleFragment.this.startActivityForResult(takePictureIntent, requestCode);
            }
        };

        ModuleWebViewClient client = super.getWebViewClient();
        client.setExtraParametersHandler(extraParameters -> {
            // Open the photo dialog when the web page asks for a photo
            String[] photoData = new String[] {"action"};
            for (String key : photoData) {
                if (extraParameters.containsKey(key) && extraParameters.get(key).equalsIgnoreCase("getphoto")) {
                    mPhotoParameterHandler.showTakePhotoDialog();
                }
            }
        });

        return client;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each branch reads only the first grant result. An empty results array is treated as a
        // denial and shows the error dialog.
        if (mPhotoParameterHandler.isCameraPermission(requestCode)) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPhotoParameterHandler.dispatchTakePictureIntent();
            } else {
                PopupMessage.showErrorDialog(getContext(), getString(R.string.camera_permission_required_to_take_pictures));
            }
        } else if (mPhotoParameterHandler.isExternalStoragePermission(requestCode)) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPhotoParameterHandler.dispatchPickPictureFromGallery();
            } else {
                PopupMessage.showErrorDialog(getContext(), getString(R.string.external_storage_permission_required_to_take_pictures));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results from unrelated requests are dropped before loading is
        // switched on, so only photo results touch the loading state.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode != PhotoParameterHandler.REQUEST_TAKE_PHOTO && requestCode != PhotoParameterHandler.REQUEST_IMAGE_FROM_GALLERY) {
            return;
        }

        setLoading(true);

        if (requestCode == PhotoParameterHandler.REQUEST_TAKE_PHOTO) {
            // The camera result is read as a Bitmap from the "data" extra of the returned intent.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            new ImageManager.BitmapToBase64Task(getContext()) {
                @Override
                protected void onPostExecute(String base64) {
                    // Loading is turned off before the null check, so a failed conversion does not
                    // leave it on; a null result simply sends nothing to the page.
                    setLoading(false);
                    if (base64 == null) {
                        return;
                    }

                    sendBase64ImageToWebview(base64);
                }
            }.execute(photo);
        } else {
            // A gallery pick is read from the returned URI. The task also receives the
            // battle_results_width dimension, converted to an int.
            new ImageManager.UriToBase64Task(getActivity(), (int)getResources().getDimension(R.dimen.battle_results_width)) {
                @Override
                protected void onPostExecute(String base64) {
                    setLoading(false);
                    if (base64 == null) {
                        return;
                    }

                    sendBase64ImageToWebview(base64);
                }
            }.execute(data.getData());
        }
    }

    public void sendBase64ImageToWebview(String base64) {
        // The base64 text is wrapped in double quotes inside a javascript: URL that calls the
        // page's setPhotoWebCall.
        webView.loadUrl("javascript:setPhotoWebCall(\"" + base64 + "\");");
    }

    @Override
    public boolean isRootView() {
        // Root status follows the host activity: true under HomeWebActivity, false under
        // ProfileActivity.
        return getBaseActivity().isHome();
    }

    @Override
    public String getAnchor() {
        // The route's anchor wins when present, such as "#unifiedProfileView" from
        // getMyProfileIntent. Otherwise the base class anchor is used.
        if (!mRoute.isEmpty()) {
            return mRoute.get().getAnchor().isEmpty() ? super.getAnchor() : mRoute.get().getAnchor().get();
        }
        return super.getAnchor();
    }

    @Override
    public HashMap<String, String> getParameters() {
        // A new map is built on each call, so changing it does not alter the route's own map. It
        // stays empty when there is no route.
        HashMap<String, String> parameters = new HashMap<>();

        if (!mRoute.isEmpty()) {
            parameters.putAll(mRoute.get().getParameters());
        }

        return parameters;
    }

    @Override
    public String getActionBarTitle() {
        return null;
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public boolean isFinishing() {
        // A fragment with no host activity reports itself as finishing.
        if (getBaseActivity() == null) {
            return true;
        }
        return getBaseActivity().isFinishing();
    }

    @Override
    public void handleMilestonesAchieved(DTO achievements, DialogInterface.OnDismissListener onDismissListener) {
        // Without a host activity the milestones are dropped and onDismissListener is never
        // called.
        if (getBaseActivity() == null) {
            return;
        }
        getBaseActivity().handleMilestonesAchieved(achievements, onDismissListener);
    }
}
