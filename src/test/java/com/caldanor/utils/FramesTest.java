/*
 * Tests the frame viewer, its two save actions and the frame grid, using three small frames
 * written into the shared frame folder before each test. The viewer reads Grab.images and the grid
 * fills ChachedFIleClass.images; both are static, so tests set or clear Grab.images before
 * building. saved lists a folder under external storage so its contents can be counted after a
 * save or discard.
 */
package com.caldanor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.videograb.AppTest;
import com.caldanor.videograb.ChachedFIleClass;
import com.caldanor.videograb.Grab;
import com.caldanor.videograb.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class FramesTest extends AppTest {

	@Before
	public void makeFrames() throws Exception {
		for (String name : new String[] { "a.jpg", "b.jpg", "c.jpg" }) {
			FileOutputStream out = new FileOutputStream(new File(frameFolder(), name));
			// Writes 16×9 PNG data even though the files are named .jpg.
			Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}

	/** Opens the viewer as Grab's gallery does, after a capture listed the frames. */
	private static ImagePagerActivity viewer(int pos) {
		// Assigned before the build so the array is in place during setup; the "pos" extra picks
		// the first page shown.
		Grab.images = frameFolder().listFiles();
		return Robolectric.buildActivity(ImagePagerActivity.class,
				new Intent().putExtra("pos", pos)).setup().get();
	}

	private static String shown(ImagePagerActivity viewer) {
		return ((TextView) viewer.findViewById(R.id.textView1)).getText().toString();
	}

	private static File[] saved(String folder) {
		File[] files = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
		// listFiles gives null for a folder that does not exist; the empty array lets the checks
		// count 0.
		return files == null ? new File[0] : files;
	}

	@Test
	public void pagesThroughTheFrames_slideshow_tapTogglesTheTopBar() {
		ImagePagerActivity viewer = viewer(1);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		// Position 1 is shown as picture 2: the text counts from 1.
		assertEquals("Showing picture 2 of3", shown(viewer));
		assertEquals(3, ((Gallery) viewer.findViewById(R.id.Gallery01)).getAdapter().getCount());

		// Two forward taps from page 1 stop at page 2, the last one. The two previous taps then
		// return to the first page.
		viewer.findViewById(R.id.button_forword).performClick();
		viewer.findViewById(R.id.button_forword).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Showing picture 3 of3", shown(viewer));
		viewer.findViewById(R.id.button_previous).performClick();
		viewer.findViewById(R.id.button_previous).performClick();
		assertEquals("Showing picture 1 of3", shown(viewer));

		// Play moves on one page within 2000 ms. A second tap stops it, so 4000 ms later the pager
		// is still on page 1.
		viewer.findViewById(R.id.slideplay).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Showing picture 2 of3", shown(viewer));
		viewer.findViewById(R.id.slideplay).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals(1, pager.getCurrentItem());

		View topBar = viewer.findViewById(R.id.ltop);
		// Each plain tap on the image toggles the top bar.
		viewer.findViewById(R.id.image).performClick();
		assertEquals(View.INVISIBLE, topBar.getVisibility());
		viewer.findViewById(R.id.image).performClick();
		assertEquals(View.VISIBLE, topBar.getVisibility());
	}

	/** Two fingers put down the first span apart, moved to the second in steps, then lifted. */
	private static void pinch(View view, float fromSpan, float toSpan) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(),
				new MotionEvent.PointerProperties() };
		// The first pointer keeps id 0 and the second gets id 1, so the two fingers are told
		// apart.
		ids[1].id = 1;
		long t = SystemClock.uptimeMillis();
		// OR-ing in 1 << 8 puts pointer index 1 into the action's index bits, so the second finger
		// is the one put down and lifted.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << 8,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_POINTER_UP | 1 << 8, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// The first two events sit at fromSpan, the three moves at one, two and three thirds
			// of the way, and the last two at toSpan. For 300 to 900 this gives 300, 300, 500,
			// 700, 900, 900, 900.
			float span = i < 2 ? fromSpan : i < 5 ? fromSpan + (toSpan - fromSpan) * (i - 1) / 3 : toSpan;
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(),
					new MotionEvent.PointerCoords() };
			// The fingers sit the span apart, centred across the view at mid-height.
			at[0].x = view.getWidth() / 2 - span / 2;
			at[1].x = view.getWidth() / 2 + span / 2;
			at[0].y = at[1].y = view.getHeight() / 2;
			// The first down and the final up carry one finger; every event between carries two.
			int fingers = i == 0 || i == 6 ? 1 : 2;
			// Events are 20 ms apart with one down time. The trailing zeros and ones are meta
			// state, button state, x and y precision, device, edge flags, source and flags.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], fingers, ids, at,
					0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	@Test
	@Config(qualifiers = "w1000dp-h1000dp")
	public void pinchZoomsTheFrameInAndOut_aTapStillReachesTheViewer() {
		ImagePagerActivity viewer = viewer(0);
		TouchImageView image = (TouchImageView) viewer.findViewById(R.id.image);
		View topBar = viewer.findViewById(R.id.ltop);

		float[] fitted = new float[9], zoomed = new float[9];
		image.getImageMatrix().getValues(fitted);
		// A spread from 300 to 900 is about threefold, under the four-times cap; the check only
		// asks for more than 1.5 times the fitted scale. The top bar staying visible shows the
		// pinch never counted as a click.
		pinch(image, 300, 900);
		idle();
		assertEquals(View.VISIBLE, topBar.getVisibility());
		image.getImageMatrix().getValues(zoomed);
		assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
		assertTrue(zoomed[Matrix.MSCALE_X] > 1.5f * fitted[Matrix.MSCALE_X]);
		// Closing the fingers back to 300 brings the scale down to 1, which restores fit-center
		// right away, before any idle.
		pinch(image, 900, 300);
		assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());
		idle();
		assertEquals(View.VISIBLE, topBar.getVisibility());

		long t = SystemClock.uptimeMillis();
		// A one-finger down and up with no pinch is a plain click, so the top bar hides.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		idle();
		assertEquals(View.INVISIBLE, topBar.getVisibility());
	}

	@Test
	public void saveMovesTheFrameOnScreenIntoTheChosenFolder() {
		ImagePagerActivity viewer = viewer(1);
		// The "path" setting is relative to external storage. Saving moves frame 1, the one on
		// screen, into that folder as a .png and leaves two frames behind.
		viewer.getSharedPreferences("pref", 0).edit().putString("path", "Pics/Mine").commit();
		File onScreen = Grab.images[1];

		shadowOf(viewer).clickMenuItem(R.id.capture_pic);
		assertFalse(onScreen.exists());
		assertEquals(1, saved("Pics/Mine").length);
		assertTrue(saved("Pics/Mine")[0].getName().endsWith(".png"));
		assertEquals(2, frameFolder().listFiles().length);
	}

	@Test
	public void saveAllMovesEveryFrameIntoVid2PicAndCloses() {
		ImagePagerActivity viewer = viewer(0);
		// Save all moves all three frames into the default folder, empties the frame folder and
		// closes the viewer; idle runs any posted work first.
		shadowOf(viewer).clickMenuItem(R.id.capture_allpic);
		idle();
		assertEquals(3, saved("Vid2Pic").length);
		assertEquals(0, frameFolder().listFiles().length);
		assertTrue(viewer.isFinishing());
	}

	private static View cell(ChachedFIleClass grid, int position) {
		GridView cards = (GridView) grid.findViewById(R.id.card_list);
		// Builds a fresh cell from the grid's adapter. Its checkbox is expected to mark that frame
		// for the Store and Discard buttons.
		return cards.getAdapter().getView(position, null, cards);
	}

	@Test
	public void gridStoresTheCheckedFramesInJordan() {
		ChachedFIleClass grid = Robolectric.buildActivity(ChachedFIleClass.class).setup().get();
		// Read after the build, which has filled the array. Store must move only the checked
		// frame, leaving two in the frame folder.
		File checked = ChachedFIleClass.images[2];
		((CheckBox) cell(grid, 2).findViewById(R.id.checkBox1)).performClick();

		grid.findViewById(R.id.Store).performClick();
		assertFalse(checked.exists());
		assertEquals(1, saved("Jordan").length);
		assertEquals(2, frameFolder().listFiles().length);
	}

	@Test
	public void gridDiscardDeletesTheCheckedFrames_orEveryFrameWhenNoneIsChecked() {
		ChachedFIleClass grid = Robolectric.buildActivity(ChachedFIleClass.class).setup().get();
		File checked = ChachedFIleClass.images[0];
		((CheckBox) cell(grid, 0).findViewById(R.id.checkBox1)).performClick();
		// Discard with one frame checked deletes only that frame and stores nothing. On a fresh
		// grid with none checked, it deletes every frame.
		grid.findViewById(R.id.Discard).performClick();
		assertFalse(checked.exists());
		assertEquals(2, frameFolder().listFiles().length);
		assertEquals(0, saved("Jordan").length);

		grid = Robolectric.buildActivity(ChachedFIleClass.class).setup().get();
		grid.findViewById(R.id.Discard).performClick();
		assertEquals(0, frameFolder().listFiles().length);
	}

	@Test
	public void gridTapOpensTheViewerOnItsFrames() {
		// Clearing Grab.images means the viewer can only get its frames through the grid's intent.
		// It must stay open and show picture 1 of 3.
		Grab.images = null;
		ChachedFIleClass grid = Robolectric.buildActivity(ChachedFIleClass.class).setup().get();
		cell(grid, 0).findViewById(R.id.listicon).performClick();
		Intent intent = shadowOf(grid).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());

		ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		assertFalse(viewer.isFinishing());
		assertEquals("Showing picture 1 of3", shown(viewer));
	}
}
