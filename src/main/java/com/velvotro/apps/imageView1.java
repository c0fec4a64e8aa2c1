/*
 * Shows a newly produced image full screen with share and gallery buttons, and follows each button
 * press with an interstitial ad. onCreate reads the path from the "prev_image" extra, decodes it
 * and sets the orientation from its shape. On a failed decode it shows a retry message and returns
 * to SelectFrame. Interstitials are tried Facebook first, then AdMob, and when neither is ready
 * the Facebook one is reloaded. The banner is a Facebook banner when a network is connected, with
 * the AdMob banner as fallback on error, and onResume requests the AdMob interstitial and banner
 * each time.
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
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class imageView1 extends Activity {
	ImageView back, mywork, share;

	String filepath = "";
	AdRequest adRequest;
	/**
	 * Loaded once in onCreate, and again by a button press that finds neither interstitial ready.
	 */
	com.facebook.ads.InterstitialAd inter;
	/**
	 * Loaded only through requestNewInterstitial, which onResume calls.
	 */
	InterstitialAd g_inter;
	AdView g_banner;
	com.facebook.ads.AdView mAdView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			getWindow().getDecorView().setSystemUiVisibility(flags);
		}

		setContentView(R.layout.imageview1);
		adRequest = new AdRequest.Builder().build();
		g_inter = new InterstitialAd(this);
		g_inter.setAdUnitId(getString(R.string.g_inter));
		g_banner = new AdView(this);
		g_banner.setAdSize(AdSize.BANNER);
		g_banner.setAdUnitId(getString(R.string.g_banner));

		inter = new com.facebook.ads.InterstitialAd(this,
				getString(R.string.inter_ad_unit_id));
		// Requested at creation regardless of the network check that guards the banner.
		inter.loadAd();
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
			Bitmap bp = BitmapFactory.decodeFile(filepath);
			// A null decode, such as a missing or unreadable file, shows a try-again toast, opens
			// SelectFrame and ends this activity.
			if (bp == null) {
				Toast.makeText(this, getString(R.string.tryagain),
						Toast.LENGTH_LONG).show();
				startActivity(new Intent(this, SelectFrame.class));
				finish();
			}
			// Same rule as width greater than height gives landscape: 1920x1080 goes landscape,
			// while 1080x1080 goes portrait.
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
				intent.putExtra(
						Intent.EXTRA_STREAM,
						FileProvider.getUriForFile(
								imageView1.this,
								getApplicationContext().getPackageName()
										+ ".provider",
								new File(filepath)));
				intent.setType("image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(intent,
						getString(R.string.shareto)));
				// Order of preference is a loaded Facebook interstitial, then a loaded AdMob one;
				// if neither is ready only the Facebook ad is reloaded, since the AdMob one is
				// requested again on the next onResume.
				if (inter.isAdLoaded()) {
					inter.show();
				} else if (g_inter.isLoaded()) {
					g_inter.show();
				} else
					inter.loadAd();
			}
		});

		mywork = findViewById(R.id.myWork);
		mywork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(imageView1.this,
						DisplayGalleryActivity.class);
				// CLEAR_TASK with NEW_TASK starts the gallery as the only activity in a fresh
				// task, dropping this screen and everything beneath it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				// The ad choice runs after finish(), in the same Facebook-then-AdMob order as
				// sharing.
				if (inter.isAdLoaded()) {
					inter.show();
				} else if (g_inter.isLoaded()) {
					g_inter.show();
				} else
					inter.loadAd();
			}
		});
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Loads both the AdMob interstitial and the AdMob banner with the one AdRequest built in
	 * onCreate; the banner shows only if the Facebook banner has failed.
	 */
	private void requestNewInterstitial() {
		g_inter.loadAd(adRequest);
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
		// Runs on every resume, including the return from the share chooser, so each visit
		// requests fresh AdMob ads.
		requestNewInterstitial();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {

	}
}
