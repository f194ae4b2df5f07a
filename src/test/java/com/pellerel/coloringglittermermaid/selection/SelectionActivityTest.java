/*
 * Robolectric tests of the picture selection screen. Its ViewPager holds 16 pages of four
 * pictures, with previous and next buttons and tab dots kept in step with it. Lock views are
 * removed by a rewarded ad, and the screen also has a two-step rate dialog and a recommended-app
 * block on the last page. open() builds the activity and jumps to a page without animation. page()
 * reaches a page's views through the adapter's fragment. Reward flags and "showapp" are booleans
 * in the default shared preferences, read through pref().
 */
package com.pellerel.coloringglittermermaid.selection;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mirera.mirera.ImageSaver;
import com.pellerel.coloringglittermermaid.ColoringActivity;
import com.pellerel.coloringglittermermaid.MainActivity;
import com.pellerel.coloringglittermermaid.R;
import com.pellerel.coloringglittermermaid.b.AppRater;
import com.pellerel.coloringglittermermaid.b.FileUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectionActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // idleFor also runs tasks delayed by up to one second, which a plain idle would leave
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static ViewPager pager(Activity a) {
        return a.findViewById(R.id.pager);
    }

    private static SelectionActivity open(int page) {
        SelectionActivity a = Robolectric.buildActivity(SelectionActivity.class).setup().get();
        idle();
        pager(a).setCurrentItem(page, false);
        idle();
        return a;
    }

    private static View page(Activity a, int page) {
        ViewPager p = pager(a);
        // Gets the fragment for that position through the adapter and returns its view, whose slot
        // and lock views the tests query.
        return ((Fragment) p.getAdapter().instantiateItem(p, page)).getView();
    }

    /**
     * Clicks a button of the newest dialog and drains the looper so any follow-up dialog, toast or
     * activity start has happened.
     */
    private static AlertDialog answer(int button) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(button).performClick();
        idle();
        return d;
    }

    private boolean pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, false);
    }

    @Test
    public void browseFromPlayAndOpenPicture() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.playGame).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        SelectionActivity a = Robolectric.buildActivity(SelectionActivity.class, play).setup().get();
        idle();
        View prev = a.findViewById(R.id.page_prev);
        // Prev is hidden on page 0 and shows after one step; two next clicks land on page 2.
        assertEquals(INVISIBLE, prev.getVisibility());
        a.findViewById(R.id.page_next).performClick();
        idle();
        assertEquals(VISIBLE, prev.getVisibility());
        a.findViewById(R.id.page_next).performClick();
        idle();
        assertEquals(2, pager(a).getCurrentItem());

        // The first slot of page 2 is picture 8 (4 × 2 + 0), sent with the category path
        // "1/pic_b/" and category number 1.
        page(a, 2).findViewById(R.id.imageView0).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ColoringActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(8, i.getIntExtra("picI", -1));
        assertEquals("1/pic_b/", i.getStringExtra("sCategoryNumber"));
        assertEquals(1, i.getIntExtra("nCategoryNumber", 0));
    }

    @Test
    public void pagesHoldFourPicturesEachPreferringSavedColouring() {
        // A saved colouring for picture 13 should replace its image: page 3 slot 1 is 4 × 3 + 1 =
        // 13, so it shows the 7-pixel-wide bitmap while slot 0 (picture 12) does not.
        new ImageSaver(app).setFileName("1_pic_13m.png").setFolderName("bitmaps")
                .saveBitmap(Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888));
        SelectionActivity a = open(0);
        assertEquals(16, pager(a).getAdapter().getCount());
        int[] slots = {R.id.imageView0, R.id.imageView1, R.id.imageView2, R.id.imageView3};
        // Slot i on page p is tagged 4p + i for pages 0 to 14; page 15 is left out and holds the
        // recommended-app block, hidden here since "showapp" is unset.
        for (int p = 0; p < 15; p++) {
            pager(a).setCurrentItem(p, false);
            idle();
            for (int i = 0; i < 4; i++)
                assertEquals(4 * p + i, page(a, p).findViewById(slots[i]).getTag());
        }
        pager(a).setCurrentItem(3, false);
        idle();
        Bitmap saved = ((BitmapDrawable) ((ImageView) page(a, 3).findViewById(R.id.imageView1)).getDrawable()).getBitmap();
        Bitmap other = ((BitmapDrawable) ((ImageView) page(a, 3).findViewById(R.id.imageView0)).getDrawable()).getBitmap();
        assertEquals(7, saved.getWidth());
        assertNotEquals(7, other.getWidth());

        pager(a).setCurrentItem(15, false);
        idle();
        assertEquals(INVISIBLE, a.findViewById(R.id.app_recomended).getVisibility());
    }

    @Test
    public void lockShownUnlessRewarded() {
        // Lock views use the picture number as their id: on page 2, pictures 8 and 11 show no
        // lock, and picture 10's lock is gone because its rewarded flag is set, leaving only 9
        // locked.
        FileUtil.saveBoolean(app, "rewarded_10", true);
        View v = page(open(2), 2);
        assertEquals(VISIBLE, v.findViewById(9).getVisibility());
        assertEquals(GONE, v.findViewById(10).getVisibility());
        assertEquals(GONE, v.findViewById(8).getVisibility());
        assertEquals(GONE, v.findViewById(11).getVisibility());
    }

    @Test
    public void watchWithoutAdSaysTryLater() {
        // With no ad loaded, the negative answer just closes the dialog with no toast; the
        // positive answer toasts "Try later !!" and leaves the lock and its flag unchanged.
        View lock = page(open(2), 2).findViewById(9);
        lock.performClick();
        idle();
        assertFalse(answer(BUTTON_NEGATIVE).isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());

        lock.performClick();
        idle();
        assertFalse(answer(BUTTON_POSITIVE).isShowing());
        idle();
        assertEquals("Try later !!", ShadowToast.getTextOfLatestToast());
        assertEquals(VISIBLE, lock.getVisibility());
        assertFalse(pref("rewarded_9"));
    }

    @Test
    public void rewardUnlocksThePictureChosen() {
        SelectionActivity a = open(2);
        View v = page(a, 2);
        v.findViewById(9).performClick();
        idle();
        answer(BUTTON_NEGATIVE);
        // The reward goes to the lock last confirmed: 9 was clicked and dismissed, 10 was clicked
        // and confirmed, so onRewarded unlocks only 10.
        v.findViewById(10).performClick();
        idle();
        answer(BUTTON_POSITIVE);
        a.onRewarded(null);
        assertTrue(pref("rewarded_10"));
        assertFalse(pref("rewarded_9"));
        assertEquals(GONE, v.findViewById(10).getVisibility());
        assertEquals(VISIBLE, v.findViewById(9).getVisibility());

        v.findViewById(9).performClick();
        idle();
        answer(BUTTON_POSITIVE);
        // Completing the video also unlocks the pending picture, here 9.
        a.onRewardedVideoCompleted();
        assertEquals(GONE, v.findViewById(9).getVisibility());

        // A fresh activity reads both flags back from preferences, so both locks stay hidden.
        v = page(open(2), 2);
        assertEquals(GONE, v.findViewById(9).getVisibility());
        assertEquals(GONE, v.findViewById(10).getVisibility());
    }

    @Test
    public void appRaterShowsRecommendedAppAfterTwoMinutes() {
        // The first call only records LAST_PROMPT; a prompt 110 s ago is still too recent, while
        // 130 s ago passes the two-minute mark and sets "showapp".
        SharedPreferences r = app.getSharedPreferences("APP_RATER", Context.MODE_PRIVATE);
        AppRater.rateIfDue(app);
        assertFalse(pref("showapp"));
        assertTrue(r.getLong("LAST_PROMPT", 0) > 0);
        r.edit().putLong("LAST_PROMPT", System.currentTimeMillis() - 110000).commit();
        AppRater.rateIfDue(app);
        assertFalse(pref("showapp"));
        r.edit().putLong("LAST_PROMPT", System.currentTimeMillis() - 130000).commit();
        AppRater.rateIfDue(app);
        assertTrue(pref("showapp"));

        SelectionActivity a = open(15);
        View block = a.findViewById(R.id.app_recomended);
        assertEquals(VISIBLE, block.getVisibility());
        ((ViewGroup) block).getChildAt(1).performClick();
        assertEquals("market://details?id=com.example.coloringbook",
                shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateFlowBranches() {
        // The rate dialog has two steps: positive then positive opens this app's store page, and
        // negative then positive opens a chooser around a mailto with the encoded subject and
        // body.
        SelectionActivity a = open(0);
        a.onRateClick(null);
        answer(BUTTON_POSITIVE);
        answer(BUTTON_POSITIVE);
        assertEquals("market://details?id=" + a.getPackageName(),
                shadowOf(a).getNextStartedActivity().getDataString());

        a.onRateClick(null);
        answer(BUTTON_NEGATIVE);
        answer(BUTTON_POSITIVE);
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + a.getString(R.string.mail_email)
                + "?subject=" + Uri.encode(a.getString(R.string.mail_subject))
                + "&body=" + Uri.encode(a.getString(R.string.mail_body)), mail.getDataString());

        // A negative second answer after either first answer closes the dialog and starts nothing.
        for (int first : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
            a.onRateClick(null);
            answer(first);
            assertFalse(answer(BUTTON_NEGATIVE).isShowing());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void tabDotsAndPagerKeepInStep() {
        ActivityController<SelectionActivity> c = Robolectric.buildActivity(SelectionActivity.class).setup();
        idle();
        SelectionActivity a = c.get();
        ViewPager p = pager(a);
        TabLayout tabs = a.findViewById(R.id.tabDots);
        // There is one tab dot per page.
        assertEquals(16, tabs.getTabCount());
        a.findViewById(R.id.page_next).performClick();
        idle();
        assertEquals(1, tabs.getSelectedTabPosition());

        ((View) tabs.getTabAt(7).view).performClick();
        idle();
        assertEquals(7, p.getCurrentItem());

        p.computeScroll(); // what a drawn frame does: ends the smooth scroll
        p.beginFakeDrag();
        // Dragging left by 70% of the width is past halfway, so the pager settles on page 8 and
        // the tab follows.
        p.fakeDragBy(-p.getWidth() * 0.7f);
        p.endFakeDrag();
        idle();
        assertEquals(8, p.getCurrentItem());
        assertEquals(8, tabs.getSelectedTabPosition());

        // Pause, stop, start and resume keep the page, the selected tab and a tab count of 16, so
        // the tabs are neither rebuilt nor duplicated.
        c.pause().stop().start().resume();
        idle();
        assertEquals(8, p.getCurrentItem());
        assertEquals(8, tabs.getSelectedTabPosition());
        assertEquals(16, tabs.getTabCount());

        ((View) tabs.getTabAt(15).view).performClick();
        idle();
        // On the last page, next does nothing and is hidden; prev goes back to 14 and shows next
        // again.
        a.findViewById(R.id.page_next).performClick();
        idle();
        assertEquals(15, p.getCurrentItem());
        assertEquals(INVISIBLE, a.findViewById(R.id.page_next).getVisibility());
        a.findViewById(R.id.page_prev).performClick();
        idle();
        assertEquals(14, tabs.getSelectedTabPosition());
        assertEquals(VISIBLE, a.findViewById(R.id.page_next).getVisibility());
    }
}
