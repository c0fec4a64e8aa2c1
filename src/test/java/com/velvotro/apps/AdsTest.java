/*
 * Opens each of five ad-showing screens with the extras it needs. After the main looper has run
 * for a simulated minute, the last child of the screen's ad container must be an AdView.
 */
package com.velvotro.apps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	// On each of the five screens the real Facebook banner reports its error (no ad loads
	// here) and the AdMob banner goes into the same container.
	@Test
	public void facebookBannerErrorPutsAdMobBannerInItsContainer() throws Exception {
		// A real JPEG, so both picture screens have a readable "prev_image" to show.
		String picture = SavedPicturesTest.writePicture("ad.jpg").getAbsolutePath();
		check(FrameFitting.class, new Intent().putExtra("framepath", "frames/frame_wide.png"), R.id.adView);
		check(imageView.class, new Intent().putExtra("prev_image", picture), R.id.adView);
		check(imageView1.class, new Intent().putExtra("prev_image", picture), R.id.adView);
		check(PremiumWelcome.class, new Intent(), R.id.adView40);
		check(Referral.class, new Intent(), R.id.adViewRef);
	}

	private static void check(Class<? extends Activity> screen, Intent intent, int container) {
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Robolectric's paused looper runs posted and delayed tasks only when advanced; one minute
		// gives the banner's error callback time to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		ViewGroup ads = activity.findViewById(container);
		// Only the last child is checked, so views added earlier don't matter; the screen's name
		// is the failure message.
		assertTrue(screen.getSimpleName(), ads.getChildAt(ads.getChildCount() - 1) instanceof AdView);
	}
}
