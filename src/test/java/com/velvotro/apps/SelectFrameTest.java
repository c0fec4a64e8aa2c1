/*
 * Launches the launcher activity under Robolectric and checks which screen each click starts by
 * reading the shadow's record of started intents.
 */
package com.velvotro.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectFrameTest {

	// The launcher shows the shipped frames, a tap opens FrameFitting on that frame, and
	// its buttons reach My Work, PremiumWelcome and Referral.
	@Test
	public void showsFramesAndOpensTheOtherScreens() {
		SelectFrame activity = Robolectric.buildActivity(SelectFrame.class).setup().get();
		ViewGroup frames = activity.findViewById(R.id.frames);
		// Expects exactly two children in the frames container, so this count must change whenever
		// frames are added or removed.
		assertEquals(2, frames.getChildCount());

		frames.getChildAt(0).performClick();
		// getNextStartedActivity removes the intent it returns, so each read sees only the intent
		// started by the click just before it.
		Intent fit = shadowOf(activity).getNextStartedActivity();
		assertEquals(FrameFitting.class.getName(), fit.getComponent().getClassName());
		assertEquals("frames/frame_tall.png", fit.getStringExtra("framepath"));

		int[] buttons = {R.id.btn_my_work, R.id.btn_premium, R.id.btn_referral};
		// Paired with buttons by index, so a new button needs its screen at the same position.
		Class<?>[] screens = {DisplayGalleryActivity.class, PremiumWelcome.class, Referral.class};
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
