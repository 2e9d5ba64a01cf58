/*
 * Drives the web module screens through the device jobs their pages ask for: a photo, a location
 * fix, a scanned code, push topics, a video position and board-game pushes. Each test opens a
 * module with the module helper, sends a page call through AppDriver.page, plays the device's side
 * by answering permission requests and activity results on the module fragment by hand, and then
 * reads what reached the page. lastCall reads the last URL the module's web view loaded, which is
 * where the app's javascript: calls land. Pauses through AppDriver.waitFor with a condition that
 * never holds let the asynchronous work settle before the next step.
 */
package com.fennenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fennenor.app.components.qrCode.BarcodeCaptureActivity;
import com.fennenor.app.components.ytPlayer.activities.YtPlayerActivity;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.modules.base.activities.BaseWebviewModuleActivity;
import com.fennenor.app.modules.base.parameterhandler.GPSParameterHandler;
import com.fennenor.app.modules.base.parameterhandler.PhotoParameterHandler;
import com.fennenor.app.modules.boardGames.activities.BoardGamesActivity;
import com.fennenor.app.modules.innovation.activities.InnovationActivity;
import com.fennenor.app.modules.learn_web.activities.LearnWebActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The handlers that answer a page with what only the device has; the test plays the device's
 * part (camera, location, scanner, video player) and the app does the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleHandlersJobsTest extends StandInTest {
    /**
     * Logs in, opens the given module on the "tabone" tab through NavigationManager, and pauses
     * 200 ms so the page has loaded before a test sends calls to it.
     */
    private static Activity module(Class<? extends Activity> clazz) throws Exception {
        Activity home = AppDriver.logIn("olga@omni.test", "secret9");
        Activity screen = AppDriver.launch(clazz, NavigationManager.getIntent(home, clazz, "tabone"));
        // A condition that is never true makes waitFor run out its whole timeout, so this is a
        // plain pause.
        AppDriver.waitFor(() -> false, 200);
        return screen;
    }

    /**
     * Only valid for screens that extend BaseWebviewModuleActivity; any other activity fails the
     * cast.
     */
    private static Fragment moduleFragment(Activity screen) {
        return ((BaseWebviewModuleActivity) screen).getWebviewModule();
    }

    /**
     * Every javascript: call the app makes on the page is a URL load, so the last loaded URL is
     * the latest answer the page got.
     */
    private static String lastCall(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void aPhotoFromTheCameraReachesThePageAndARefusedPermissionSaysSo() throws Exception {
        Activity innovation = module(InnovationActivity.class);
        // Registers a camera app for ACTION_IMAGE_CAPTURE, so the capture intent resolves to an
        // activity in the test.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(innovation.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        // The getphoto call first shows a choice dialog; clicking its first item takes the camera
        // path, which asks for the CAMERA permission.
        AppDriver.page(innovation, "seimaiscall:?innovation=getphoto");
        android.app.AlertDialog choice = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 0, 0);
        assertEquals(Manifest.permission.CAMERA, shadowOf(innovation).getLastRequestedPermission().requestedPermissions[0]);
        Fragment fragment = moduleFragment(innovation);
        // The test answers the permission request itself, on the fragment and with the handler's
        // request code, as the system would; granting it makes the handler start the capture
        // intent.
        fragment.onRequestPermissionsResult(PhotoParameterHandler.REQUEST_TAKE_PHOTO, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(innovation).getNextStartedActivityForResult().intent.getAction());

        // The camera's thumbnail arrives as a Bitmap under the "data" extra, here a 4 by 4 one.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        fragment.onActivityResult(PhotoParameterHandler.REQUEST_TAKE_PHOTO, Activity.RESULT_OK, photo);
        // The photo reaches the page asynchronously, so the test waits up to 5 s for a
        // setPhotoWebCall script call.
        assertTrue(AppDriver.waitFor(() -> lastCall(innovation).startsWith("javascript:setPhotoWebCall(\""), 5000));

        // Clears earlier dialogs so dialogText reads the denial message and not the choice dialog.
        ShadowDialog.reset();
        fragment.onRequestPermissionsResult(PhotoParameterHandler.REQUEST_TAKE_PHOTO, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera permission is required to take pictures", AppDriver.dialogText());
    }

    @Test
    public void aLocationFixReachesThePageAndLocationOffShowsTheAlert() throws Exception {
        Activity innovation = module(InnovationActivity.class);
        // With both the GPS and network providers off, the getgps call shows an alert instead of
        // asking for permission.
        LocationManager locations = (LocationManager) innovation.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ShadowDialog.reset();
        AppDriver.page(innovation, "seimaiscall:?action=getgps");
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // With a provider back on, the same call moves on to a fine-location permission request.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppDriver.page(innovation, "seimaiscall:?action=getgps");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(innovation).getLastRequestedPermission().requestedPermissions[0]);
        // Grants the permission at the app level as well as answering the request, so a permission
        // check made after the answer also passes.
        shadowOf(innovation.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        moduleFragment(innovation).onRequestPermissionsResult(GPSParameterHandler.REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.72);
        fix.setLongitude(-9.14);
        fix.setTime(System.currentTimeMillis());
        // A fix at 38.72, -9.14 reaches the page as the single string "38.72,-9.14" passed to
        // setGPSWebCall.
        shadowOf(locations).simulateLocation(fix);
        assertTrue(AppDriver.waitFor(() -> "javascript:setGPSWebCall(\"38.72,-9.14\");".equals(lastCall(innovation)), 3000));
    }

    @Test
    public void aScannedCodeReachesThePageAndACancelledScanSendsNothing() throws Exception {
        Activity games = module(BoardGamesActivity.class);
        // The getqrcode call starts BarcodeCaptureActivity for a result, answered below with
        // request code 1.
        AppDriver.page(games, "seimaiscall:?action=getqrcode");
        Intent scan = shadowOf(games).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeCaptureActivity.class.getName(), scan.getComponent().getClassName());

        Fragment fragment = moduleFragment(games);
        // A cancelled scan must leave the page untouched, so the last call is compared before and
        // after.
        String before = lastCall(games);
        fragment.onActivityResult(1, CommonStatusCodes.CANCELED, null);
        assertEquals(before, lastCall(games));

        // The scanned value is taken from displayValue of the Barcode under the "Barcode" extra
        // and passed to retrievedQRCode.
        Barcode code = new Barcode();
        code.displayValue = "TABLE-7";
        fragment.onActivityResult(1, CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", code));
        assertEquals("javascript:retrievedQRCode(\"TABLE-7\");", lastCall(games));
    }

    @Test
    public void boardGameTopicsFollowThePage() throws Exception {
        Activity games = module(BoardGamesActivity.class);
        // Subscribing with id 42 adds the topic "1-7-2-omni-token-boardGames-games-42" to the
        // stored channels, and the matching unsubscribe call removes it.
        AppDriver.page(games, "seimaiscall:?subscrivepushes=42");
        assertTrue(SeiMaisApplication.getInstance().getAppPreferences().getSubscribedChannels().contains("1-7-2-omni-token-boardGames-games-42"));
        AppDriver.page(games, "seimaiscall:?unsubscrivepushes=42");
        assertFalse(SeiMaisApplication.getInstance().getAppPreferences().getSubscribedChannels().contains("1-7-2-omni-token-boardGames-games-42"));
    }

    @Test
    public void aVideoPlaysFromItsSecondAndThePageGetsWhereItStopped() throws Exception {
        Activity learn = module(LearnWebActivity.class);
        // The page sends the video id and start second as URL-encoded JSON; the call starts
        // YtPlayerActivity for a result.
        AppDriver.page(learn, "seimaiscall:?trackYtVideo=" + Uri.encode("{\"videoId\":\"abc123\",\"time\":42}"));
        org.robolectric.shadows.ShadowActivity.IntentForResult play = shadowOf(learn).getNextStartedActivityForResult();
        assertEquals(YtPlayerActivity.class.getName(), play.intent.getComponent().getClassName());

        YtPlayerActivity player = AppDriver.launch(YtPlayerActivity.class, play.intent);
        // Reports the player stopped at 95.5 of 300 seconds; finishing leaves that in a RESULT_OK
        // intent.
        player.onState(1, 95.5, 300);
        player.finish();
        Intent result = shadowOf(player).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // Hands the player's result back to the module, which tells the page to seek to '95' and
        // update its UI with 95 and 300, so 95.5 reaches the page as whole seconds.
        shadowOf(learn).receiveResult(play.intent, Activity.RESULT_OK, result);
        assertEquals("javascript:_lrn_GPV.quizVideoPlayer.seekTo('95');_lrn_GPV.updateVideoUI(95, 300);", lastCall(learn));
    }

    @Test
    public void aBoardGamePushReachesTheOpenGameOrBecomesANotification() throws Exception {
        Activity home = AppDriver.logIn("olga@omni.test", "secret9");
        // Built with a controller rather than AppDriver.launch so the test can pause the screen
        // later and see the push take the notification path.
        org.robolectric.android.controller.ActivityController<BoardGamesActivity> controller =
                org.robolectric.Robolectric.buildActivity(BoardGamesActivity.class, NavigationManager.getIntent(home, BoardGamesActivity.class, "tabone"));
        Activity games = controller.setup().get();
        AppDriver.waitFor(() -> false, 200);
        java.util.Map<String, String> data = new java.util.HashMap<>();
        // A type 3502 push while the game screen is open becomes a newTurn call with the next
        // player, the players list and the game code.
        data.put("type", "3502");
        data.put("next_player", "olga");
        data.put("players", "[4,5]");
        data.put("board_game_code", "G1");
        com.fennenor.app.services.NotificationsService service = org.robolectric.Robolectric.setupService(com.fennenor.app.services.NotificationsService.class);
        service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("sender").setData(data).build());
        AppDriver.waitFor(() -> false, 200);
        assertEquals("javascript:newTurn(\"olga\",\"[4,5]\",\"G1\")", lastCall(games));

        // Once the screen is paused, a type 3500 push is posted as a notification whose text is
        // the alert and whose tap opens BoardGamesActivity.
        controller.pause();
        android.app.NotificationManager manager = (android.app.NotificationManager) games.getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.Map<String, String> status = new java.util.HashMap<>();
        status.put("type", "3500");
        status.put("alert", "Your game ended");
        service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("sender").setData(status).build());
        android.app.Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your game ended", shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        assertEquals(BoardGamesActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
