/*
 * Runs the innovation web-view module and connects the web page to device features. The page asks
 * for a photo or a GPS fix through URL parameters, and the fragment answers by calling JavaScript
 * functions with a Base64 image or with coordinates. getWebViewClient builds the photo and GPS
 * handlers that the permission and activity-result callbacks use later, so it must run before
 * those callbacks fire. While its view exists, the fragment keeps a sidebar unread-count listener
 * that mirrors the count as a menu dot in the page. It picks the anchor and query parameters from
 * a deep-link route, or else from the section and its parameters.
 */
package com.fennenor.app.modules.innovation.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.manager.ImageManager;
import com.fennenor.app.manager.SidebarManager;
import com.fennenor.app.modules.base.fragments.WebViewModuleFragment;
import com.fennenor.app.modules.base.parameterhandler.GPSParameterHandler;
import com.fennenor.app.modules.base.parameterhandler.PhotoParameterHandler;
import com.fennenor.app.modules.base.webviewclient.ModuleWebViewClient;
import com.fennenor.app.util.PopupMessage;

import java.util.HashMap;
import java.util.Map;

public class InnovationModuleFragment extends WebViewModuleFragment {

    public static final String MODULE_NAME = "innovation";
    /**
     * The unread-count listener is registered and later unregistered under this key, so both calls
     * must use the same value.
     */
    private static final String NOTIFICATIONS_REFRESH_LISTENER_KEY = "INNOVATION_NOTIFICATIONS_REFRESH_LISTENER_KEY";

    /**
     * Both handlers are assigned only in getWebViewClient and stay null until it runs.
     */
    private PhotoParameterHandler mPhotoParameterHandler;
    private GPSParameterHandler mGpsParameterHandler;

    /**
     * Section names used without a route. The types view sends its first parameter as
     * new_innovation; the deep link sends it as innovation_type_token along with the user's name
     * and photo; the details page sends it as innovation_token.
     */
    public static final String INNOVATION_TYPES_VIEW = "INNOVATION_TYPES_VIEW";
    public static final String INNOVATION_TYPE_DEEP_LINK = "INNOVATION_TYPE_DEEP_LINK";
    public static final String CONTRIBUTE_DETAILS_PAGE = "CONTRIBUTE_DETAILS_PAGE";

    public static Fragment newInstance(String section, String... params) {
        return newInstance(new InnovationModuleFragment(), section, params);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is kept by the application-wide sidebar manager, so it outlives this view
        // unless onDestroyView removes it.
        SeiMaisApplication.getInstance()
                .getSidebarManager()
                .registerNotificationsRefreshListenerEvent(
                        NOTIFICATIONS_REFRESH_LISTENER_KEY,
                        new SidebarManager.NotificationsRefreshListener() {
                            @Override
                            public void unreadCount(int unreadCount) {
                                // Fragment is no longer part of activity, it should not perform any actions.
                                if(!isAdded())
                                    return;

                                // Zero hides the dot. Any other count is written into the call as
                                // a literal, so 3 becomes showSideMenuDot(3).
                                if(unreadCount == 0){
                                    webView.loadUrl("javascript:hideSideMenuDot()");
                                }else{
                                    webView.loadUrl("javascript:showSideMenuDot(" + unreadCount + ")");
                                }
                            }
                        });
    }

    @Override
    public ModuleWebViewClient getWebViewClient() {
        // Each handler routes strings, permission requests, context and activity starts through
        // this fragment, so their permission and activity results arrive in this fragment's
        // callbacks.
        mPhotoParameterHandler = new PhotoParameterHandler() {
            @Override
            public String getString(int resId) {
               return InnovationModuleFragment.this.getString(resId);
            }

            @Override
            public void requestPermissions(String[] permissions, int requestCode) {
                InnovationModuleFragment.this.requestPermissions(permissions, requestCode);
            }

            @Override
            public Context getContext() {
                return InnovationModuleFragment.this.getContext();
            }

            @Override
            public void startActivityForResult(Intent intent, int requestId) {
                InnovationModuleFragment.this.startActivityForResult(intent, requestId);
            }
        };

        // Only location updates are acted on, and each new fix is sent straight to the page.
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                sendGpsToWebview(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
        // The GPS handler gets the system location manager and the listener above, and delegates
        // to this fragment just as the photo handler does.
        mGpsParameterHandler = new GPSParameterHandler((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE), locationListener) {

            @Override
            public String getString(int resId) {
                return InnovationModuleFragment.this.getString(resId);
            }

            @Override
            public void requestPermissions(String[] permissions, int requestCode) {
                InnovationModuleFragment.this.requestPermissions(permissions, requestCode);
            }

            @Override
            public Context getContext() {
                return InnovationModuleFragment.this.getContext();
            }

            @Override
            public void startActivityForResult(Intent intent, int requestId) {
                InnovationModuleFragment.this.startActivityForResult(intent, requestId);
            }
        };

        ModuleWebViewClient webViewClient = super.getWebViewClient();
        webViewClient.setExtraParametersHandler(new ModuleWebViewClient.ExtraParametersHandler() {
            @Override
            public void processParameters(Map<String, String> params) {
                // Both keys are checked in turn, so the page can use either name, and each one can
                // trigger its own action in the same call. Values match case-insensitively, so
                // "GetPhoto" also opens the photo dialog.
                String[] keys = new String[]{"innovation", "action"};
                for(int i=0; i<keys.length; i++) {
                    String key = keys[i];

                    if (params.containsKey(key)) {
                        if (params.get(key).equalsIgnoreCase("getphoto")) {
                            mPhotoParameterHandler.showTakePhotoDialog();
                        } else if (params.get(key).equalsIgnoreCase("getgps")) {
                            // With location services off, the alert is shown and the loop ends, so
                            // any remaining key is skipped.
                            if (!mGpsParameterHandler.isLocationEnabled()) {
                                mGpsParameterHandler.showAlert();
                                return;
                            }

                            mGpsParameterHandler.dispatch(getContext());
                        }
                    }
                }
            }
        });
        return webViewClient;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener registered in onViewCreated, so unread-count updates no longer
        // reach this fragment's web view.
        SeiMaisApplication.getInstance()
                .getSidebarManager()
                .unregisterNotificationsRefreshListenerEvent(NOTIFICATIONS_REFRESH_LISTENER_KEY);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code is matched against camera, then storage, then location. Only the first
        // grant result is read, and an empty result counts as a denial.
        if (mPhotoParameterHandler.isCameraPermission(requestCode)) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPhotoParameterHandler.dispatchTakePictureIntent();
            } else {
                PopupMessage.showErrorDialog(getContext(),getString(R.string.camera_permission_required_to_take_pictures));
            }
        } else if (mPhotoParameterHandler.isExternalStoragePermission(requestCode)) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPhotoParameterHandler.dispatchPickPictureFromGallery();
            } else {
                PopupMessage.showErrorDialog(getContext(), getString(R.string.external_storage_permission_required_to_take_pictures));
            }
        } else if (mGpsParameterHandler.isLocationPermission(requestCode)) {
            // For location, the service check comes before the grant check, so a disabled provider
            // shows the alert even when permission was granted.
            if (!mGpsParameterHandler.isLocationEnabled()) {
                mGpsParameterHandler.showAlert();
                return;
            }

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mGpsParameterHandler.dispatch(getContext());
            } else {
                PopupMessage.showErrorDialog(getContext(), "Access to fine location required");
            }
        }
    }

    @Override
    public void onActivityResult(int requestId, int resultCode, Intent data) {
        // Cancelled results and unrelated request codes are dropped before the loading state is
        // shown.
        if (resultCode != Activity.RESULT_OK) return;

        if (requestId != PhotoParameterHandler.REQUEST_TAKE_PHOTO && requestId != PhotoParameterHandler.REQUEST_IMAGE_FROM_GALLERY) return;

        // Loading stays on until the background conversion finishes. Each onPostExecute clears it,
        // then sends the image only when the conversion produced a non-null string.
        setLoading(true);

        if (requestId == PhotoParameterHandler.REQUEST_TAKE_PHOTO) {
            // The camera result is read as a Bitmap from the "data" extra.
            Bitmap photoImage = (Bitmap) data.getExtras().get("data");
            new ImageManager.BitmapToBase64Task(getContext()) {
                @Override
                protected void onPostExecute(String b64) {
                    setLoading(false);
                    if (b64 == null) return;
                    sendBase64ImageToWebview(b64);
                }
            }.execute(photoImage);
        } else {
            Uri uri = data.getData();
            // The gallery image is converted with a width taken from the battle_results_width
            // dimension resource.
            new ImageManager.UriToBase64Task(getActivity(), (int) getResources().getDimension(R.dimen.battle_results_width)) {
                @Override
                protected void onPostExecute(String b64) {
                    setLoading(false);
                    if (b64 == null) return;
                    sendBase64ImageToWebview(b64);
                }
            }.execute(uri);
        }

    }

    @Override
    public String getAnchor() {
        // A route's anchor wins, falling back to the default when the route has none. Without a
        // route, the details and deep-link sections map to their own views.
        if (!mRoute.isEmpty()){
            return mRoute.get().getAnchor().isEmpty() ? super.getAnchor() : mRoute.get().getAnchor().get();
        } else {
            if(mSection.equals(CONTRIBUTE_DETAILS_PAGE)) {
                return "#innovationDetailsView";
            } else if(mSection.equals(INNOVATION_TYPE_DEEP_LINK)) {
                return "#innovationCreateView";
            }
        }
        return super.getAnchor();
    }
    @Override
    public String getActionBarTitle() {
        return getString(R.string.innovation);
    }

    public void sendGpsToWebview(Location loc) {
        // Coordinates are joined as "latitude,longitude", so 1.5 and 2.25 give
        // setGPSWebCall("1.5,2.25");.
        String coordinates = loc.getLatitude() + "," + loc.getLongitude();
        webView.loadUrl("javascript:setGPSWebCall(\"" + coordinates + "\");");
    }

    public void sendBase64ImageToWebview(String b64) {
        // The Base64 string goes between double quotes as a single JavaScript string argument.
        webView.loadUrl("javascript:setPhotoWebCall(\"" + b64 + "\");");
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String,String> params = new HashMap<>();
        // This flag is set first, as "1" or "0" from the preferences, but it is lost when the
        // method later returns null.
        params.put(
                "innovationCyclesEnabled",
                mPreferences.hasInnovationCyclesEnabled() ? "1" : "0"
        );


        if(!mRoute.isEmpty()) {
            // Route parameters are merged over the flag and returned without looking at the
            // section.
            params.putAll(mRoute.get().getParameters());
            return params;
        }

        // Without a route, missing parameters or a section other than the three listed give null
        // instead of the map, so the cycles flag is not sent.
        if(mParameters.length == 0)
            return null;

        if(mSection.equals(CONTRIBUTE_DETAILS_PAGE)) {
            params.put("innovation_token", mParameters[0]);
            return params;

        } else if(mSection.equals(INNOVATION_TYPE_DEEP_LINK)){
            params.put("innovation_type_token", mParameters[0]);
            params.put("user_name", mPreferences.getName());
            params.put("user_photo", mPreferences.getPhotoUrl());

            return params;
        } else if(mSection.equals(INNOVATION_TYPES_VIEW)) {
            params.put("new_innovation", mParameters[0]);
            return params;
        }

        return null;
    }

    @Override
    public String getModuleName() { return MODULE_NAME; }

    @Override
    public boolean isRootView() {
        return false;
    }
}
