/*
 * Plays short sound effects through one shared static SoundPool. init must run first: it builds
 * the pool for the running Android version and creates the name map. Sounds are then loaded with
 * loadSound, and their IDs are registered by name through getSoundMap so that playSound(String)
 * can find them.
 */
package com.mirera.mirera;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class SoundPlayer {

    private static int streamId;
    private static boolean enabled = true;
    @SuppressWarnings("FieldCanBeLocal")
    private static SoundPool soundPool;
    private static Map<String, Integer> soundIds;

    /**
     * Returns 0 while disabled; otherwise returns the last stream ID, which stays unchanged when
     * soundId is not positive.
     */
    public static int playSound(int soundId) {

        if (!SoundPlayer.enabled) {
            return 0;
        }

        if (soundId > 0) {
            SoundPlayer.streamId = SoundPlayer.soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
        }
        return streamId;
    }


    public static int loadSound(Integer soundId, Context context) {

        // Loads at priority 1; the returned sound ID is what playSound takes.
        return SoundPlayer.soundPool.load(context, soundId, 1);
    }


    public static void init() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SoundPlayer.createLegacySoundPool();
        } else {
            SoundPlayer.createSoundPool();
        }
        soundIds = new HashMap<>();
    }

    public static void playSound(String name) {
        // Plays the sound registered under this name; an unknown name plays nothing.
        Integer soundId = soundIds.get(name);
        if (soundId != null) {
            playSound(soundId);
        }
    }

    public static Map<String, Integer> getSoundMap() {
        return soundIds;
    }

    @TargetApi(21)
    private static void createSoundPool() {

        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // Only one stream plays at a time, so starting a sound can stop the one already playing.
        SoundPlayer.soundPool = new SoundPool.Builder()
                .setAudioAttributes(attrs)
                .setMaxStreams(1)
                .build();
    }

    private static void createLegacySoundPool() {

        SoundPlayer.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    }
}
