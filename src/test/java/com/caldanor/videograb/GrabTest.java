/*
 * Drives the Grab activity through Robolectric and checks its playback controls, size and time
 * labels, frame capture into the private frame folder and gallery, menu error toasts, the
 * pick-a-video round trip through AllVideo, and ParcelData serialization. Each test relies on
 * AppTest's setup, where the media provider is registered and async tasks run inline. Because of
 * that, a capture has finished by the time idle() drains the main looper.
 */
package com.caldanor.videograb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.caldanor.utils.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;

public class GrabTest extends AppTest {

	/**
	 * The duration extra is fixed at 125500 ms. That is why the seek bar max is 125500 and the end
	 * time reads "00:02:05": 125.5 s is 2 min 5 s, with the half second dropped. setup() takes the
	 * activity through create, start and resume, so playback has already begun.
	 */
	private static ActivityController<Grab> start(String path, String size) {
		Intent intent = new Intent().putExtra("path", path).putExtra("title", "clip")
				.putExtra("duration", "125500").putExtra("size", size);
		return Robolectric.buildActivity(Grab.class, intent).setup();
	}

	/**
	 * The size is 1572864 bytes, which is 1.5 × 1048576, so the label is expected to read "1.5
	 * MB".
	 */
	private static Grab start(String path) {
		return start(path, "1572864").get();
	}

	private static String text(Grab grab, int id) {
		return ((TextView) grab.findViewById(id)).getText().toString();
	}

	/**
	 * Builds one event at the view's vertical middle, with the down time equal to the event time
	 * and no meta state, and dispatches it as a real touch.
	 */
	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
	}

	@Test
	public void playsFromExtras_touchPausesAndResumes_arrowsAndSeekBarSeek() {
		Grab grab = start("/videos/clip.mp4");
		VideoView video = (VideoView) grab.findViewById(R.id.videoView1);
		assertEquals("/videos/clip.mp4", shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		assertEquals("1.5 MB", text(grab, R.id.size));
		assertEquals("00:02:05", text(grab, R.id.endtime));
		SeekBar seekBar = (SeekBar) grab.findViewById(R.id.seekBar1);
		assertEquals(125500, seekBar.getMax());

		// Two taps in a row check that touching the video toggles between pause and play.
		touch(video, MotionEvent.ACTION_DOWN, 1);
		assertFalse(video.isPlaying());
		touch(video, MotionEvent.ACTION_DOWN, 1);
		assertTrue(video.isPlaying());

		// The checks expect imageView2 to pause the video and land at 1000 ms, and imageView1 to
		// bring the position back to 0.
		grab.findViewById(R.id.imageView2).performClick();
		assertFalse(video.isPlaying());
		assertEquals(1000, video.getCurrentPosition());
		grab.findViewById(R.id.imageView1).performClick();
		assertEquals(0, video.getCurrentPosition());

		// Pressing and releasing at mid-width must move the progress above zero and seek the video
		// to exactly that progress.
		touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f);
		touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() / 2f);
		assertTrue(seekBar.getProgress() > 0);
		assertEquals(seekBar.getProgress(), video.getCurrentPosition());
	}

	@Test
	public void showsTheSizeOfAVideoOver2GB_timesStopOnLeaving() {
		// 3221225472 is 3 × 1073741824, which is above Integer.MAX_VALUE, so the size has to be
		// read as a long to show "3 GB".
		ActivityController<Grab> big = start("/videos/big.mp4", "3221225472");
		assertEquals("3 GB", text(big.get(), R.id.size));

		// After the activity is destroyed, the label is overwritten and 500 ms of looper time is
		// run. If a timer were still posting updates, "left" would be replaced.
		big.pause().stop().destroy();
		TextView time = (TextView) big.get().findViewById(R.id.start_time);
		time.setText("left");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("left", time.getText().toString());
	}

	@Test
	public void captureGrabsTenFramesAroundThePositionIntoTheGallery() throws Exception {
		String path = "/videos/clip.mp4";
		// Adds ten frames at 500, 600, …, 1400 ms, keyed in microseconds (ms × 1000) as the
		// retriever shadow expects.
		for (long ms = 500; ms < 1500; ms += 100) {
			ShadowMediaMetadataRetriever.addFrame(path, ms * 1000,
					Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
		}
		// The capture must leave exactly 10 files. With stale.jpg already present, that shows the
		// folder is emptied before the new frames are written.
		new File(frameFolder(), "stale.jpg").createNewFile();
		Grab grab = start(path);

		shadowOf(grab).clickMenuItem(R.id.capture_pic);
		idle();
		assertEquals(10, frameFolder().listFiles().length);
		Gallery gallery = (Gallery) grab.findViewById(R.id.Gallery01);
		assertEquals(10, gallery.getAdapter().getCount());

		// Clicking gallery position 3 must open the pager with "pos" 3.
		gallery.performItemClick(null, 3, 3);
		Intent viewer = nextStarted(grab);
		assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(3, viewer.getIntExtra("pos", -1));
	}

	@Test
	public void captureRefusesMkvAndAsksForAVideoWhenThereIsNone() {
		// A .mkv path is refused with a toast, and no frame files are written.
		Grab mkv = start("/videos/clip.mkv");
		shadowOf(mkv).clickMenuItem(R.id.capture_pic);
		assertEquals("Video file not supported!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, frameFolder().listFiles().length);

		// Without intent extras there is no video, so capture asks for one instead.
		Grab none = Robolectric.buildActivity(Grab.class).setup().get();
		shadowOf(none).clickMenuItem(R.id.capture_pic);
		assertEquals("Please Select Video First!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoPickedInAllVideoPlaysInGrab() throws Exception {
		// Each video row goes into a fresh table, so clip.mp4 gets _id 2. The thumbnail row's
		// video_id 2 ties /thumbs/clip.jpg to it.
		video("Camera", "first.mp4", 1000, 100, 1000);
		String path = video("Movies", "clip.mp4", 125500, 1572864, 2000);
		ContentValues thumb = new ContentValues();
		thumb.put("_data", "/thumbs/clip.jpg");
		thumb.put("video_id", 2);
		thumb.put("kind", MediaStore.Video.Thumbnails.MINI_KIND);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumb);
		Grab grab = Robolectric.buildActivity(Grab.class).setup().get();

		shadowOf(grab).clickMenuItem(R.id.pick_video);
		ShadowActivity.IntentForResult pick = shadowOf(grab).getNextStartedActivityForResult();
		assertEquals(AllVideo.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(100, pick.requestCode);

		AllVideo all = Robolectric.buildActivity(AllVideo.class, pick.intent).setup().get();
		ListView list = (ListView) all.findViewById(R.id.card_list);
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		View element = row.getChildAt(1);
		assertEquals("clip", ((TextView) element.findViewById(R.id.projectName)).getText().toString());
		assertEquals("125500", ((TextView) element.findViewById(R.id.duration)).getText().toString());
		// Clicking the element must finish AllVideo with a result whose "image" extra is clip's
		// thumbnail path.
		element.performClick();
		assertTrue(all.isFinishing());
		assertEquals("/thumbs/clip.jpg", shadowOf(all).getResultIntent().getStringExtra("image"));

		// Feeding AllVideo's result back to Grab must load the picked file and show its recorded
		// 1572864-byte size.
		shadowOf(grab).receiveResult(pick.intent, shadowOf(all).getResultCode(),
				shadowOf(all).getResultIntent());
		VideoView video = (VideoView) grab.findViewById(R.id.videoView1);
		assertEquals(path, shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		assertEquals("1.5 MB", text(grab, R.id.size));
	}

	@Test
	public void parcelDataCarriesItsFramesThroughSerialization() throws Exception {
		// The round trip checks that ParcelData's bitmaps survive Java serialization, with key 3
		// still holding a 36-pixel-high frame.
		SparseArray<Bitmap> frames = new SparseArray<Bitmap>();
		frames.put(3, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(new ParcelData(frames));
		out.close();
		ParcelData back = (ParcelData) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(36, back.getBitmap().get(3).getHeight());
	}
}
