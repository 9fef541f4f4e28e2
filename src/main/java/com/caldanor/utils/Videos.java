/*
 * Lists the videos whose media-store bucket matches the "folder_name" extra, newest first.
 * onCreate and onResume each rebuild the list views, re-run the query into data and attach a fresh
 * VideoAdapter, so the list tracks changes made elsewhere. The adapter formats each row's size,
 * extension and duration and starts a ThumbnailTask that loads the thumbnail off the main thread.
 * Tapping a row hands its path, title, duration and size to Grab, and the options menu opens
 * PrefActivity.
 */
package com.caldanor.utils;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Media;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.Html;
import android.util.Log;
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
import com.caldanor.videograb.Grab;
import com.caldanor.videograb.R;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Videos extends SherlockActivity {
	/**
	 * Rows of the latest query, in cursor order; adapter positions index straight into it.
	 */
	List<VideoDataProvider> data;
	ListView gd;
	VideoDataProvider vData;
	ImageLoaderConfiguration config;
	List<String> selected_video;
	VideoAdapter vadapter;
	/**
	 * Projection for the video query. Columns are later read by name, so their order here does not
	 * matter.
	 */
	private static final String[] MEDIA_COLUMNS = new String[] { Video.VideoColumns._ID,
		Video.VideoColumns.TITLE, Video.VideoColumns.DURATION, Video.VideoColumns.DATA, Video.VideoColumns.MIME_TYPE, Video.VideoColumns.SIZE
};
	/**
	 * Projection for getVideoThumbnail, which reads column index 1, the thumbnail DATA path.
	 */
	private static final String[] MEDIA_THUMBNAIL_COLUMNS = new String[] { Video.Thumbnails._ID,
		Video.Thumbnails.DATA};
	Long duration;
	String video_image_path;
	DisplayImageOptions options;
	ImageLoader imageloader;
	ActionBar actionBar;
	String folderName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos_fragment);
		// Must follow setContentView, because it looks up the ad view in the inflated layout.
		loadMmediaAds();
		folderName=getIntent().getStringExtra("folder_name");
		actionBar=this.getSupportActionBar();
		actionBar.show();
		actionBar.setBackgroundDrawable(new ColorDrawable(0xff3d78d2));
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Vid2Pic</font>"));
		initializeViews();
		executeQuery();
		displayView();
	}

	private void loadMmediaAds()
	{
		MMAdView adViewFromXml = (MMAdView) findViewById(R.id.adView);

        MMRequest request = new MMRequest();
        adViewFromXml.setMMRequest(request);
       adViewFromXml.getAd();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so on first launch the query and adapter setup
		// happen twice.
		initializeViews();
		executeQuery();
		displayView();
	}
	private void initializeViews() {
		// Fresh lists drop rows from any earlier query. The click handler reads the data field at
		// click time, so it always sees the newest list.
		selected_video = new ArrayList<String>();
		data = new ArrayList<VideoDataProvider>();
		gd = (ListView) findViewById(R.id.PhoneVideoList);
		gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Bundle videoBundle = new Bundle();
				// position indexes data directly; this relies on data matching the adapter's rows
				// one to one.
				videoBundle.putString("path", data.get(position).getVideo_path());
				videoBundle.putString("title", data.get(position).getVideo_title());
				videoBundle.putString("duration", data.get(position).getVideo_duration());
				videoBundle.putString("size", data.get(position).getVideo_size());
				Intent intent = new Intent(Videos.this, Grab.class);
				intent.putExtras(videoBundle);
				startActivity(intent);
			}
		});
		imageloader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_not_found)
				.showImageOnFail(R.drawable.image_not_found).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).handler(new Handler())
				.build();
		// Disc cache lives in the app cache directory chosen by the image loader's storage helper.
		File cacheDir = StorageUtils.getCacheDirectory(this);
		config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(5)
				.discCache(new UnlimitedDiscCache(cacheDir)).threadPriority(Thread.MAX_PRIORITY)
				.memoryCache(new WeakMemoryCache()).build();
		ImageLoader.getInstance().init(config);
		imageloader = ImageLoader.getInstance();
	}


	/**
	 * Every row is copied into data, so the cursor is closed at once; a managed cursor would stay
	 * open, and be requeried, for each resume until destroy.
	 */
	private void executeQuery() {
		Cursor cursor = createQuery();
		parseQueryResult(cursor);
		if (cursor != null)
			cursor.close();
	}

	private Cursor createQuery() {
		// Matches bucket_display_name exactly and sorts by datetaken descending. String.valueOf
		// turns a missing extra into the literal "null".
		return getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, MEDIA_COLUMNS , "bucket_display_name = ?" , new String[] { String.valueOf(folderName) } , "datetaken DESC");
	}

	private void parseQueryResult(Cursor cursor) {
		if (cursor != null)
		{
			
			// Rows are added in cursor order, so list index equals the adapter position used by
			// the click handler. A duration or size that the media store has not recorded yet
			// reads as "0".
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				 String video_id = cursor.getString(cursor.getColumnIndex(Video.VideoColumns._ID));
				 String video_title = cursor.getString(cursor.getColumnIndex(Video.VideoColumns.TITLE));
				 String video_mime_type = cursor.getString(cursor.getColumnIndex(Video.VideoColumns.MIME_TYPE));
				 String video_path = cursor.getString(cursor.getColumnIndex(Video.VideoColumns.DATA));
				 String video_duration = String.valueOf(cursor.getLong(cursor.getColumnIndex(Video.VideoColumns.DURATION)));
				 String video_size = String.valueOf(cursor.getLong(cursor.getColumnIndex(Video.VideoColumns.SIZE)));
				
				
				 vData = new VideoDataProvider(video_id, video_title,
						video_mime_type, video_path, video_duration, video_image_path,video_size);
				data.add(vData);
			}

		}

	}
	/**
	 * Long.parseLong throws on a non-numeric id. loadThumbnail catches that and yields null.
	 */
	private Bitmap getVideoBitmapThumbnail(String video_id) {
		// RGB_565 stores 2 bytes per pixel, half of ARGB_8888, with no alpha channel.
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inDither = false;
		bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		return Video.Thumbnails.getThumbnail(getContentResolver(),
				Long.parseLong(video_id), Video.Thumbnails.MINI_KIND,
				bitmapOptions);
	}
	

	/**
	 * A new adapter is built on every call; it reads the shared data list.
	 */
	private void displayView() {
		vadapter = new VideoAdapter();
		gd.setAdapter(vadapter);

	}
	
	// Converts a duration in milliseconds to whole seconds.
	private int convertToReadableDuration(int dur) {
		try {
		duration = Long.parseLong((Integer.toString(dur)));
		} catch (Exception e) {
			
		}
		
		
		// Example: dur 125000 gives 125000 % 60000 = 5000, then 5000 / 1000 = 5 seconds; minutes
		// is 125000 / 60000 = 2.
		String seconds = String.valueOf((duration % 60000 / 1000));	
		Log.v("seconds", seconds);
		String minutes = String.valueOf(dur / 60000);
		
		
		int min = Integer.parseInt(minutes) * 60;
		
		int sec= Integer.parseInt(seconds);
		
		// For 125000 ms this returns 2 * 60 + 5 = 125.
		return min+sec;
	}

	/**
	 * The subquery maps the file path to its video _ID and selects thumbnails for that ID. The
	 * first row's DATA path is returned, or "" when none exists.
	 */
	public String getVideoThumbnail(String video_path) {
		Uri videoUri = Thumbnails.getContentUri("external");
		
		String thumbnail_where = Thumbnails.VIDEO_ID + " In ( select "
				+ Media._ID + " from video where " + Media.DATA + " =? )";
		
		Cursor thumbnailCursor = getContentResolver().query(videoUri,MEDIA_THUMBNAIL_COLUMNS, thumbnail_where,new String[] { video_path }, null);
		
		if (null != thumbnailCursor && thumbnailCursor.moveToFirst()) {
			return thumbnailCursor.getString(1);
		} else {
			return "";
		}

	}
	/**
	 * Any exception, such as a non-numeric id, leaves bmp null; onPostExecute then clears the
	 * image.
	 */
	private Bitmap loadThumbnail(String video_id) {
		Bitmap bmp = null;
		try {
			bmp = getVideoBitmapThumbnail(video_id);
		} catch (Exception e) {

		}
		return bmp;
	}
	
	

	/**
	 * Adapter over the data list, one row per video with title, size and type, duration and
	 * thumbnail.
	 */
	public class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then recycled; the ViewHolder in the tag saves
			// findViewById calls on reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.foldervideorow, parent, false);

				holder.videoThumbnail = (ImageView) convertView
						.findViewById(R.id.image_preview1);
				holder.videoName = (TextView) convertView
						.findViewById(R.id.file_name1);
				holder.videoDuration = (TextView) convertView
						.findViewById(R.id.added_size1);
				holder.videoSize = (TextView) convertView
						.findViewById(R.id.duration1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.videoName.setText(data.get(position).getVideo_title());
			// Bytes go to KB, then MB, then GB while each exceeds 1024, and the split keeps only
			// the integer part. Example: 5242880 bytes is 5120 KB, then 5.0 MB, shown as "5MB".
			double kilobytes = (Double.valueOf(data.get(position).getVideo_size())/1024);
			String size="";
			
			 if(kilobytes > 1024) {
			        double megabytes = (kilobytes/1024);
			        if(megabytes > 1024) {
			            double gigabytes = (megabytes/1024);
			           
			            String[] s1 = String.valueOf(gigabytes).split("\\.");
			            
			            size+=s1[0]+"GB";
			            
			            
			        }
			        else{
			        	 String[] s1 = String.valueOf(megabytes).split("\\.");
			            
			            size+=s1[0]+"MB";
			        }
			     }
			 
			 else{
				  String[] s1 = String.valueOf(kilobytes).split("\\.");
				  size+=s1[0]+"KB";
			 }
			 // The type is the text after the last dot in the path; a path without a dot yields
			 // the whole path.
			 String[] type = data.get(position).getVideo_path().split("\\.");
			 String ext = type[type.length-1];
			 holder.videoSize.setText("Size | Type : "+size+"|"+ext);
			
			// The id is set before the task starts, so the task and the recycle check both read
			// the current row's video.
			holder.videoThumbnail.setTag(data.get(position).getVideo_id());
			
			
			// Example: a duration of 65000 ms becomes 65 seconds, shown as "01:05".
			int duration =convertToReadableDuration(Integer.valueOf(data.get(position).getVideo_duration()));
			
			 String minute_duration = String.valueOf(duration/60);
			 
			
			if(Integer.valueOf(minute_duration)<10)
			{
				minute_duration = "0"+minute_duration;
			}
			
			String second_duration=String.valueOf(duration%60);
			
			if(Integer.valueOf(second_duration)<10)
			{
				second_duration = "0"+second_duration;
			}
			
			
			
			holder.videoDuration.setText("Duration : "+minute_duration+":"+ second_duration);
					
			// Each getView call starts its own task, so a row that is bound repeatedly loads its
			// thumbnail again.
			new ThumbnailTask().execute(holder.videoThumbnail);

			return convertView;

		}

	}

	public class ViewHolder {

		TextView videoName, videoDuration, videoSize;
		ImageView videoThumbnail;

	}
	
	/**
	 * Loads one thumbnail in the background for the ImageView passed to execute, using the video
	 * id held in its tag.
	 */
	public class ThumbnailTask extends AsyncTask<ImageView, Void, Bitmap> {

		ImageView imageView = null;
		String video_id;

		@Override
		protected Bitmap doInBackground(ImageView... imageViews) {
			// The tag is read once when the task starts; onPostExecute compares it with the tag at
			// completion.
			this.imageView = imageViews[0];
			video_id = (String) imageView.getTag();

			return loadThumbnail(video_id);
		}

		// A recycled row that shows another video by now keeps that video's thumbnail.
		@Override
		protected void onPostExecute(Bitmap result) {
			if (video_id.equals(imageView.getTag()))
				imageView.setImageBitmap(result);
		}
	}


	@Override
	public void onBackPressed() {
		
		// finish is called first; super.onBackPressed then closes the same activity.
		finish();
		super.onBackPressed();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single "Settings" item. Its click starts PrefActivity and returns false, so the
		// click is not marked as consumed.
		menu.add("Settings")
		.setTitle("Settings")
	    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	        public boolean onMenuItemClick(MenuItem item) {
	            //start child activity
	        	settingvideoGrab();
	            return false;
	        }
	    }); // attach onclick listener
		
		return true;
	}
	private void settingvideoGrab() {
Intent settingIntent=new Intent(Videos.this, PrefActivity.class);
		
		startActivity(settingIntent);
	}
}
