/*
 * Paints regions of a line-art image by scanline flood fill. The constructor copies the picture's
 * pixels once. Each fill call allocates fresh visited and color arrays and grows the region from a
 * seed through pixels whose packed ARGB int, compared as a signed value, exceeds threshold. It
 * returns a new bitmap that is transparent outside the region. floodFill tints the region by
 * blending each pixel with the new color, while fillWithStars sprinkles white speckles and then
 * places non-overlapping star bitmaps inside the region, using the sizes and chances from
 * setParams.
 */
package com.mirera.mirera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

public class FillPainter {
	private int[] pixels;
	private int width,height,threshold;
	private int[] fillColors;
	private boolean[] visited;
	/**
	 * Percent chances and star sizes in pixels, read only by fillWithStars and replaced by
	 * setParams.
	 */
	private int speckleChance=10,maxSize=250,minSize=150,starChance=90;
	private Random random=new Random();
	public FillPainter(Bitmap bitmap,int threshold){
		width=bitmap.getWidth();
		height=bitmap.getHeight();
		pixels=new int[width*height];
		this.threshold=threshold;
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
	}
	private int indexOf(int x,int y){
		return y*width+x;
	}

	/**
	 * Scales src to fit a maxSize box and keeps its aspect; e.g. a 100x50 star with maxSize 40
	 * gives ratio 0.4 and a 40x20 result.
	 */
	public static Bitmap scaleBitmap(Bitmap src, float maxSize, boolean filter) {
	    float ratio=Math.min(maxSize/src.getWidth(), maxSize/src.getHeight());
	    return Bitmap.createScaledBitmap(src,Math.round(src.getWidth()*ratio), Math.round(src.getHeight()*ratio), filter);
	}
	public static double distance(int x1,int y1,int x2,int y2){
		return Math.sqrt(Math.pow(x2-x1,2)+Math.pow(y2-y1,2));
	}
	private int getPixel(int x,int y){
		return pixels[y*width+x];
	}
	private boolean isFillable(int x,int y){
		return !visited[y*width+x] && getPixel(x,y)>threshold;
	}
	private void visit(int x,int y){
		visited[y*width+x]=true;
	}

	/**
	 * Keeps the darker value in each channel, so line art stays dark; e.g. (200,100,50) with
	 * (150,150,150) gives (150,100,50), always opaque.
	 */
	private static int blendPixels(int srcPixel,int newPixel){
		int alpha=255;
		int red=Math.min(Color.red(srcPixel), Color.red(newPixel)),
				green=Math.min(Color.green(srcPixel), Color.green(newPixel)),
				blue=Math.min(Color.blue(srcPixel), Color.blue(newPixel));
		return Color.argb(alpha, red, green, blue);
	}

	public Bitmap floodFill(Point pt, int newColor) {
		visited=new boolean[width*height];
		fillColors=new int[width*height];
		LinkedList<Point> q = new LinkedList<Point>();
		q.add(pt);
		// Pixels whose value is 0 reuse the last blended color, which starts at 0.
		int col=0;
		while (q.size() > 0) {
			int x, y;
			Point n = q.poll();
			x=n.x;
			y=n.y;
			// Walks left to the start of the run using only the threshold, so for a run already
			// partly visited the loop below stops at the first visited pixel.
			while (x > 0 && getPixel(x-1, y) > threshold) {
				x--;
			}
			boolean spanUp = false;
			boolean spanDown = false;

			while (x < this.width && isFillable(x, y)) {
				visit(x, y);
				int c = getPixel(x, y);
				if(c!=0){
					col=blendPixels(c, newColor);
				}
				fillColors[indexOf(x, y)] = col;

				// spanUp and spanDown queue one seed for each contiguous fillable run above and
				// below, and reset when such a run is interrupted.
				if (!spanUp && y > 0 && isFillable(x, y - 1)) {
					q.add(new Point(x, y - 1));
					spanUp = true;
				} else if (spanUp && y > 0 && !isFillable(x, y - 1)) {
					spanUp = false;
				}
				if (!spanDown && y < height - 1 && isFillable(x, y + 1)) {
					q.add(new Point(x, y + 1));
					spanDown = true;
				} else if (spanDown && y < height - 1 && !isFillable(x, y + 1)) {
					spanDown = false;
				}
				x++;
			}
		}
		Bitmap res = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		res.setPixels(fillColors, 0, width, 0, 0, width, height);
		// Both work arrays are dropped after each call, and each fill method allocates them again.
		fillColors=null;
		visited=null;
		return res;
	}
	public Bitmap fillWithStars(Point pt, ArrayList<Bitmap>stars) {
		visited=new boolean[width*height];
		fillColors=new int[width*height];
		Bitmap res = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		int w,h;
		ArrayList<Point>rows=new ArrayList<Point>();
		ArrayList<Point>circles=new ArrayList<Point>();
		ArrayList<Point>filledCircles=new ArrayList<Point>();
		Point n;
		LinkedList<Point> q = new LinkedList<Point>();
		q.add(pt);
		while (q.size() > 0) {
			int x, y;
			n = q.poll();
			y=n.y;
			x=n.x;
			// for each row: y counts the filled pixels, x holds the index of the row start
			n=new Point();
			while (x > 0 && getPixel(x-1, y) > threshold) {
				x--;
			}
			boolean spanUp = false;
			boolean spanDown = false;

			while (x < this.width && isFillable(x, y)) {
				visit(x, y);
				n.y++;
				// random white speckles
				if(random.nextInt(100)>=(100-speckleChance)){
					int color=Color.argb(random.nextInt(255), 255, 255, 255);
					int radius=random.nextInt(3);
					fillColors[this.width*y+x]=color;
					Point[]axes=new Point[]{new Point(0, 1),new Point(0, -1),new Point(1, 0),new Point(-1, 0)};
					for(int r=1;r<radius;r++){
						for(Point axis:axes){
							int index=(y+r*axis.y)* this.width+(x+r*axis.x);
							if(index>0 && x+r*axis.x>=0 && x+r*axis.x<this.width &&
									index<this.width*height &&
									pixels[index]>threshold){
								fillColors[index]=color;
							}
						}
					}
					
				}

				if (!spanUp && y > 0 && isFillable(x, y - 1)) {
					q.add(new Point(x, y - 1));
					spanUp = true;
				} else if (spanUp && y > 0 && !isFillable(x, y - 1)) {
					spanUp = false;
				}
				if (!spanDown && y < height - 1 && isFillable(x, y + 1)) {
					q.add(new Point(x, y + 1));
					spanDown = true;
				} else if (spanDown && y < height - 1 && !isFillable(x, y + 1)) {
					spanDown = false;
				}
				x++;
			}
			// Stores the run's middle as a pixel index. x is one past the run's end, so a run from
			// 10 to 29 (count 20) on row y gives y*width+20.
			n.x=y*this.width+(x-n.y/2);
			rows.add(n);
		}
		// pick a random square in each long enough row and keep it if it lies fully inside the filled area
		for(Point point:rows){
			// Rows longer than minSize get a square whose side w lies between minSize and the run
			// length, capped at maxSize. Its center moves to the run start plus w/2 plus a random
			// offset, so the square stays inside the run horizontally.
			if(point.y-minSize>0){
				w=minSize+random.nextInt(point.y-minSize);
				if(w>maxSize) w=maxSize;
				h=w;
				point.x=point.x-point.y/2+w/2+random.nextInt(point.y-w);
				int x=point.x % this.width,y=point.x/this.width;
				boolean fillable=true;
				// The square is kept only if every pixel lies in the image and was reached by this
				// fill.
				loop:for(int j=y-h/2;j<=y+h/2;j++){
					if(j<0||j>=height){
						fillable=false;
						break;
					}
					for(int i=x-w/2;i<=x+w/2;i++){
						if(i<0||i>=this.width||!visited[this.width*j+i]){
							fillable=false;
							break loop;
						}
					}
				}
				if(fillable){
					circles.add(new Point(point.x,w));
				}
			}
			
		}
		// The speckle layer is written first, so stars are drawn over it.
		res.setPixels(fillColors, 0, width, 0, 0, width, height);
		Canvas canvas=new Canvas(res);
		double dist;
		// draw stars that do not overlap already drawn ones
		for(Point point:circles){
			// With starChance 90 this passes for the values 11 to 99, which is 89 out of 100.
			if(random.nextInt(100)>(100-starChance)){
				int x=point.x % width,y=point.x/width;
				boolean fillable=true;
				for(Point circle:filledCircles){
					dist=distance(x, y, circle.x%width, circle.x/width);
					// A star is skipped when its center is closer to a drawn star than the sum of
					// their two sizes.
					if(dist<circle.y+point.y){
						fillable=false;
						break;
					}
				}
				if(fillable){
					Bitmap bitmap=stars.get(random.nextInt(stars.size()));
					bitmap=scaleBitmap(bitmap,point.y,true);
					canvas.drawBitmap(bitmap,x-bitmap.getWidth()/2,y-bitmap.getHeight()/2,null);
					filledCircles.add(new Point(point.x,point.y));
				}
				
			}
		}
		fillColors=null;
		visited=null;
		return res;
	}
	public void setParams(int minSize,int maxSize,int speckleChance,int starChance){
		this.minSize=minSize;
		this.maxSize=maxSize;
		this.speckleChance=speckleChance;
		this.starChance=starChance;
	}
}
