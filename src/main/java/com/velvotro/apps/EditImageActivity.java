package com.velvotro.apps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picture composed in FrameFitting (Global.argBitmap) and saves it as a JPEG into the
 * app's pictures folder, then opens imageView1 on the saved file.
 */
public class EditImageActivity extends AppCompatActivity {

	// The folder that saved pictures go to and that My Work lists.
	static File picturesDir(Context context) {
		// This is an app-specific folder under external storage: no storage permission is needed
		// to write it, and its files go away when the app is uninstalled.
		return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_image);
		((ImageView) findViewById(R.id.edit_preview)).setImageBitmap(Global.argBitmap);
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The millisecond timestamp keeps names of separate saves apart and makes them
				// sort in save order.
				File file = new File(picturesDir(EditImageActivity.this), "frame_" + System.currentTimeMillis() + ".jpg");
				try (FileOutputStream out = new FileOutputStream(file)) {
					Global.argBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
				} catch (IOException e) {
					Toast.makeText(EditImageActivity.this, getString(R.string.tryagain), Toast.LENGTH_LONG).show();
					// The screen stays open, so the user can press save again.
					return;
				}
				Intent intent = new Intent(EditImageActivity.this, imageView1.class);
				intent.putExtra("prev_image", file.getAbsolutePath());
				startActivity(intent);
				// Back from imageView1 then skips this screen instead of offering the same picture
				// for saving again.
				finish();
			}
		});
	}
}
