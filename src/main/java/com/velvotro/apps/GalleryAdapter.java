package com.velvotro.apps;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * A thumbnail for each saved picture in imageList, the file paths that My Work shows.
 */
public class GalleryAdapter extends BaseAdapter {
	/**
	 * Static and shared: DisplayGalleryActivity fills it from the pictures folder, and imageView
	 * removes the entry of a deleted file.
	 */
	public static ArrayList<String> imageList = new ArrayList<String>();
	private final Context context;

	public GalleryAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is an ImageView made below, so only a new one needs its size and scale
		// type.
		ImageView thumb = (ImageView) convertView;
		if (thumb == null) {
			// The thumbnail is 120 dp square; at density 2.0 that is 240 px.
			int size = (int) (120 * context.getResources().getDisplayMetrics().density);
			thumb = new ImageView(context);
			thumb.setLayoutParams(new AbsListView.LayoutParams(size, size));
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Thumbnails are decoded at a quarter of the size to spare memory.
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The sample size applies to each side: a 4000x3000 file decodes as 1000x750, a sixteenth
		// of the pixels.
		options.inSampleSize = 4;
		thumb.setImageBitmap(BitmapFactory.decodeFile(imageList.get(position), options));
		return thumb;
	}
}
