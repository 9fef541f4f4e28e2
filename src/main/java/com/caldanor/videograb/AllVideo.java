/*
 * Lists every video that the media store knows on external storage, and lets the user pick one to
 * hand back to the caller. onCreate has to run initializeViews first, because it creates the lists
 * that parseQueryResult fills. Then executeQuery reads one cursor row per video into parallel
 * lists, and displayView shows the titles. The lists are indexed alike, so entry i in each list
 * belongs to the same video. A tap packs that index's path, title, thumbnail, duration and size
 * into the result and finishes.
 */
package com.caldanor.videograb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.caldanor.videofolder.BitmapManager;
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

@SuppressLint("NewApi")
public class AllVideo extends SherlockActivity {
	
	private ArrayList<String> listitems;
	/**
	 * Projection for the video query. parseQueryResult can only look up columns that are named
	 * here.
	 */
	private static final String[] EXTERNAL_COLUMNS = new String[] {
        MediaStore.Video.VideoColumns._ID,
        MediaStore.Video.VideoColumns.DATA,
        MediaStore.Video.VideoColumns.MIME_TYPE,
        MediaStore.Video.VideoColumns.TITLE,
        MediaStore.Video.VideoColumns.DURATION,
        MediaStore.Video.VideoColumns.SIZE
	};
	private ListView cardList;

	private CustomAdapter adapter;
	
	ImageLoaderConfiguration config;
	List<String> imagePath;
	String where;
	List<String> imageTitle, videosize;
	DisplayImageOptions options;
	ImageLoader imageloader;
	/**
	 * Sent to the caller as the resultCode of setResult, rather than RESULT_OK.
	 */
	int result_code = 15;
	List<String> Videopath, VideoDuration, VideoImagepath;
	private static ProgressBar progress;
	@SuppressLint({ "ShowToast", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the views and lists must exist before the query fills them, and the
		// adapter is built last so that it sees the filled lists.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_listview);
		cardList=(ListView)findViewById(R.id.card_list);
		progress=(ProgressBar)findViewById(R.id.progressBar);
		initializeViews();
		executeQuery();
		displayView();
	}
	
	private void initializeViews(){
		imageloader = ImageLoader.getInstance();
		// A missing or failed image shows the not-found drawable. RGB_565 takes 2 bytes per pixel
		// instead of 4, which halves bitmap memory, and each image fades in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.image_not_found).showImageOnFail(R.drawable.image_not_found).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).handler(new Handler()).build();
		
		File cacheDir = StorageUtils.getCacheDirectory(this);

		// Five loader threads at top priority, a disc cache in the app's cache directory with no
		// size limit, and a memory cache that holds its entries weakly.
		config = new ImageLoaderConfiguration.Builder(this)

		.threadPoolSize(5)

		.discCache(new UnlimitedDiscCache(cacheDir))

		.threadPriority(Thread.MAX_PRIORITY)

		.memoryCache(new WeakMemoryCache())

		.build();

	// Initialize ImageLoader with configuration.

		ImageLoader.getInstance().init(config);
		imageloader = ImageLoader.getInstance();
		
	
		
		// These lists grow in step, one entry per cursor row, so a position from the adapter can
		// index any of them.
		imagePath = new ArrayList<String>();
		imageTitle = new ArrayList<String>();
		Videopath = new ArrayList<String>();
		VideoDuration = new ArrayList<String>();
		VideoImagepath = new ArrayList<String>();
		videosize = new ArrayList<String>();
		String root_path = "storage/emulated/0";
		where = MediaStore.Video.VideoColumns.DATA+"="+root_path ;
		
		System.out.println("Root Path where clause : " + where);
	}
	
	private void executeQuery() {
		Cursor external = createQuery();
		// Hands the cursor's lifecycle to the activity, which deactivates and requeries it with
		// the activity's own state changes.
		startManagingCursor(external);
		parseQueryResult(external);
	}
	
	private Cursor createQuery() {
	    // With null selection, arguments and sort order, this returns every external video in the
	    // provider's default order.
	    return managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
	            EXTERNAL_COLUMNS, null, null, null);
	}
	
	private void parseQueryResult(Cursor cursor) {

		// A null cursor leaves every list empty, so the adapter shows no rows.
		if (cursor != null) {
				System.out.println("Cursor Size : " + cursor.getCount());
				// Duration is kept as the text getString returns. It is in milliseconds, so 90000
				// means 1.5 minutes. A size that the media store has not recorded yet reads as "0".
				for (int i = 0; i < cursor.getCount(); i++) {
					// Moving to position i ties row i to index i in every list. For example, the
					// third row becomes element 2 of each list.
					cursor.moveToPosition(i);
					String video_id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
					String video_title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
					String video_mime_type = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
					String video_path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
					String video_duration = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
					// Size is read as a long and then stored as text, so 1048576 bytes becomes
					// "1048576".
					String vidsize= String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
					// This runs one extra thumbnail query for each video row.
					String video_image_path = getThumbnailPath(video_id);
					
					System.out.println("Video id : " + video_id);
					System.out.println("Video Title : " + video_title);
					System.out.println("Video Mime Type : " + video_mime_type);
					System.out.println("Video path : " + video_path);
					System.out.println("Video Duration : " + video_duration);
					System.out.println("Video Image Path : " + video_image_path);
					System.out.println("Video video size : " + vidsize);
					
					imagePath.add(video_path);
					imageTitle.add(video_title);
					VideoImagepath.add(video_image_path);
					VideoDuration.add(video_duration);
					videosize.add(vidsize);
					
				}
		} else {
			System.out.println("Cursor was Null.");
		}

	}
	
	/**
	 * The video table holds no thumbnail path: it is the DATA of the video's MINI_KIND row in the
	 * thumbnails table, or null when the video has none.
	 */
	private String getThumbnailPath(String video_id) {
		// VIDEO_ID and KIND are bound through selection arguments instead of being pasted into the
		// clause, and only mini thumbnails are matched.
		Cursor thumb = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Thumbnails.DATA },
				MediaStore.Video.Thumbnails.VIDEO_ID + " = ? AND " + MediaStore.Video.Thumbnails.KIND + " = ?",
				new String[] { video_id, String.valueOf(MediaStore.Video.Thumbnails.MINI_KIND) }, null);
		String path = null;
		// Only the first matching row is used. The cursor is closed whether or not a row was
		// found.
		if (thumb != null && thumb.moveToFirst())
			path = thumb.getString(0);
		if (thumb != null)
			thumb.close();
		return path;
	}

	private void displayView() {
		// The titles list drives the row count, and each row's position indexes the other parallel
		// lists.
		adapter=new CustomAdapter(this,imageTitle);
		adapter.enableAutoMeasure(150);
		cardList.setAdapter(adapter);
		cardList.setVisibility(View.VISIBLE);
		// The query runs on the main thread before this line, so the progress bar is hidden once
		// the list is already filled.
		progress.setVisibility(View.GONE);
	}
	
	private void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
   
	 /**
	  * Builds one row per title. The row content and the click result come from the outer
	  * activity's lists at the same position.
	  */
	 public class CustomAdapter extends BucketListAdapter<String> {
	     private Activity mActivity;
	     private List<String> items;
	 /**
	 * @param ctx the activity to use for all purposes
	 * @param elements the items to display
	 */
	 public CustomAdapter (Activity ctx, List<String> elements) { 
		 super(ctx, elements);
		 mActivity = ctx;
		 items = elements;
		 }
	
	     @Override
	     protected View getBucketElement(final int position, String item,View convertView) {
	    	 View v = convertView;
	         ViewHolder holder;
	         // Rows are recycled: a new view is inflated only when none is passed in, and its
	         // holder is kept as the view's tag so lookups happen once.
	         if (v==null) {
	             v = mActivity.getLayoutInflater().inflate(R.layout.play_giditem, null);
	             holder=new ViewHolder(v);
	             v.setTag(holder);
	         }
	         else {
	        	 holder=(ViewHolder)v.getTag();
	        	 
	         }
	         holder.name.setText(item);
	         // The raw millisecond text is shown as is, with no formatting.
	         String duration = AllVideo.this.VideoDuration.get(position);

	         holder.info.setText(duration);
	         
	         holder.image.setTag(imagePath.get(position));

	 	     // The path passed here is the video file's DATA path, not the thumbnail path held in
	 	     // VideoImagepath.
	 	     BitmapManager.INSTANCE.loadBitmap(imagePath.get(position),holder.image, 300, 300);
	 	    // A new listener is set on each bind, so a recycled view always reports its current
	 	    // position.
	 	    v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				showMessage("position :" + position);
				// The caller reads these five keys from the result extras. "image" may be null
				// when the video has no mini thumbnail.
				Bundle videoBundle = new Bundle();
				videoBundle.putString("path", imagePath.get(position));
				videoBundle.putString("title", imageTitle.get(position));
				videoBundle.putString("image", VideoImagepath.get(position));
				videoBundle.putString("duration", VideoDuration.get(position));
				videoBundle.putString("size", videosize.get(position));

				Intent intent = new Intent();
				intent.putExtras(videoBundle);
				// The result must be set before finish, so that the caller receives it with
				// resultCode 15.
				setResult(result_code,intent);
				AllVideo.this.finish();
				
			}
		});
			return v;
	     }
	 }
	
	 /**
	  * Caches the row's child views. Only name, info and image are looked up and bound.
	  */
	 class ViewHolder {
			public TextView name = null;
			public TextView info = null;
			public TextView modified = null;
			public CheckBox select = null;
			public ImageView image = null;
			public ImageView app_icon = null;
			public ProgressBar progressBar;
		    public LinearLayout rowlayout;
		
	        ViewHolder(View row) {
	            name = (TextView)row.findViewById(R.id.projectName);
	            info=(TextView)row.findViewById(R.id.duration);
	            image = (ImageView)row.findViewById(R.id.listicon);
	        
	        }
	
	        void populateFrom(String s) {
	            name.setText(s);
	        }
	 }
}
