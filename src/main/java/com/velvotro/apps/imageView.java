/*
 * Shows a saved image full screen and lets the user share it, return, or delete it. onCreate reads
 * the path from the "prev_image" intent extra, decodes it, picks the orientation from its shape
 * and wires the share, gallery and delete buttons. A Facebook banner is attached only when a
 * network is connected, and the AdMob banner is added to the same container only when that banner
 * reports an error. onResume requests the AdMob banner each time. Deleting also removes the path
 * from the static list in GalleryAdapter and refreshes the grid held statically by
 * DisplayGalleryActivity.
 */
package com.velvotro.apps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class imageView extends Activity {
	ImageView back, mywork, share, del;
	/**
	 * Starts empty and is replaced by the intent extra, which is null when the extra is absent;
	 * share and delete both build a File from this value.
	 */
	String filepath = "";
	AdRequest adRequest;
	AdView g_banner;
	/**
	 * Stays null when no network is found in onCreate, and in that case its listener and load are
	 * skipped too.
	 */
	com.facebook.ads.AdView mAdView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Immersive sticky flags exist only from KitKat on; older versions keep just the window
		// fullscreen flag set above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			getWindow().getDecorView().setSystemUiVisibility(flags);
		}
		setContentView(R.layout.imageview);
		adRequest = new AdRequest.Builder().build();
		g_banner = new AdView(this);
		g_banner.setAdSize(AdSize.BANNER);
		g_banner.setAdUnitId(getString(R.string.g_banner));
		// Without a network the container stays empty, because the AdMob fallback is added only
		// from the Facebook banner's error callback.
		if (isNetworkAvailable()) {

			mAdView = new com.facebook.ads.AdView(this,
					getString(R.string.banner_ad_unit_id),
					com.facebook.ads.AdSize.BANNER_HEIGHT_50);
			RelativeLayout adContainer = findViewById(R.id.adView);
			adContainer.addView(mAdView);
		}
		if (mAdView != null) {
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onLoggingImpression(Ad ad) {
				}

				// Falls back to the AdMob banner when the Facebook banner fails
				@Override
				public void onError(Ad ad, AdError error) {
					RelativeLayout adContainer = findViewById(R.id.adView);
					adContainer.addView(g_banner);
				}

				@Override
				public void onAdLoaded(Ad ad) {
				}

				@Override
				public void onAdClicked(Ad ad) {
				}
			});
			// Loaded only once the listener is set, so that an error reaches the fallback.
			mAdView.loadAd();
		}
		Intent i = getIntent();
		if (i != null) {
			filepath = i.getStringExtra("prev_image");
		}
		back = findViewById(R.id.back);
		try {
			// decodeFile returns null rather than throwing for a missing or unreadable file.
			Bitmap bp = BitmapFactory.decodeFile(filepath);
			if (bp == null)
				finish();

			// Width greater than height selects landscape and anything else portrait: 2000x1000
			// goes landscape, while 1080x1920 and a square 800x800 both go portrait.
			if (bp.getWidth() > bp.getHeight()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			back.setImageBitmap(bp);
		} catch (Exception ignore) {
		}
		share = findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.sharesubject));
				// getUriForFile needs an authority that matches the app's declared FileProvider,
				// here the package name plus ".provider"; the read-permission flag lets the
				// receiving app open that content URI.
				intent.putExtra(
						Intent.EXTRA_STREAM,
						FileProvider.getUriForFile(
								imageView.this,
								getApplicationContext().getPackageName() + ".provider",
								new File(filepath)));
				intent.setType("image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(intent,
						getString(R.string.shareto)));
			}
		});

		mywork = findViewById(R.id.myWork);
		mywork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		del = findViewById(R.id.delete);
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File myF = new File(filepath);
				int position = 0;
				// Linear search of the shared gallery list for this file's absolute path; position
				// tracks the index so that the match can be removed by index.
				for (String s : GalleryAdapter.imageList) {
					if (myF.getAbsolutePath().equals(s)) {
						try {
							GalleryAdapter.imageList.remove(position);
							DisplayGalleryActivity.imageAdapter
									.notifyDataSetChanged();
							DisplayGalleryActivity.gridview.invalidateViews();
						} catch (Exception e) {
						}
						// Leaving right after the removal stops the for-each from stepping over a
						// list it has just changed, which would throw
						// ConcurrentModificationException.
						break;
					}
					position++;
				}
				// The file is deleted even when no list entry matched its path.
				myF.delete();
				finish();
			}
		});

	}

	/**
	 * Returns true only when an active network exists and is connected; a null NetworkInfo, as
	 * with no network at all, gives false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	private void requestNewBanner() {
		g_banner.loadAd(adRequest);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			getWindow().getDecorView().setSystemUiVisibility(flags);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The AdMob banner is requested on every resume, whether or not it has been added to the
		// layout.
		requestNewBanner();
	}

	@Override
	public void onPause() {
		System.gc();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		System.gc();
	}
}
