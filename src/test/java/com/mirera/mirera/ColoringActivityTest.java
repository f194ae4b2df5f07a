/*
 * Robolectric tests that drive the colouring screen the way a user would. open() goes through the
 * selection screen to start ColoringActivity for the picture tagged 1. The helpers find palette
 * pages, top-bar buttons, swatch colours and the fill bitmap shown in coloringView. Touches are
 * sent as real MotionEvents and followed by idle(), so posted work has run before each assert. The
 * tests cover filling and saving, palette selection and glitter, recreation, the picker dialog and
 * its history, the dropper after a pinch zoom, and undo and reset.
 */
package com.mirera.mirera;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mirera.mirera.c.GlitterPageFragment;
import com.pellerel.coloringglittermermaid.ColoringActivity;
import com.pellerel.coloringglittermermaid.R;
import com.pellerel.coloringglittermermaid.StickerScreenActivity;
import com.pellerel.coloringglittermermaid.selection.SelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ColoringActivityTest {

    /**
     * Advances the main looper clock by 300 ms, so tasks posted with a delay up to that length run
     * before the next check.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); }

    static ActivityController<ColoringActivity> open() {
        SelectionActivity s = Robolectric.buildActivity(SelectionActivity.class).setup().get();
        // The pager must have laid out its pages before the item tagged 1 can be found and
        // clicked.
        idle();
        ((ViewPager) s.findViewById(R.id.pager)).findViewWithTag(1).performClick();
        // ColoringActivity is built from the intent the selection screen fired, so it gets the
        // same extras as in the app; colourAPageAndLeave sees picI 1 passed on from here.
        ActivityController<ColoringActivity> c = Robolectric.buildActivity(ColoringActivity.class, shadowOf(s).getNextStartedActivity()).setup();
        idle();
        return c;
    }

    static View page(ColoringActivity a, int i) {
        // Palette pages are GlitterPageFragments told apart by their "pageI" argument; null comes
        // back when no attached fragment has that index.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof GlitterPageFragment && f.getArguments().getInt("pageI") == i) return f.getView();
        return null;
    }

    /**
     * Top-bar buttons by position: the tests use 0 to leave (the activity finishes), 1 to undo, 2
     * to reset behind a confirmation dialog and 3 to open the sticker screen.
     */
    static View button(ColoringActivity a, int i) { return ((ViewGroup) a.findViewById(R.id.topBar)).getChildAt(i); }

    /**
     * The drawable of coloringView wraps the fill bitmap, so its pixels are the colours on screen;
     * dropperAndZoomedTap writes into it to plant a known colour.
     */
    static Bitmap fill(ColoringActivity a) { return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.coloringView)).getDrawable()).getBitmap(); }

    /**
     * Swatches and history slots carry their colour as an Integer tag, which the tests compare
     * with pixels and getSelectedColor.
     */
    static int tag(View v) { return (Integer) v.getTag(); }

    /**
     * Robolectric records the resource a drawable was loaded from, which tells a selected frame
     * from an unselected one.
     */
    static int res(View v) { return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId(); }

    static void tap(ColoringActivity a, float x, float y) { tap(a.findViewById(R.id.coloringView), x, y); }

    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart with no move between, so TouchImageView does
        // not pan and the screen gets a plain tap.
        v.dispatchTouchEvent(obtain(t, t, ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(obtain(t, t + 50, ACTION_UP, x, y, 0));
        idle();
    }

    static Set<Integer> colours(Bitmap b) {
        Set<Integer> s = new HashSet<>();
        // Samples every second pixel in each direction, a quarter of the bitmap, which is enough
        // to catch stars spread over a region.
        for (int y = 0; y < b.getHeight(); y += 2) for (int x = 0; x < b.getWidth(); x += 2) s.add(b.getPixel(x, y));
        return s;
    }

    @Test
    public void colourAPageAndLeave() {
        ActivityController<ColoringActivity> c = open();
        ColoringActivity a = c.get();
        // color8 on the first page is a plain colour, unlike the glitter swatch color0.
        View plain = page(a, 0).findViewById(R.id.color8);
        plain.performClick();
        tap(a, 150, 100);
        button(a, 3).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(StickerScreenActivity.class.getName(), i.getComponent().getClassName());
        // picI 1 is the picture tagged 1 that open() clicked.
        assertEquals(1, i.getIntExtra("picI", -1));
        button(a, 0).performClick();
        assertTrue(a.isFinishing());
        // The saved files are read only after the activity has run through pause, stop and
        // destroy.
        c.pause().stop().destroy();
        File dir = a.getDir("bitmaps", 0);
        // Files are named after the picture index: "1_pic_1.png" holds the full picture and
        // "1_pic_1m.png" is expected to be half its width.
        Bitmap saved = BitmapFactory.decodeFile(new File(dir, "1_pic_1.png").getPath());
        assertEquals(tag(plain), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 3));
        assertEquals(saved.getWidth() / 2, BitmapFactory.decodeFile(new File(dir, "1_pic_1m.png").getPath()).getWidth());
        // Opening the same picture again must show the saved colouring, not a blank page.
        assertEquals(tag(plain), fill(open().get()).getPixel(20, 20));
    }

    @Test
    public void paletteButtonsAndGlitter() {
        ColoringActivity a = open().get();
        ViewPager pager = a.findViewById(R.id.pagerPalette);
        View prev = a.findViewById(R.id.pal_prev), next = a.findViewById(R.id.pal_next);
        // Thirteen pages, items 0 to 12; page 12 holds the picker, dropper and history buttons
        // used by later tests.
        assertEquals(13, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, prev.getVisibility());
        View glitter = page(a, 0).findViewById(R.id.color0), plain = page(a, 0).findViewById(R.id.color8);
        assertEquals(R.drawable.color_frame_glitter_selected, res(glitter));
        // On opening, the glitter swatch color0 is preselected.
        assertEquals(tag(glitter), a.getSelectedColor());
        tap(a, 100, 100);
        Set<Integer> s = colours(fill(a));
        // A glitter fill lays star bitmaps, so more than 10 distinct colours appear besides the
        // swatch colour.
        assertTrue(s.contains(tag(glitter)) && s.size() > 10);
        plain.performClick();
        assertEquals(R.drawable.color_frame_selected, res(plain));
        assertEquals(R.drawable.color_frame_glitter, res(glitter));
        tap(a, 100, 100);
        // A set holding only the plain colour means every sampled pixel, stars included, was
        // repainted by the second fill at the same point.
        assertEquals(java.util.Collections.singleton(tag(plain)), colours(fill(a)));
        // Twelve clicks from item 0 reach the last item, 12, where the next button hides.
        for (int k = 0; k < 12; k++) { next.performClick(); idle(); }
        assertEquals(12, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(View.VISIBLE, prev.getVisibility());
    }

    @Test
    public void paletteStillWorksAfterRecreation() {
        ActivityController<ColoringActivity> c = open();
        // recreate destroys and rebuilds the activity; the checks below show the selection
        // restored and swatch clicks still handled by the new instance.
        c.recreate();
        idle();
        ColoringActivity a = c.get();
        View glitter = page(a, 0).findViewById(R.id.color0), plain = page(a, 0).findViewById(R.id.color8);
        assertEquals(R.drawable.color_frame_glitter_selected, res(glitter));
        plain.performClick();
        assertEquals(tag(plain), a.getSelectedColor());
        assertEquals(R.drawable.color_frame_selected, res(plain));
    }

    static Dialog picker(ColoringActivity a, float hue) {
        page(a, 12).findViewById(R.id.colorPickerButton).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        View top = d.findViewById(R.id.top), bottom = d.findViewById(R.id.bottom);
        // On the top strip the x fraction sets the hue and y 0 gives full saturation: 1/3 of 360
        // is 120, green, as pickerOkCancelAndHistory asserts.
        tap(top, top.getWidth() * hue, 0);
        // Half the width of the bottom strip sets brightness 0.5.
        tap(bottom, bottom.getWidth() / 2f, 5);
        return d;
    }

    @Test
    public void pickerOkCancelAndHistory() {
        ColoringActivity a = open().get();
        page(a, 0).findViewById(R.id.color8).performClick();
        Dialog d = picker(a, 1 / 3f);
        int green = a.getSelectedColor();
        float[] hsv = new float[3];
        Color.colorToHSV(green, hsv);
        assertEquals(120, hsv[0], 2);
        assertEquals(0.5, hsv[2], 0.01);
        d.findViewById(R.id.buttonOkDialog).performClick();
        idle();
        assertFalse(d.isShowing());
        View last = page(a, 12);
        assertEquals(green, tag(last.findViewById(R.id.colorHist0)));
        // Slot 1 still holds 0xffcccccc before a second colour is ever confirmed, so the first
        // choice went only into slot 0.
        assertEquals(0xffcccccc, tag(last.findViewById(R.id.colorHist1)));
        d = picker(a, 2 / 3f);
        // Cancel must leave the selection and the history unchanged: the tap below still fills
        // with green.
        d.findViewById(R.id.buttonCancelDialog).performClick();
        idle();
        assertFalse(d.isShowing());
        tap(a, 100, 100);
        assertEquals(green, fill(a).getPixel(100, 100));
        assertEquals(green, tag(last.findViewById(R.id.colorHist0)));
        // Hue 2/3 of 360 is 240, so a second confirmed colour differs from green.
        picker(a, 2 / 3f).findViewById(R.id.buttonOkDialog).performClick();
        idle();
        int blue = a.getSelectedColor();
        assertNotEquals(green, blue);
        // Confirming shifts the history: the newest colour goes to slot 0 and the previous one to
        // slot 1, which is also stored as "colorHist1" in the preferences named by
        // shared_pref_filekey.
        assertEquals(blue, tag(last.findViewById(R.id.colorHist0)));
        assertEquals(green, tag(last.findViewById(R.id.colorHist1)));
        assertEquals(green, a.getSharedPreferences(a.getString(R.string.shared_pref_filekey), 0).getInt("colorHist1", 0));
    }

    @Test
    public void dropperAndZoomedTap() {
        ColoringActivity a = open().get();
        TouchImageView v = a.findViewById(R.id.coloringView);
        View zoom = a.findViewById(R.id.zoomBtn);
        PointerProperties[] pp = {new PointerProperties(), new PointerProperties()};
        pp[1].id = 1;
        PointerCoords[] pc = {new PointerCoords(), new PointerCoords()};
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k <= 12; k++) {
            // Two fingers at y 124 start 100 px apart (x 100 and 200) and spread by 16 px a step
            // to 292 apart at k 12 (x 4 and 296), a span ratio of 2.92 before TouchImageView
            // clamps to its maximum zoom.
            pc[0].x = 100 - 8 * k;
            pc[1].x = 200 + 8 * k;
            pc[0].y = pc[1].y = 124;
            if (k == 0) v.dispatchTouchEvent(obtain(t, t, ACTION_DOWN, 1, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
            // The pointer index sits from bit 8 of the action, so POINTER_DOWN or POINTER_UP with
            // 1 << 8 marks the second finger, index 1, going down or up.
            int action = k == 0 ? ACTION_POINTER_DOWN | 1 << 8 : k == 12 ? ACTION_POINTER_UP | 1 << 8 : ACTION_MOVE;
            v.dispatchTouchEvent(obtain(t, t + 10 + 20 * k, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // A final one-pointer ACTION_UP ends the gesture.
        v.dispatchTouchEvent(obtain(t, t + 400, ACTION_UP, 1, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
        // Only more than 1.3 is required, which leaves room for how the scale detector measures
        // the span.
        assertTrue(v.getCurrentZoom() > 1.3f);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        Matrix m = new Matrix();
        // The inverted image matrix maps view point (50, 60) to fill-bitmap pixels; painting a 5x5
        // block there means truncating the mapped point can't miss the planted colour.
        v.getImageMatrix().invert(m);
        float[] p = {50, 60};
        m.mapPoints(p);
        for (int y = -2; y <= 2; y++) for (int x = -2; x <= 2; x++) fill(a).setPixel((int) p[0] + x, (int) p[1] + y, 0xff123456);
        View dropper = page(a, 12).findViewById(R.id.colorDropperButton);
        dropper.performClick();
        assertEquals(R.drawable.color_dropper_selected, res(dropper));
        tap(a, 50, 60);
        assertEquals(0xff123456, a.getSelectedColor());
        // The dropper turns off after one pick, and its icon goes back to the unselected one.
        assertFalse(a.isColorDropperActive());
        assertEquals(R.drawable.color_dropper, res(dropper));
        zoom.performClick();
        // The zoom button brings zoom back to exactly 1 and hides itself.
        assertEquals(1f, v.getCurrentZoom(), 0);
        assertEquals(View.INVISIBLE, zoom.getVisibility());
    }

    @Test
    public void undoAndReset() {
        ColoringActivity a = open().get();
        // blank is the untouched page colour, which both the last undo and the reset must bring
        // back.
        int blank = fill(a).getPixel(100, 100), c8 = tag(page(a, 0).findViewById(R.id.color8));
        page(a, 0).findViewById(R.id.color8).performClick();
        tap(a, 100, 100);
        page(a, 0).findViewById(R.id.color9).performClick();
        tap(a, 100, 100);
        // Each click undoes one fill: first back to color8, then back to blank.
        button(a, 1).performClick();
        assertEquals(c8, fill(a).getPixel(100, 100));
        button(a, 1).performClick();
        assertEquals(blank, fill(a).getPixel(100, 100));
        page(a, 0).findViewById(R.id.color8).performClick();
        tap(a, 100, 100);
        button(a, 2).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(c8, fill(a).getPixel(100, 100));
        button(a, 2).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // A confirmed reset shows reset_done_message and clears the page.
        assertEquals(a.getString(R.string.reset_done_message), ShadowToast.getTextOfLatestToast());
        assertEquals(blank, fill(a).getPixel(100, 100));
        // color8 stays selected after the reset, so a tap fills with it again.
        tap(a, 100, 100);
        assertEquals(c8, fill(a).getPixel(100, 100));
    }
}
