/*
 * Robolectric tests of the background music and click sounds as the user moves between screens.
 * Every MediaPlayer created is collected through a create listener, and music() reads the state of
 * the newest one. The tests can then check that one player carries on across activities and that
 * the sound off and on buttons stop or pause the music and restart it. SoundManager keeps its
 * state statically, so reset() stops the music and turns sound back on after each test.
 */
package com.pellerel.coloringglittermermaid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;

import com.mirera.mirera.SoundPlayer;
import com.pellerel.coloringglittermermaid.b.SoundManager;
import com.pellerel.coloringglittermermaid.selection.SelectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void fakeMusic() {
        // Gives every data source a 1000 ms duration and no preparation delay, so players can be
        // prepared and started without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
    }

    @After
    public void reset() {
        SoundManager.stopMusic();
        SoundManager.setSoundOn(true);
    }

    ShadowMediaPlayer.State music() {
        // Throws when no player was created yet, so call it only once music should exist.
        return shadowOf(players.get(players.size() - 1)).getState();
    }

    /** Clicks sound off, then sound on, checking the swap and the music after each. */
    void toggle(Activity a, ShadowMediaPlayer.State offState) {
        View off = a.findViewById(R.id.buttonSoundOff), on = a.findViewById(R.id.buttonSoundOn);
        assertEquals(View.VISIBLE, off.getVisibility());
        assertEquals(View.INVISIBLE, on.getVisibility());
        off.performClick();
        assertFalse(SoundManager.isSoundOn());
        assertEquals(View.INVISIBLE, off.getVisibility());
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(offState, music());
        on.performClick();
        assertTrue(SoundManager.isSoundOn());
        assertEquals(View.VISIBLE, off.getVisibility());
        assertEquals(STARTED, music());
    }

    @Test
    public void musicKeepsPlayingIntoSelectionAndItsButtonsSwitchIt() {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STARTED, music());
        // Pausing the main screen on its own pauses the music, but pausing it after Play was
        // clicked leaves the music STARTED for the next screen.
        mc.pause();
        assertEquals(PAUSED, music());
        mc.resume();
        mc.get().findViewById(R.id.playGame).performClick();
        mc.pause();
        assertEquals(STARTED, music());
        ActivityController<SelectionActivity> sc = Robolectric.buildActivity(SelectionActivity.class,
                shadowOf(mc.get()).getNextStartedActivity()).setup();
        mc.stop();
        // Still a single player: the selection screen keeps the running music instead of creating
        // its own.
        assertEquals(1, players.size());
        toggle(sc.get(), END);
        sc.pause();
        assertEquals(END, music());
    }

    @Test
    public void colouringToStickerKeepsMusicAndButtonsSwitchIt() {
        // Extras for picture 0 of category 1, in the same form the selection screen sends.
        Intent i = new Intent().putExtra("picI", 0).putExtra("sCategoryNumber", "1/pic_b/").putExtra("nCategoryNumber", 1);
        ActivityController<ColoringActivity> cc = Robolectric.buildActivity(ColoringActivity.class, i).setup();
        toggle(cc.get(), PAUSED);
        ArrayList<View> sticker = new ArrayList<>();
        // The Stickers button is found by its label text.
        cc.get().getWindow().getDecorView().findViewsWithText(sticker, cc.get().getString(R.string.stickers), View.FIND_VIEWS_WITH_TEXT);
        sticker.get(0).performClick();
        cc.pause();
        assertEquals(STARTED, music());
        ActivityController<StickerScreenActivity> kc = Robolectric.buildActivity(StickerScreenActivity.class,
                shadowOf(cc.get()).getNextStartedActivity()).setup();
        toggle(kc.get(), PAUSED);
        kc.pause();
        assertEquals(PAUSED, music());
        // The colouring and sticker screens together still created only one player.
        assertEquals(1, players.size());
    }

    @Test
    public void clicksPlayTheRegisteredSoundAndNoMusicWhenSoundIsOff() {
        // With sound off before the main screen starts, no music player is created, yet the click
        // sound still plays through the SoundPool held in SoundPlayer's static field.
        SoundManager.setSoundOn(false);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(players.isEmpty());
        SoundPool pool = ReflectionHelpers.getStaticField(SoundPlayer.class, "soundPool");
        a.findViewById(R.id.playGame).performClick();
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.tweet));
        SoundPlayer.playSound("tweet");
        // "none" plays nothing, so tweet and click are each counted exactly once.
        SoundPlayer.playSound("none");
        assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.tweet).size());
        assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.click).size());
    }
}
