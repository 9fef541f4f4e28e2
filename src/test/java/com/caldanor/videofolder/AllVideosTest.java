/*
 * Tests AllVideos, the folder list, and FolderVideo, one folder's videos, using media rows added
 * through the AppTest helpers, plus the exit question on back. Each build is followed by idle so
 * posted work runs before rows are read. onLoadFinished is also called by hand to pass in chosen
 * cursors.
 */
package com.caldanor.videofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.videograb.AppTest;
import com.caldanor.videograb.Grab;
import com.caldanor.videograb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

public class AllVideosTest extends AppTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Shows AllVideos and taps the row of the given folder. */
	private static AllVideos tapFolder(String folder) {
		// Each call builds a fresh AllVideos, so its folders come from the stored media rows
		// again. If the folder is not listed, the test fails.
		AllVideos all = Robolectric.buildActivity(AllVideos.class).setup().get();
		idle();
		ListView list = (ListView) all.findViewById(R.id.PhoneVideoList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (folder.equals(text(row, R.id.title))) {
				list.performItemClick(row, i, i);
				return all;
			}
		}
		throw new AssertionError(folder + " is not listed");
	}

	@Test
	public void listsEachFolderWithItsCount_tapOpensFolderVideo() throws Exception {
		video("Camera", "one.mp4", 1000, 100, 1000);
		video("Movies", "a.mp4", 1000, 100, 2000);
		video("Movies", "b.mp4", 1000, 100, 3000);
		AllVideos all = Robolectric.buildActivity(AllVideos.class).setup().get();
		idle();
		ListView list = (ListView) all.findViewById(R.id.PhoneVideoList);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Counts here use a capital V, with "Video" for a single one.
			assertEquals(text(row, R.id.title).equals("Movies") ? "2 Videos" : "1 Video",
					text(row, R.id.rating));
		}

		// The loader hands on the same cursor again, then a new one without the Camera folder.
		Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_added DESC");
		// Passing the same cursor twice must still list exactly Camera and Movies.
		all.onLoadFinished(null, rows);
		all.onLoadFinished(null, rows);
		idle();
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(text(list.getAdapter().getView(i, null, list), R.id.title));
		}
		assertEquals(Set.of("Camera", "Movies"), names);
		// A new cursor without Camera replaces the listing: one row, Movies with 2 Videos.
		all.onLoadFinished(null, RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "bucket_display_name != ?",
				new String[] { "Camera" }, null));
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("2 Videos", text(list.getAdapter().getView(0, null, list), R.id.rating));

		// The fresh AllVideos lists Camera again from the stored rows, and tapping it starts
		// FolderVideo.
		all = tapFolder("Camera");
		assertEquals(FolderVideo.class.getName(), nextStarted(all).getComponent().getClassName());
	}

	@Test
	public void tappedFolderListsItsVideosNewestFirst_tapOpensGrab() throws Exception {
		// The Camera video is the newest but is not in the tapped folder. Movies orders by the
		// last argument: second, first, then unread.
		video("Camera", "other.mp4", 1000, 100, 5000);
		String older = video("Movies", "first.mp4", 125500, 5242880, 1000);
		video("Movies", "second.mp4", 1000, 100, 2000);
		video("Movies", "unread.mp4", null, null, 500);
		Intent folder = nextStarted(tapFolder("Movies"));

		ActivityController<FolderVideo> controller = Robolectric.buildActivity(FolderVideo.class, folder).setup();
		FolderVideo videos = controller.get();
		idle();
		// The three rows must survive a pause and resume.
		controller.pause().resume();
		idle();
		ListView list = (ListView) videos.findViewById(R.id.PhoneVideoList);
		assertEquals(3, list.getAdapter().getCount());
		// Unlike the Videos screen, names here keep their extension.
		assertEquals("second.mp4", text(list.getAdapter().getView(0, null, list), R.id.file_name1));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("first.mp4", text(row, R.id.file_name1));
		// 125500 ms is 125.5 s, shown as 02:05; 5242880 bytes, 5 × 1024 × 1024, is shown as 5MB.
		// The video with no duration or size shows 00:00 and 0KB.
		assertEquals("Duration : 02:05", text(row, R.id.added_size1));
		assertEquals("Size | Type : 5MB|mp4", text(row, R.id.duration1));
		View unread = list.getAdapter().getView(2, null, list);
		assertEquals("Duration : 00:00", text(unread, R.id.added_size1));
		assertEquals("Size | Type : 0KB|mp4", text(unread, R.id.duration1));

		// Volume up must not close the list. Tapping row 1 must start Grab with the raw duration
		// and size as strings.
		videos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(videos.isFinishing());
		list.performItemClick(row, 1, 1);
		Intent grab = nextStarted(videos);
		assertEquals(Grab.class.getName(), grab.getComponent().getClassName());
		assertEquals(older, grab.getStringExtra("path"));
		assertEquals("first.mp4", grab.getStringExtra("title"));
		assertEquals("125500", grab.getStringExtra("duration"));
		assertEquals("5242880", grab.getStringExtra("size"));
	}

	@Test
	public void backAsksWhetherToExit_yesCloses_noStays() {
		AllVideos all = Robolectric.buildActivity(AllVideos.class).setup().get();
		// Volume up asks nothing. A back press, down then up, shows one dialog with the exit
		// message.
		all.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		all.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		all.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you wants to Exit", shadowOf(dialog).getMessage().toString());
		// No only closes the dialog and the activity stays.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(all.isFinishing());

		// Yes on a second back press finishes the activity.
		all.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(all.isFinishing());
	}

	@Test
	public void backClosesWithoutAskingWhenKeyIsSet() {
		AllVideos all = Robolectric.buildActivity(AllVideos.class).setup().get();
		// With "key" set to true in the default preferences, back finishes without asking.
		PreferenceManager.getDefaultSharedPreferences(all).edit().putBoolean("key", true).commit();
		all.onBackPressed();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(all.isFinishing());
	}
}
