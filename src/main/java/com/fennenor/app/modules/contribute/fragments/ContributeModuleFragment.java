/*
 * Runs the contribute web module and answers page requests for a photo or a GPS position.
 * getWebViewClient builds a photo handler and a GPS handler that forward permission requests and
 * activity starts to this fragment, and it registers a handler for extra URL parameters that
 * triggers them. Permission answers come back in onRequestPermissionsResult, and captured or
 * picked images come back in onActivityResult. There, ImageManager tasks convert the images to
 * Base64 and push them into the page with setPhotoWebCall. Location fixes reach the page through
 * setGPSWebCall, and a sidebar listener mirrors the unread notification count as a dot in the page
 * menu.
 */
package com.fennenor.app.modules.contribute.fragments;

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

public class ContributeModuleFragment extends WebViewModuleFragment {
    public static final String MODULE_NAME = "contribute";
    /**
     * Section name that opens the details page; it also makes getParameters send the first section
     * parameter as contribute_token.
     */
    public static final String CONTRIBUTE_DETAILS_PAGE = "CONTRIBUTE_DETAILS_PAGE";

    /**
     * Both handlers are assigned only in getWebViewClient, so onRequestPermissionsResult depends
     * on that method having run before any permission answer arrives.
     */
    private PhotoParameterHandler mPhotoParameterHandler;
    private GPSParameterHandler mGpsParameterHandler;
    /**
     * Key under which the unread count listener is registered in onViewCreated and removed in
     * onDestroyView; both calls must use the same key.
     */
    private static final String NOTIFICATIONS_REFRESH_LISTENER_KEY = "CONTRIBUTE_NOTIFICATIONS_REFRESH_LISTENER_KEY";

    public static Fragment newInstance(String section, String... parameters) {
        ContributeModuleFragment fragment = new ContributeModuleFragment();
        return newInstance(fragment, section, parameters);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registration happens once per created view and is matched by the unregistration in
        // onDestroyView, so a recreated view registers again under the same key.
        SeiMaisApplication.getInstance().getSidebarManager().registerNotificationsRefreshListenerEvent(NOTIFICATIONS_REFRESH_LISTENER_KEY, new SidebarManager.NotificationsRefreshListener() {
            @Override
            public void unreadCount(int total) {
                // The callback can arrive when the fragment is no longer attached, in which case
                // the page is not touched.
                if(!isAdded())
                    return;

                // A count of zero hides the menu dot; any other count, for example 3, runs
                // showSideMenuDot(3).
                if(total == 0)
                    webView.loadUrl("javascript:hideSideMenuDot()");
                else
                    webView.loadUrl("javascript:showSideMenuDot("+total+")");
            }
        });
    }

    @Override
    public ModuleWebViewClient getWebViewClient() {

        // Each override routes to this fragment, so permission results and results of started
        // activities are delivered to this fragment's onRequestPermissionsResult and
        // onActivityResult.
        mPhotoParameterHandler = new PhotoParameterHandler() {
            @Override
            public String getString(int resId) {
                return ContributeModuleFragment.this.getString(resId);
            }

            @Override
            public void requestPermissions(String[] permissions, int requestCode) {
                ContributeModuleFragment.this.requestPermissions(permissions, requestCode);
            }

            @Override
            public Context getContext() {
                return ContributeModuleFragment.this.getContext();
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                ContributeModuleFragment.this.startActivityForResult(intent, requestCode);
            }
        };

        // Every location update is forwarded to the page, while status and provider changes are
        // ignored.
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                sendGpsToWebview(location);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}

            public void onProviderEnabled(String provider) {}

            public void onProviderDisabled(String provider) {}
        };



        // Gets the system location service from the current context, so the fragment must be
        // attached when the client is built.
        mGpsParameterHandler = new GPSParameterHandler((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE), locationListener) {
            @Override
            public String getString(int resId) {
                return ContributeModuleFragment.this.getString(resId);
            }

            @Override
            public void requestPermissions(String[] permissions, int requestCode) {
                ContributeModuleFragment.this.requestPermissions(permissions, requestCode);
            }

            @Override
            public Context getContext() {
                return ContributeModuleFragment.this.getContext();
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                ContributeModuleFragment.this.startActivityForResult(intent, requestCode);
            }
        };

        ModuleWebViewClient webViewClient = super.getWebViewClient();

        // Runs for extra URL parameters. The value of the contribute or action key, compared
        // ignoring case, selects getphoto or getgps, and if both keys are present each is handled
        // in turn.
        webViewClient.setExtraParametersHandler( (Map<String, String> map) -> {
            String[] contributes = {"contribute", "action"};
            for (String contribute : contributes)           //Loop allows for different naming in contributes
                if (map.containsKey(contribute)) {
                    if(map.get(contribute).equalsIgnoreCase("getphoto")) {
                        mPhotoParameterHandler.showTakePhotoDialog();
                    }
                    else if(map.get(contribute).equalsIgnoreCase("getgps")) {

                        // When location services are off, an alert is shown and return leaves the
                        // whole handler, so a following key is not processed.
                        if(!mGpsParameterHandler.isLocationEnabled())
                        {
                            mGpsParameterHandler.showAlert();
                            return;
                        }
                        mGpsParameterHandler.dispatch(getContext());
                    }
                }
        });

        return webViewClient;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        SeiMaisApplication.getInstance().getSidebarManager().unregisterNotificationsRefreshListenerEvent(NOTIFICATIONS_REFRESH_LISTENER_KEY);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request codes are checked in the order camera, external storage, location. The granted
        // case continues the action that asked for the permission; otherwise an error dialog
        // explains why it cannot continue.
        if(mPhotoParameterHandler.isCameraPermission(requestCode)) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPhotoParameterHandler.dispatchTakePictureIntent();
            } else {
                PopupMessage.showErrorDialog(getContext(), getString(R.string.camera_permission_required_to_take_pictures));
            }
        } else if(mPhotoParameterHandler.isExternalStoragePermission(requestCode)) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPhotoParameterHandler.dispatchPickPictureFromGallery();
            } else {
                PopupMessage.showErrorDialog(getContext(), getString(R.string.external_storage_permission_required_to_take_pictures));
            }
        } else if(mGpsParameterHandler.isLocationPermission(requestCode)){
            // The location services check comes before the grant check, so with services off the
            // alert appears even if the permission was granted.
            if(!mGpsParameterHandler.isLocationEnabled())
            {
                mGpsParameterHandler.showAlert();
            }
            else
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mGpsParameterHandler.dispatch(getContext());
                } else {
                    PopupMessage.showErrorDialog(getContext(), "Access to fine location required");
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {


        // Cancelled or failed results are dropped, as are request codes other than the two photo
        // ones, before any loading indicator is shown.
        if(resultCode != Activity.RESULT_OK)
            return;

        if(requestCode == PhotoParameterHandler.REQUEST_TAKE_PHOTO || requestCode == PhotoParameterHandler.REQUEST_IMAGE_FROM_GALLERY) {
            // If request is photo from gallery, result code is RESULT_OK only if user selects an image.

            setLoading(true);
        }
        else {
            return;
        }
        if (requestCode==PhotoParameterHandler.REQUEST_TAKE_PHOTO) {
             // The camera result carries the image as a Bitmap in the "data" extra, which is
             // handed to the Bitmap to Base64 task.
             Bitmap imageBitmap = (Bitmap) (data.getExtras().get("data"));

             ImageManager.BitmapToBase64Task bitmapToBase64Task = new ImageManager.BitmapToBase64Task(getContext()) {
                 @Override
                 protected void onPostExecute(String result) {
                     // A null result means the conversion failed.
                     setLoading(false);
                     // setLoading(false) runs before the null check, so the indicator clears
                     // whether or not the conversion succeeded.
                     if(result == null)
                         return;

                     sendBase64ImageToWebview(result);
                 }
             };

             bitmapToBase64Task.execute(imageBitmap);


        }
        else
        {
            // Gallery picks are read from the result URI. The battle_results_width dimension,
            // truncated to an int, is passed to the task along with the activity.
            ImageManager.UriToBase64Task uriToBase64Task = new ImageManager.UriToBase64Task(getActivity(), (int) getResources().getDimension(R.dimen.battle_results_width)) {
                @Override
                protected void onPostExecute(String result) {
                    // A null result means the conversion failed.
                    setLoading(false);
                    if(result == null)
                        return;

                    sendBase64ImageToWebview(result);
                }
            };

            uriToBase64Task.execute(data.getData());
        }
    }

    public String getAnchor() {
        // A route anchor wins when set. Without a route, the details section maps to
        // "#contributeDetailsPage" and other sections use the default anchor.
        if(!mRoute.isEmpty())
            return mRoute.get().getAnchor().isEmpty()? super.getAnchor():mRoute.get().getAnchor().get();

        if(mSection.equals(CONTRIBUTE_DETAILS_PAGE))
            return "#contributeDetailsPage";

        return super.getAnchor();
    }

    public void loadDashboardPage() { webView.loadUrl("javascript:swapToDashboardPage()");  }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.contribute);
    }

    public void loadAchievementsPage() {
        webView.loadUrl("javascript:swapToAchievementsPage()");
    }

    public void sendGpsToWebview(Location gps)
    {
        // Latitude and longitude are joined with a comma; for example, 1.5 and -2.25 give
        // setGPSWebCall("1.5,-2.25").
        String gpsstring = gps.getLatitude() + "," + gps.getLongitude();
        webView.loadUrl("javascript:setGPSWebCall(\"" + gpsstring + "\");");
    }

    public void sendBase64ImageToWebview(String base64)
    {
        webView.loadUrl("javascript:setPhotoWebCall(\"" +  base64 + "\");");
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> parameters = new HashMap<>();

        // Add all parameters from the route if it's present. This makes deep linking work.
        if(!mRoute.isEmpty()) {
            parameters.putAll(mRoute.get().getParameters());
            // With a route, only its parameters are sent and the section is not consulted.
            return parameters;
        }

        // The details section needs at least one section parameter, since the first one becomes
        // contribute_token.
        if(mSection.equals(CONTRIBUTE_DETAILS_PAGE))
            parameters.put("contribute_token",mParameters[0]);

        return parameters;
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public boolean isRootView() { return false; }
}
