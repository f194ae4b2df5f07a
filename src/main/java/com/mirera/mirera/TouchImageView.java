package com.mirera.mirera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView whose image fits the view (centred) at zoom 1. Pinch zooms between the minimum and
 * maximum zoom around the fingers, one finger pans; the image never leaves empty space at an
 * edge it covers. At zoom z the shown image is z times the fitted size.
 */
public class TouchImageView extends ImageView {
	/** Called after every zoom or pan change. */
	public interface ImageListener {
		void onImageReady();
	}
	private float zoom=1,minZoom=1,maxZoom=3,transX,transY,lastX,lastY;
	/** Intrinsic size of the current image, to tell a same-size replacement from a new picture. */
	private int imageW,imageH;
	private ImageListener imageListener;
	private OnTouchListener userListener;
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context){
		this(context,null);
	}
	public TouchImageView(Context context,AttributeSet attrs){
		super(context,attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector=new ScaleGestureDetector(context,new ScaleGestureDetector.SimpleOnScaleGestureListener(){
			@Override
			public boolean onScale(ScaleGestureDetector detector){
				zoomAround(detector.getScaleFactor(),detector.getFocusX(),detector.getFocusY());
				return true;
			}
		});
		super.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v,MotionEvent event){
				scaleDetector.onTouchEvent(event);
				if(event.getActionMasked()==MotionEvent.ACTION_POINTER_UP){
					// Panning goes on from the finger that stays.
					int i=event.getActionIndex()==0?1:0;
					lastX=event.getX(i);
					lastY=event.getY(i);
				}else{
					if(event.getActionMasked()==MotionEvent.ACTION_MOVE&&event.getPointerCount()==1&&!scaleDetector.isInProgress()){
						transX+=event.getX()-lastX;
						transY+=event.getY()-lastY;
						update(false);
					}
					lastX=event.getX();
					lastY=event.getY();
				}
				if(userListener!=null) userListener.onTouch(v,event);
				return true;
			}
		});
	}
	/** The given listener gets every touch event after the view's own pinch and pan handling. */
	@Override
	public void setOnTouchListener(OnTouchListener l){
		userListener=l;
	}
	public void setOnTouchImageViewListener(ImageListener l){
		imageListener=l;
	}
	/** A new image of the same intrinsic size keeps zoom and pan; any other is centred. */
	@Override
	public void setImageDrawable(Drawable d){
		super.setImageDrawable(d);
		int w=d==null?0:d.getIntrinsicWidth(),h=d==null?0:d.getIntrinsicHeight();
		boolean same=w==imageW&&h==imageH;
		imageW=w;
		imageH=h;
		update(!same);
	}
	@Override
	protected void onSizeChanged(int w,int h,int oldw,int oldh){
		super.onSizeChanged(w,h,oldw,oldh);
		update(true);
	}
	public float getCurrentZoom(){
		return zoom;
	}
	public float getMinZoom(){
		return minZoom;
	}
	public void setMinZoom(float min){
		minZoom=min;
	}
	public void setMaxZoom(float max){
		maxZoom=max;
	}
	/** Zooms around the view centre, within the minimum and maximum zoom. */
	public void setZoom(float z){
		zoomAround(z/zoom,getWidth()/2f,getHeight()/2f);
	}
	/** Back to the minimum zoom, image centred. */
	public void resetZoom(){
		zoom=minZoom;
		update(true);
	}
	/**
	 * The visible part of the image as fractions of its width and height. Example: zoom 2 centred
	 * gives (0.25, 0.25, 0.75, 0.75).
	 */
	public RectF getZoomedRect(){
		float s=scale(),w=imageW*s,h=imageH*s;
		return new RectF(Math.max(0,-transX/w),Math.max(0,-transY/h),
				Math.min(1,(getWidth()-transX)/w),Math.min(1,(getHeight()-transY)/h));
	}
	private void zoomAround(float factor,float fx,float fy){
		float z=Math.max(minZoom,Math.min(maxZoom,zoom*factor));
		transX=fx-(fx-transX)*z/zoom;
		transY=fy-(fy-transY)*z/zoom;
		zoom=z;
		update(false);
	}
	/** Image pixels to view pixels: the fit-centre scale times the zoom. */
	private float scale(){
		return zoom*Math.min(getWidth()/(float)imageW,getHeight()/(float)imageH);
	}
	/** Keeps the image inside the view (centred where it is smaller), sets the matrix, notifies. */
	private void update(boolean centre){
		if(imageW<=0||imageH<=0||getWidth()==0||getHeight()==0) return;
		float s=scale(),w=imageW*s,h=imageH*s;
		if(centre){
			transX=(getWidth()-w)/2;
			transY=(getHeight()-h)/2;
		}
		transX=w<=getWidth()?(getWidth()-w)/2:Math.max(getWidth()-w,Math.min(0,transX));
		transY=h<=getHeight()?(getHeight()-h)/2:Math.max(getHeight()-h,Math.min(0,transY));
		Matrix m=new Matrix();
		m.setScale(s,s);
		m.postTranslate(transX,transY);
		setImageMatrix(m);
		if(imageListener!=null) imageListener.onImageReady();
	}
}
