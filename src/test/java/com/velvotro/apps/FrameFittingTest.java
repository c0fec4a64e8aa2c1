/*
 * Drives FrameFitting under Robolectric through the frame loaded from the "framepath" asset, the
 * camera panel, gallery and camera photos and the permission request. It also covers drag and
 * pinch on MultiTouchView, flip and fade, and OK through EditImageActivity's save to imageView1.
 * PinchWidget's image and objcount and Global.argBitmap are static and cross tests, so each test
 * sets what it asserts on. FileProvider's root cache is emptied before each test.
 */
package com.velvotro.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FrameFittingTest {

	@Before
	public void setUp() throws Exception {
		// Each test gets new storage folders, while FileProvider keeps the roots it first
		// resolved; without clearing, getUriForFile would resolve against an earlier test's
		// folders.
		SavedPicturesTest.forgetFileProviderRoots();
	}

	/**
	 * setup runs the lifecycle up to resumed; the tall or wide asset decides the orientation
	 * asserted below.
	 */
	private static FrameFitting open(String frame) {
		return Robolectric.buildActivity(FrameFitting.class, new Intent().putExtra("framepath", frame)).setup().get();
	}

	/**
	 * Grants both permissions the picker and camera ask for; without them the click takes the path
	 * checked in withoutPermissionsAsksForThemAndToasts.
	 */
	private static void grantPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	// The frame over the placeholder widget, the orientation that the frame's shape locks,
	// and no extras or a frame that can't be read finishes.
	@Test
	public void showsFrameOverPlaceholderAndLocksOrientation() {
		FrameFitting wide = open("frames/frame_wide.png");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, wide.getRequestedOrientation());
		assertNotNull(((ImageView) wide.findViewById(R.id.imageView1)).getDrawable());
		// A fresh screen shows the faceback placeholder with objcount 0; sameAs compares size,
		// config and pixels.
		assertEquals(0, PinchWidget.objcount);
		assertTrue(PinchWidget.getImage().sameAs(BitmapFactory.decodeResource(wide.getResources(), R.drawable.faceback)));

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, open("frames/frame_tall.png").getRequestedOrientation());
		// No "framepath" extra at all, then a path with no asset behind it: both must finish at
		// once.
		assertTrue(Robolectric.buildActivity(FrameFitting.class).setup().get().isFinishing());
		assertTrue(open("frames/missing.png").isFinishing());
	}

	// The camera icon opens and closes the panel. The closing reveal ends only under the
	// legacy graphics, whose animators finish on the next frame.
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void cameraIconOpensAndClosesThePanel() {
		FrameFitting activity = open("frames/frame_tall.png");
		View panel = activity.findViewById(R.id.layout_fab);
		activity.findViewById(R.id.camera).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		activity.findViewById(R.id.camera).performClick();
		// The second click starts a closing reveal; a second of looper time lets its animator end
		// and hide the panel.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, panel.getVisibility());
	}

	// The gallery's picture and the camera's temporary file go into the widget, whether the
	// camera answers with no intent or one without data; a picked file that isn't a picture leaves
	// the widget as it was and toasts.
	@Test
	public void pickedAndShotPhotosGoIntoTheWidget() throws Exception {
		grantPermissions();
		FrameFitting activity = open("frames/frame_tall.png");
		activity.findViewById(R.id.floatingActionButton2).performClick();
		// receiveResult matches on this same intent to route the result back into the activity.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The authority has to be the app's provider; the picture is written into the pictures
		// folder by writePicture.
		Uri photo = FileProvider.getUriForFile(activity, "com.velvotro.apps.provider", SavedPicturesTest.writePicture("photo.jpg"));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals(1, PinchWidget.objcount);
		// The source is 60 px wide and the widget's copy must come out narrower; only the
		// shrinking is checked, not a factor.
		assertTrue(PinchWidget.getImage().getWidth() < 60);
		Bitmap picked = PinchWidget.getImage();
		File text = new File(Environment.getExternalStorageDirectory(), "note.txt");
		Files.write(text.toPath(), "not a picture".getBytes());
		// A text file decodes to no bitmap, so the widget must keep the very same Bitmap object
		// and show tryagain.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(FileProvider.getUriForFile(activity, "com.velvotro.apps.provider", text)));
		assertEquals(picked, PinchWidget.getImage());
		assertEquals(activity.getString(R.string.tryagain), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.floatingActionButton).performClick();
		Intent shot = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		assertEquals("com.velvotro.apps.provider", ((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
		File temporary = new File(Environment.getExternalStorageDirectory(), "temporary_file.jpg");
		// Both reply shapes are tried: a null intent and one with no data. Before each, a fresh
		// shot is moved to temporary_file.jpg and the image cleared, so the width check proves
		// this reply loaded it, and the file must be gone afterwards.
		for (Intent result : new Intent[] {null, new Intent()}) {
			SavedPicturesTest.writePicture("shot.jpg").renameTo(temporary);
			PinchWidget.setImage(null);
			shadowOf(activity).receiveResult(shot, Activity.RESULT_OK, result);
			assertTrue(PinchWidget.getImage().getWidth() < 60);
			assertFalse(temporary.exists());
		}
	}

	// Without the permissions, they are asked for, the toast shows and nothing starts.
	@Test
	public void withoutPermissionsAsksForThemAndToasts() {
		FrameFitting activity = open("frames/frame_tall.png");
		activity.findViewById(R.id.floatingActionButton2).performClick();
		assertEquals(activity.getString(R.string.gallery_deny), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}

	// One finger drags the widget, two fingers pinch-scale it.
	@Test
	public void oneFingerDragsAndTwoFingersPinchScale() {
		MultiTouchView view = open("frames/frame_tall.png").findViewById(R.id.canvas_view);
		// PinchWidget centres itself and fits its scale on its first draw, so x, y and scale are
		// read after one draw onto a canvas-sized bitmap.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		PinchWidget widget = view.widget;
		float x = widget.x, y = widget.y, scale = widget.scale;

		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		// Down at (100, 100), move to (130, 80): moveBy gets dx 30, dy -20.
		touch(view, MotionEvent.ACTION_MOVE, 130, 80);
		touch(view, MotionEvent.ACTION_UP, 130, 80);
		assertEquals(x + 30, widget.x, 0.01f);
		assertEquals(y - 20, widget.y, 0.01f);

		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		// Pointer index 1 rides in the bits above ACTION_POINTER_INDEX_SHIFT; fingers 50 px apart
		// set startSpan to 50 and startScale to the unchanged fitted scale.
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100);
		// Fingers now 100 px apart: scale = startScale * 100 / 50, twice the fitted scale; a
		// two-finger move never calls moveBy, so x stays at x + 30.
		touch(view, MotionEvent.ACTION_MOVE, 75, 100, 175, 100);
		assertEquals(scale * 2, widget.scale, 0.01f);
		assertEquals(x + 30, widget.x, 0.01f);
	}

	/**
	 * Builds one event from x, y pairs, where pointer i gets id i and the i-th pair;
	 * dispatchTouchEvent sends it through the view's normal dispatch to onTouchEvent.
	 */
	private static void touch(View view, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	// Flip mirrors the widget's picture; the seek bar sets the frame's alpha.
	@Test
	public void flipMirrorsThePictureAndSeekBarFadesTheFrame() {
		FrameFitting activity = open("frames/frame_tall.png");
		// halves() is red on the left half and blue on the right; after a horizontal mirror,
		// column 0 must be blue and column 59 red.
		PinchWidget.setImage(SavedPicturesTest.halves());
		activity.findViewById(R.id.flip).performClick();
		assertEquals(Color.BLUE, PinchWidget.getImage().getPixel(0, 0));
		assertEquals(Color.RED, PinchWidget.getImage().getPixel(59, 0));

		((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(25);
		// Progress 25 must leave the frame at alpha 0.75.
		assertEquals(0.75f, activity.findViewById(R.id.imageView1).getAlpha(), 0.001f);
	}

	// OK snapshots the frame and photo, EditImageActivity saves it as a JPEG in the pictures
	// folder and imageView1 opens it.
	@Test
	public void okComposesAndEditorSavesTheJpeg() {
		FrameFitting activity = open("frames/frame_tall.png");
		((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(50);
		activity.findViewById(R.id.ok).performClick();
		View mainFrame = activity.findViewById(R.id.mainFrame);
		// The snapshot spans the whole mainFrame, so the widths match; the pixel at its top
		// centre, row 5, must equal this exact value with the seek bar at 50.
		assertEquals(mainFrame.getWidth(), Global.argBitmap.getWidth());
		assertEquals(0xFFC2185B, Global.argBitmap.getPixel(mainFrame.getWidth() / 2, 5));

		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
		// The editor is built from the intent that FrameFitting started and shows
		// Global.argBitmap, which OK set.
		EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, edit).setup().get();
		editor.findViewById(R.id.btn_save).performClick();
		Intent result = shadowOf(editor).getNextStartedActivity();
		assertEquals(imageView1.class.getName(), result.getComponent().getClassName());
		File saved = new File(result.getStringExtra("prev_image"));
		assertEquals(EditImageActivity.picturesDir(editor), saved.getParentFile());
		// The JPEG keeps the dimensions, so the decoded height equals the composed bitmap's.
		assertEquals(Global.argBitmap.getHeight(), BitmapFactory.decodeFile(saved.getPath()).getHeight());
		// imageView1 stays open only when it can read the file; SavedPicturesTest shows that an
		// unreadable one finishes.
		assertFalse(Robolectric.buildActivity(imageView1.class, result).setup().get().isFinishing());
	}
}
