/*
 * Static helpers in two groups. download runs address and fetch on a new thread; fetch returns
 * null on success or an error message, and the outcome is posted back through a Handler on the
 * main looper. The bitmap helpers can be chained: decodeSampledBitmap reads a power-of-two
 * subsample, compressBitmap scales it to fit, readPictureDegree and rotateBitmap turn it upright,
 * and saveBitmap writes the JPEG.
 */
package com.drasabex.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files, and prepares photos for upload (scaled, turned upright, saved as JPEG). Files
 * that were uploaded are fetched from their address "<host>/@<key>"; when the system property
 * "upload.host.url" is set, that host serves them instead of the one in the address.
 */
public final class FileDownloader {

    /**
     * onSuccess gets the saved file's path, onFailure a message.
     */
    public interface DownloadCallback {
        void onSuccess(Object result);

        void onFailure(Object result);
    }

    private FileDownloader() {
    }

    /**
     * Saves what url holds to savePath on a background thread and tells the callback on the main
     * thread.
     */
    public static void download(Context context, final String url, final String savePath, final DownloadCallback callback) {
        // Built from the main looper on the calling thread, so the callback runs on the main
        // thread whichever thread calls download.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                // Null on success; otherwise the message that onFailure receives.
                final String error = fetch(address(url), savePath);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            callback.onSuccess(savePath);
                        } else {
                            callback.onFailure(error);
                        }
                    }
                });
            }
        }.start();
    }

    static String address(String url) {
        String host = System.getProperty("upload.host.url");
        int key = url.indexOf("/@");
        return host == null || key < 0 ? url : host + url.substring(key);
    }

    private static String fetch(String url, String savePath) {
        HttpURLConnection connection = null;
        File target = new File(savePath);
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            // Any status but 200 returns an error naming the code before the target file is
            // opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "下载失败：" + connection.getResponseCode();
            }
            // Missing parent directories are created before the file is opened.
            target.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream; the loop stops on any count not above
                // 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Both streams are closed even when a read or write fails, and that failure
                // reaches the catch below.
                out.close();
                in.close();
            }
            return null;
        } catch (IOException e) {
            // A failure removes the partly written file; when the connection itself fails, this
            // also removes any older file already at savePath.
            target.delete();
            return "下载失败：" + e.getMessage();
        } finally {
            // Runs on every path, including the early return for a bad status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads a photo scaled down to about width x height (quality is the JPEG quality it will be
     * saved with).
     */
    public static Bitmap decodeSampledBitmap(String path, int quality, int width, int height) {
        // The first decode, with inJustDecodeBounds, reads only the size and no pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The largest power of two that keeps both sides at least the requested size. Example:
        // 4000x3000 with 1000x750 goes to 2, then 4 (4000/4 = 1000, 3000/4 = 750), stops at 8, and
        // decodes at 1000x750.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The bitmap scaled to fit within width x height.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int quality, int width, int height) {
        // Capped at 1, so it never enlarges. Example: 2000x1000 into 800x800 gives min(0.4, 0.8) =
        // 0.4 and an 800x400 result.
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        // Always a bitmap of its own, as callers recycle the one they gave.
        return scale >= 1f ? bitmap.copy(bitmap.getConfig(), false) : Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * How far the camera turned the photo, from its EXIF data: 0, 90, 180 or 270.
     */
    public static int readPictureDegree(String path) {
        try {
            // A missing tag reads as normal, and flipped or transposed orientations also fall to
            // 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file whose EXIF cannot be read counts as upright.
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        // Returns the same bitmap, not a copy, when there is nothing to turn, so recycling the
        // input would also recycle the result.
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // createBitmap sizes the result to the rotated bounds, so 90 and 270 swap width and
        // height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a JPEG; false when it could not be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null) {
            return false;
        }
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                // compress's own result is returned; an error while writing or closing is caught
                // below as false.
                return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
