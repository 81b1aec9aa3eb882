/*
 * Records microphone sound as raw AMR narrowband into a file under AppConfig.audioDir. start
 * creates the recorder, getAmplitude samples it for a level display, and stop ends and frees it. A
 * failed start leaves recorder null, so later stop and getAmplitude calls do nothing.
 */
package com.drasabex.app.utils;

import android.media.MediaRecorder;

import com.drasabex.app.app.AppConfig;

import java.io.IOException;

/**
 * Records a voice note (AMR) into the app's audio folder.
 */
public class VoiceRecorder {
    private MediaRecorder recorder;

    /**
     * Starts recording into AppConfig.audioDir/fileName.
     */
    public void start(String fileName) {
        // Each start builds a fresh MediaRecorder, and the setters must run in this order (source,
        // format, encoder, file) before prepare.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(AppConfig.audioDir + "/" + fileName);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // Releasing frees the microphone, and nulling the field makes stop and getAmplitude
            // treat the recording as not running.
            recorder.release();
            recorder = null;
        }
    }

    public void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // a recording stopped at once holds no data
            }
            recorder.release();
            recorder = null;
        }
    }

    /**
     * The loudness since the last call, from 0 up to about 90 (decibels).
     */
    public double getAmplitude() {
        if (recorder == null) {
            return 0;
        }
        int amplitude = recorder.getMaxAmplitude();
        // getMaxAmplitude gives 0 to 32767: 1000 gives 20 × 3 = 60, and 32767 gives about 90.3.
        // Values of 0 or 1 return 0, which keeps log10(0) out of the result.
        return amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
    }
}
