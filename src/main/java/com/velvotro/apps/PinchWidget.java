package com.velvotro.apps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * The photo inside the frame: one picture, drawn centred on (x, y) at the given scale. The picture
 * itself is static so that FrameFitting can flip or replace it while the widget keeps its place.
 */
public class PinchWidget {
	// How many user photos the widget holds: 0 while it shows the placeholder.
	public static int objcount = 0;
	/**
	 * Every widget shares this one picture, so constructing a widget replaces the picture of any
	 * earlier one.
	 */
	private static Bitmap image;

	float x, y, scale;
	private boolean placed = false;

	public PinchWidget(Bitmap bitmap) {
		image = bitmap;
	}

	public static Bitmap getImage() {
		return image;
	}

	public static void setImage(Bitmap bitmap) {
		image = bitmap;
	}

	void moveBy(float dx, float dy) {
		x += dx;
		y += dy;
	}

	public void draw(Canvas canvas) {
		// Nothing is drawn, and the widget is not placed, until a picture is set.
		if (image == null) {
			return;
		}
		// On the first draw the widget is centred and fitted to the canvas.
		if (!placed) {
			x = canvas.getWidth() / 2f;
			y = canvas.getHeight() / 2f;
			// For example, a 600x400 picture on a 1080x1440 canvas gets min(1.8, 3.6) = 1.8, so it
			// fills the width and is 720 px tall.
			scale = Math.min((float) canvas.getWidth() / image.getWidth(), (float) canvas.getHeight() / image.getHeight());
			placed = true;
		}
		Matrix matrix = new Matrix();
		// The order matters: move the picture's centre to the origin, scale about it, then move it
		// to (x, y). That makes (x, y) the picture's centre on screen.
		matrix.postTranslate(-image.getWidth() / 2f, -image.getHeight() / 2f);
		matrix.postScale(scale, scale);
		matrix.postTranslate(x, y);
		canvas.drawBitmap(image, matrix, null);
	}
}
