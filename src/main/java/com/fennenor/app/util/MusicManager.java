package com.fennenor.app.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class MusicManager {
    private final static String TAG = "MusicManager";
    private final static float FLOAT_VOLUME_MAX = 1;
    private final static float FLOAT_VOLUME_MIN = 0;
    private final static int INT_VOLUME_MAX = 100;
    private final static int INT_VOLUME_MIN = 0;
    private static MediaPlayer mediaPlayer;
    private static int currentSong;
    private static int iVolume;

    public static void play(final Context context, int fadeDuration, final int audioSongResourceId) {
        // if this is the music that is already loaded, return.
        if (currentSong == audioSongResourceId) {
            return;
        }

        // The song that plays now stops, so the new one never waits on it (it loops forever).
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        currentSong = audioSongResourceId;
        mediaPlayer = MediaPlayer.create(context, currentSong);
        mediaPlayer.setLooping(true);

        if (fadeDuration > 0) {
            iVolume = INT_VOLUME_MIN;
        } else {
            iVolume = INT_VOLUME_MAX;
        }

        // The start volume is applied before start(), so a fade-in begins silent.
        updateVolume(0);
        mediaPlayer.start();

        if (fadeDuration > 0) {
            // start increasing the volume in increments
            final Timer timer = new Timer(true);
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    updateVolume(1);
                    if (iVolume == INT_VOLUME_MAX) {
                        timer.cancel();
                        timer.purge();
                    }
                }
            };

            // calculate delay, prevent division by 0
            int delay = fadeDuration / INT_VOLUME_MAX;
            if (delay == 0)
                delay = 1;

            timer.schedule(timerTask, delay, delay);
        }
    }

    public static void pause(final int fadeDuration) {
        // -1 never matches a resource id, so the next play() always reloads.
        currentSong = -1;
        if (fadeDuration > 0) {
            iVolume = INT_VOLUME_MAX;
        } else {
            iVolume = INT_VOLUME_MIN;
        }

        // Without a fade the volume drops to 0 immediately, but the player is not paused.
        updateVolume(0);

        if (fadeDuration > 0) {
            // start decreasing the volume in increments
            final Timer timer = new Timer(true);
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    updateVolume(-1);
                    if (iVolume == INT_VOLUME_MIN) {
                        // pause the music once it has faded out.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        // stop the timer.
                        timer.cancel();
                        timer.purge();

                    }
                }
            };

            // calculate delay, prevent division by 0
            int delay = fadeDuration / INT_VOLUME_MAX;
            if (delay == 0)
                delay = 1;

            timer.schedule(timerTask, delay, delay);
        }
    }

    /**
     * Logarithmic curve: 0 maps to 0.0, 50 to about 0.15, 90 to 0.5, and 100 hits log(0) =
     * -infinity, which the clamp turns into 1.0.
     */
    private static void updateVolume(int change) {
        // increment or decrement depending on type of fade
        iVolume = iVolume + change;

        // ensure iVolume within boundaries
        if (iVolume < INT_VOLUME_MIN)
            iVolume = INT_VOLUME_MIN;
        else if (iVolume > INT_VOLUME_MAX)
            iVolume = INT_VOLUME_MAX;

        // convert to float value
        float fVolume = FLOAT_VOLUME_MAX - ((float) Math.log(INT_VOLUME_MAX - iVolume) / (float) Math.log(INT_VOLUME_MAX));

        // ensure fVolume within boundaries
        if (fVolume < FLOAT_VOLUME_MIN)
            fVolume = FLOAT_VOLUME_MIN;
        else if (fVolume > FLOAT_VOLUME_MAX)
            fVolume = FLOAT_VOLUME_MAX;

        // set volume
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(fVolume, fVolume);
        }
    }
}
