/*
 * Fills GalleryAdapter's static imageList with the paths in the pictures folder, sorted, and shows
 * them in a grid. A tap opens imageView on the tapped path under "prev_image". The adapter and
 * grid sit in static fields so another screen can refresh them after a delete.
 */
package com.velvotro.apps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Arrays;

/**
 * My Work: the saved pictures in a grid. imageView refreshes imageAdapter and gridview after a
 * delete.
 */
public class DisplayGalleryActivity extends AppCompatActivity {
	public static GalleryAdapter imageAdapter;
	public static GridView gridview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_gallery);
		// imageList is static and outlives the activity, so it is emptied first; without this each
		// new My Work would add every path again.
		GalleryAdapter.imageList.clear();
		File[] files = EditImageActivity.picturesDir(this).listFiles();
		// listFiles gives null when the folder can't be listed, and the grid then stays empty.
		if (files != null) {
			// Files sort by path, so a.jpg comes before b.jpg and grid position 0 is the first
			// name.
			Arrays.sort(files);
			for (File file : files) {
				GalleryAdapter.imageList.add(file.getAbsolutePath());
			}
		}
		imageAdapter = new GalleryAdapter(this);
		gridview = findViewById(R.id.gridview);
		gridview.setAdapter(imageAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DisplayGalleryActivity.this, imageView.class);
				intent.putExtra("prev_image", GalleryAdapter.imageList.get(position));
				startActivity(intent);
			}
		});
	}
}
