package com.caldanor.videograb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.caldanor.stubs.MediaProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;

/**
 * Registers the media database stand-in and runs background tasks at once, so that each test
 * sees the app as a phone with videos would show it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void setUpHost() {
		Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Makes the video file on external storage and its row in the media database. */
	protected static String video(String folder, String name, long durationMs, long size,
			long dateTaken) throws IOException {
		return video(folder, name, Long.valueOf(durationMs), Long.valueOf(size), dateTaken);
	}

	/** A null duration or size stays unrecorded, as for a video the scanner has not read yet. */
	protected static String video(String folder, String name, Long durationMs, Long size,
			long dateTaken) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		File file = new File(dir, name);
		file.createNewFile();
		ContentValues values = new ContentValues();
		values.put("_data", file.getPath());
		values.put("title", name.substring(0, name.lastIndexOf('.')));
		values.put("_display_name", name);
		values.put("mime_type", "video/" + name.substring(name.lastIndexOf('.') + 1));
		values.put("duration", durationMs);
		values.put("_size", size);
		values.put("bucket_id", String.valueOf(dir.getPath().hashCode()));
		values.put("bucket_display_name", folder);
		values.put("album", folder);
		values.put("datetaken", dateTaken);
		values.put("date_added", dateTaken / 1000);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		return file.getPath();
	}

	/** The app's private frame folder, as Grab names it. */
	protected static File frameFolder() {
		return RuntimeEnvironment.getApplication().getDir(
				RuntimeEnvironment.getApplication().getPackageName(), 0);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
