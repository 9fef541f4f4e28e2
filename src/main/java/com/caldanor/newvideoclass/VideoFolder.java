package com.caldanor.newvideoclass;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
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
import com.caldanor.utils.PrefActivity;
import com.caldanor.utils.Videos;
import com.caldanor.videograb.R;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoFolder extends SherlockActivity{
	
    /**
     * GROUP BY 1,2 refers to these columns by position, so the bucket name and bucket id must stay
     * first and second. Reordering them changes the grouping.
     */
    private static String[] VIDEO_FOLDER_PROJECTION = new String[]{
    	MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
    	MediaStore.Video.Media.BUCKET_ID,
    	MediaStore.Video.Media._ID,
    	MediaStore.Video.Media.DATA,
   };
    // Injected into the selection to group the rows by bucket
    String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
    /**
     * With rows grouped, MAX picks each bucket's newest DATE_TAKEN, so the folder holding the most
     * recent video comes first.
     */
    String BUCKET_ORDER_BY = "MAX(" + MediaStore.Video.Media.DATE_TAKEN + ") DESC";
    
	public static String folderN;
    List <VideoFolderDataProvider> data;
    VideoFolderAdapter vfadapter;
	VideoFolderDataProvider vfData;
	ListView lv;
	ActionBar actionBar;
	SharedPreferences prefs;
	
	Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.videos_fragment);			
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		actionBar=getSupportActionBar();
		actionBar.show();
        actionBar.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.parseColor("#3D78D2")));
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Vid2Pic</font>"));
		
		//calls initializeViews method to initialize ListView
		initializeViews();  
		

        //Initialize and load banner ads        
        loadMmediaAds();
      
		executeQuery();
		displayPictureFolder();

	}
	
	private void initializeViews() {
		//Get reference to the ListView
		lv = (ListView) findViewById(R.id.PhoneVideoList);
		//Initialize the data array
		data = new ArrayList<VideoFolderDataProvider>();		

		//Add the behaviors to be implemented once any list item is clicked
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Kept static as well as sent as the "folder_name" extra, so the clicked bucket
				// name stays readable after the intent is sent.
				folderN  = data.get(position).getBucket_name();
				Intent intent = new Intent(VideoFolder.this, Videos.class);
				intent.putExtra("folder_name", folderN);
				startActivity(intent);
				
			}			
		});
	}	

	private void loadMmediaAds(){

		// Get the ad view from the layout.
		MMAdView adViewFromXml = (MMAdView)findViewById(R.id.adView);

		// Create a MMRequest.
		MMRequest request = new MMRequest();

		// Pass the MMRequest to the ad.
		adViewFromXml.setMMRequest(request);

		// Request the ad.
		adViewFromXml.getAd();	
	}


	/**
	 * Runs the bucket query and appends one entry per grouped row to data, which must already
	 * exist. Every row is copied into data, so the cursor is closed at once; a managed cursor
	 * would stay open, and be requeried, for each resume until destroy.
	 */
	private void executeQuery(){	
		// Obtain the MAIN cursor for the data.
		Cursor vid_folder_cursor=createQuery();
		//Parse the cursor and obtain all the data therein.
		parseQueryResult(vid_folder_cursor);		
		if (vid_folder_cursor != null)
			vid_folder_cursor.close();
	}

	private Cursor createQuery() {
		// The provider wraps the selection in parentheses, so BUCKET_GROUP_BY becomes "(1) GROUP
		// BY 1,(2)". That is an always-true filter followed by a grouping on bucket name and id.
		return getContentResolver().query(videos, // Video provider URI
				VIDEO_FOLDER_PROJECTION, // The columns to return for each row
				BUCKET_GROUP_BY, // Selection criteria
				null, // Selection arguments
				BUCKET_ORDER_BY); //The sort order for the returned rows
	}
	
	private void parseQueryResult(Cursor vid_folder_cursor) {
		// An empty result leaves data empty, and the list shows no rows.
		if(vid_folder_cursor != null && vid_folder_cursor.getCount() > 0) {
			vid_folder_cursor.moveToFirst();
			do{				
				String bucket_id = vid_folder_cursor.getString(vid_folder_cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID));
				String bucket_name = vid_folder_cursor.getString(vid_folder_cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));				
				String video_id = vid_folder_cursor.getString(vid_folder_cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				String bucket_thumb_path = vid_folder_cursor.getString(vid_folder_cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				// This is null when the video has no row in the thumbnails table. getView then
				// builds a bitmap in the background instead.
				String video_thumb_path = getVideoThumb(video_id);
				// The folder is the DATA path cut at its last slash. For example,
				// "/x/Movies/a.mp4" gives "/x/Movies".
				String folder_path = bucket_thumb_path.substring(0, bucket_thumb_path.lastIndexOf("/"));
				File folder = new File(folder_path+File.separator);
				// The count comes from the file system, not from MediaStore. It includes only
				// files directly in this folder with one of the filter's extensions, and is 0 for
				// a folder that is gone or can't be read.
				File[] videoFiles = folder.listFiles(new VideoFileFilter());
				int count = videoFiles == null ? 0 : videoFiles.length;
				// The thumbnail file path is stored in the provider's bucket_thumb_path field.
				vfData = new VideoFolderDataProvider(bucket_id, bucket_name, video_id, video_thumb_path, count);
				data.add(vfData);			
				
			}while(vid_folder_cursor.moveToNext());	
		}		
	}
	
	/**
	 * Returns the DATA path of the first thumbnail row for this video, or null. The cursor is
	 * closed either way.
	 */
	private String getVideoThumb(String video_id){
		Uri uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
		String []projection = {MediaStore.Video.Thumbnails.DATA};
		String selection = MediaStore.Video.Thumbnails.VIDEO_ID + " = ? ";
		String []selectionArgs = {video_id};

		Cursor vid_cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);	
		String path = null;
		if(vid_cursor != null && vid_cursor.getCount() > 0) {
			vid_cursor.moveToFirst();
			path = vid_cursor.getString(vid_cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
		}
		if(vid_cursor != null) {
			vid_cursor.close();
		}
		return path;
	}
	
	private void displayPictureFolder() {	
		//Initialize the custom adapter
		vfadapter = new VideoFolderAdapter();		
		
		lv.setAdapter(vfadapter);	   
	 }
	
	public class VideoFolderAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			//Return complete data (but not the path only)
			return data.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vfholder;
			if (convertView == null){
				vfholder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.videorow, parent,false);
				vfholder.folder_image =(ImageView) convertView.findViewById(R.id.thumbnail);
				vfholder.folder_name = (TextView) convertView.findViewById(R.id.title);
				vfholder.pic_count = (TextView) convertView.findViewById(R.id.rating);
				convertView.setTag(vfholder);
			} else {
				vfholder =(ViewHolder) convertView.getTag();
			}

			
			vfholder.folder_name.setText(data.get(position).getBucket_name());
			// Exactly one gives "video"; zero and larger counts give "videos".
			if(data.get(position).getCount() == 1){
			vfholder.pic_count.setText(data.get(position).getCount()+" video");
			}
			else {
				vfholder.pic_count.setText(data.get(position).getCount()+" videos");
			}
			// The video id is kept in the view's tag because the task reads it from the view
			// on its worker thread. It must be set before execute, and on every row, so that a
			// task of the row's earlier folder sees that the view has moved on.
			vfholder.folder_image.setTag(data.get(position).getVideo_id());
			if(data.get(position).getBucket_thumb_path() != null){
				vfholder.folder_image.setImageURI(Uri.parse(data.get(position).getBucket_thumb_path()));
			}
			else {
		        new ThumbnailTask().execute(vfholder.folder_image);
			}
			       
			return convertView;
		}		
	}
	
	/**
	 * Any exception, including a non-numeric id, yields null. onPostExecute then sets a null
	 * bitmap on the view.
	 */
	private Bitmap loadThumbnail(String video_id) {		
	    Bitmap bmp = null;	    
	    try {
	    	bmp = getVideoBitmapThumbnail(video_id);	    
	    } catch (Exception e) {}
	    return bmp;            
	}
	
	private Bitmap getVideoBitmapThumbnail(String video_id) {
		BitmapFactory.Options option = new BitmapFactory.Options();
	    option.inDither = false;              //Disable Dithering mode
	    // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, halving thumbnail memory.
	    option.inPreferredConfig = Bitmap.Config.RGB_565;
		return MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(),  Long.parseLong(video_id), 
				 MediaStore.Video.Thumbnails.MINI_KIND, option);
    }

	public class ThumbnailTask extends AsyncTask<ImageView, Void, Bitmap> {
	   
	    ImageView imageView = null;
	    String video_id;
	    @Override
	    protected Bitmap doInBackground(ImageView... imageViews) {
	      this.imageView = imageViews[0];
	      video_id = (String)imageView.getTag();
	      return loadThumbnail(video_id);
	    }

	    /** A view that a recycled row has given to another folder keeps that folder's image. */
	    @Override
	    protected void onPostExecute(Bitmap result) {
	      if (video_id.equals(imageView.getTag()))
	        imageView.setImageBitmap(result);
	    }
	 }
	
	public class ViewHolder{
		ImageView folder_image;
		TextView folder_name, pic_count;
	}
	
	/**
	 * Accepts regular files whose lowercased name ends in one of the listed extensions. For
	 * example, "CLIP.MP4" matches, while subdirectories never do.
	 */
	static class VideoFileFilter implements FileFilter {

		private final String[] vid_filter_extension;
		
		{
			this.vid_filter_extension = new String[]{".3gp", ".mp4", ".webm", ".mkv"};
		}

		@Override
		public boolean accept(File file) {
			if(file.isFile()){
				for(String extension: vid_filter_extension) {
					if(file.getName().toLowerCase(Locale.getDefault()).endsWith(extension)) {
						return true;
					}
				}
			}
			return false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//calls initializeViews method to initialize ListView
		initializeViews();  
		
		executeQuery();
		displayPictureFolder();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Settings")
		.setTitle("Settings")
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				settingvideoGrab();
				return false;
			}
		});
		return true;		
	}
	private void settingvideoGrab() {
		Intent settingIntent = new Intent(this, PrefActivity.class);
		startActivity(settingIntent);
	}
	
	@Override
	public void onBackPressed() {
	
		
		// "locked" becomes true only through "No Thanks". After that, back closes without asking
		// again; "Later" leaves it false.
		boolean checkdialog = prefs.getBoolean("locked", false);
		if (checkdialog){
			finish();
			
		}
		else
			showRateDialog();
	}
	/**
	 * Only Back asks, and it is taken here, so that onBackPressed does not ask a second time; other
	 * keys, such as volume, go on as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		boolean checkdialog = prefs.getBoolean("locked", false);
		if (checkdialog){
			finish();
			
		}
		else
			showRateDialog();
		return true;

	}
	public void showRateDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);
		// set title
		alertDialogBuilder.setTitle(getString(R.string.app_name));
		// set dialog icon
		alertDialogBuilder.setIcon(R.drawable.ic_action_launcher);
		// set dialog message
		String mess = getResources().getString( R.string.mess );
		alertDialogBuilder.setMessage(mess);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setCancelable(true)
		.setNegativeButton("No Thanks",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						dialog.cancel();
						// commit writes synchronously, so the flag is stored before finish() runs.
						prefs.edit().putBoolean("locked", true).commit();
						finish();
					}
				})
				.setNeutralButton("Later",
						new DialogInterface.OnClickListener() {
							@TargetApi(Build.VERSION_CODES.HONEYCOMB)
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();

								finish();
							}
						})
						.setPositiveButton("Rate now",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
										Intent i = new Intent(Intent.ACTION_VIEW);
										// The market: scheme opens the store app's page for this
										// package.
										i.setData(Uri.parse("market://details?id=" + getPackageName()));
										startActivity(i);
										finish();
									}
								});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

}
