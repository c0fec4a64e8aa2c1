/*
 * Runs the frame-fitting screen: the launching intent's "framepath" extra picks a frame image,
 * which is shown with a MultiTouchView where the user places a photo from the camera or gallery.
 * onCreate loads the frame from a file or the app's assets, locks orientation from its shape,
 * wires the buttons and the frame-opacity seek bar, and sets up Facebook and AdMob ads, with the
 * AdMob banner as fallback. Camera and gallery results return through onActivityResult, which
 * decodes the photo and hands it to the touch view. The OK button snapshots mainFrame into
 * Global.argBitmap and opens EditImageActivity.
 */
package com.velvotro.apps;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The class also implements View.OnClickListener, but its onClick is empty; every button gets its
 * own anonymous listener.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class FrameFitting extends AppCompatActivity implements View.OnClickListener{

	private ImageView _btncamera = null;
	private ImageView _btnflip = null;
	private ImageView _btnok = null;
	private ImageView _btnback = null;
	private SeekBar _seekBar = null;

	File f;
	// Toggle state of the picker panel: "Upload" while it is hidden, "Cancel" while it is shown;
	// SelectImage reads it and flips it.
	String name= "";
	// Static, so the content Uri the camera writes to is shared by all instances; it is set at the
	// end of onCreate.
	private static Uri imageUri;
	public String _location;
	private RelativeLayout mainFrame = null;
	private RelativeLayout mainsec = null;
	Boolean hasSaved = false;
	// Starts as the faceback placeholder and is replaced by each photo decoded in
	// onActivityResult.
	Bitmap itemBitmap =null;
	MultiTouchView multiTouchView;

	private ImageView frameImage = null ;

	FloatingActionButton camera,gallery;


	AdRequest adRequest;
	InterstitialAd g_inter;
	com.facebook.ads.InterstitialAd inter;
	com.facebook.ads.AdView mAdView;
	AdView g_banner;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		System.gc();
		// Window features must be requested before setContentView, so this runs ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}

		setContentView(R.layout.activity_main);
		// The AdMob interstitial and banner are only configured here; requestNewInterstitial loads
		// them with this request from onResume.
		adRequest = new AdRequest.Builder().build();
		g_inter = new InterstitialAd(FrameFitting.this);
		g_inter.setAdUnitId(getString(R.string.g_inter));
		g_banner = new AdView(FrameFitting.this);
		g_banner .setAdSize(AdSize.BANNER);
		g_banner.setAdUnitId(getString(R.string.g_banner));
		inter = new com.facebook.ads.InterstitialAd(this, getString(R.string.inter_ad_unit_id));
		inter.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}
			@Override
			public void onInterstitialDismissed(Ad ad) {
				// Interstitial dismissed callback
			}
			@Override
			public void onError(Ad ad, AdError adError) {
				// Ad error callback
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Interstitial ad is loaded and ready to be displayed
			}
			@Override
			public void onAdClicked(Ad ad) {
				// Ad clicked callback
			}
			@Override
			public void onLoggingImpression(Ad ad) {
				// Ad impression logged callback
			}
		});
		// The Facebook banner exists only when a network is connected at creation; otherwise
		// mAdView stays null and no banner listener is attached.
		if(isNetworkAvailable()){
			mAdView = new com.facebook.ads.AdView(this, getString(R.string.banner_ad_unit_id), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
			RelativeLayout adContainer = findViewById(R.id.adView);
			adContainer.addView(mAdView);
			inter.loadAd();
		}
		if (mAdView != null) {
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onError(Ad ad, AdError adError) {
					// On a Facebook banner error the AdMob banner is put into the same container
					// instead.
					RelativeLayout adContainer = findViewById(R.id.adView);
					adContainer.addView(g_banner);
				}
				@Override
				public void onAdLoaded(Ad ad) {
				}
				@Override
				public void onAdClicked(Ad ad) {
				}
				@Override
				public void onLoggingImpression(Ad ad) {
				}
			});
			// Loaded only once the listener is set, so that an error reaches the fallback.
			mAdView.loadAd();
		}
		name = "Upload";
		Bundle bun = getIntent().getExtras();
		if (bun !=null){
			frameImage = findViewById(R.id.imageView1);
			String framePath = bun.getString("framepath");
			Bitmap bitmap = null;
			// Looks for "pnf" in the characters from the tenth-last to the second-last; for a
			// 20-character path that is indices 10 through 18. A match decodes the path as a file,
			// anything else is opened as an asset name.
			if(framePath.substring(framePath.length()-10,framePath.length()-1).contains("pnf")){
				try{
					bitmap = BitmapFactory.decodeFile(framePath);
				}
				catch (Exception ex){
					finish();
				}
			}
			else {
				try {
					bitmap = getBitmapFromAsset(framePath);
				} catch (IOException e) {
					finish();
				}
			}
			// A frame that can't be read finishes, as no extras do; a wider-than-tall frame locks
			// landscape, and a square or taller frame locks portrait.
			if(bitmap == null){
				finish();
			}
			else if(bitmap.getWidth()>bitmap.getHeight()){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			frameImage.setImageBitmap(bitmap);
		}
		else{
			finish();
		}
		multiTouchView = findViewById(R.id.canvas_view);

		itemBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.faceback);

		// The placeholder bitmap goes to the touch view before any photo is chosen.
		multiTouchView.setPinchWidget(itemBitmap);
		mainFrame = findViewById(R.id.mainFrame);

		mainsec = findViewById(R.id.mainsec);
		mainsec.bringToFront();
		camera = findViewById(R.id.floatingActionButton);
		gallery = findViewById(R.id.floatingActionButton2);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Starts the camera with output to imageUri, then SelectImage toggles the picker
				// panel. Camera and gallery share request code 1, so onActivityResult tells them
				// apart by the returned data.
				if(isStoragePermissionGranted(1)) {
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(takePictureIntent, 1);
					SelectImage();
				}
				else{
					Toast.makeText(FrameFitting.this, getString(R.string.gallery_deny), Toast.LENGTH_LONG).show();
				}
				// Runs whether or not permission was granted: the Facebook interstitial is
				// preferred, and the AdMob one is shown only when Facebook has none loaded.
				if(inter.isAdLoaded()){
					inter.show();
				}
				else if(g_inter.isLoaded()) {
					g_inter.show();
				}
			}
		});
		gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(isStoragePermissionGranted(1)) {
					Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
					photoPickerIntent.setType("image/*");
					// Openable content is asked for so the returned Uri can be read as a stream in
					// onActivityResult.
					photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(photoPickerIntent, 1);
					SelectImage();
				}
				else{
					Toast.makeText(FrameFitting.this, getString(R.string.gallery_deny), Toast.LENGTH_LONG).show();
				}
				if(inter.isAdLoaded()){
					inter.show();
				}
				else if(g_inter.isLoaded()) {
					g_inter.show();
				}
			}
		});
		_btncamera = findViewById(R.id.camera);
		_btncamera.bringToFront();
		_btncamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SelectImage();

			}
		});
		_btnflip = findViewById(R.id.flip);
		_btnflip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				//flip image
				try {
					// Replaces the widget's image with a mirrored copy; any exception is ignored
					// and the view is left as it was.
					PinchWidget.setImage(flipImage(PinchWidget.getImage()));
					multiTouchView.invalidate();
				} catch (Exception e) {
				}

			}
		});
		_btnok = findViewById(R.id.ok);
		_btnok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The seek bar is hidden and the frame made fully opaque so that neither the
				// slider nor a faded frame ends up in the snapshot. The slider and the frame's
				// alpha are restored right after.
				_seekBar.setVisibility(View.INVISIBLE);
				float alpha = frameImage.getAlpha();
				frameImage.setAlpha(1.0f);
				mainFrame.setDrawingCacheEnabled(true);
				// The cache is copied before it is disabled two lines below.
				Bitmap bmp = Bitmap.createBitmap(mainFrame.getDrawingCache());
				// The snapshot reaches the next screen through the static Global.argBitmap, not
				// through the intent.
				Global.argBitmap = bmp;
				mainFrame.setDrawingCacheEnabled(false);
				_seekBar.setVisibility(View.VISIBLE);
				frameImage.setAlpha(alpha);

				startActivity(new Intent(FrameFitting.this, EditImageActivity.class));

				Global.cnt ="1000";

				if(inter.isAdLoaded()){
					inter.show();
				}
				else if(g_inter.isLoaded()) {
					g_inter.show();
				}

			}
		});
		_btnback = findViewById(R.id.back);
		_btnback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				System.gc();


				// This button, not the system back key, closes the screen; see onBackPressed.
				finish();
			}
		});

		_seekBar = findViewById(R.id.seekBar);
		_seekBar.setProgress(0);
		_seekBar.incrementProgressBy(0);
		_seekBar.setMax(100);
		_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// Progress 0 gives alpha 1 (opaque frame), 50 gives 0.5, and 100 gives 0
				// (invisible frame).
				frameImage.setAlpha((float) (1 - progress/100.0));
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The camera writes its shot to this file; onActivityResult decodes it and then deletes
		// it.
		f = new File((Environment.getExternalStorageDirectory()+ File.separator + "temporary_file.jpg"));
		try {
			// The authority is the package name plus ".provider", which must match a FileProvider
			// declared for the app; on failure only a toast is shown and imageUri keeps its
			// earlier value.
			imageUri = FileProvider.getUriForFile(FrameFitting.this, getApplicationContext().getPackageName() + ".provider", f);
		}
		catch(Exception e){
			Toast.makeText(FrameFitting.this, "Please check SD card! Image shot is impossible!", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onClick(View v) {

	}


	// Toggles the picker panel layout_fab, with a circular reveal or hide on Lollipop and later
	// and a plain visibility change before it, and swaps _btncamera's icon to match the new state
	// in name.
	private void SelectImage()
	{
		if (name.equals("Upload"))
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				View myView = findViewById(R.id.layout_fab);
				myView.bringToFront();
				// get the center for the clipping circle
				int cx = myView.getWidth() / 2;
				int cy = myView.getHeight() / 2;

				// get the final radius for the clipping circle
				float initialRadius = (float) Math.hypot(cx, cy);

				// create the animator for this view (the start radius is zero)
				Animator anim =
						ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, initialRadius);

				// The panel is made visible before the animation starts so the growing circle can
				// be seen.
				myView.setVisibility(View.VISIBLE);
				anim.start();
				name = "Cancel";
				_btncamera.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);

			}else{
				findViewById(R.id.layout_fab).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_fab).bringToFront();
				name = "Cancel";
				_btncamera.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
			}

		}
		else
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				final View myView = findViewById(R.id.layout_fab);

				// get the center for the clipping circle
				int cx = myView.getWidth() / 2;
				int cy = myView.getHeight() / 2;

				// get the initial radius for the clipping circle
				float initialRadius = (float) Math.hypot(cx, cy);

				// create the animation (the final radius is zero)
				Animator anim =
						ViewAnimationUtils.createCircularReveal(myView, cx, cy, initialRadius, 0);

				// make the view invisible when the animation is done
				anim.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						myView.setVisibility(View.INVISIBLE);
					}
				});

				// start the animation
				anim.start();
				// State and icon change at once, not when the hiding animation ends.
				name = "Upload";
				_btncamera.setImageResource(R.drawable.btncamera);

			}else{
				findViewById(R.id.layout_fab).setVisibility(View.INVISIBLE);
				name = "Upload";
				_btncamera.setImageResource(R.drawable.btncamera);
			}
		}

	}
	// Only request code 1 is handled: on Android 6 and later it returns true when both camera and
	// external-storage write are granted, otherwise it asks for both and returns false, so the
	// user taps again after granting. Other codes return false on those versions; below 6 it
	// returns true.
	public  boolean isStoragePermissionGranted(int requestCode){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(requestCode==1) {
				if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					return true;
				} else {
					ActivityCompat.requestPermissions(FrameFitting.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

					return false;
				}
			}
		}

		else { //permission is automatically granted on sdk<23 upon installation
			return true;
		}
		return false;
	}

	// decodeStream returns null rather than throwing when the asset isn't an image; onCreate
	// finishes in that case.
	private Bitmap getBitmapFromAsset(String strName) throws IOException
	{
		InputStream istr = getAssets().open(strName);
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		istr.close();

		return bitmap;
	}

	public Bitmap flipImage(Bitmap src) {
		// create new matrix for transformation
		Matrix matrix = new Matrix();
		// mirror along the horizontal axis
		matrix.preScale(-1.0f, 1.0f);
		// return transformed image
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network, as in airplane mode, gives false.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	// Called from every onResume, so both AdMob ads are requested again each time the screen comes
	// back.
	private void requestNewInterstitial() {

		g_inter.loadAd(adRequest);
		g_banner.loadAd(adRequest);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,Intent returnedIntent) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size above 1 makes the decoder return a bitmap smaller than the photo, which
		// keeps memory use down.
		options.inSampleSize = 3 ;

		// Camera and gallery both use request code 1. The gallery returns a data Uri. The camera
		// writes to imageUri, so a null intent or one without data means the photo is read back
		// from the temporary file f.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (returnedIntent != null && returnedIntent.getData() != null) {
				Uri selectedImage = returnedIntent.getData();
				InputStream imageStream;
				try {
					imageStream = getContentResolver().openInputStream(selectedImage);
					itemBitmap = BitmapFactory.decodeStream(imageStream, null, options);
					imageStream.close();
					// decodeStream gives null for a non-image; throwing here sends it to the
					// try-again toast below.
					if (itemBitmap == null) {
						throw new IOException("The picked file is not a picture");
					}
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					itemBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

					if(inter.isAdLoaded()){
						inter.show();
					}
					else if(g_inter.isLoaded()) {
						g_inter.show();
					}

					// When PinchWidget.objcount is zero the bitmap goes to
					// multiTouchView.setPinchWidget, otherwise PinchWidget.setImage replaces the
					// image; invalidate then redraws.
					if (PinchWidget.objcount==0) {
						multiTouchView.setPinchWidget(itemBitmap, 1);
					}
					else {
						PinchWidget.setImage(itemBitmap);
					}
					multiTouchView.invalidate();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(FrameFitting.this, getString(R.string.tryagain), Toast.LENGTH_LONG).show();
				}
			} else {
				try {
					// If the camera wrote nothing, decodeFile gives null and compress throws, so
					// the catch shows the try-again toast; the file is deleted right after
					// decoding, before that point.
					itemBitmap = BitmapFactory.decodeFile(f.getPath(), options);
					f.delete();
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					itemBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

					if (PinchWidget.objcount==0) {
						multiTouchView.setPinchWidget(itemBitmap, 1);
					}
					else {
						PinchWidget.setImage(itemBitmap);
					}
					multiTouchView.invalidate();
				} catch (Exception e) {
					Toast.makeText(FrameFitting.this, getString(R.string.tryagain), Toast.LENGTH_LONG).show();
				}
			}
			// super is called only for successful request-code-1 results.
			super.onActivityResult(requestCode, resultCode, returnedIntent);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplies the same flags as onCreate so the status and navigation bars stay hidden when
		// focus returns.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}
	@Override
	public void onResume() {
		super.onResume();

		requestNewInterstitial();
	}

	@Override
	public void onPause() {
		System.gc();
		super.onPause();
	}
	@Override
	public void onBackPressed() {
		// super is not called, so the system back key leaves the screen open; only the on-screen
		// back button finishes it.
		System.gc();
	}

}
