/*
 * When playback ends, it restores the play icon, re-enables the play button and sets playState to
 * 1. This undoes what PlayerPreparedListener did at start.
 */
package com.drasabex.app.activities.UploadEvent;

import android.media.MediaPlayer;

import com.drasabex.app.R;

class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

    final BaseUploadEventActivity activity;

    PlayerCompletionListener(BaseUploadEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.playButton.setBackgroundResource(R.drawable.btn_play_sound);
        activity.playButton.setEnabled(true);
        activity.playState = 1;
    }

}
