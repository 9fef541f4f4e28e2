/*
 * Shows the videos of one folder, chosen in AllVideos through the static VideoFolder.folderN, with
 * name, size, type, duration and thumbnail, and opens Grab for a tapped video. onCreate reads the
 * folder name, requests an ad and starts a CursorLoader filtered on that name. onResume calls
 * initLoader again, so each return to the screen delivers the cursor once more. Each delivery runs
 * a ShowFolderVideo task, which fills five parallel lists from the cursor, swaps them into the
 * activity and installs a new FolderVideoAdapter. The adapter and the click handler index those
 * lists by the same position.
 */
package com.caldanor.videofolder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caldanor.newvideoclass.VideoFolder;
import com.caldanor.utils.PrefActivity;
import com.caldanor.videograb.Grab;
import com.caldanor.videograb.R;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FolderVideo extends SherlockActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	public static int FOLDER_VIDEO_LOADER = 2;
	private ListView videolist;
	FolderVideoAdapter adapter;
	/**
	 * Holds the last duration passed to convertToReadableDuration, which that method writes and
	 * then reads back.
	 */
	Long duration;
	private AlertDialog alrtDlg;

	String FolderName;

	/**
	 * Parallel lists: index i of each describes the same cursor row, in descending DATE_TAKEN
	 * order.
	 */
	List<String> VideoPath;
	List<String> VideoDuration;
	List<String> VideoName;
	List<String> VideoSize;
	List<Integer> VideoId;

	/**
	 * ShowFolderVideo reads all five of these columns for every row.
	 */
	private String[] projection = new String[] { MediaStore.Video.Media._ID,
			MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.DISPLAY_NAME,
			MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE };

	CursorLoader cLoader;
	ActionBar actionBar;
	

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, which directly follows onCreate.
		Toast toast = Toast.makeText(FolderVideo.this,
				"Folder Video On Resume Called .", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
		// On the first resume the loader from onCreate already exists and is reused. On later
		// resumes its held cursor comes back to onLoadFinished and is scanned again.
		getLoaderManager().initLoader(FOLDER_VIDEO_LOADER, null, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos_fragment);
		loadMmediaAds();

		actionBar = getSupportActionBar();
		actionBar.show();
		actionBar.setBackgroundDrawable(new ColorDrawable(0xff3d78d2));

		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>"
				+ " Video To Picture" + "</font>"));

		try {
			// Read once, here; the loader's selection argument is built from this value.
			FolderName = VideoFolder.folderN;

			System.out.println("Folder Name came from previous Activity : "
					+ FolderName);
			videolist = (ListView) findViewById(R.id.PhoneVideoList);
			VideoPath = new ArrayList<String>();
			VideoDuration = new ArrayList<String>();
			VideoName = new ArrayList<String>();
			VideoSize = new ArrayList<String>();
			VideoId = new ArrayList<Integer>();

			videolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					Bundle b = new Bundle();
					// The extras carry the duration in milliseconds and the size in bytes, both as
					// decimal strings, just as the cursor gave them.
					b.putString("path", VideoPath.get(position));
					b.putString("title", VideoName.get(position));
					b.putString("duration", VideoDuration.get(position));
					b.putString("size", VideoSize.get(position));
					
					Intent intent = new Intent(FolderVideo.this,Grab.class);
					intent.putExtras(b);
					startActivity(intent);
				}
			});

			getLoaderManager().initLoader(FOLDER_VIDEO_LOADER, null, this);

		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadMmediaAds() {

		MMAdView adView;
		// The layout must contain an ad view with this id; the ad is requested once per onCreate.
		adView = (MMAdView) findViewById(R.id.adView);
		MMRequest request = new MMRequest();
		adView.setMMRequest(request);
		adView.getAd();
	

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		try {
			// Matches rows whose ALBUM equals the stored name, newest DATE_TAKEN first.
			// String.valueOf turns a null folder name into the text null.
			cLoader = new CursorLoader(
					this,
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					projection,
					MediaStore.Video.Media.ALBUM + " = ?",
					new String[] { String.valueOf(FolderName) },
					MediaStore.Video.Media.DATE_TAKEN + " DESC");

		} catch (Exception e) {

		}
		// If construction throws, cLoader keeps its earlier value, which is null on the first
		// call.
		return cLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		try {
			// A task starts even for a null cursor; the null is then caught inside doInBackground,
			// and onPostExecute installs empty lists.
			new ShowFolderVideo(cursor).execute();
		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	private String unixToDate(String unix_timestamp) throws ParseException {
		// The input counts seconds while SimpleDateFormat takes epoch milliseconds, hence the
		// factor of 1000; the output reads day.month.year,hour:minute in the device locale.
		long timestamp = Long.parseLong(unix_timestamp) * 1000L;
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy,HH:mm",
				Locale.getDefault());
		return sdf.format(timestamp);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Turns milliseconds into whole seconds, dropping the remainder: 125500 gives minutes 2 and
	 * seconds 5500 / 1000 = 5, so 120 + 5 = 125.
	 */
	private int convertToReadableDuration(int dur) {
		try {
			// The conversion from int to Long cannot fail, so duration always equals dur when the
			// seconds are computed below.
			duration = Long.parseLong(Integer.toString(dur));
		} catch (Exception e) {
		}
		String minutes, seconds;
		minutes = String.valueOf(dur / 60000);
		seconds = String.valueOf(duration % 60000 / 1000);
		Log.v("seconds", seconds);
		int m = Integer.parseInt(minutes) * 60;
		int s = Integer.parseInt(seconds);
		return m + s;
	}

	public void backPressed() {

	}

	/**
	 * Reloads parallel lists of its own, named as the activity's, from the cursor off the UI
	 * thread, while the adapter on screen still reads the activity's. onPostExecute then hands
	 * them to the activity and installs a new adapter.
	 */
	public class ShowFolderVideo extends AsyncTask<Void, Void, Void> {

		Cursor cursor;
		List<String> VideoPath = new ArrayList<String>(), VideoDuration = new ArrayList<String>(),
				VideoName = new ArrayList<String>(), VideoSize = new ArrayList<String>();
		List<Integer> VideoId = new ArrayList<Integer>();

		public ShowFolderVideo(Cursor cursor) {
			this.cursor = cursor;
		}

		protected Void doInBackground(Void... params) {
			try {

				VideoPath.clear();
				VideoDuration.clear();
				VideoName.clear();
				VideoSize.clear();
				VideoId.clear();

				// initLoader in onResume hands on the same cursor again, left on its last row by
				// the earlier pass, so it starts before the first row again.
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {

					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);

						int id = (cursor.getInt(cursor
								.getColumnIndex(MediaStore.Video.Media._ID)));

						String video_name = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));

						// A size or duration that the media store has not recorded yet reads as "0".
						String video_size = String.valueOf(cursor
								.getLong(cursor
										.getColumnIndex(MediaStore.Video.Media.SIZE)));

						String video_data_path = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Video.Media.DATA));

						String video_duration = String.valueOf(cursor
								.getLong(cursor
										.getColumnIndex(MediaStore.Video.Media.DURATION)));

						// The five lists grow together, so the same index in each describes the
						// same row.
						VideoId.add(id);
						VideoPath.add(video_data_path);
						VideoName.add(video_name);
						VideoDuration.add(video_duration);
						VideoSize.add(video_size);

					}

				}
				return null;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// The swap runs on the UI thread before the new adapter is built, and getCount and
				// getView read these fields each time they are called.
				FolderVideo.this.VideoPath = VideoPath;
				FolderVideo.this.VideoDuration = VideoDuration;
				FolderVideo.this.VideoName = VideoName;
				FolderVideo.this.VideoSize = VideoSize;
				FolderVideo.this.VideoId = VideoId;
				adapter = new FolderVideoAdapter(FolderVideo.this);
				videolist.setAdapter(adapter);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Reads the activity's current lists on each call. It turns bytes into a size with a unit,
	 * takes the type from the path and formats the duration as mm:ss.
	 */
	public class FolderVideoAdapter extends BaseAdapter {

		Context context;

		LayoutInflater inflater;

		public FolderVideoAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Row count comes from VideoPath, and the other four lists have the same length.
			return VideoPath.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A recycled row already carries its holder as a tag, so only a fresh inflate looks up
			// its views.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.foldervideorow, null);
				holder = new ViewHolder();
				holder.videoThumbnail = (ImageView) convertView
						.findViewById(R.id.image_preview1);
				holder.videoName = (TextView) convertView
						.findViewById(R.id.file_name1);
				// The holder names do not follow the ids: videoDuration is added_size1 and
				// videoSize is duration1.
				holder.videoDuration = (TextView) convertView
						.findViewById(R.id.added_size1);
				holder.videoSize = (TextView) convertView
						.findViewById(R.id.duration1);

				convertView.setTag(holder);

			} else {
				System.out.println("Convert View Else Block Executed .");
				holder = (ViewHolder) convertView.getTag();
			}
			holder.videoName.setText(VideoName.get(position));

			// The size is in bytes: 3145728 gives 3072 KB, which is over 1024, so 3.0 MB, which is
			// not over 1024, so the text is 3MB.
			double kilobytes = Double.valueOf(VideoSize.get(position)) / 1024;

			String size = "";
			if (kilobytes > 1024) {

				double megabytes = kilobytes / 1024;
				if (megabytes > 1024) {
					double gigabytes = megabytes / 1024;
					// Splitting the decimal text on the dot keeps the whole part without rounding,
					// so 3.7 MB shows as 3MB.
					String[] s = String.valueOf(gigabytes).split("\\.");
					size = size + s[0] + "GB";

				} else {
					String[] s = String.valueOf(megabytes).split("\\.");
					size = size + s[0] + "MB";
				}

			} else {
				String[] s = String.valueOf(kilobytes).split("\\.");
				size = size + s[0] + "KB";
			}

			// The type is the text after the last dot: /sdcard/a.clip.mp4 gives mp4, and a path
			// without a dot yields the whole path.
			String videoType[] = VideoPath.get(position).split("\\.");
			System.out.println("Size of video type array : "
					+ videoType.length);
			String ext = videoType[videoType.length - 1];

			// Through the swapped holder names, this text goes to the duration1 view.
			holder.videoSize.setText("Size | Type : " + size + "|"
					+ ext);

			// For 125500 ms this returns 125 seconds; 125 / 60 and 125 % 60 give 2 and 5, which
			// the padding below turns into 02:05.
			int video_duration = convertToReadableDuration(Integer
					.valueOf(VideoDuration.get(position)));

			String minute_duration = String.valueOf(video_duration / 60);
			// Pads to two digits only below ten; at 100 minutes or more, the minute field simply
			// grows longer.
			if (Integer.valueOf(minute_duration) < 10) {
				minute_duration = "0" + minute_duration;
			}

			String second_duration = String.valueOf(video_duration % 60);
			try {
				if (Integer.valueOf(second_duration) < 10) {
					second_duration = "0" + second_duration;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Through the swapped holder names, this text goes to the added_size1 view.
			holder.videoDuration.setText("Duration : "
					+ minute_duration + ":" + second_duration);

			System.out.println("Video Path are : " + VideoPath.get(position));

			holder.videoThumbnail.setTag(VideoPath.get(position));

			BitmapManager.INSTANCE.loadBitmap(VideoPath.get(position),
					holder.videoThumbnail, 200, 150);

			return convertView;
		}
	}

	/**
	 * One holder per inflated row caches its four views; this nested class is the one
	 * FolderVideoAdapter uses.
	 */
	public static class ViewHolder {

		ImageView videoThumbnail;
		TextView videoName;
		TextView videoDuration;
		TextView videoSize;

	}

	// Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one item; a click opens PrefActivity.
		menu.add("Settings")
				.setTitle("Settings")
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					public boolean onMenuItemClick(MenuItem item) {

						settingvideoGrab();
						// Returning false leaves the click unconsumed, so the normal options item
						// dispatch still runs after the listener.
						return false;
					}
				});
		return true;

	}

	// start Setting
	private void settingvideoGrab() {
		Intent settingIntent = new Intent(FolderVideo.this, PrefActivity.class);
		startActivity(settingIntent);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Back finishes the activity. Returning false without calling super means the event goes no
	 * further here, and other keys, such as volume, go on to the window.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return false;
	}
}
