/*
 * Checks the colouring rules on small drawn line art. A fill stops at dark lines and lowers light
 * grey pixels to at most the grey, per channel. Undo restores earlier fills only as deep as the
 * history holds. Glitter keeps every star inside the tapped region.
 */
package com.mirera.mirera;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ColoringRulesTest {

    /** White page with a black square outline (inside 10..29) and a light grey pixel inside it. */
    static Bitmap lineArt(int size) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2);
        new Canvas(b).drawRect(size / 4f, size / 4f, size * 3 / 4f, size * 3 / 4f, p);
        // 0xffa0a0a0 is greater than Color.GRAY (0xff888888) as a signed int, so the palette
        // threshold lets this pixel be filled rather than kept as line.
        b.setPixel(size * 3 / 8, size * 3 / 8, 0xffa0a0a0);
        return b;
    }

    static ColorPalette palette() {
        Bitmap art = lineArt(40);
        // The same bitmap serves as fill source and line art; ColorPalette works on its own
        // mutable copy.
        return new ColorPalette(RuntimeEnvironment.getApplication(), art, art, 0);
    }

    @Test
    public void fillStopsAtLinesAndBlends() {
        ColorPalette m = palette();
        m.setColor(0xff3366ff);
        m.performSingleFill(0.5, 0.5);
        Bitmap f = m.getFillBitmap();
        assertEquals(0xff3366ff, f.getPixel(20, 20));
        // Expected 0xff3366a0 takes the lower of fill and grey in each channel: 0x33 and 0x66
        // stay, and blue 0xff drops to 0xa0.
        assertEquals(0xff3366a0, f.getPixel(15, 15));
        assertEquals(Color.BLACK, f.getPixel(10, 20));
        assertEquals(Color.WHITE, f.getPixel(5, 20));
        m.setColor(Color.RED);
        // (0.05, 0.05) maps to pixel (2, 2), outside the square, so only the outer area turns red,
        // while the inside and the outline keep their colours.
        m.performSingleFill(0.05, 0.05);
        assertEquals(Color.RED, f.getPixel(35, 35));
        assertEquals(0xff3366ff, f.getPixel(20, 20));
        assertEquals(Color.BLACK, f.getPixel(30, 20));
    }

    @Test
    public void undoReturnsEarlierPixelsUpToHistorySize() {
        ColorPalette m = palette();
        Bitmap f = m.getFillBitmap();
        // The view only receives the redraw request that revert makes.
        TouchImageView v = new TouchImageView(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 6; i++) {
            m.setColor(Color.rgb(i, 0, 0));
            m.performSingleFill(0.5, 0.5);
        }
        // Six fills pushed six snapshots: white, then shades 1 to 5. Five undos give back shades 5
        // down to 1.
        for (int i = 5; i >= 1; i--) {
            m.revert(v);
            assertEquals(Color.rgb(i, 0, 0), f.getPixel(20, 20));
        }
        // The sixth undo leaves shade 1, so the white snapshot was not kept and revert found the
        // history empty.
        m.revert(v);
        assertEquals(Color.rgb(1, 0, 0), f.getPixel(20, 20));
    }

    @Test
    public void glitterLaysEveryStarInsideTheRegion() {
        FillPainter painter = new FillPainter(lineArt(400), Color.GRAY);
        painter.setParams(4, 8, 0, 100);
        ArrayList<Bitmap> stars = new ArrayList<>();
        // Each solid 4x4 star has its own colour, so a pixel of that colour in the layer shows
        // where that star was laid.
        for (int i = 0; i < 6; i++) {
            Bitmap s = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            s.eraseColor(Color.rgb(40 * i, 255, 0));
            stars.add(s);
        }
        Set<Integer> seen = new HashSet<>();
        // Stars are collected over two layers, and every star colour must appear in at least one
        // of them.
        for (int r = 0; r < 2; r++) {
            Bitmap layer = painter.fillWithStars(new Point(200, 200), stars);
            for (int y = 0; y < 400; y++)
                for (int x = 0; x < 400; x++) {
                    int c = layer.getPixel(x, y);
                    // The outline of the 400 px art lies at 100 and 300; outside 101 to 299 the
                    // layer must stay fully transparent (0).
                    if (x < 101 || x > 299 || y < 101 || y > 299) assertEquals(0, c);
                    seen.add(c);
                }
        }
        for (Bitmap s : stars) assertTrue(seen.contains(s.getPixel(0, 0)));
    }
}
