/*
 * Starts playback once the MediaPlayer is prepared. It shows the pause icon, disables the play
 * button and sets playState to 2 until PlayerCompletionListener resets them.
 */
package com.drasabex.app.activities.UploadEvent;

import android.media.MediaPlayer;

import com.drasabex.app.R;

class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {

    final BaseUploadEventActivity activity;

    PlayerPreparedListener(BaseUploadEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        activity.playButton.setBackgroundResource(R.drawable.btn_pause_sound);
        activity.playButton.setEnabled(false);
        mediaPlayer.start();
        activity.playState = 2;
    }

}
