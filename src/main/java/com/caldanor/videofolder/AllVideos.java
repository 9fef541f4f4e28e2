/*
 * Lists the device's video folders from the media store, each with a video count and a thumbnail
 * of its newest video, and opens a folder's video list when a row is tapped. onCreate starts a
 * CursorLoader, and its rows arrive in onLoadFinished sorted newest first. A LoadVideo task groups
 * those rows off the UI thread into a folder list, a name-to-count map and name-to-path maps. It
 * then swaps these into the activity and attaches a fresh ShowVideo adapter that reads those
 * fields. A tap stores the folder name in the static VideoFolder.folderN before FolderVideo
 * starts, and the back key and a Setting menu item are handled here as well.
 */
package com.caldanor.videofolder;

import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caldanor.newvideoclass.VideoFolder;
import com.caldanor.utils.CustomDialog;
import com.caldanor.utils.PrefActivity;
import com.caldanor.videograb.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AllVideos extends SherlockActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	public static int FOLDER_LOADER = 1;
	ShowVideo adapter;

	private ListView videolist;

	/**
	 * After a load, this holds one bucket display name per folder, and its order is the row order
	 * of both the list and the click handler.
	 */
	List<String> folderName;
	/**
	 * Maps each bucket name to its video count as a decimal string, which the adapter parses back;
	 * its size is the adapter's row count.
	 */
	HashMap<String, String> folderName_andCount;
	String compare;
	int turn = 1;
	List<String> video_path;
	/**
	 * Maps a folder path relative to external storage to the data path of that folder's newest
	 * video, which becomes the row thumbnail.
	 */
	HashMap<String, String> video_path_main;
	String path;
	List<String> subPath;
	static String testing_path = "vidcutter";
	/**
	 * Maps a bucket name to one relative folder path, which links folderName to video_path_main
	 * when a thumbnail is looked up.
	 */
	HashMap<String, String> folderName_andSubPath;
	String path_video;
	private Context mContext;
	/**
	 * LoadVideo reads only DATA and BUCKET_DISPLAY_NAME from these columns.
	 */
	private String[] projection = new String[] { MediaStore.Video.Media._ID,
			MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.ALBUM };
	CursorLoader cLoader;
	ActionBar actionBar,bar;
	View newview;
	

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

		try {
			// There is no selection, so every external video is included. The descending
			// DATE_ADDED order makes the first row seen for each folder its newest video, and the
			// thumbnail choice in LoadVideo depends on that.
			cLoader = new CursorLoader(this,
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
					null, null, MediaStore.Video.Media.DATE_ADDED + " DESC ");

		} catch (Exception e) {
			e.printStackTrace();

		}

		// If building the loader throws, cLoader keeps its earlier value, which is null on the
		// first call.
		return cLoader;

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		try {

			// A null or empty result starts no task, so the list keeps the adapter it had, or has
			// none on the first load.
			if (cursor != null && cursor.getCount() > 0) {
				new LoadVideo(cursor).execute();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos_fragment);

		actionBar = getSupportActionBar();
		actionBar.show();
		actionBar.setBackgroundDrawable(new ColorDrawable(0xff3d78d2));

		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>"
				+ " Video Grab" + "</font>"));
		videolist = (ListView) findViewById(R.id.PhoneVideoList);

		
			
		// These stay empty until LoadVideo's onPostExecute replaces each reference with the task's
		// own collection.
		folderName = new ArrayList<String>();
		folderName_andCount = new HashMap<String, String>();
		video_path = new ArrayList<String>();
		video_path_main = new HashMap<String, String>();
		subPath = new ArrayList<String>();
		folderName_andSubPath = new HashMap<String, String>();
		
		System.out.println("this is inside of oncreate");
	
		SharedPreferences shprf = getSharedPreferences("location", Context.MODE_PRIVATE);
		// Reads changed_loc from the private location preferences; if it is absent, the default is
		// VidCutter under the external storage root.
		path_video = shprf.getString("changed_loc", Environment.getExternalStorageDirectory()+"/VidCutter");
		
		videolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// position indexes the deduplicated folderName, the same list ShowVideo draws row
				// by row, so the tapped row's bucket name is what FolderVideo reads back from
				// VideoFolder.folderN.
				VideoFolder.folderN = folderName.get(position);
				startFolderVideo();
			}
		});

		try {
			// initLoader creates the loader on first use; after that it reuses the loader and
			// reports data it already holds through onLoadFinished.
			getLoaderManager().initLoader(FOLDER_LOADER, null, this);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Fills lists and maps of its own, named as the activity's, on a worker thread, while the
	 * adapter on screen still reads the activity's. onPostExecute then hands them to the activity
	 * and attaches a new adapter on the UI thread.
	 */
	public class LoadVideo extends AsyncTask<Void, Void, LoadVideo> {
		Cursor cursor;
		List<String> folderName = new ArrayList<String>(), video_path = new ArrayList<String>(),
				subPath = new ArrayList<String>();
		HashMap<String, String> folderName_andCount = new HashMap<String, String>(),
				video_path_main = new HashMap<String, String>(),
				folderName_andSubPath = new HashMap<String, String>();

		public LoadVideo(Cursor cursor) {
			this.cursor = cursor;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected LoadVideo doInBackground(Void... params) {
			try {

				System.out.println("this is inside asyntask :");
			
				video_path.clear();
				folderName.clear();
				subPath.clear();
				folderName_andSubPath.clear();
				
				// The loader may hand on a cursor that an earlier pass left on its last row, so it
				// starts before the first row again. The first moveToNext then succeeds and the for
				// loop visits every row. The loop leaves the cursor on the last row, so the next
				// moveToNext fails and each row is read once.
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {

					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);

						String folder_name = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));

						String data_path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Video.Media.DATA));

						// Cuts the file name off, so /sdcard/DCIM/Camera/a.mp4 gives
						// /sdcard/DCIM/Camera.
						path = data_path.substring(0,
								data_path.lastIndexOf("/"));
						// Removing the storage root plus separator makes the key relative: with
						// the root at /sdcard, /sdcard/DCIM/Camera becomes DCIM/Camera. A
						// directory outside the root keeps its full path.
						String sub_path = path.replace(Environment.getExternalStorageDirectory()+File.separator, "");

						
						try {
							// Each sub path keeps the data path of its first row, which is its
							// newest video. testing_path then holds the previous row's sub path.
							if (!video_path_main.containsKey(sub_path)) {
								video_path_main.put(sub_path, data_path);
							}
								testing_path = sub_path;	
						
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
				 // The three lists grow together, one entry per row in newest-first order.
				 video_path.add(data_path);
						folderName.add(folder_name);
						subPath.add(sub_path);
						// put overwrites, so a bucket name ends up with the sub path of its last
						// and oldest row. Two directories with the same bucket name share one list
						// row and one combined count.
						folderName_andSubPath.put(folder_name, sub_path);
						

					}
				
				}

				// Counts each distinct name over the full list: [Camera, Camera, Clips] gives
				// Camera to "2" and Clips to "1".
				Set<String> mySet = new HashSet<String>(
						folderName);

				for (String s : mySet) {
					folderName_andCount.put(s,
							String.valueOf(Collections.frequency(folderName, s)));

				}
				
				// Collapses duplicates, so each folder appears once; the new order follows HashSet
				// iteration, not the newest-first cursor order.
				HashSet<String> hs = new HashSet<String>();
				hs.addAll(folderName);
				folderName.clear();
				folderName.addAll(hs);
				
				
				
				
				

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is not used; onPostExecute reads this task's fields directly.
			return null;
		}

		@Override
		protected void onPostExecute(LoadVideo result) {
			super.onPostExecute(result);
			try {
				// These assignments run on the UI thread, and the adapter is created after them,
				// so its first getView already sees the new collections.
				AllVideos.this.folderName = folderName;
				AllVideos.this.video_path = video_path;
				AllVideos.this.subPath = subPath;
				AllVideos.this.folderName_andCount = folderName_andCount;
				AllVideos.this.video_path_main = video_path_main;
				AllVideos.this.folderName_andSubPath = folderName_andSubPath;
				adapter = new ShowVideo(AllVideos.this);
				videolist.setAdapter(adapter);
	

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Returns the DATA column of the first row that the resolver gives for contentUri. An empty
	 * result makes getString throw, and the finally block closes the cursor on every path.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Video.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Holds no data of its own and reads the activity's current fields on each call; a row's name,
	 * count and thumbnail are all looked up by the bucket name at that position.
	 */
	public class ShowVideo extends BaseAdapter {

		LayoutInflater inflater;
		Context context;

		public ShowVideo(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			// Equals folderName's size, because both are built from the same set of distinct
			// names.
			return folderName_andCount.size();
		}

		@Override
		public Object getItem(int id) {
			// Clicks resolve the folder through folderName by position, so neither item nor id is
			// needed.
			return null;
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A recycled row already carries its holder as a tag, so only a fresh inflate has to
			// look up its views.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.videorow, null);
				holder = new ViewHolder();
				holder.coverArt = (ImageView) convertView
						.findViewById(R.id.thumbnail);
				holder.fName = (TextView) convertView.findViewById(R.id.title);

				holder.vCount = (TextView) convertView
						.findViewById(R.id.rating);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				System.out.println("this is inside adapter :");
				holder.fName.setText(folderName.get(position));

				String video_count = folderName_andCount.get(folderName.get(position));

				// A count of "3" shows "3 Videos", while "1" shows "1 Video".
				if (Integer.valueOf(video_count) > 1) {
					holder.vCount.setText(video_count+" Videos");

				} else {
					holder.vCount.setText(video_count+" Video");
				}

				
				 // Goes from bucket name to relative folder path to that folder's newest data
				 // path; a name with no match gives null.
				 final String path =video_path_main.get(folderName_andSubPath.get(folderName.get(position)));
				holder.coverArt.setTag(path);

				BitmapManager.INSTANCE.loadBitmap(path, holder.coverArt, 200, 150);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	/**
	 * Passes nothing in the intent; FolderVideo gets the folder from VideoFolder.folderN, which
	 * the click handler sets just before.
	 */
	private void startFolderVideo() {
		Intent intent = new Intent(AllVideos.this,FolderVideo.class );
		startActivity(intent);
	}

	static String folderN;

	/**
	 * Caches a row's three views once per inflate, so that rows reused by the ListView skip
	 * findViewById.
	 */
	class ViewHolder {
		ImageView coverArt;
		TextView fName;
		TextView vCount;

	}

	@Override
	public void onBackPressed() {

		SharedPreferences value = PreferenceManager
				.getDefaultSharedPreferences(AllVideos.this);
		// Reads key from the default preferences with false as the default, so until it is stored
		// as true, back shows the exit dialog instead of finishing.
		boolean show = value.getBoolean("key", false);

		if (!show) {

			CustomDialog cd = new CustomDialog(AllVideos.this);
			cd.showDialogWithoutTitle(CustomDialog.EXIT, "Do you wants to Exit");
		} else {
			finish();
		}

	}

	/**
	 * Only back goes through the same check, and it is taken here, so that onBackPressed does not
	 * ask a second time; other keys are passed to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		SharedPreferences value = PreferenceManager
				.getDefaultSharedPreferences(AllVideos.this);
		boolean show = value.getBoolean("key", false);

		if (!show) {
			CustomDialog cd = new CustomDialog(AllVideos.this);
			cd.showDialogWithoutTitle(CustomDialog.EXIT, "Do you wants to Exit");
		} else {
			finish();
		}

		return true;
	}

	// Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one untitled-id item; a click opens PrefActivity.
		menu.add("Setting")
				.setTitle("Setting")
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
		Intent settingIntent = new Intent(AllVideos.this, PrefActivity.class);
		startActivity(settingIntent);

	}
	
}
