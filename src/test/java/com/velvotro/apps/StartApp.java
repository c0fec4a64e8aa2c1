/*
 * Prints the text of every text view on the launcher's window, then draws that same view tree onto
 * a bitmap and saves it as PNG.
 */
package com.velvotro.apps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The README's start command: opens the launcher, SelectFrame, under Robolectric, prints the texts
 * on its screen and writes its screenshot to target/select_frame.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		View screen = Robolectric.buildActivity(SelectFrame.class).setup().get().getWindow().getDecorView();
		printTexts(screen);
		// The size comes from the decor view's layout, which setup() has already run, and a zero
		// width or height would make createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The relative path resolves against the working directory, and a missing target folder
		// makes this throw FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/select_frame.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/select_frame.png");
	}

	/**
	 * Walks the tree depth first in child order, so texts print in layout order, and buttons print
	 * too because they are text views.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
