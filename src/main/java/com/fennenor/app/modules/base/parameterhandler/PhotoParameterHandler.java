/*
 * Lets a web module ask the user for a photo from the camera or the gallery. The implementer
 * supplies the fragment-style calls of WebviewParameterHandler. showTakePhotoDialog requests the
 * matching runtime permission on Android 6 and later, and starts the camera or gallery intent
 * directly on older versions. The same two request codes serve for the permission request and the
 * activity result.
 */
package com.fennenor.app.modules.base.parameterhandler;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;

public abstract class PhotoParameterHandler implements WebviewParameterHandler {
    /**
     * Read from integer resources when the class loads, so the application instance must already
     * exist by then.
     */
    public static final int REQUEST_TAKE_PHOTO = SeiMaisApplication.getInstance().getResources().getInteger(R.integer.REQUEST_TAKE_PHOTO_PERMISSION);
    public static final int REQUEST_IMAGE_FROM_GALLERY = SeiMaisApplication.getInstance().getResources().getInteger(R.integer.REQUEST_IMAGE_FROM_GALLERY_PERMISSION);

    public void showTakePhotoDialog() {
        final CharSequence[] items = {getString(R.string.dialog_take_photo_option_take_photo), getString(R.string.dialog_take_photo_option_choose_from_gallery)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.dialog_take_photo_title));
        // Item 0 is the camera option; any other index is the gallery.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // From API 23 permissions are granted at run time, so here the dialog only
                // requests the permission and starts no intent. Older versions grant permissions
                // at install, so the intent is dispatched at once.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(which == 0) {
                        String[] permissionsRequired = { Manifest.permission.CAMERA };
                        requestPermissions(permissionsRequired, REQUEST_TAKE_PHOTO);
                    }  else {
                        String[] permissionsRequired = { Manifest.permission.READ_EXTERNAL_STORAGE };
                        requestPermissions(permissionsRequired, REQUEST_IMAGE_FROM_GALLERY);
                    }
                } else {
                    if (which == 0) {
                        dispatchTakePictureIntent();
                    } else {
                        dispatchPickPictureFromGallery();
                    }
                }
            }
        });
        builder.show();
    }

    public void dispatchPickPictureFromGallery() {
        // ACTION_PICK on the external image store; the chosen image comes back under
        // REQUEST_IMAGE_FROM_GALLERY.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, REQUEST_IMAGE_FROM_GALLERY);
    }

    public void dispatchTakePictureIntent() {
        // When no camera app resolves the intent, the method returns silently and no result with
        // REQUEST_TAKE_PHOTO comes back.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        }
    }

    /**
     * These match a request code against the two codes above, for either a permission result or an
     * activity result.
     */
    public boolean isCameraPermission(int requestCode) {
        return requestCode == REQUEST_TAKE_PHOTO;
    }

    public boolean isExternalStoragePermission(int requestCode) {
        return requestCode == REQUEST_IMAGE_FROM_GALLERY;
    }

}
