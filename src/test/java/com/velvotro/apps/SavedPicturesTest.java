package com.velvotro.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SavedPicturesTest {

	// FileProvider keeps the roots it first found in a static cache, while each test has other
	// storage folders: the cache is emptied before each test.
	@Before
	public void setUp() throws Exception {
		forgetFileProviderRoots();
	}

	static void forgetFileProviderRoots() throws Exception {
		// This reads a private field by name. If the library renames it, getDeclaredField throws
		// NoSuchFieldException and every test that calls this fails.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	// A 60x40 picture, red on the left half and blue on the right.
	static Bitmap halves() {
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		// The rectangle's right and bottom edges are exclusive, so columns 30 to 59 are blue and 0
		// to 29 stay red.
		new Canvas(bitmap).drawRect(30, 0, 60, 40, blue);
		return bitmap;
	}

	// Writes halves() as a JPEG into the folder where EditImageActivity saves.
	static File writePicture(String name) throws IOException {
		// Pictures written here land where My Work looks, so the gallery tests see exactly the
		// files they wrote.
		File file = new File(EditImageActivity.picturesDir(RuntimeEnvironment.getApplication()), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG shifts colours slightly, so tests on these files check sizes and counts, not
			// exact pixels.
			halves().compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static <T extends Activity> T show(Class<T> screen, File picture) {
		return Robolectric.buildActivity(screen, new Intent().putExtra("prev_image", picture.getAbsolutePath())).setup().get();
	}

	private static void assertSharesContentUri(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The file is shared as a content URI from the app's provider, not as a file path.
		assertEquals("content", uri.getScheme());
		assertEquals("com.velvotro.apps.provider", uri.getAuthority());
	}

	// The result screen shows the saved file, shares it and opens My Work as a new task.
	@Test
	public void resultScreenSharesAndOpensMyWork() throws Exception {
		imageView1 activity = show(imageView1.class, writePicture("result.jpg"));
		assertNotNull(((ImageView) activity.findViewById(R.id.back)).getDrawable());
		activity.findViewById(R.id.share).performClick();
		assertSharesContentUri(shadowOf(activity).getNextStartedActivity());
		activity.findViewById(R.id.myWork).performClick();
		Intent work = shadowOf(activity).getNextStartedActivity();
		assertEquals(DisplayGalleryActivity.class.getName(), work.getComponent().getClassName());
		// The intent must carry FLAG_ACTIVITY_NEW_TASK for My Work to open as a new task.
		assertTrue((work.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	// An unreadable file shows tryagain and opens SelectFrame.
	@Test
	public void unreadableResultShowsTryAgainAndOpensSelectFrame() {
		// This file is never written, so decoding it fails.
		imageView1 activity = show(imageView1.class, new File(EditImageActivity.picturesDir(RuntimeEnvironment.getApplication()), "missing.jpg"));
		assertEquals(activity.getString(R.string.tryagain), ShadowToast.getTextOfLatestToast());
		assertEquals(SelectFrame.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	// My Work lists the saved pictures and a tap opens the viewer on one.
	@Test
	public void myWorkListsSavedPicturesAndOpensTheViewer() throws Exception {
		File first = writePicture("a.jpg");
		writePicture("b.jpg");
		DisplayGalleryActivity activity = Robolectric.buildActivity(DisplayGalleryActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.gridview);
		// Each test has its own storage folders, so only the two pictures written above are
		// listed.
		assertEquals(2, grid.getAdapter().getCount());
		assertNotNull(((ImageView) grid.getAdapter().getView(0, null, grid)).getDrawable());
		// Position 0 is a.jpg, because the gallery sorts by file name.
		grid.performItemClick(null, 0, 0);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(imageView.class.getName(), viewer.getComponent().getClassName());
		assertEquals(first.getAbsolutePath(), viewer.getStringExtra("prev_image"));
	}

	// The viewer shares the picture, delete removes the file and its grid entry, and My
	// Work closes the viewer.
	@Test
	public void viewerSharesAndDeletesThePicture() throws Exception {
		File picture = writePicture("a.jpg");
		writePicture("b.jpg");
		// Opening My Work first fills GalleryAdapter.imageList and the static gridview, which the
		// viewer's delete updates.
		Robolectric.buildActivity(DisplayGalleryActivity.class).setup();
		imageView viewer = show(imageView.class, picture);
		viewer.findViewById(R.id.share).performClick();
		assertSharesContentUri(shadowOf(viewer).getNextStartedActivity());
		viewer.findViewById(R.id.delete).performClick();
		assertFalse(picture.exists());
		assertFalse(GalleryAdapter.imageList.contains(picture.getAbsolutePath()));
		// The static gridview's adapter reflects the removed entry.
		assertEquals(1, DisplayGalleryActivity.gridview.getAdapter().getCount());
		assertTrue(viewer.isFinishing());

		// The first viewer has finished, so a new one is opened on a new picture.
		viewer = show(imageView.class, writePicture("c.jpg"));
		viewer.findViewById(R.id.myWork).performClick();
		assertTrue(viewer.isFinishing());
	}
}
