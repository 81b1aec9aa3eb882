/*
 * QR code scanning screen built on the zxing camera and decoding helpers. Opening the camera
 * depends on the preview surface: onResume opens it at once if the surface already exists, and
 * otherwise surfaceCreated does. onPause stops the decode handler and closes the camera, and the
 * next resume repeats the process. A decoded result arrives in handleDecode, which beeps and
 * vibrates, returns the text under "result" with RESULT_OK and finishes.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.drasabex.app.R;
import com.drasabex.app.utils.zxing.camera.CameraManager;
import com.drasabex.app.utils.zxing.decoding.CaptureActivityHandler;
import com.drasabex.app.utils.zxing.decoding.InactivityTimer;
import com.drasabex.app.utils.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * 二维码扫描
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback {
	
	public static final int REQUEST_CODE_SCAN = 104; //二维码请求标识
	
    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * Tracks whether the preview surface exists between surfaceCreated and surfaceDestroyed; it
     * decides whether onResume may open the camera directly.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
     
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.act_capture);
    	
		// CameraManager must be initialized before the CameraManager.get() calls in initCamera and
		// onPause.
		CameraManager.init(getApplication());		
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		((Button) this.findViewById(R.id.button_back)).setOnClickListener(new CaptureCloseListener(this)); 
		
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
        	initCamera(surfaceHolder);
        } else {
            // The surface is not ready yet, so surfaceCreated will open the camera once it exists.
            surfaceHolder.addCallback(this);
        	surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // The null formats and character set are what CaptureActivityHandler receives when it is
        // created.
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Beeps only in normal ringer mode; silent and vibrate modes turn the beep off, while
        // vibration stays on.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
        	playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
    	super.onPause();
        if (captureHandler != null) {
        	captureHandler.quitSynchronously();
        	// Cleared so that initCamera builds a fresh handler on the next resume.
        	captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
    	inactivityTimer.shutdown();
    	if (mediaPlayer != null) {
    		mediaPlayer.release();
    	}
    	super.onDestroy();
    }

    public void handleDecode(Result obj, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String resultString = obj.getText();
        // Empty text shows a toast and sets no result, so the caller gets the default canceled
        // result; in both cases the bitmap is recycled and the activity finishes.
        if (resultString.equals("")) {
            Toast.makeText(MipcaActivityCapture.this, "Scan failed!", Toast.LENGTH_SHORT).show();
        }else {
        	Intent i = new Intent();
            Bundle b = new Bundle();
            b.putString("result", resultString);
            i.putExtras(b);
            setResult(RESULT_OK, i);
        }
        barcode.recycle();
        finish();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
        	// On IOException or RuntimeException the error is printed and no decode handler is
        	// created, so getHandler keeps returning null.
        	CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
        	ioe.printStackTrace();
            return;
        } catch (RuntimeException e) {
        	e.printStackTrace();
        	return;
        }
        // Keeps an existing handler rather than creating a second one.
        if (captureHandler == null) {
        	captureHandler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	// Stops a repeated callback from opening the camera twice.
    	if (!hasSurface) {
    		hasSurface = true;
    		initCamera(holder);
    	}
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
    	return viewfinderView;
    }

    public Handler getHandler() {
    	return captureHandler;
    }

    public void drawViewfinder() {
    	viewfinderView.drawViewfinder();
		
	}

	private void initBeepSound() {
		// Prepares the player only once; a failed load leaves mediaPlayer null, and
		// playBeepAndVibrate then skips the beep.
		if (playBeep && mediaPlayer == null) {
			MipcaActivityCapture.this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			// The descriptor is closed as soon as setDataSource has taken its offset and length.
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
						file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
				e.printStackTrace();
			}
		}
	}

	private static final long VIBRATE_MILLIS = 200L;

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_MILLIS);
		}
	}

	/**
	 * This instance field is initialized at construction, before initBeepSound uses it from
	 * onResume.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new BeepCompletionListener(this);

	/**
	 * Applied to both the left and right channels in setVolume.
	 */
	private static final float BEEP_VOLUME = 0.10f;

}
