/*
 * Downloads files through a Retrofit service into a storage folder, naming each file after the
 * last segment of its URL. downloadSync blocks the calling thread and can make conditional
 * requests by keeping each URL's etag in module-instance preferences, reusing the local copy on a
 * 304. downloadAndUnzipSync chains that download, an unzip and deletion of the archive.
 * downloadAndUnzip does the same without blocking: it copies on the io scheduler and hands the
 * file to DownloadAndUnzipListener, which unzips it and reports through the FileDownloadListener
 * callbacks on the main thread.
 */
package com.fennenor.app.manager;

import android.util.Log;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.api.services.FileDownloadService;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.util.FileUtil;
import com.fennenor.app.util.Optional;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileDownloadManager {

    /**
     * Callbacks for downloadAndUnzip: progress while copying, onBeforeUnzip once the file is on
     * disk, then onDownloadedAndUnzipped on success or onDownloadedFail.
     */
    public interface FileDownloadListener {
        void onDownloadedFail();

        void onDownloadedAndUnzipped();

        void onProgressUpdate(int progress);

        void onBeforeUnzip();
    }

    private final FileDownloadService mFileDownloadService;
    private final AppPreferences mAppPreferences;

    public FileDownloadManager(AppPreferences appPreferences, FileDownloadService fileDownloadService) {
        mFileDownloadService = fileDownloadService;
        mAppPreferences = appPreferences;
    }

    /**
     * Passes a listener that ignores progress.
     */
    public File downloadSync(final String storagePath, final String downloadUrl, boolean useCache) throws IOException {
        return downloadSync(storagePath, downloadUrl, useCache, new FileUtil.ProgressUpdate() {
            @Override
            public void progress(long progressBytes) {
            }
        });
    }

    /**
     * Throws IOException when the response is unsuccessful, has no body or can't be copied; the
     * etag is read and stored only when useCache is true.
     */
    public File downloadSync(final String storagePath, final String downloadUrl, boolean useCache, FileUtil.ProgressUpdate listener) throws IOException {
        Optional<String> etag;
        if (useCache) {
            etag = mAppPreferences.getModuleInstanceStringPreference("etag_" + downloadUrl);
        } else {
            etag = new Optional<>(null);
        }

        // use a service that sends the stored etag, if there is one
        FileDownloadService downloadService = etag.isEmpty()
                ? mFileDownloadService
                : SeiMaisApplication.getFileDownloadService(etag.get());

        // execute download request
        Call<ResponseBody> call = downloadService.downloadFileWithDynamicUrlSync(downloadUrl);
        final Response<ResponseBody> response = call.execute();
        // if the file was not modified -> use the copy already on the device
        if (response.code() == 304) {
            Log.d("FileDownloadManager", "File cached: " + downloadUrl);
            // The local copy is looked up under the same name a full download would have written.
            File file = new File(storagePath + File.separator + getFilenameFromUrl(downloadUrl));
            if (file.exists()) {
                return file;
            } else if (useCache) {
                mAppPreferences.removeModuleInstancePreference("etag_" + downloadUrl);
                return downloadSync(storagePath, downloadUrl, false, listener);
            }
        }

        if (!response.isSuccessful() || response.body() == null) {
            Log.d("FileDownloadManager", "Failed downloading file: " + downloadUrl);
            throw new IOException();
        }
        // contentLength is -1 when the server sends no length.
        listener.setSize(response.body().contentLength());
        File file = FileUtil.copy(response.body().byteStream(), storagePath + File.separator + getFilenameFromUrl(downloadUrl), listener);
        if (file == null) {
            throw new IOException();
        }

        // Save etag to be able to make conditional requests later
        if (useCache) {
            Optional<String> responseEtag = new Optional<>(response.headers().get("etag"));

            Log.d("ETAG", responseEtag.isEmpty() ? "etag not set. Cache disabled" : responseEtag.get());
            if (!responseEtag.isEmpty()) {
                // strip the weak validator prefix
                Optional<String> cleanEtag = responseEtag.get().startsWith("W/") ? new Optional<>(responseEtag.get().substring(2)) : responseEtag;
                // Example: W/"abc" is stored as "abc", with its quotes kept.
                mAppPreferences.setModuleInstanceStringPreference("etag_" + downloadUrl, cleanEtag.get());
            }
        }
        return file;
    }

    /**
     * Always downloads unconditionally and deletes the archive whether or not unzip succeeds; the
     * returned flag is unzip's result.
     */
    public boolean downloadAndUnzipSync(final String storagePath, final String downloadUrl, final FileUtil.ProgressUpdate listener) throws IOException {
        File file = downloadSync(storagePath, downloadUrl, false, listener);
        boolean unzipped = FileUtil.unzip(file);
        FileUtil.unlink(new Optional<>(file));
        return unzipped;
    }

    /**
     * The request is enqueued rather than executed. A failed or empty response, a network failure
     * or a null copied file each call onDownloadedFail; a successful body is copied on the io
     * scheduler.
     */
    public void downloadAndUnzip(final String storagePath, final String downloadUrl, final DownloadAndUnzipListener listener) {
        mFileDownloadService.downloadFileWithDynamicUrlSync(downloadUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    listener.onDownloadedFail();
                    return;
                }
                final long fileSize = response.body().contentLength();

                Observable.fromCallable(() -> new Optional<>(FileUtil.copy(response.body().byteStream(), storagePath + File.separator + getFilenameFromUrl(downloadUrl), new FileUtil.ProgressUpdate() {
                    @Override
                    public void progress(long progressBytes) {
                        // Percent of contentLength: 512 of 2048 bytes gives 25. This is called
                        // from the copying thread, not the main thread. An unknown length (-1)
                        // reports no progress.
                        if (fileSize > 0) {
                            listener.onProgressUpdate((int) (progressBytes * 100 / fileSize));
                        }
                    }
                }))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(fileOptional -> {
                    if (fileOptional.isEmpty()) {
                        listener.onDownloadedFail();
                        return;
                    }
                    listener.onDownloadFinished(fileOptional.get());
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onDownloadedFail();
            }
        });

    }

    /**
     * Subclasses implement the four callbacks; onDownloadFinished is private but reachable from
     * the enclosing class, which calls it once the file is copied.
     */
    public abstract static class DownloadAndUnzipListener implements FileDownloadListener {

        /**
         * Unzips on the io scheduler and deletes the archive on both outcomes; a false or empty
         * unzip result reports onDownloadedFail, otherwise onDownloadedAndUnzipped.
         */
        private void onDownloadFinished(final File file) {
            onBeforeUnzip();
            Observable.fromCallable(() -> new Optional<>(FileUtil.unzip(file))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(success -> {
                if (success.isEmpty() || !success.get()) {
                    onDownloadedFail();
                    file.delete();
                    return;
                }

                file.delete();
                onDownloadedAndUnzipped();
            });
        }
    }

    /**
     * Everything after the last slash, query included: .../img/logo.png?v=2 gives logo.png?v=2,
     * and a URL with no slash is returned whole.
     */
    private String getFilenameFromUrl(final String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }


}
