/*
 * Loads, decodes, scales, rotates and saves images for the app, and encodes them as Base64. Remote
 * images go through Picasso after relative paths are made absolute. Local images are picked by
 * content URI: the MediaStore file path is looked up, the image is decoded at a reduced sample
 * size, a full decode through the content resolver is the fallback, and the result is turned
 * upright from its EXIF orientation. Output is a JPEG in the app's files directory or a Base64
 * string. The AsyncTask subclasses run these same static steps off the main thread and leave
 * result handling to subclasses.
 */
package com.fennenor.app.manager;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import com.fennenor.app.R;
import com.fennenor.app.SeiMaisApplication;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageManager {

    protected ImageManager() {
    }

    public static void setUrlDrawable(Context context, ImageView imageView, String path) {
        // Uses the app's no-image drawable both while loading and when loading fails.
        setUrlDrawable(context, imageView, path, R.drawable.ic_gamelet_no_image);
    }

    public static void setUrlDrawable(Context context, ImageView imageView, String path, int placeholder) {
        setUrlDrawable(context, imageView, path, placeholder, placeholder);
    }

    public static void setUrlDrawable(Context context, ImageView imageView, String path, int placeholder, int error) {
        // The path is first made absolute, so relative server paths and full URLs can both be
        // passed; a null or blank path gives a null URL to Picasso.
        Picasso.with(context)
                .load(getAbsolutePhotoUrl(path))
                .placeholder(placeholder)
                .error(error)
                .into(imageView);
    }

    public static Bitmap getBitmapFromUri(Uri uri) throws IOException {
        // Decodes the whole image at full resolution with no sampling. The descriptor is closed
        // after decoding, and decodeFileDescriptor returns null for data it cannot decode.
        ParcelFileDescriptor parcelFileDescriptor =
                SeiMaisApplication.getInstance().getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }

    public static Bitmap getUrlBitmap(Context context, String urlPath) throws IOException {
        // Blocks the calling thread until Picasso has the bitmap, so it must not run on the main
        // thread.
        return Picasso.with(context)
                .load(getAbsolutePhotoUrl(urlPath))
                .get();
    }

    public static void getUrlBitmap(Context context, String urlPath, Target targetCallback) {
        // Asynchronous form: the result or failure is delivered to the given Target.
        Picasso.with(context)
                .load(getAbsolutePhotoUrl(urlPath))
                .into(targetCallback);
    }

    public static String getAbsolutePhotoUrl(String path) {
        // Null or blank input gives null.
        if (path == null || path.trim().length() == 0) return null;

        // Any value starting with "http", including "https", is taken as already absolute.
        if (path.startsWith("http")) return path;

        // Otherwise the path is appended to the fixed backend base as it stands, so it should
        // begin with a slash, e.g. "/img/a.png".
        return String.format("%s%s", "https://backend.example", path);
    }

    public static Bitmap getLowQualityBitmap(Bitmap bitmap) {
        // Returns a mutable ARGB_8888 copy and leaves the input bitmap unchanged.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each axis is scaled on its own, so the aspect ratio is not kept: 400x200 to 200x200
        // gives scales 0.5 and 1.0.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, width, height, matrix, false);
        // The input is recycled, so callers must not use the bitmap they passed in after this
        // call. An input already of that size comes back itself and is kept.
        if (resizedBitmap != bitmap) {
            // Only a new bitmap triggers recycling; recycling one that was returned unchanged
            // would hand back a dead bitmap.
            bitmap.recycle();
        }
        return resizedBitmap;
    }

    /**
     * Reads only the image bounds and returns the height that keeps the aspect ratio at the given
     * width. For a 4000x3000 image and width 1080, 1080*3000/4000 = 810. Multiplying before
     * dividing keeps integer precision.
     */
    public static int getResizedHeight(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return width * options.outHeight / options.outWidth;
    }

    /**
     * Two passes: the first reads only the dimensions to choose a sample size, and the second
     * decodes at that size. The result is roughly the requested size, not exact. It is null when
     * the file cannot be decoded.
     */
    public static Bitmap getScaledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // A sample size of 1 means no reduction; it is kept when the image already fits within
        // both limits.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Example: a 4000x3000 image with a 1000x1000 request gives heightRatio 3 and
            // widthRatio 4, so the sample size is 3.
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;

    }

    /**
     * Converts the EXIF orientation tag into clockwise degrees. Any other value, including
     * mirrored orientations, gives 0, and so does any failure to read the file.
     */
    public static int getImageRotation(String path) {
        int rotate = 0;
        try {
            File imageFile = new File(path);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotate;
    }

    public static File getFileFromUri(Uri uri, int width, int height) throws IOException {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Looks up the file system path of the image in the MediaStore data column; the path is
        // needed both for sampled decoding and for reading EXIF.
        Cursor cursor = SeiMaisApplication.getInstance().getContentResolver().query(uri, filePathColumn, null, null, null);
        String imageFilePath;
        try {
            cursor.moveToFirst();
            imageFilePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
        } finally {
            cursor.close();
        }
        Bitmap bitmap = getScaledBitmap(imageFilePath, width, height);
        // If sampled decoding from the path fails, the image is read through the content resolver
        // and scaled to exactly width x height.
        if (bitmap == null) {
            bitmap = getBitmapFromUri(uri);
            if (bitmap == null) return null;
            bitmap = getResizedBitmap(bitmap, width, height);
        }

        Matrix matrix = new Matrix();
        // Rotation always uses the EXIF data at the looked-up path, including when the fallback
        // decode was used.
        matrix.postRotate(getImageRotation(imageFilePath));
        // Filtering is on here so the rotated image is smoothed.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return getFileFromBitmap(bitmap);
    }

    public static File getFileFromBitmap(Bitmap bitmap) throws IOException {
        // Each call makes a new uniquely named JPEG in the app's private files directory; callers
        // own these files.
        File file = File.createTempFile(
                "thumbnail", /* prefix */
                ".jpg", /* suffix */
                SeiMaisApplication.getInstance().getFilesDir() /* directory */
        );
        if (!file.exists()) {
            file.createNewFile();
        }
        //Write bitmap to file
        FileOutputStream fos = new FileOutputStream(file);
        // JPEG at quality 85.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
        fos.flush();
        fos.close();
        return file;
    }

    /**
     * Same as the overload above, but writes into the given file, which is truncated if it exists;
     * a new temp file is made only when null.
     */
    public static File getFileFromBitmap(File localFile, Bitmap bitmap) throws IOException {
        if (localFile == null) {
            localFile = File.createTempFile(
                    "thumbnail", /* prefix */
                    ".jpg", /* suffix */
                    SeiMaisApplication.getInstance().getFilesDir() /* directory */
            );
        }

        if (!localFile.exists()) {
            localFile.createNewFile();
        }

        //Write bitmap to file
        FileOutputStream fos = new FileOutputStream(localFile);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
        fos.flush();
        fos.close();
        return localFile;
    }

    /**
     * Produces a Base64 PNG of the image at a URI, scaled to the given width. The height follows
     * from the image's aspect ratio.
     */
    public abstract static class UriToBase64Task extends AsyncTask<Uri, Void, String> {

        protected Context context;
        private int width;
        private int height;

        protected UriToBase64Task(Context context, int width) {
            this.context = context;
            this.width = width;
            // Placeholder only: doInBackground replaces it with the height derived from the
            // image's aspect ratio.
            this.height = width;
        }

        @Override
        protected String doInBackground(Uri... params) {
            Bitmap bitmap;
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(params[0], filePathColumn, null, null, null);
            String imageFilePath;
            try {
                cursor.moveToFirst();
                imageFilePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            } finally {
                cursor.close();
            }
            // The real height comes from the file's aspect ratio, so the fallback resize keeps
            // proportions.
            height = getResizedHeight(imageFilePath, width);
            bitmap = getScaledBitmap(imageFilePath, width, height);
            if (bitmap == null) {
                try {
                    bitmap = getBitmapFromUri(params[0]);

                    if (bitmap == null)
                        return null;

                    bitmap = getResizedBitmap(bitmap, width, height);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            // Used only for its encoding step: doInBackground is called directly on this worker
            // thread and the task is never executed, so its empty onPostExecute never runs.
            BitmapToBase64Task task = new BitmapToBase64Task(context) {
                @Override
                protected void onPostExecute(String picturePath) {

                }
            };
            Matrix matrix = new Matrix();
            matrix.postRotate(getImageRotation(imageFilePath));
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The Base64 string is handed to this task's onPostExecute on the main thread.
            return task.doInBackground(bitmap);
        }

        @Override
        protected abstract void onPostExecute(String picturePath);
    }

    public abstract static class UriToFileTask extends AsyncTask<Uri, Void, File> {

        protected Context context;
        protected int width;
        protected int height;

        protected UriToFileTask(Context context, int width, int height) {
            this.context = context;
            this.width = width;
            this.height = height;
        }

        @Override
        protected File doInBackground(Uri... params) {
            try {
                // Same pipeline as getFileFromUri: lookup, scaled decode, rotation, JPEG file. An
                // IOException is logged and gives a null file.
                return getFileFromUri(params[0], width, height);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected abstract void onPostExecute(File file);
    }

    public abstract static class BitmapToBase64Task extends AsyncTask<Bitmap, Void, String> {

        protected Context context;

        public BitmapToBase64Task(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect.
            params[0].compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            // The DEFAULT flag inserts line breaks into the output.
            return Base64.encodeToString(byteArray, Base64.DEFAULT);
        }

        @Override
        protected abstract void onPostExecute(String picturePath);
    }

    public abstract static class BitmapToFileTask extends AsyncTask<Bitmap, Void, File> {

        protected final Context context;
        /**
         * Target file; when null, a temp file is created on first run and kept in this field.
         */
        private File mFile;

        public BitmapToFileTask(Context context) {
            this(context, null);
        }

        public BitmapToFileTask(Context context, File file) {
            this.context = context;
            this.mFile = file;
        }

        @Override
        protected File doInBackground(Bitmap... params) {
            try {
                if (mFile == null)
                    mFile = createTempImageFile();

                if (!mFile.exists()) {
                    mFile.createNewFile();
                }
                //Convert bitmap to file
                FileOutputStream fos = new FileOutputStream(mFile);
                // Same JPEG format and quality 85 as getFileFromBitmap. An IOException is logged
                // and null is returned.
                params[0].compress(Bitmap.CompressFormat.JPEG, 85, fos);
                fos.flush();
                fos.close();
                return mFile;
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        private File createTempImageFile() throws IOException {
            return File.createTempFile(
                    "thumbnail",
                    ".jpg",
                    context.getFilesDir()    /* directory */
            );
        }

        @Override
        protected abstract void onPostExecute(File file);
    }
}
