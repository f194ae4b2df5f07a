/*
 * Saves and loads one PNG bitmap at a time in a folder set through chaining setters. Files go to
 * the app-private directory from Context.getDir unless useExternal selects a folder under public
 * Pictures. Both saveBitmap and loadBitmap build the path from the current folder and file name
 * when they are called.
 */
package com.mirera.mirera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

	private Context context;
	private boolean useExternal;
	private String fileName = "image.png";
	private String folderName = "images";
	
	public ImageSaver(Context c){
		context = c;
	}
	
	public ImageSaver setFileName(String fileName){
		this.fileName = fileName;
		return this;
	}
	
	public ImageSaver setFolderName(String folderName){
		this.folderName = folderName;
		return this;
	}

	/**
	 * Writes at quality 100, which PNG ignores because it is lossless, and replaces any existing
	 * file. Open and write errors are printed and shown as a toast instead of thrown.
	 */
	public void saveBitmap(Bitmap bitmapImage){
		File pictureFile =getFile();
        try {
        	FileOutputStream fos = new FileOutputStream(pictureFile);
        	// Use the compress method on the BitMap object to write image to the OutputStream
        	bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        	fos.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        }
        catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        }
	}
	private File getFile(){
		File directory;
		if(useExternal)
			directory=getPublicDir(folderName);
		else
			directory = context.getDir(folderName,Context.MODE_PRIVATE);
        return new File(directory, fileName);
	}
	/**
	 * mkdirs also returns false when the folder already exists, so the log entry does not always
	 * mean failure.
	 */
	private File getPublicDir(String folderName) {
	    // Get the directory for the user's public pictures directory. 
	    File file = new File(Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_PICTURES), folderName);
	    if (!file.mkdirs()) {
	        Log.e("ImageSaver", "Directory not created");
	    }
	    return file;
	}
	
	/**
	 * Returns null when the file is missing or cannot be decoded; loadSavedBitmap takes null to
	 * mean no saved page.
	 */
	public Bitmap loadBitmap(){
		File load = getFile();
		BitmapFactory.Options options =new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(load.getAbsolutePath(),options);
        return bitmap;
	}

}
