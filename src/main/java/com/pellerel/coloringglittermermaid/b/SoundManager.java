package com.pellerel.coloringglittermermaid.b;

import android.content.Context;
import android.media.MediaPlayer;

import com.pellerel.coloringglittermermaid.R;

/**
 * One looping menu music player for the whole app, and the sound on/off switch the screens share.
 */
public class SoundManager {

    private static boolean soundOn = true;
    private static MediaPlayer player;

    public static boolean isSoundOn() {
        return soundOn;
    }

    /**
     * Only stores the switch; the screens start or pause the music themselves.
     */
    public static void setSoundOn(boolean on) {
        soundOn = on;
    }

    /**
     * Creates the player on first use (or after stopMusic) and starts it, or resumes it when
     * paused. The app has a single track, R.raw.music, so every caller passes track 0. If the
     * track can't be played, create returns null and nothing plays.
     */
    public static void playMusic(Context context, int track) {
        if (player == null) {
            player = MediaPlayer.create(context.getApplicationContext(), R.raw.music);
            if (player == null) {
                return;
            }
            player.setLooping(true);
        }
        if (!player.isPlaying()) {
            player.start();
        }
    }

    public static void pauseMusic() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Releases the player, so the next playMusic creates it anew.
     */
    public static void stopMusic() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
