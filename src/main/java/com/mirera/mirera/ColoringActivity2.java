/*
 * Runs a coloring page. It loads the page's line-art picture from a drawable or an asset folder,
 * restores any previously saved fill from app storage, and hands both to a ColorPalette model
 * shown in a TouchImageView. Subclasses call setTouchImageView, optionally initLayout, then
 * setupColoring. The model field is null until setupColoring runs, yet onPause, onDestroy, reset,
 * revert and taps all use it. Short taps are turned into fractional picture coordinates and routed
 * to color picking, glitter stars or a plain fill. Pausing writes the fill bitmap and a smaller
 * copy under names that loadSavedBitmap reads back.
 */
package com.mirera.mirera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mirera.mirera.d.BitmapLoader;
import com.pellerel.coloringglittermermaid.R;

import java.util.ArrayList;

public abstract class ColoringActivity2 extends BaseColoringActivity implements TouchImageView.ImageListener {
	protected ColorPalette model;
	
	protected TouchImageView touchImageView;
	protected String folderName;
	protected int pageIndex,bookId;
	protected ImageView nextPaletteArrow,prevPaletteArrow;
	/**
	 * Static, so every instance shares the last list that was set. playSound indexes into it.
	 */
	private static ArrayList<String> soundNames;
	/**
	 * Screen size minus the status bar, and the space left after initLayout's margins; only
	 * initLayout sets these.
	 */
	private int screenWidth,screenHeight,viewWidth,viewHeight;
	/**
	 * When true, saved files use the plain pic_N name even for pages from an asset folder.
	 */
	protected boolean preferSaved=false;
	private static float maxZoom=25f;
	/**
	 * Set by initLayout; it is passed to picture decoding and makes setupColoring size the view to
	 * viewWidth x viewHeight.
	 */
	private boolean layoutReady=false;
	
	/**
	 * Without a folder name the picture is the drawable pic_<pageIndex>; otherwise it is the asset
	 * folderName+pageIndex. Each call decodes a new bitmap, passing layoutReady and the view size
	 * along.
	 */
	private Bitmap loadPicture(){
		if(folderName==null){
			return BitmapLoader.decodeAdapted(getResources(), 
					getResources().getIdentifier("pic_"+pageIndex,"drawable",getPackageName()), layoutReady, viewWidth, viewHeight);
		}
		return BitmapLoader.loadAdaptedAsset(folderName+pageIndex, getApplicationContext(),layoutReady,viewWidth,viewHeight);
	}

	/**
	 * Takes the status bar height off the display height, using 0 if the system dimension is not
	 * found; e.g. a 1080x1920 display with a 63 px bar gives 1080x1857.
	 */
	private void measureScreen(Context c){
		int statusBarHeight;
		int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
		    statusBarHeight = c.getResources().getDimensionPixelSize(resourceId);
		} else{
		    statusBarHeight = 0;
		}
		Display display=((WindowManager)c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size=new Point();
		display.getSize(size);
		screenWidth=size.x;
		screenHeight=size.y-statusBarHeight;
	}
	/**
	 * No-op while soundNames is null. Otherwise soundIndex must be a valid index; every caller
	 * here passes 0.
	 */
	public static void playSound(int soundIndex){
		if(soundNames!=null) SoundPlayer.playSound(soundNames.get(soundIndex));
	}
	public void setFillParams(int minSize,int maxSize,int speckleChance,int starChance){
		model.fillPainter.setParams(minSize, maxSize, speckleChance, starChance);
	}
	public void setTouchImageView(TouchImageView tiv){
		touchImageView=tiv;
	}
	public void setSoundNames(ArrayList<String> soundNames){
		ColoringActivity2.soundNames=soundNames;
	}
	/**
	 * Must follow setTouchImageView, since it registers this activity on that view. The margins
	 * are subtracted from the measured screen; e.g. a height of 1857 with 120 top and 200 bottom
	 * leaves viewHeight 1537.
	 */
	public void initLayout(int topMargin,int bottomMargin,int leftMargin,int rightMargin){
		touchImageView.setOnTouchImageViewListener(this);
		measureScreen(getApplicationContext());
    	viewHeight=screenHeight-(topMargin+bottomMargin);
    	viewWidth=screenWidth-(leftMargin+rightMargin);
    	layoutReady=true;
	}
	/**
	 * Asks before wiping; only the positive button runs ResetListener.
	 */
	public void clean(View v){
		playSound(0);
		AlertDialog.Builder dialog=new AlertDialog.Builder(this)
		.setPositiveButton(R.string.reset_yes,new ResetListener())
		.setNegativeButton(R.string.reset_no,new DismissListener())
		.setMessage(R.string.reset_message);
		dialog.create().show();
	}
	class DismissListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(
			DialogInterface dialog,
			int whichButton
		) {
			dialog.dismiss();
		}
	}
	class ResetListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The background color is kept across the reset because the new model starts with
			// getBackgroundColor's default.
			int bg=model.getBackgroundColor();
			// Rebuilds the model from freshly decoded copies of the original picture, dropping
			// every painted fill.
			model=new ColorPalette(getApplicationContext(),loadPicture(),loadPicture(),getBackgroundColor());
			// The view has to show the new model's bitmap, not the old one.
			touchImageView.setImageBitmap(model.getFillBitmap());
			model.setBackgroundColor(bg);
			// The new model starts without the user's color or star bitmaps, so both are applied
			// again.
			model.setColor(getSelectedColor());
			loadStarBitmaps();
			dialog.dismiss();
			Toast.makeText(getApplicationContext(),getString(R.string.reset_done_message), Toast.LENGTH_LONG).show();
		}
	}
	public void goBack(View v){
		playSound(0);
		finish();
	}
	public abstract void updateZoomButton();
	/**
	 * Divisor for the thumbnail written by saveImages; 2 halves each side.
	 */
	public float getScaleFactor(){
		return 2f;
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		model.recycle();
	}
	@Override
	public void onPause(){
		super.onPause();
		// Saving on every pause keeps the stored page current when the activity is left.
		saveImages();
	}
	@Override
	public void onImageReady(){
		updateZoomButton();
	}
	public void saveImages() {
    	Bitmap bitmap = model.getFillBitmap();
    	ImageSaver saver=new ImageSaver(this);
    	String file="";
    	// Book pages get a bookId prefix unless preferSaved is set; e.g. bookId 3 and page 7 give
    	// 3_pic_7.png plus the thumbnail 3_pic_7m.png.
    	if(folderName!=null && !preferSaved) file+=bookId+"_";
		file+="pic_"+pageIndex;
    	saver.setFolderName("bitmaps");
    	saver.setFileName(file+".png");
    	saver.saveBitmap(bitmap);
    	saver.setFileName(file+"m.png");
    	// A 1000x800 fill with factor 2 gives a 500x400 thumbnail, scaled without filtering.
    	int width=Math.round(bitmap.getWidth()/getScaleFactor()),height=Math.round(bitmap.getHeight()/getScaleFactor());
    	Bitmap miniBitmap=Bitmap.createScaledBitmap(bitmap,width , height, false);
    	saver.saveBitmap(miniBitmap);
		
	}
    public Bitmap loadSavedBitmap()
    {	
    	Bitmap bitmap=null;
    	BitmapLoader.prepare();
    	ImageSaver saver=new ImageSaver(this);
    	String file="";
    	// Builds the same name as saveImages so a saved page is found again.
    	if(folderName!=null && !preferSaved) file+=bookId+"_";
		file+="pic_"+pageIndex;
		bitmap=saver.setFileName(file+".png")
				.setFolderName("bitmaps")
				.loadBitmap();
		// Copies into a mutable ARGB_8888 bitmap so the model can paint on it; null means nothing
		// was saved or the file could not be decoded.
		if(bitmap!=null) bitmap=bitmap.copy(Bitmap.Config.ARGB_8888, true);
		BitmapLoader.prepare();
        return bitmap;
    }
	public void revert(View v){
		playSound(0);
		model.revert(touchImageView);
	}
	public int getBackgroundColor(){
		return Color.parseColor("#111111");
	}
	public void loadStarBitmaps(){
		ArrayList<Bitmap> starBitmaps=new ArrayList<Bitmap>();
    	// Loads the six drawables star_0 to star_5 as the stamps used for glitter.
    	for(int i=0;i<6;i++){
    		Resources res=getResources();
    		starBitmaps.add(BitmapFactory.decodeResource(res, 
    				res.getIdentifier("star_"+i,"drawable",getPackageName())));
    	}
    	model.setStarBitmaps(starBitmaps);
	}
	@SuppressLint("ClickableViewAccessibility")
	public void setupColoring() {
		Bitmap savedBitmap=loadSavedBitmap();
		Bitmap picture=loadPicture();
		// A saved fill becomes the starting fill over the original line art; otherwise the line
		// art serves as both.
		if(savedBitmap!=null){
			model= new ColorPalette(getApplicationContext(), savedBitmap,picture,getBackgroundColor());
		}else{
			model= new ColorPalette(getApplicationContext(), picture,picture,getBackgroundColor());
		}
		loadStarBitmaps();
 
    	final int width=picture.getWidth(),height=picture.getHeight();
    	touchImageView.setImageBitmap(model.getFillBitmap());
    	touchImageView.setMaxZoom(maxZoom);
    	// Posted so the view has been measured before its size is read.
    	touchImageView.post(new Runnable() {
            @Override
            public void run() {
            	RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) touchImageView.getLayoutParams();
            	if(layoutReady){
            		lp.width=viewWidth;
            		lp.height=viewHeight;
            	}
            	else if((float)touchImageView.getWidth()/touchImageView.getHeight()>(float)width/height)
            		lp.width=touchImageView.getHeight()*width/height;
            	else
            		lp.height=touchImageView.getWidth()*height/width;
            	touchImageView.requestLayout();
            }
        });

    	// Installed after the model exists, since every tap paints into it.
    	touchImageView.setOnTouchListener(new TapListener());
    }

	@Override
	public ColorPalette getPalette() {
		return model;
	}
	/**
	 * Counts an up event as a tap when it comes less than 200 ms after the down and has moved less
	 * than 100 px horizontally; vertical movement is not checked.
	 */
	class TapListener implements View.OnTouchListener{
		private float touchDownX;
		private long touchDownTime;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownTime=event.getEventTime();
                break;
            case MotionEvent.ACTION_UP:
                float distanceX = Math.abs(touchDownX - event.getX());
                if ((event.getEventTime()-touchDownTime) < 200 && distanceX < 100) { 
                	TouchImageView iv=(TouchImageView)v;
                	RectF rect=iv.getZoomedRect();
                	float width=iv.getWidth()*iv.getCurrentZoom(),height=iv.getHeight()*iv.getCurrentZoom();
                	// Converts the touch into a fraction of the whole picture, with rect.left as a
                	// fraction and width as the zoomed view width; e.g. zoom 2, a 500 px view,
                	// rect.left 0.25 and touch x 250 give (250+250)/1000 = 0.5.
                	double xp=(rect.left*width+event.getX())/width;
            		double yp=(rect.top*height+event.getY())/height;
                	// The dropper picks one color and then switches itself off. Glitter mode only
                	// stamps stars. Otherwise the area is filled, stars are added if glitter is
                	// selected, and the pager moves to the current page unless the layout is
                	// compact.
                	if(isColorDropperActive()){
                		selectColor(model.dropColor(xp, yp));
                		deactivateColorDropper();
                	}
                	else if(isGlitterActive()){
                		model.fillWithStars(xp, yp);
                		model.updateFillBitmap(iv);
                	}
                	else{
                		model.performSingleFill(xp, yp);
                		if(isGlitterSelected())
                			model.fillWithStars(xp, yp);
                		model.updateFillBitmap(iv);
                		if(!compactLayout)	getViewPager().setCurrentItem(getCurrentPage(), true);
                	}
                } //tap
                break; 
            }
			// Returning true consumes each event, so this listener goes on to receive the matching
			// up event.
			return true;
		}
		
	}
}
