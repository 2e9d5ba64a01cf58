package com.fennenor.app.util;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * File Utilities.
 *
 */
public class FileUtil {
    /**
     * Case-sensitive suffix test. "a.PDF" and "a.pdf?x=1" both return false.
     */
    public static boolean isPdfUrl(String url) {
        return url.endsWith(".pdf");
    }

    /**
     * Writes a bitmap as PNG to a location of the current device.
     *
     * @param bitmap      A Bitmap Object.
     * @param destination - The full destination path.
     */
    public static void copy(Bitmap bitmap, String destination) {
        // Failures are only printed, so callers cannot tell whether the file was written. PNG is
        // lossless, so the quality value 100 has no effect.
        FileOutputStream output = null;

        try {
            output = new FileOutputStream(new File(destination));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) { /* Ignore */ }
            }
        }
    }

    /**
     * Copies a file from the current device to another location of the current device.
     *
     * @param sourcePath    Source file path.
     * @param destinationFullPath The full destination path.
     * @return True if the whole file was copied, otherwise false.
     */
    public static boolean copy(String sourcePath, String destinationFullPath) {
        FileOutputStream output = null;
        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(sourcePath);

            File destinationFile = new File(destinationFullPath);
            // Parent directories are created only when the destination does not exist yet. The
            // path must name a parent, or getParentFile() returns null.
            if (!destinationFile.exists()) {
                destinationFile.getParentFile().mkdirs();
                destinationFile.createNewFile();
            }

            // Passing false truncates an existing destination instead of appending to it.
            output = new FileOutputStream(destinationFile, false);
            copy(inputStream, output);
            return true;
        } catch (IOException e) {
            // A partly written destination is removed.
            Log.e("tag", "Failed to copy asset file from" + sourcePath + " to " + destinationFullPath, e);
            if (output != null) {
                new File(destinationFullPath).delete();
            }
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) { /* Ignore */ }
            }

            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) { /* Ignore */ }
            }
        }
    }

    /**
     * Copies a stream to an output location.
     * Destination directory is created if it does not exist.
     *
     * @param inputStream Data to write.
     * @param filePath   The full destination path.
     * @param update     Progress callback.
     */
    public static File copy(InputStream inputStream, String filePath, ProgressUpdate update) {
        // Returns null when the parent directory cannot be created or the copy fails; a partly
        // written file is then removed. The input stream is always closed here, so the caller
        // must not reuse it.
        File file = new File(filePath);

        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            return null;
        }

        OutputStream output = null;

        try {
            output = new FileOutputStream(file);
            copy(inputStream, output, update);
        } catch (IOException e) {
            Log.e("tag", "Failed to copy asset file: " + file.getAbsolutePath(), e);
            if (output != null) {
                file.delete();
            }
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) { /* Ignore */ }
            }

            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) { /* Ignore */ }
            }
        }

        return file;
    }

    /**
     * Extracts into the zip file's own directory. Returns false when the file cannot be opened or
     * extraction fails.
     */
    public static boolean unzip(File file) {
        try {
            String unzipLocation = file.getParentFile().getAbsolutePath() + File.separator;
            return unzip(new FileInputStream(file), unzipLocation);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Only checks that the file opens as a zip archive. The entries are not read.
     */
    public static boolean isZipFile(File zipFile) {
        ZipFile zf = null;

        try {
            zf = new ZipFile(zipFile);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (zf != null) {
                    zf.close();
                }
            } catch (IOException e) {
                /* Ignore */ }
        }
    }

    /**
     * Entry names are appended directly to destinationDirectoryPath, so that path must end with a
     * separator. The stream is closed whether or not extraction succeeds.
     */
    public static boolean unzip(InputStream inputStream, String destinationDirectoryPath) {
        int BUFFER_SIZE = 8192;

        try (ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(inputStream))) {
            ZipEntry entry;
            byte[] bytesIn = new byte[BUFFER_SIZE];
            int read;
            String destinationCanonicalPath = new File(destinationDirectoryPath).getCanonicalPath() + File.separator;

            while ((entry = zipIn.getNextEntry()) != null) {
                String name = entry.getName();

                // Skip entries that would be written outside the destination directory.
                if (!new File(destinationDirectoryPath + name).getCanonicalPath().startsWith(destinationCanonicalPath)) {
                    continue;
                }

                if (entry.isDirectory()) {
                    new File(destinationDirectoryPath + name).mkdirs();
                    continue;
                }

                // No parent folders are created here. A file entry whose folder did not exist yet
                // throws, which ends extraction and returns false.
                try (FileOutputStream fileOutputStream = new FileOutputStream(destinationDirectoryPath + name)) {
                    while ((read = zipIn.read(bytesIn)) != -1)
                        fileOutputStream.write(bytesIn, 0, read);
                }

                zipIn.closeEntry();
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Retrieve mime type based on url.
     *
     * @param url Url.
     * @return Mime type.
     */
    public static String getMimeType(String url) {
        // Anything after the last dot of the URL's last segment counts as the extension.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (extension == null) {
            return null;
        }

        // Answered directly instead of through MimeTypeMap.
        if (extension.equalsIgnoreCase("json")) {
            return "application/json";
        }

        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Removes duplicate images based on filename. Keeps the most recent image.
     *
     * @param parentDirectory Directory to remove duplicate images.
     * @return True if success, otherwise false.
     */
    public static boolean removeDuplicateImages(File parentDirectory) {
        // Files count as duplicates when their names match without the extension, e.g.
        // "a.png" and "a.jpg" in the same folder. The older one is deleted, and on equal
        // timestamps the one seen first is deleted. Hidden files are skipped. Subfolders are
        // handled on their own, and a failure there makes the result false.
        boolean success = true;
        File[] children = parentDirectory.listFiles();
        Map<String, File> imageMap = new HashMap<>();

        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    success &= removeDuplicateImages(child);
                    continue;
                }

                String fileName = child.getName();

                if (fileName.indexOf(".") == 0) {
                    continue;
                }

                // Separate extension.
                if (fileName.contains(".")) {
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                }

                if (imageMap.containsKey(fileName)) {
                    File storedImage = imageMap.get(fileName);

                    if (storedImage.lastModified() > child.lastModified()) {
                        if (!child.delete()) {
                            success = false;
                        }
                    } else {
                        if (!storedImage.delete()) {
                            success = false;
                        }
                        // The newer file is the one later files are compared with.
                        imageMap.put(fileName, child);
                    }
                } else {
                    imageMap.put(fileName, child);
                }
            }
        }

        return success;
    }

    /**
     * Removes a file.
     *
     * @param fileOptional Optional File.
     * @return True if deleted or absent, otherwise false.
     */
    public static boolean unlink(Optional<File> fileOptional) {
        // A directory is only emptied, not removed. A true result can therefore leave the
        // directory itself in place.
        if (fileOptional.isEmpty() || !fileOptional.get().exists()) {
            return true;
        }

        return fileOptional.get().isDirectory() ? deleteContents(fileOptional.get()) : fileOptional.get().delete();
    }

    /**
     * Recursively deletes all content from a directory.
     *
     * @param directory Directory to delete all files.
     * @return True if success.
     */
    public static boolean deleteContents(File directory) {
        // Children are emptied before they are deleted, because a non-empty directory cannot be
        // deleted. The given directory itself is kept. Deletion continues after a failure, and the
        // result reports whether any step failed.
        boolean success = true;
        File[] children = directory.listFiles();

        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    success &= deleteContents(child);
                }

                if (!child.delete()) {
                    success = false;
                }
            }
        }

        return success;
    }

    private static void copy(InputStream inputStream, OutputStream outputStream, ProgressUpdate update) throws IOException {
        // The callback receives the running byte total, not the size of each chunk. A 20000-byte
        // stream read in full 8192-byte chunks reports 8192, 16384 and then 20000.
        byte[] buffer = new byte[update.getBufferSize()];
        int read;
        long progress = 0;

        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
            progress += read;
            update.progress(progress);
        }
    }

    private static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        int read;

        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
    }

    /**
     * The stored size is only kept for callers; copying never reads it.
     */
    public abstract static class ProgressUpdate {
        private static final int DEFAULT_BUFFER_SIZE = 8192;
        private long size;

        public abstract void progress(long progress);

        public void setSize(long size) {
            this.size = size;
        }

        public long getSize() {
            return size;
        }

        public int getBufferSize() {
            return DEFAULT_BUFFER_SIZE;
        }
    }
}
