/*
 * Rewinds the MediaPlayer to position zero each time playback completes, so the next start() plays
 * the sound from the beginning.
 */
package com.drasabex.app.activities;

import android.media.MediaPlayer;

class BeepCompletionListener implements MediaPlayer.OnCompletionListener {
	final MipcaActivityCapture activity;
	BeepCompletionListener(MipcaActivityCapture capture){
		this.activity = capture;
	}
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		mediaPlayer.seekTo(0);
	}
	
}
