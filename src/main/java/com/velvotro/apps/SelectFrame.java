/*
 * Builds the launcher. Each asset under frames becomes one full-width image, and a tap on it
 * starts FrameFitting with that asset's path in "framepath". Three buttons are then wired through
 * opens to start My Work, PremiumWelcome and Referral.
 */
package com.velvotro.apps;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * The launcher: lists the frames in assets/frames; tapping one opens FrameFitting with its asset
 * path in "framepath". Its buttons open My Work, PremiumWelcome and Referral.
 */
public class SelectFrame extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_frame);
		LinearLayout frames = findViewById(R.id.frames);
		// 160 dp in pixels; at density 2.0 each row is 320 px high.
		int height = (int) (160 * getResources().getDisplayMetrics().density);
		try {
			// list gives bare names, so "frames/" is put back both for open and for the path
			// handed to FrameFitting.
			for (String name : getAssets().list("frames")) {
				final String path = "frames/" + name;
				ImageView frame = new ImageView(this);
				frame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
				// Padding is in raw pixels, not dp.
				frame.setPadding(16, 16, 16, 16);
				try (InputStream in = getAssets().open(path)) {
					frame.setImageBitmap(BitmapFactory.decodeStream(in));
				}
				frame.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						startActivity(new Intent(SelectFrame.this, FrameFitting.class).putExtra("framepath", path));
					}
				});
				frames.addView(frame);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		opens(R.id.btn_my_work, DisplayGalleryActivity.class);
		opens(R.id.btn_premium, PremiumWelcome.class);
		opens(R.id.btn_referral, Referral.class);
	}

	private void opens(int button, final Class<?> screen) {
		findViewById(button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(SelectFrame.this, screen));
			}
		});
	}
}
