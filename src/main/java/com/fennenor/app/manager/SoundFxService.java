/*
 * Plays short sound effects through a SoundPool and switches background music through
 * MusicManager, and each is silenced by its own mute preference in AppPreferences. The constructor
 * loads every SoundFx into the pool and records every BackgroundMusic resource, keyed by the
 * enum's name string, so playSound and playMusic take strings such as "click". Muted or unknown
 * names are dropped, with a toast shown only when DEBUG_TOASTS is set.
 */
package com.fennenor.app.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.Toast;

import com.fennenor.app.BuildConfig;
import com.fennenor.app.R;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.util.MusicManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SoundFxService {

    private final SoundPool mSoundPool;
    private final HashMap<String, Integer> mSoundsMap;
    private final Context mContext;
    private final HashMap<String, Integer> mMusicMap;
    private final AppPreferences mPreferences;

    public SoundFxService(Context context, AppPreferences appPreferences) {
        mPreferences = appPreferences;
        mContext = context;

        // At most 4 effects play at once, on the music stream; 100 is passed as the pool's source
        // quality argument.
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);

        mSoundsMap = new HashMap<>();
        mMusicMap = new HashMap<>();

        for (SoundFx sound : SoundFx.values()) {
            // SoundPool.load returns a sound ID at once while decoding continues in the
            // background, so a playSound call made right after construction may find the sound not
            // yet ready.
            mSoundsMap.put(sound.name, mSoundPool.load(context, sound.resource, 1));
        }

        for (BackgroundMusic music : BackgroundMusic.values()) {
            mMusicMap.put(music.name, music.resource);
        }
    }

    public void playSound(final String soundName) {
        // The mute check comes first, so an unknown name is reported as muted while effects are
        // muted.
        if(mPreferences.isSoundFXMuted()) {
            if(BuildConfig.DEBUG_TOASTS) {
                Toast.makeText(mContext, "Muted: " + soundName, Toast.LENGTH_LONG).show();
            }

            return;
        }

        if(!mSoundsMap.containsKey(soundName)) {
            if(BuildConfig.DEBUG_TOASTS) {
                Toast.makeText(mContext, "Unknown sound: " + soundName, Toast.LENGTH_LONG).show();
            }

            return;
        }

        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Scales the effect to the music stream's current level, e.g. level 6 of 15 gives 0.4 on
        // both channels.
        float volume = actualVolume / maxVolume;

        // Priority 1, no looping (0) and normal playback rate (1f).
        mSoundPool.play(mSoundsMap.get(soundName), volume, volume, 1, 0, 1f);
    }

    public void playMusic(final String musicName) {
        if(mPreferences.isBackgroundMusicMuted()) {
            if(BuildConfig.DEBUG_TOASTS) {
                Toast.makeText(mContext, "Muted: " + musicName, Toast.LENGTH_LONG).show();
            }

            return;
        }

        if(!mMusicMap.containsKey(musicName)) {
            if(BuildConfig.DEBUG_TOASTS) {
                Toast.makeText(mContext, "Unknown Music: " + musicName, Toast.LENGTH_LONG).show();
            }

            return;
        }

        // The current music is paused with 1000, and the new track starts on a Timer thread 1000
        // ms later. The timer cancels itself after its single run so that its thread ends.
        MusicManager.pause(1000);

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MusicManager.play(mContext, 1000, mMusicMap.get(musicName));
                timer.cancel();
            }
        }, 1000);
    }

    /**
     * The name strings are the keys that callers pass to playSound.
     */
    enum SoundFx {
        Bonus("bonus", R.raw.bonus),
        Click("click", R.raw.click),
        CorrectAnswer("correct_answer_3", R.raw.correct_answer_3),
        Fail("fail", R.raw.fail),
        QuizEnd("end_game", R.raw.end_game),
        Starting("starting", R.raw.starting),
        Success2("success2", R.raw.success2),
        Success3("success3", R.raw.success3);

        String name;
        int resource;

        SoundFx(String name, int resource) {
            this.name = name;
            this.resource = resource;
        }
    }

    /**
     * The name strings are the keys for playMusic; the raw resource IDs go to MusicManager.play.
     */
    enum BackgroundMusic {
        General("background_music_geral", R.raw.background_music_geral),
        Quiz("gamelet_music_background", R.raw.gamelet_music_background);

        String name;
        int resource;

        BackgroundMusic(String name, int resource) {
            this.name = name;
            this.resource = resource;
        }
    }
}
