/*
 * Tests the folder list (VideoFolder) and one folder's video list (Videos) with Robolectric, using
 * media rows added through the AppTest helpers. The tests check row text, row order, the intents a
 * tap starts, and the rate question shown on back. Each test builds its own activities and reads
 * rows straight from the adapter. nextStarted gives the next intent an activity started, or null
 * when there is none.
 */
package com.caldanor.newvideoclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.utils.Videos;
import com.caldanor.videograb.AppTest;
import com.caldanor.videograb.Grab;
import com.caldanor.videograb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class VideoFolderTest extends AppTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the row view from the adapter with no recycled view, so a row can be checked without
	 * laying out the list.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void foldersNewestFirstWithCountAndThumbnail_tapOpensVideos() throws Exception {
		// The expected order follows the last argument, larger first. Movies holds the two largest
		// values, 3000 and 2000, so it is listed above Camera at 1000.
		video("Camera", "old.mp4", 1000, 100, 1000);
		video("Movies", "a.mp4", 1000, 100, 2000);
		video("Movies", "b.3gp", 1000, 100, 3000);
		// The thumbnail row points at video_id 1. The assertions expect it only on the Camera row,
		// whose video was inserted first; Movies gets null.
		String thumb = new File(frameFolder(), "thumb.png").getPath();
		new FileOutputStream(thumb).close();
		ContentValues values = new ContentValues();
		values.put("_data", thumb);
		values.put("video_id", 1);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, values);

		// setup takes the activity through create, start and resume.
		ActivityController<VideoFolder> controller = Robolectric.buildActivity(VideoFolder.class).setup();
		VideoFolder folders = controller.get();
		ListView list = (ListView) folders.findViewById(R.id.PhoneVideoList);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Movies", text(row(list, 0), R.id.title));
		assertEquals("2 videos", text(row(list, 0), R.id.rating));
		assertEquals("Camera", text(row(list, 1), R.id.title));
		assertEquals("1 video", text(row(list, 1), R.id.rating));
		assertEquals(thumb, ((VideoFolderDataProvider) list.getAdapter().getItem(1)).getBucket_thumb_path());
		assertNull(((VideoFolderDataProvider) list.getAdapter().getItem(0)).getBucket_thumb_path());
		// After a pause and resume, both folders must still be listed and the activity must hold
		// no managed cursor.
		controller.pause().resume();
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(shadowOf(folders).getManagedCursors().isEmpty());

		// Tapping the Movies row must start Videos with the folder name as the "folder_name"
		// extra.
		list.performItemClick(row(list, 0), 0, 0);
		Intent intent = nextStarted(folders);
		assertEquals(Videos.class.getName(), intent.getComponent().getClassName());
		assertEquals("Movies", intent.getStringExtra("folder_name"));
	}

	@Test
	public void folderGoneFromDiskIsListedWithNoVideos() throws Exception {
		// video returns the file's path. Deleting the file and its folder leaves the media row,
		// and the folder is still listed, with a count of 0.
		File gone = new File(video("Gone", "a.mp4", 1000, 100, 1000));
		gone.delete();
		gone.getParentFile().delete();
		VideoFolder folders = Robolectric.buildActivity(VideoFolder.class).setup().get();
		ListView list = (ListView) folders.findViewById(R.id.PhoneVideoList);
		assertEquals("0 videos", text(row(list, 0), R.id.rating));
	}

	@Test
	public void videosOfTheFolderNewestFirst_tapOpensGrabWithExtras() throws Exception {
		// Worked numbers: 125500 ms is 125.5 s, shown as 02:05 (2 min 5 s). 5242880 bytes is 5 ×
		// 1024 × 1024, shown as 5MB. The 2048 bytes below are shown as 2KB.
		String older = video("Movies", "first.mp4", 125500, 5242880, 1000);
		video("Movies", "second.3gp", 59000, 2048, 2000);
		// The Camera video is left out by the folder extra. unread.mp4 has no duration or size, so
		// it comes last (500) and shows 00:00 and 0KB.
		video("Camera", "other.mp4", 1000, 100, 3000);
		video("Movies", "unread.mp4", null, null, 500);

		Videos videos = Robolectric.buildActivity(Videos.class,
				new Intent().putExtra("folder_name", "Movies")).setup().get();
		ListView list = (ListView) videos.findViewById(R.id.PhoneVideoList);
		assertEquals(3, list.getAdapter().getCount());
		// Names are shown without the extension, though the type column keeps it.
		assertEquals("second", text(row(list, 0), R.id.file_name1));
		View first = row(list, 1);
		assertEquals("first", text(first, R.id.file_name1));
		assertEquals("Duration : 02:05", text(first, R.id.added_size1));
		assertEquals("Size | Type : 5MB|mp4", text(first, R.id.duration1));
		assertEquals("Size | Type : 2KB|3gp", text(row(list, 0), R.id.duration1));
		assertEquals("Duration : 00:00", text(row(list, 2), R.id.added_size1));
		assertEquals("Size | Type : 0KB|mp4", text(row(list, 2), R.id.duration1));

		// The Grab extras carry the raw duration and size as strings, not the formatted text.
		list.performItemClick(first, 1, 0);
		Intent intent = nextStarted(videos);
		assertEquals(Grab.class.getName(), intent.getComponent().getClassName());
		assertEquals(older, intent.getStringExtra("path"));
		assertEquals("first", intent.getStringExtra("title"));
		assertEquals("125500", intent.getStringExtra("duration"));
		assertEquals("5242880", intent.getStringExtra("size"));
	}

	@Test
	public void backAsksToRate_noThanksLocksTheQuestion() {
		VideoFolder folders = Robolectric.buildActivity(VideoFolder.class).setup().get();
		// Back must not finish at once. It shows the rate question, and No Thanks both finishes
		// and stores "locked" as true.
		folders.onBackPressed();
		assertFalse(folders.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(folders.isFinishing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(folders).getBoolean("locked", false));

		// Clears the dialog recorded for the first activity; without this, the null check below
		// would find that earlier dialog.
		ShadowAlertDialog.reset();
		VideoFolder again = Robolectric.buildActivity(VideoFolder.class).setup().get();
		again.onBackPressed();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(again.isFinishing());
	}

	@Test
	public void onlyTheBackKeyAsks_once() {
		VideoFolder folders = Robolectric.buildActivity(VideoFolder.class).setup().get();
		// Volume up must neither ask nor finish. A full back press, down then up, must show
		// exactly one dialog, not one per event.
		folders.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertFalse(folders.isFinishing());
		folders.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		folders.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertFalse(folders.isFinishing());
	}

	@Test
	public void rateNowOpensTheStorePage_laterOnlyCloses() {
		VideoFolder folders = Robolectric.buildActivity(VideoFolder.class).setup().get();
		folders.onBackPressed();
		// Rate Now must start the store link and finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=com.caldanor.videograb",
				nextStarted(folders).getData().toString());
		assertTrue(folders.isFinishing());

		VideoFolder later = Robolectric.buildActivity(VideoFolder.class).setup().get();
		later.onBackPressed();
		// Later must finish, start nothing and leave "locked" false, so the question comes back
		// next time.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertNull(nextStarted(later));
		assertTrue(later.isFinishing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(later).getBoolean("locked", false));
	}
}
