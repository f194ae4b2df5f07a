/*
 * Opens assetPath plus .png from the app's assets as either a Drawable or a Bitmap, and falls back
 * to a bundled icon resource when opening the asset throws IOException.
 */
package com.pellerel.coloringglittermermaid.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.pellerel.coloringglittermermaid.R;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoader
{
	public static Drawable loadDrawable(Context context, String assetPath)
	{
		try
		{
			InputStream is = context.getAssets().open(assetPath + ".png");
			Drawable image = Drawable.createFromStream(is, null);
			is.close();
			return image;
		}
		catch (IOException e)
		{
			// Because of this fallback, callers such as the sticker list still get an icon for a
			// missing asset name.
			return context.getResources().getDrawable(R.drawable.ic_menu_arrow_down_black_24dp);
		}
	}

	public static Bitmap loadBitmap(Context context, String assetPath)
	{
		try
		{
			InputStream is = context.getAssets().open(assetPath + ".png");
			Bitmap image = BitmapFactory.decodeStream(is);
			is.close();
			return image;
		}
		catch (IOException e)
		{
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_menu_arrow_down_black_24dp);
		}
	}
}
