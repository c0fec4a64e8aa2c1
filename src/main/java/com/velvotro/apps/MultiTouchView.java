package com.velvotro.apps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The canvas under the frame: draws the PinchWidget; one finger drags it, two fingers pinch-scale
 * it.
 */
public class MultiTouchView extends View {
	/**
	 * Null until setPinchWidget runs; touches are not handled until then.
	 */
	PinchWidget widget;
	private float lastX, lastY;
	private float startSpan, startScale;

	public MultiTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Shows the placeholder: no user photo yet.
	public void setPinchWidget(Bitmap bitmap) {
		setPinchWidget(bitmap, 0);
	}

	// Puts a new widget with the given picture in place; count is the number of user photos it
	// holds, kept in PinchWidget.objcount.
	public void setPinchWidget(Bitmap bitmap, int count) {
		widget = new PinchWidget(bitmap);
		// objcount is static, so it follows the latest widget only.
		PinchWidget.objcount = count;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (widget != null) {
			widget.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (widget == null) {
			// When ACTION_DOWN is not consumed, the rest of that gesture is not delivered here.
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// The scale is relative to the moment the second finger lands: fingers 50 px apart
				// that spread to 100 px double it.
				startSpan = span(event);
				startScale = widget.scale;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The finger that stays down drags on from where it is.
				int stays = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(stays);
				lastY = event.getY(stays);
				break;
			case MotionEvent.ACTION_MOVE:
				// With two or more fingers down, the widget only scales. lastX and lastY are not
				// updated here, which is why ACTION_POINTER_UP resets them.
				if (event.getPointerCount() > 1) {
					// This keeps the division from running when both fingers land on the same
					// point.
					if (startSpan > 0) {
						widget.scale = startScale * span(event) / startSpan;
					}
				} else {
					widget.moveBy(event.getX() - lastX, event.getY() - lastY);
					lastX = event.getX();
					lastY = event.getY();
				}
				break;
		}
		invalidate();
		return true;
	}

	private static float span(MotionEvent event) {
		// Only the first two pointers count; a third finger changes nothing.
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
