/*
 * Runs each download on its own new thread and reads the whole body into memory before decoding.
 * Every listener call is posted to the main looper, so listeners may touch views. Failures are
 * reported as ImageError with one of the ERROR_ codes: a non-200 status, an undecodable body and
 * any thrown exception each get their own code. saveImage is separate and runs synchronously on
 * the caller's thread, calling its listener exactly once.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image on a background thread and decodes it into a Bitmap. The listener's callbacks
 * run on the main thread, with the campaign name given to download(). saveImage writes a bitmap to
 * a file, creating the parent folders (e.g. Pictures/.BrandCampaign) first.
 */
public class ImageDownloader {

    public static final int ERROR_GENERAL_EXCEPTION = -1;
    public static final int ERROR_INVALID_FILE = 0;
    public static final int ERROR_DECODE_FAILED = 1;
    public static final int ERROR_FILE_EXISTS = 2;
    public static final int ERROR_IS_DIRECTORY = 3;

    public interface DownloadListener {
        void onComplete(Bitmap result, String campaignName);

        void onError(ImageError error);

        void onProgress(int progress);
    }

    public interface SaveListener {
        void onSaved();

        void onSaveError(ImageError error);
    }

    /**
     * Shared by all downloads started on this instance; every callback of every download goes to
     * it.
     */
    private final DownloadListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageDownloader(DownloadListener listener) {
        this.listener = listener;
    }

    public void download(final String imageUrl, final boolean displayProgress, final String campaignName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                    connection.connect();
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        // Only HTTP 200 is accepted; any other status ends the download before the
                        // body is read.
                        postError(new ImageError("HTTP " + code + " for " + imageUrl).setErrorCode(ERROR_INVALID_FILE));
                        return;
                    }
                    // This is -1 when the server sends no length, which turns progress reporting
                    // off below.
                    int length = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    long total = 0;
                    int lastProgress = -1;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        total += read;
                        if (displayProgress && length > 0) {
                            // The long total keeps total*100 from overflowing int. For example,
                            // 8192 of 16384 bytes gives 50.
                            final int progress = (int) (total * 100 / length);
                            // Posts once per whole percent instead of once per buffer, so a large
                            // file cannot flood the main thread.
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress(progress);
                                    }
                                });
                            }
                        }
                    }
                    in.close();
                    byte[] bytes = out.toByteArray();
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // decodeByteArray gives null for bytes that are not a decodable image,
                    // including an empty body.
                    if (bitmap == null) {
                        postError(new ImageError("Could not decode the image at " + imageUrl).setErrorCode(ERROR_DECODE_FAILED));
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(bitmap, campaignName);
                        }
                    });
                } catch (Exception e) {
                    Log.d("ImageDownloader", "download failed: " + e);
                    // String.valueOf keeps the error non-null even when the exception has no
                    // message.
                    postError(new ImageError(String.valueOf(e.getMessage())).setErrorCode(ERROR_GENERAL_EXCEPTION));
                } finally {
                    if (connection != null) {
                        // Runs on every exit path, including the early returns after posting an
                        // error.
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private void postError(final ImageError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    /**
     * Writes image to imageFile in the given format. An existing file is kept (and reported as an
     * error) unless shouldOverwrite is true.
     */
    public static void saveImage(File imageFile, Bitmap image, SaveListener listener,
                                 Bitmap.CompressFormat format, boolean shouldOverwrite) {
        // This runs before the exists check, because a directory also exists and would otherwise
        // get the wrong error.
        if (imageFile.isDirectory()) {
            listener.onSaveError(new ImageError("the specified path points to a directory, should be a file").setErrorCode(ERROR_IS_DIRECTORY));
            return;
        }
        if (imageFile.exists() && !shouldOverwrite) {
            listener.onSaveError(new ImageError("file already exists, write operation cancelled").setErrorCode(ERROR_FILE_EXISTS));
            return;
        }
        File parent = imageFile.getParentFile();
        // Creates any missing folders. A file with no parent path skips this and is written
        // relative to the working directory.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            listener.onSaveError(new ImageError("could not create parent directory").setErrorCode(ERROR_INVALID_FILE));
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            // Quality 100 is the highest JPEG and WEBP quality; PNG ignores the value.
            image.compress(format, 100, fos);
            fos.flush();
        } catch (Exception e) {
            listener.onSaveError(new ImageError(String.valueOf(e.getMessage())).setErrorCode(ERROR_GENERAL_EXCEPTION));
            // This return skips onSaved, but the finally block still closes the stream.
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached only when nothing above reported an error.
        listener.onSaved();
    }

    public static class ImageError extends Throwable {
        /**
         * Unset means 0, which is the same value as ERROR_INVALID_FILE.
         */
        private int errorCode;

        public ImageError(String message) {
            super(message);
        }

        /**
         * Returns this so the code can be set in the same expression that builds the error.
         */
        public ImageError setErrorCode(int code) {
            this.errorCode = code;
            return this;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
