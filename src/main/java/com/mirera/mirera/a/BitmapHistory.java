/*
 * Keeps up to five mutable ARGB_8888 copies of bitmaps, oldest first. push skips a copy equal to
 * the newest entry, pop drops the newest, and copyOldest throws on an empty history.
 */
package com.mirera.mirera.a;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class BitmapHistory {

    private List<Bitmap> bitmaps = new ArrayList<>();
    private static int maxSize = 5;

    public ArrayList<Bitmap> getBitmaps(){
        ArrayList<Bitmap> result = new ArrayList<>();
        result.addAll(bitmaps);
        return result;
    }

    public void push(Bitmap bitmap){
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        boolean needPut = true;
        if (bitmaps.size() > 0) {
            if (copy.sameAs(bitmaps.get(bitmaps.size() -1))){
                needPut = false;
            }
        }
        if (needPut) {
            bitmaps.add(copy);
        }
        // Checked after every push: a sixth distinct entry makes the size 6, so index 0 is
        // recycled and removed, leaving five.
        if (bitmaps.size() > maxSize) {
            bitmaps.get(0).recycle();
            bitmaps.remove(0);
        }
    }


    public void pop(){
        if (bitmaps.size() == 0) {
            return;
        }
        bitmaps.remove(bitmaps.size() - 1);
    }


    public Bitmap copyOldest(){
        return bitmaps.get(0).copy(Bitmap.Config.ARGB_8888, true);
    }

    public boolean isFull(){
        return bitmaps.size() == maxSize;
    }


}
