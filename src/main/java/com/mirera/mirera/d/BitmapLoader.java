/*
 * Decodes a picture from resources or assets as RGB_565 and draws it centred on a new white
 * ARGB_8888 bitmap. Both public loaders follow one flow: a bounds-only decode records the size in
 * the static originalWidth and originalHeight fields, a second decode yields the bitmap,
 * createBackground sizes the canvas, and the drawing offsets are computed from those fields. Each
 * source bitmap is recycled once drawn, so callers own only the returned canvas bitmap.
 */
package com.mirera.mirera.d;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;

import com.pellerel.coloringglittermermaid.R;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
    private static int originalWidth, originalHeight;

    /**
     * Doubles the sample size while both halved sides still exceed the request: a 4000x3000 image
     * requested at 500x500 gives 2, then 4, and stops since 2000/4 is not above 500, decoding at
     * 1000x750.
     */
    private static int calcInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / sampleSize) > reqHeight
                    && (halfWidth / sampleSize) > reqWidth) {
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

    private static Bitmap loadAssetBitmap(Context context, String pictName ) {
        Bitmap bmpTmp;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        // First pass reads only the dimensions; it returns no pixels.
        options.inJustDecodeBounds = true;
        try {
            InputStream in = context.getAssets().open(pictName + ".png");
            bmpTmp = BitmapFactory.decodeStream(in, null, options);
            in.close();

        } catch (IOException e) {
            // A missing or unreadable asset falls back to the launcher background drawable.
            bmpTmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_background, options);
        }
        originalHeight = options.outHeight;
        originalWidth = options.outWidth;
        options.inSampleSize = calcInSampleSize(options, originalWidth, originalHeight);
        options.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel and drops alpha, half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            InputStream in = context.getAssets().open(pictName + ".png");
            bmpTmp = BitmapFactory.decodeStream(in, null, options);
            in.close();

        } catch (IOException e) {
            bmpTmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_background, options);
        }
        return bmpTmp;
    }

    private static Bitmap loadResourceBitmap(Resources res, int resId, int reqHeight, int reqWidth) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        originalHeight = options.outHeight;
        originalWidth = options.outWidth;

        // Calculate inSampleSize
        options.inSampleSize = calcInSampleSize(options, originalWidth, originalHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeResource(res, resId, options);

        return bitmap;
    }

    public static Bitmap decodeAdapted(Resources res, int resId, boolean modeFill, int maxWidth, int maxHeight){
        Bitmap bmpOriginal = loadResourceBitmap(res, resId, 500, 500);
        Log.i("bitmap", String.format("bmpOriginal size = %sx%s, byteCount = %s", bmpOriginal.getWidth(), bmpOriginal.getHeight(), bmpOriginal.getByteCount() / 1024));

        Bitmap bmpResiz = createBackground(modeFill, bmpOriginal, maxWidth, maxHeight);

        Log.i("bitmap", String.format("bmpAdapted size = %sx%s, byteCount = %s", bmpResiz.getWidth(), bmpResiz.getHeight(), bmpResiz.getByteCount() / 1024));

        Canvas canvas = new Canvas(bmpResiz);
        // Centres the picture using the measured size, which equals the decoded one at sample size
        // 1. Example: a 1000x500 picture with modeFill and max 1080x1920 gets a 1000x1777 canvas,
        // diffw 0 and diffh (1777-500)/2 = 638, so it fills rows 638 to 1139.
        int diffw = (canvas.getWidth() - originalWidth) / 2;
        int diffh = (canvas.getHeight() - originalHeight) / 2;
        canvas.drawBitmap(bmpOriginal, null, new RectF(diffw, diffh, canvas.getWidth() - diffw,
                canvas.getHeight() - diffh), null);
        // Recycled only after drawing, since the canvas holds just the copied pixels.
        bmpOriginal.recycle();
        return bmpResiz;
    }


    public static Bitmap loadAdaptedAsset(String pictName, Context context, boolean modeFill, int maxWidth, int maxHeight) {
        Bitmap bmpOriginal = loadAssetBitmap(context, pictName);

        Bitmap bmpResiz = createBackground(modeFill, bmpOriginal, maxWidth, maxHeight);

        Canvas canvas = new Canvas(bmpResiz);
        // Same centring as decodeAdapted, driven by the size loadAssetBitmap just stored.
        int diffw = (canvas.getWidth() - originalWidth) / 2;
        int diffh = (canvas.getHeight() - originalHeight) / 2;
        canvas.drawBitmap(bmpOriginal, null, new RectF(diffw, diffh, canvas.getWidth() - diffw,
                canvas.getHeight() - diffh), null);
        bmpOriginal.recycle();
        return bmpResiz;
    }

    private static Bitmap createBackground(boolean modeFill, Bitmap bmpOriginal, int maxWidth, int maxHeight) {
        Bitmap bmpResiz = Bitmap.createBitmap(getBackgroundWidth(modeFill, bmpOriginal, maxWidth, maxHeight),
                getBackgroundHeight(modeFill, bmpOriginal, maxWidth, maxHeight), Bitmap.Config.ARGB_8888);
        // White fill shows in the margins the picture does not cover.
        bmpResiz.eraseColor(Color.WHITE);
        Log.i("bitmap", "create back btm");
        return bmpResiz;
    }

    public static void prepare() { }

    /**
     * With stretch set and a picture wider than the max aspect ratio, height grows to match it;
     * otherwise the picture's own height is kept.
     */
    private static int getBackgroundHeight(boolean stretch, Bitmap bmpOriginal, int maxWidth, int maxHeight) {
        if (!stretch || !((float)bmpOriginal.getWidth() / (float) bmpOriginal.getHeight() > (float) maxWidth / (float) maxHeight)){
            return bmpOriginal.getHeight();
        }
        else {
            return (int)(bmpOriginal.getWidth() * (float) maxHeight / (float) maxWidth);
        }
    }

    /**
     * Mirror of the height rule: a 500x1000 picture with max 1080x1920 has ratio 0.5 below 0.5625,
     * so width becomes (int)(1000*1080/1920) = 562.
     */
    private static int getBackgroundWidth(boolean stretch, Bitmap bmpOriginal, int maxWidth, int maxHeight) {
        if (!stretch || !((float) bmpOriginal.getWidth() / bmpOriginal.getHeight() < (float) maxWidth / (float) maxHeight)){
            return bmpOriginal.getWidth();
        }
        else {
            return (int)(bmpOriginal.getHeight() * (float) maxWidth / (float) maxHeight);
        }
    }
}
