/*
 * Shows asset images as sticker thumbnails in a RecyclerView and, when a thumbnail is tapped, adds
 * that same image as a new sticker to the given StickerView. Each name is loaded through
 * ImageLoader.loadDrawable, so the Context captured in createHolder must be set before any bind,
 * which the RecyclerView order of create before bind provides.
 */
package com.pellerel.coloringglittermermaid.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pellerel.coloringglittermermaid.R;
import com.pellerel.coloringglittermermaid.b.ImageLoader;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter
{
	/**
	 * Asset paths without the .png suffix, which ImageLoader appends; the list is kept as passed
	 * in.
	 */
	private List<String> items;
	/**
	 * Set in createHolder from the parent view, and null until the first holder is created.
	 */
	private Context context;
	private final StickerView stickerView;
	
	public StickerAdapter(List<String> items,StickerView stickerView)
	{
	    this.items = items;
	    this.stickerView = stickerView;
	}
	
	@Override
	public int getItemCount()
	{
	    return this.items.size();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType)
	{
	   return createHolder(container,viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindSticker((StickerAdapter.StickerHolder)holder,position);
	}

	public void bindSticker(StickerHolder holder, int position)
	{
	    holder.imageView.setImageDrawable(ImageLoader.loadDrawable(context,items.get(position)));
		// The click handler keeps this exact Drawable, so the added sticker shares it with the
		// thumbnail; for a missing asset it is the fallback icon.
		final Drawable drawable = holder.imageView.getDrawable();
	    holder.imageView.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				stickerView.addSticker(new DrawableSticker(drawable));
			}
		});
	}
	
	public StickerHolder createHolder(ViewGroup container, int viewType)
	{
	    context = container.getContext();
		return new StickerHolder(LayoutInflater.from(container.getContext()).inflate(R.layout.rv_sticker_item_list, container, false));
	}

    static class StickerHolder extends RecyclerView.ViewHolder
    {

        ImageView imageView;

        StickerHolder(View view)
        {
            super(view);
			this.imageView = view.findViewById(R.id.topGameImage);
        }

    }



}
