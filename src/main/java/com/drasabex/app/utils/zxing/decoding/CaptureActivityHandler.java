/*
 * Runs the scan loop between the camera, a background decode thread and the scan activity. The
 * constructor sets the reader's hints, starts the "decode" thread and asks for the first frame.
 * Frames are decoded on that thread, and each outcome is posted back to this handler's own looper.
 * A failure asks for another frame, while a success ends the loop by calling handleDecode.
 * quitSynchronously stops the thread and drops outcomes not yet handled.
 */
package com.drasabex.app.utils.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.drasabex.app.R;
import com.drasabex.app.activities.MipcaActivityCapture;
import com.drasabex.app.utils.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Drives the scan: asks the camera for a frame, decodes it with zxing on a background thread,
 * and asks again until a code is found, which goes to the activity's handleDecode.
 */
public final class CaptureActivityHandler extends Handler {
    private final MipcaActivityCapture activity;
    /**
     * After construction, only the decode thread uses this reader.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;

    public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        // Absent hints are left out rather than set to null, so the reader falls back to its
        // defaults.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        // The thread must be started before getLooper, so that decodeHandler is bound to a running
        // looper.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                decode((byte[]) msg.obj, msg.arg1, msg.arg2);
            }
        };
        requestDecode();
    }

    private void requestDecode() {
        CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
        // The viewfinder is redrawn each time a frame is requested.
        activity.drawViewfinder();
    }

    private void decode(byte[] data, int width, int height) {
        // The whole frame is the crop area (left 0, top 0, full width and height, not mirrored),
        // and only its luminance plane is read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            Bitmap thumbnail = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            // obtainMessage on this handler moves the result from the decode thread to the
            // handler's looper, where handleMessage runs.
            obtainMessage(R.id.decode_succeeded, new Object[]{result, thumbnail}).sendToTarget();
        } catch (ReaderException e) {
            obtainMessage(R.id.decode_failed).sendToTarget();
        } finally {
            // reset clears what decodeWithState kept, so the next frame starts fresh after both
            // success and failure.
            reader.reset();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            Object[] decoded = (Object[]) message.obj;
            activity.handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
        } else if (message.what == R.id.decode_failed) {
            // A failed frame requests the next one, so scanning continues until a code is found or
            // the loop is quit.
            requestDecode();
        }
    }

    public void quitSynchronously() {
        decodeThread.quit();
        // Removing queued outcomes keeps results already posted from reaching the activity after
        // quitting.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
