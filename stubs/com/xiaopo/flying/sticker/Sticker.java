// Stand-in for the sticker view library's Sticker (not served here): something drawn by a
// StickerView through its own matrix.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class Sticker {
    private final Matrix matrix = new Matrix();

    /** Maps the sticker's own coordinates (0..getWidth, 0..getHeight) to the view's. */
    public Matrix getMatrix() {
        return matrix;
    }

    /** Draws the sticker onto a view canvas, through the matrix. */
    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();
}
