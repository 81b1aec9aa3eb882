/*
 * Keeps one shared camera session for the scan screen. init creates the single instance,
 * openDriver opens the camera onto the preview surface, requestPreviewFrame sends one frame per
 * request to a Handler, and closeDriver stops and releases it. get returns null until init has
 * run.
 */
package com.drasabex.app.utils.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera of the QR scan: shows its preview and hands single preview frames (YUV) to a
 * decoding handler.
 */
public final class CameraManager {
    /**
     * The single process-wide instance; the Context passed to init is not kept.
     */
    private static CameraManager cameraManager;
    private Camera camera;

    private CameraManager() {
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // Opening only when no camera is held makes a repeated openDriver call do nothing.
        if (camera == null) {
            camera = Camera.open();
            // Camera.open returns null when the device has no back-facing camera.
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        }
    }

    public void closeDriver() {
        if (camera != null) {
            // Clearing the callback before release keeps a pending frame from reaching a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The next preview frame goes to handler as message what, with the frame's width and height
     * and its bytes as obj.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null) {
            return;
        }
        // A one-shot callback delivers exactly one frame, so the receiver must ask again for the
        // next one.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera frameCamera) {
                Camera.Size size = frameCamera.getParameters().getPreviewSize();
                // The width travels in arg1 and the height in arg2, so the decoder can size its
                // luminance source without reading the camera.
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
            }
        });
    }
}
