package com.mirera.mirera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import com.mirera.mirera.a.BitmapHistory;

import java.util.ArrayList;

/**
 * Colouring model of one page: the mutable fill bitmap that is shown and saved, a FillPainter over
 * the line-art picture that finds the regions, and an undo history of the fill bitmap.
 */
public class ColorPalette {
	/**
	 * Opaque pixels compare as signed ints mostly by their red channel, so lines darker than
	 * Color.GRAY (0xFF888888) stay unfillable, while white and light anti-aliased edge pixels are
	 * filled (FillPainter blends them darker, so no white halo is left next to the lines).
	 */
	private static final int THRESHOLD=Color.GRAY;
	public FillPainter fillPainter;
	private Bitmap fillBitmap;
	private BitmapHistory history=new BitmapHistory();
	private ArrayList<Bitmap> starBitmaps;
	private int color,backgroundColor;

	/**
	 * fillSource and picture may be the same object: the fill bitmap is always a mutable copy.
	 */
	public ColorPalette(Context context,Bitmap fillSource,Bitmap picture,int backgroundColor){
		fillBitmap=fillSource.copy(Bitmap.Config.ARGB_8888, true);
		fillPainter=new FillPainter(picture, THRESHOLD);
		this.backgroundColor=backgroundColor;
	}
	/**
	 * Fractions of width and height to a pixel, kept inside the bitmap. Example: 0.5, 0.25 on
	 * 400x200 gives (200,50).
	 */
	private Point toPoint(double xp,double yp){
		int w=fillBitmap.getWidth(),h=fillBitmap.getHeight();
		return new Point(Math.max(0, Math.min(w-1, (int)(xp*w))),Math.max(0, Math.min(h-1, (int)(yp*h))));
	}
	/**
	 * The earlier state goes to the history first. The layer is transparent outside the region.
	 */
	private void drawLayer(Bitmap layer){
		new Canvas(fillBitmap).drawBitmap(layer, 0, 0, null);
		layer.recycle();
	}
	public void setColor(int color){
		this.color=color;
	}
	public Bitmap getFillBitmap(){
		return fillBitmap;
	}
	public void performSingleFill(double xp,double yp){
		Point pt=toPoint(xp, yp);
		history.push(fillBitmap);
		drawLayer(fillPainter.floodFill(pt, color));
	}
	/**
	 * setStarBitmaps must have run.
	 */
	public void fillWithStars(double xp,double yp){
		Point pt=toPoint(xp, yp);
		history.push(fillBitmap);
		drawLayer(fillPainter.fillWithStars(pt, starBitmaps));
	}
	public int dropColor(double xp,double yp){
		Point pt=toPoint(xp, yp);
		return fillBitmap.getPixel(pt.x, pt.y);
	}
	/**
	 * The view already shows the fill bitmap, which is drawn into in place.
	 */
	public void updateFillBitmap(TouchImageView view){
		view.invalidate();
	}
	/**
	 * Undoes one fill: the newest snapshot is copied back into the fill bitmap and dropped. Does
	 * nothing once the history is empty.
	 */
	public void revert(TouchImageView view){
		ArrayList<Bitmap> snapshots=history.getBitmaps();
		if(snapshots.isEmpty()) return;
		Bitmap last=snapshots.get(snapshots.size()-1);
		int w=last.getWidth(),h=last.getHeight();
		int[] pixels=new int[w*h];
		last.getPixels(pixels, 0, w, 0, 0, w, h);
		fillBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		history.pop();
		last.recycle();
		updateFillBitmap(view);
	}
	public void setStarBitmaps(ArrayList<Bitmap> starBitmaps){
		this.starBitmaps=starBitmaps;
	}
	public int getBackgroundColor(){
		return backgroundColor;
	}
	public void setBackgroundColor(int backgroundColor){
		this.backgroundColor=backgroundColor;
	}
	/**
	 * Recycles the fill bitmap and the history snapshots; the model is unusable afterwards.
	 */
	public void recycle(){
		for(Bitmap b:history.getBitmaps()) b.recycle();
		fillBitmap.recycle();
	}
}
