package com.mirera.mirera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker strip. A plain view picks hue (across) and saturation (full at the top) by
 * touch; the view linked to it by setBrightnessGradientView picks brightness (across, from
 * black). Both share one HSV colour, and every change reaches the brightness view's listener.
 */
public class GradientView extends View {
	public interface OnColorChangedListener {
		void onColorChanged(GradientView view, int color);
	}
	private static final int[] HUES={Color.RED,Color.YELLOW,Color.GREEN,Color.CYAN,Color.BLUE,Color.MAGENTA,Color.RED};
	private float[] hsv={0,1,1};
	private GradientView brightnessView;
	private boolean brightness;
	private OnColorChangedListener listener;
	private final Paint paint=new Paint();
	private final Paint marker=new Paint(Paint.ANTI_ALIAS_FLAG);

	public GradientView(Context context){
		this(context,null);
	}
	public GradientView(Context context,AttributeSet attrs){
		super(context,attrs);
		marker.setStyle(Paint.Style.STROKE);
		marker.setStrokeWidth(3);
	}
	public void setOnColorChangedListener(OnColorChangedListener l){
		listener=l;
	}
	/** Makes v this view's brightness picker, sharing this view's colour. */
	public void setBrightnessGradientView(GradientView v){
		brightnessView=v;
		v.brightness=true;
		v.hsv=hsv;
		v.invalidate();
	}
	public void setColor(int color){
		Color.colorToHSV(color,hsv);
		changed();
	}
	@Override
	protected void onDraw(Canvas canvas){
		int w=getWidth(),h=getHeight();
		float x,y;
		if(brightness){
			paint.setShader(new LinearGradient(0,0,w,0,Color.BLACK,Color.HSVToColor(new float[]{hsv[0],hsv[1],1}),Shader.TileMode.CLAMP));
			x=hsv[2]*w;
			y=h/2f;
		}else{
			paint.setShader(new ComposeShader(new LinearGradient(0,0,w,0,HUES,null,Shader.TileMode.CLAMP),
					new LinearGradient(0,0,0,h,0x00FFFFFF,Color.WHITE,Shader.TileMode.CLAMP),PorterDuff.Mode.SRC_OVER));
			x=hsv[0]/360*w;
			y=(1-hsv[1])*h;
		}
		canvas.drawRect(0,0,w,h,paint);
		marker.setColor(brightness&&hsv[2]<0.5f?Color.WHITE:Color.BLACK);
		canvas.drawCircle(x,y,Math.min(h/2f,12),marker);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event){
		float fx=Math.max(0,Math.min(1,event.getX()/getWidth())),fy=Math.max(0,Math.min(1,event.getY()/getHeight()));
		if(brightness){
			hsv[2]=fx;
		}else{
			hsv[0]=fx*360;
			hsv[1]=1-fy;
		}
		changed();
		return true;
	}
	/** Redraws both views and tells the brightness view's listener the resulting colour. */
	private void changed(){
		GradientView b=brightnessView!=null?brightnessView:this;
		invalidate();
		b.invalidate();
		if(b.listener!=null) b.listener.onColorChanged(b,Color.HSVToColor(hsv));
	}
}
