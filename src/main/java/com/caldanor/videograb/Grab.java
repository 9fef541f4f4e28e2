/*
 * Plays a chosen video with a seek bar, play/pause by touch and one-second step buttons, and
 * captures still frames around the current position into the app's private directory, which a
 * gallery strip then shows. Video path, duration and size arrive either as launch extras
 * (getIntentnew) or as the picker's result (onActivityResult). Both parse them the same way and
 * call startVideo, which binds the listeners and starts playback. A Handler reposts
 * mUpdateTimeTask every 100 ms to keep the labels and seek bar in step with the VideoView, and
 * seek-bar dragging stops and restarts that loop. The capture menu item empties the private
 * directory and runs CaptureFrameTask, which writes each grabbed frame through storeImage;
 * afterwards a fresh ImageAdapter lists that directory and tapping an item opens
 * ImagePagerActivity at its position.
 */
package com.caldanor.videograb;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.caldanor.utils.ImagePagerActivity;
import com.caldanor.utils.PrefActivity;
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
import com.tam.media.FrameGrabber;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

/**
 * The activity is its own listener, so startVideo registers this one object for seek-bar changes,
 * touches on the video and seek bar, and clicks on both step buttons.
 */
public class Grab extends SherlockActivity implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, View.OnTouchListener, View.OnClickListener {

	SparseArray<Bitmap> bmparry;
	/**
	 * Holds the frame from the most recent loop pass of CaptureFrameTask, and onPostExecute looks
	 * only at this value to decide whether to rebuild the gallery.
	 */
	Bitmap bmp;
	ProgressDialog progbar;
	String videoDuration;

	MediaMetadataRetriever mediaMetadataRetriever;

	/**
	 * Video length in milliseconds from the "duration" extra; it is the seek bar's maximum and the
	 * end label's value, so seek-bar progress is also in milliseconds.
	 */
	int vid_dur;
	String extension;
	String seconds, minutes;
	int totSeconds;
	String VideoPath;
	String videoTitle;
	/**
	 * Passed to startActivityForResult when the user picks a video.
	 */
	int requestCode = 100;

	ProgressDialog mProgressDialog;
	ImageView imageView3;
	SeekBar split_seekbar;
	TextView split_max_dur, split_min_dur, size;
	String split_name_of_video, split_video_size;
	int split_video_duration;
	Button start_split;
	String split_vid_dur;
	String split_video_path;
	VideoView split_video;
	/**
	 * Created during field initialisation on the UI thread, so every runnable posted to it runs on
	 * that thread.
	 */
	Handler mHandler = new Handler();
	/**
	 * Set by onCompletion; while true, the next touch on the video or call to startVideo restarts
	 * playback from zero instead of toggling.
	 */
	boolean video_finish = false;
	ImageLoader imageloader;
	DisplayImageOptions options;
	ImageLoaderConfiguration config;
	AQuery aq;
	ParcelData data;
	ImageView stepForward, stepBack;

	String newsize,videoimage,vidsize;
	private static final String TAG = "Alex : ";
	/**
	 * Filled by each ImageAdapter constructor from a directory listing; getView and the gallery
	 * position sent to ImagePagerActivity both index into it.
	 */
	public static File[] images;
	File image_name;
	/**
	 * Written by CaptureFrameTask as the centre of its capture window, and read by getBitmapList
	 * as the upper bound of its sweep.
	 */
	int currentPosition,currentTime;
	 ActionBar actionBar;
	
	/**
	 * Replaced by every getFrameAtTimeByFrameGrabber call; the capture loops release it after each
	 * frame.
	 */
	private FrameGrabber mFrameGrabber=null;
	
	ImageAdapter imgadapter;
	Gallery gal;
	int tap_count=-1;
	/**
	 * Capture runs only while this is true; it is set in initialize and again when
	 * CaptureFrameTask finishes.
	 */
	boolean checkcapture=false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grab);
		actionBar = getSupportActionBar();
		actionBar.show();
		// The leading ff alpha byte makes the bar colour fully opaque.
		actionBar.setBackgroundDrawable(new ColorDrawable(0xff3D78D2));
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Vid2Pic</font>"));
	
		// Must follow setContentView, because initialize looks up views and ends by starting any
		// video passed in the launch intent.
		initialize();
		loadMmediaAds();
		
	}

	private void initialize() {
		imageloader = ImageLoader.getInstance();
		// Display options shared by image loads: a placeholder for empty or failed URIs, in-memory
		// caching and RGB_565 bitmaps, which use half the memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_not_found)
				.showImageOnFail(R.drawable.image_not_found).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).handler(new Handler())
				.build();

		
		File cacheDir = StorageUtils.getCacheDirectory(this);
		// Five high-priority loader threads, an unbounded disc cache under the app cache
		// directory, and a weak-reference memory cache that the VM may clear.
		config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(5)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.threadPriority(Thread.MAX_PRIORITY)
				.memoryCache(new WeakMemoryCache()).build();
		ImageLoader.getInstance().init(config);
	
		imageloader = ImageLoader.getInstance();
		bmparry = new SparseArray<Bitmap>();
		aq = new AQuery(this);
		checkcapture=true;
		split_min_dur = (TextView) findViewById(R.id.start_time);
		size = (TextView) findViewById(R.id.size);
		split_max_dur = (TextView) findViewById(R.id.endtime);

		imageView3 = (ImageView) findViewById(R.id.imageView3);
	
		// Not cancelable, so the user cannot dismiss it while frames are being grabbed;
		// CaptureFrameTask shows it and cancels it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Getting pictures, please wait...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		

		gal = (Gallery) findViewById(R.id.Gallery01);
		// The clicked position matches the index into images, because the adapter's getView draws
		// images[position].
		gal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(Grab.this, ImagePagerActivity.class);
				intent.putExtra("pos",position);
				startActivity(intent);
			}
		});

		split_min_dur.setText("00:00");
		
		split_seekbar = (SeekBar) findViewById(R.id.seekBar1);
		split_video = (VideoView) findViewById(R.id.videoView1);
		
		
		stepForward = (ImageView) findViewById(R.id.imageView2);
		stepBack = (ImageView) findViewById(R.id.imageView1);

		split_seekbar.setProgress(0);
		
		imageView3.setBackgroundResource(R.drawable.ic_action_pause);
		// Called last, because startVideo needs every view field assigned above.
		getIntentnew();

	}

	private void loadMmediaAds() {
		MMAdView mmAdView = (MMAdView) findViewById(R.id.adView);	
		MMRequest request = new MMRequest();
		mmAdView.setMMRequest(request);
		mmAdView.getAd();

	}
	
	/**
	 * Schedules only the first tick; mUpdateTimeTask then reposts itself until removeCallbacks
	 * takes it off.
	 */
	public void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Splits milliseconds into clock fields, for example 3,723,000 ms gives 1 h, 62 % 60 = 2 min
	 * and 3723 % 60 = 3 s, shown as "01:02:03"; hours wrap at 24.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String convert(long miliSeconds) {
		int hrs = (int) TimeUnit.MILLISECONDS.toHours(miliSeconds) % 24;
		int min = (int) TimeUnit.MILLISECONDS.toMinutes(miliSeconds) % 60;
		int sec = (int) TimeUnit.MILLISECONDS.toSeconds(miliSeconds) % 60;
		return String.format("%02d:%02d:%02d", hrs, min, sec);
	}
	
	/**
	 * Refreshes the time labels, seek bar and play/pause icon every 100 ms
	 * */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			int totalDuration = split_video.getDuration();
			int currentDuration = split_video.getCurrentPosition();

			split_max_dur.setText(convert(totalDuration));
			split_min_dur.setText(convert(currentDuration));
			split_seekbar.setProgress(currentDuration);
			// Reposting comes before the icon update, so the loop continues whatever state the
			// player is in.
			mHandler.postDelayed(this, 100);
			if (!split_video.isPlaying())
				imageView3.setBackgroundResource(R.drawable.ic_action_play);
			else
				imageView3.setBackgroundResource(R.drawable.ic_action_pause);
			
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Reads the bar's own progress rather than the player, so the start label follows the
		// thumb while it is being dragged.
		split_min_dur.setText(""+convert(split_seekbar.getProgress()));
		
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Progress is a millisecond value because the bar's maximum was set to vid_dur, so it can
		// go straight to seekTo.
		int currentPosition = split_seekbar.getProgress();
		split_min_dur.setText(""+ convert(split_seekbar.getProgress()));

		// forward or backward to certain seconds
		split_video.seekTo(currentPosition);

		// update timer progress again
		updateProgressBar();
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		video_finish = true;

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On the video, a touch restarts a finished clip from zero, pauses a playing one, or
		// resumes a paused one. Returning false leaves the event unconsumed, so the view's own
		// touch handling still runs afterwards. For the seek bar, seekTo therefore uses the
		// progress value from before this touch moves the thumb.
		switch (v.getId()) {
		case R.id.videoView1:
			
			if(video_finish)
			{
				split_video.start();
				split_seekbar.setProgress(0);
				split_seekbar.setMax(vid_dur);
				updateProgressBar();
				video_finish = false;
				imageView3.setBackgroundResource(R.drawable.ic_action_pause);
			}
			else if (split_video.isPlaying()) {
				split_video.pause();
				imageView3.setBackgroundResource(R.drawable.ic_action_play);
			}
			else
			{
				split_video.start();
				imageView3.setBackgroundResource(R.drawable.ic_action_pause);
			}
			break;
		case R.id.seekBar1:
			int currentPosition = split_seekbar.getProgress();
			split_video.seekTo(currentPosition);
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Each step button pauses playback first and then moves 1000 ms, forward for imageView2
		// and back for imageView1.
		switch (v.getId()) {
		case R.id.imageView2:

			if (split_video.isPlaying()) {
				split_video.pause();
			}
			int cur_dur = split_video.getCurrentPosition();
			split_video.seekTo(cur_dur + 1000);

			break;
		case R.id.imageView1:
			if (split_video.isPlaying()) {
				split_video.pause();
			}
			int cur_dur1 = split_video.getCurrentPosition();
			split_video.seekTo(cur_dur1 -1000);

			break;
		}
	}
	
	/**
	 * Groups 1 to 4 are hours, minutes, seconds and hundredths; for 01:02:03.75 this gives 3600 +
	 * 120 + 3 = 3723, and because 75 > 50 the result is 3724. A fraction of exactly 50 is not
	 * rounded up.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private int getTotSeconds(Matcher timeMatcher) {

		int h = Integer.parseInt(timeMatcher.group(1));
		int m = Integer.parseInt(timeMatcher.group(2));
		int s = Integer.parseInt(timeMatcher.group(3));
		int f = Integer.parseInt(timeMatcher.group(4));

		long hToSec = TimeUnit.HOURS.toSeconds(h);
		long mToSec = TimeUnit.MINUTES.toSeconds(m);
		int tot = (int) (hToSec + mToSec + s);
		// If the fraction is above .50, add one second
		if (f > 50)
			tot++;

		return tot;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.grab_menu, menu);
		
		
		// Added in code on top of the inflated grab_menu items; selecting it opens PrefActivity.
		menu.add("Settings")
		.setTitle("Settings")
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				settingvideoGrab();
				return false;
			}
		});
		
		return true;
	}

	private void settingvideoGrab() {
		Intent settingIntent = new Intent(Grab.this, PrefActivity.class);
		Grab.this.startActivity(settingIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.capture_pic:
			
			if(checkcapture)
			{
			// Playback pauses so the position read by CaptureFrameTask stays where the user
			// stopped.
			if (split_video.isPlaying()) {
				split_video.pause();
			}
			 // This is the same getDir directory that getOutputMediaFile writes into and
			 // ImageAdapter lists, so deleting its files here clears the previous capture before a
			 // new one.
			 ContextWrapper cw = new ContextWrapper(getApplicationContext());
		     File directory = cw.getDir(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		        if (directory.isDirectory())
		        {
		            String[ ] children = directory.list();
		            for (int i = 0; i < children.length; i++)
		            {
		                new File(directory, children[i]).delete();
		            }
		        }
		        if(VideoPath!=null)
		        {
		        	// A case-sensitive substring test anywhere in the path, so "clip.mkv" is
		        	// refused while "clip.MKV" goes on to capture.
		        	if(VideoPath.contains(".mkv"))
		        	{
		        		Toast toast=Toast.makeText(this,"Video file not supported!",5);
			        	toast.setGravity(Gravity.CENTER, 0,0);
			        	toast.show();
		        	}
		        	else
		        	{
		        		// An AsyncTask instance can execute only once, so each capture builds a
		        		// new one.
		        		CaptureFrameTask cftask=new CaptureFrameTask();
		        		cftask.execute();
		        		
		        	}
		        }
		        else
		        {
		        	Toast.makeText(this,"Please Select Video First!",5).show();
		        }
		        
			}
			
			else
			{
				Toast.makeText(this,"Oops sorry please wait!",5).show();
			}
			break;
		case R.id.pick_video:
			startActivityForResult(new Intent(this, AllVideo.class), requestCode);
			break;
		}
		return true;
	}
	
	/**
	 * Shows the spinner on the UI thread, grabs frames on a worker thread, and then hides the
	 * spinner and rebuilds the gallery on the UI thread.
	 */
	public class CaptureFrameTask extends AsyncTask<Void,Void,Void>
	{
		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
			if(imgadapter!=null)
			{
				imgadapter.notifyDataSetChanged();
				
			}
			
			super.onPreExecute();
		}

		@Override
		@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
		protected Void doInBackground(Void... arg0) {

				// A position of 0 becomes 1000, which keeps the window start at 500 ms rather than
				// a negative time.
				currentPosition = split_video.getCurrentPosition();
				if (currentPosition == 0)
					currentPosition = 1000;
				// For position 4200 the loop asks for 3700, 3800 and so on up to 4600: ten frames,
				// 100 ms apart.
				int mintime=currentPosition-500;
				int maxtime=currentPosition+500;
				mediaMetadataRetriever = new MediaMetadataRetriever();
				
				// grab frames every 100 ms within half a second around the current position
				for (int i = mintime; i < maxtime; i+=100) {
					
					mediaMetadataRetriever.setDataSource(VideoPath);					
								// With useMMDR false, KitKat and later use FrameGrabber, and older
								// releases use MediaMetadataRetriever. i*1000 turns milliseconds
								// into microseconds, the unit getFrameAtTime takes.
								boolean  useMMDR = false; 

								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){ 
									bmp = useMMDR ? getFrameAtTimeByMMDR(VideoPath, i*1000)
																		: getFrameAtTimeByFrameGrabber(VideoPath, i*1000);
								}
								else{
									bmp = getFrameAtTimeByMMDR(VideoPath, i*1000);
								                                         }
							
							// A frame that could not be decoded is skipped, so a capture can yield
							// fewer than ten files.
							if (bmp != null)
								storeImage(bmp);

							if (mFrameGrabber != null)
								mFrameGrabber.release();
				}
				try { mediaMetadataRetriever.release(); } catch (IOException e) { Log.d(TAG, "Release failed: " + e.getMessage()); }
			
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Re-enables capture; the gallery is rebuilt only when the last frame grabbed was
			// non-null, and the new adapter lists whatever files the directory now holds.
			mProgressDialog.cancel();
			checkcapture=true;
			
			if(bmp!=null)
			{
				gal.setAdapter(new ImageAdapter(Grab.this));

				}
			super.onPostExecute(result);
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private void getBitmapList() {
		new Thread(new Runnable() {
			public void run() {
				mediaMetadataRetriever = new MediaMetadataRetriever();
				
				if (VideoPath != null) {
					int mintime=1000;
					for (int i = mintime; i < currentPosition; i+=100) {
						mediaMetadataRetriever.setDataSource(VideoPath);
						boolean  useMMDR = false; 
						Bitmap bitmap = useMMDR ? getFrameAtTimeByMMDR(VideoPath, i*1000)
																	: getFrameAtTimeByFrameGrabber(VideoPath, i*1000);
						if (bitmap != null) {
							storeImage(bitmap);
						}
						if (mFrameGrabber != null)
							mFrameGrabber.release();
					}
					try { mediaMetadataRetriever.release(); } catch (IOException e) { Log.d(TAG, "Release failed: " + e.getMessage()); }
					
				} else {
					Toast.makeText(Grab.this, "Please Select Video First !", 5)
							.show();
				}

			}
		}).start();
	}
	
	
	/*Selection of video from file*/
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No data means nothing was returned, for example when the picker is backed out of, and
		// the current video stays as it is.
		if (data != null) {
			Bundle dataBundle = data.getExtras();
			VideoPath = dataBundle.getString("path");
			videoTitle = dataBundle.getString("title");
			videoimage=dataBundle.getString("image");
			videoDuration = dataBundle.getString("duration");
			vidsize=dataBundle.getString("size");
			
			// The "size" extra must be a decimal integer in bytes, and "duration" a millisecond
			// count. A null duration leaves the previous vid_dur unchanged. A long holds the
			// sizes of videos over 2 GB.
			long size=Long.parseLong(vidsize);
			
			if(videoDuration!=null)
			 vid_dur = Integer.parseInt(videoDuration);
			
			if (size <= 0)
				newsize="0 mb";
			else
			{
				// The whole base-1024 exponent picks the unit: 5,242,880 bytes gives log1024 ≈
				// 2.23, so 2, then 5 "MB"; 1536 bytes gives 1, then 1.5 "KB".
				int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
				String[] units = {"B", "KB", "MB", "GB", "TB" };
				newsize=new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
			}
			startVideo();	
		}
	}

	/**
	 * Loads the path into the VideoView, sets the end label and seek bar range from vid_dur,
	 * starts the update loop, and registers listeners before touching playback. A newly loaded
	 * video is not playing, so the final branch usually starts it.
	 */
	public void startVideo() {

		split_video.setVideoPath(VideoPath);
		
		// Uses the duration from the extras, because the VideoView has not been prepared yet.
		split_max_dur.setText(convert(vid_dur));
		
		split_seekbar.setMax(vid_dur);
		updateProgressBar();

		split_video.setOnTouchListener(this);
		split_seekbar.setOnSeekBarChangeListener(this);
		split_seekbar.setOnTouchListener(this);
		
	
		stepForward.setOnClickListener(this);
		stepBack.setOnClickListener(this);

		size.setText(newsize);


		if (video_finish) {
			split_video.start();
			split_seekbar.setProgress(0);
			split_seekbar.setMax(vid_dur);
			updateProgressBar();
			video_finish = false;
			imageView3.setBackgroundResource(R.drawable.ic_action_pause);
		}
		else if (split_video.isPlaying()) {
			split_video.pause();
			imageView3.setBackgroundResource(R.drawable.ic_action_play);
		}
		else
		{
			split_video.start();
			imageView3.setBackgroundResource(R.drawable.ic_action_pause);
		}

	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private Bitmap getFrameAtTimeByMMDR(final String video,final long timeMs) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(video);
		Bitmap bmp = mmr.getFrameAtTime(timeMs,
				MediaMetadataRetriever.OPTION_CLOSEST);
		try { mmr.release(); } catch (IOException e) { Log.d(TAG, "Release failed: " + e.getMessage()); }
		return bmp;
		
	}

	private Bitmap getFrameAtTimeByFrameGrabber(final String video,final long timeMs) {
		// The grabber is kept in the field rather than released here, because the caller still
		// needs it after this returns and releases it after each frame; init must come after the
		// source and target size are set.
		mFrameGrabber = new FrameGrabber();
		mFrameGrabber.setDataSource(video);
		mFrameGrabber.setTargetSize(1280, 720);
		mFrameGrabber.init();
		return mFrameGrabber.getFrameAtTime(timeMs);
	}
	
	/**
	 * Writes the bitmap as PNG, for which the quality argument 100 has no effect; open and write
	 * failures are only logged, so that frame is lost.
	 */
	private void storeImage(Bitmap image) {
		File pictureFile = getOutputMediaFile();
		
		// Null only when the directory was missing and mkdirs failed.
		if (pictureFile == null) {
			Log.d(TAG,
					"Error creating media file, check storage permissions: ");
			return;
		}

		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			image.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			Log.d(TAG, "File not found: " + e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, "Error accessing file: " + e.getMessage());
		}

	}

	/**
	 * Returns a path in the private directory with a random UUID name, so captures never overwrite
	 * one another; the file itself is not created here.
	 */
	private File getOutputMediaFile() {
		
	ContextWrapper cw = new ContextWrapper(getApplicationContext());
     File mediaStorageDir = cw.getDir(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        
	    if (!mediaStorageDir.exists()) {
	        if (!mediaStorageDir.mkdirs()) {
	            return null;
	        }
	    }
	    
	    // Create a media file name
	    String mImageName = UUID.randomUUID().toString() + ".jpg";
	    File file=new File(mediaStorageDir.getPath() + File.separator + mImageName);      
	    
	    return file;
	}
	
/**
 * Same parsing as onActivityResult, applied to the launch intent; without extras no video is
 * loaded. When extras exist, a missing "size" makes Long.parseLong throw NumberFormatException.
 */
public void getIntentnew()
	
	{
		Bundle dataBundle = getIntent().getExtras();
		if (dataBundle != null)
		{
			
			VideoPath = dataBundle.getString("path");
			videoTitle = dataBundle.getString("title");
			videoimage=dataBundle.getString("image");
			videoDuration = dataBundle.getString("duration");
			vidsize=dataBundle.getString("size");
			
			long size=Long.parseLong(vidsize);
			
			if(videoDuration!=null)
			 vid_dur = Integer.parseInt(videoDuration);
			
			if (size <= 0)
				newsize="0 mb";
			else
			{
				int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
				String[] units = {"B", "KB", "MB", "GB", "TB" };
				newsize=new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
			}
			startVideo();	
		}
		
	}

	

	/**
	 * Takes a snapshot of the capture directory when it is built; its count does not change until
	 * a new adapter replaces it.
	 */
	public class ImageAdapter extends BaseAdapter {
		Context mContext;
		int imageBackground;

		public ImageAdapter(Grab localContext) {
			mContext=localContext;
			TypedArray attr = obtainStyledAttributes(R.styleable.Gallery1);
			imageBackground=attr.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 1);
			attr.recycle();
			
			 ContextWrapper cw = new ContextWrapper(getApplicationContext());
		     File directory = cw.getDir(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		     // listFiles does not promise any order, so gallery position follows whatever order
		     // the file system returns.
		     images=directory.listFiles();
		}
			
		
		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object getItem(int position) {
			
			return position;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Builds a new 250×250 px view on every call instead of reusing convertView; AQuery
			// loads the image file into it.
			ImageView i = new ImageView(mContext);
			aq.id(i).image(images[position],-1);
			
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			i.setLayoutParams(new Gallery.LayoutParams(250,250));
			i.setBackgroundResource(imageBackground);
		
			return i;
		}

	}

	public class ViewHolder
	{
		ImageView showimage;
	}

	@Override
	public void onBackPressed() {
		// finish is called before the superclass call, so the activity closes even if the default
		// back handling would have done something else.
		finish();
		super.onBackPressed();

	}

	/** mUpdateTimeTask posts itself again and again, so it is taken off when the screen goes. */
	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onDestroy();
	}

	

}
