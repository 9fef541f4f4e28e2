/*
 * Shows a set of grabbed pictures in a swipeable pager with a thumbnail strip, lets the user save
 * the shown picture or all of them to a folder on external storage, and runs a two-second
 * slideshow. The picture list is the static Grab.images array, which ImageAdapter reloads from the
 * app's private directory when the strip is set up, so both adapters and every position check read
 * that shared array. The forward, backward and strip handlers and the slideshow runnable all move
 * the ViewPager and rewrite the "Showing picture" caption from pagerPosition. Saving goes through
 * moveImage for one picture or the Saveall task, which calls Saveimageall per file on a background
 * thread.
 */
package com.caldanor.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.caldanor.videograb.Grab;
import com.caldanor.videograb.MyMediaScanner;
import com.caldanor.videograb.R;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImagePagerActivity extends SherlockActivity {
	/**
	 * Bundle key under which onSaveInstanceState stores the pager index, read back in onCreate.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	private static final String TAG = "Tester : ";
	private SensorManager mSensorManager;
	TouchImageView imageView;
	ActionBar actionBar;
	/**
	 * Index of the picture last moved to by the buttons or slideshow, used for the caption; swipes
	 * and strip taps do not update it.
	 */
	int pagerPosition;
	Gallery gal;
	ImagePagerAdapter pageradapter;
	String folder;
	AQuery aq;
	OutputStream outStream;
	ViewPager pager;
	ProgressDialog mProgressDialog;
	/**
	 * Whether the top bar is hidden; it starts false, so the first tap on a picture hides the bar.
	 */
	boolean layout_state;
	/**
	 * Slideshow state: 0 when idle, 1 while the runnable is scheduled.
	 */
	int state = 0;
	LinearLayout ltop_line;
	View imageLayout;
	TextView showgrab;
	ImageView forward, backward;
	/**
	 * Source, target and target folder of the latest save, shared by moveImage and Saveimageall
	 * and overwritten on each call.
	 */
	File oldfile, newfile, sdIconStorageDir;
	int i = 0, z = 0;
	InputStream inStream;
	ImageView Slideplay;
	int slidepos;

	/**
	 * Created only when the slideshow starts, so every stop path checks it for null before
	 * removing the runnable.
	 */
	Handler handler;
	Runnable runnable;

	@Override
	public void onBackPressed() {
		// The pending slideshow step is removed so it cannot move the pager after the activity
		// finishes.
		super.onBackPressed();
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (handler != null) {
				handler.removeCallbacks(runnable);
			}
			finish();
		}
		// Returning false for every key, after finishing on back, leaves all other keys to default
		// handling.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_pic);
// The ad SDK is initialised before loadMmediaAds asks the XML ad view for an ad.
MMSDK.initialize(this);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Saving pictures, please wait...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the dialog stays until Saveall dismisses it in onPostExecute.
		mProgressDialog.setCancelable(false);
loadMmediaAds();
		interstitial = new MMInterstitial(this);

		// actionBar
		actionBar = getSupportActionBar();
		actionBar.show();
		actionBar.setBackgroundDrawable(new ColorDrawable(0xff3d78d2));
		actionBar.setTitle(Html
				.fromHtml("<font color='#ffffff'>Vid2Pic</font>"));

		
		gal = (Gallery) findViewById(R.id.Gallery01);
		showgrab = (TextView) findViewById(R.id.textView1);
		// A tap on a thumbnail moves the pager to the same index; the strip and pager share
		// positions because both read Grab.images.
		gal.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pager.setCurrentItem(position);
				// The caption is one-based: tapping position 0 of 5 shows picture 1 of 5.
				int totallength = Grab.images.length;
				int currentpos = position + 1;
				showgrab.setText("Showing picture " + currentpos + " of"
						+ totallength);
			}
		});

		aq = new AQuery(this);

		// Image pager
		pageradapter = new ImagePagerAdapter(Grab.images);
		pager = (ViewPager) findViewById(R.id.pager);
		pagerPosition = getIntent().getIntExtra("pos", 0);
		// A saved state wins over the "pos" extra, so after rotation the pager reopens where it
		// was, not at the launch position.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		
		ltop_line = (LinearLayout) findViewById(R.id.ltop);
		Slideplay = (ImageView) findViewById(R.id.slideplay);
		Slideplay.setImageResource(R.drawable.ic_action_play);
		forward = (ImageView) findViewById(R.id.button_forword);
		backward = (ImageView) findViewById(R.id.button_previous);

		forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				int current_pos = pager.getCurrentItem();

				// Stops at the last index; with 5 pictures, position 4 does nothing.
				if (current_pos < Grab.images.length - 1) {
					current_pos = current_pos + 1;
					pager.setCurrentItem(current_pos);
					pagerPosition = current_pos;

					int totallength = Grab.images.length;
					int currentpos = pagerPosition + 1;
					showgrab.setText("Showing picture " + currentpos + " of"
							+ totallength);
				}
			}
		});
		backward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int current_pos = pager.getCurrentItem();
				// Stops at index 0, so backward never moves past the first picture.
				if (current_pos > 0) {
					current_pos = current_pos - 1;
					pager.setCurrentItem(current_pos);
					pagerPosition = current_pos;
					int totallength = Grab.images.length;
					int currentpos = pagerPosition + 1;
					showgrab.setText("Showing picture " + currentpos + " of"
							+ totallength);
				}
			}
		});
		
		Slideplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (state == 0) {
					state = 1;
					Slideplay.setImageResource(R.drawable.ic_action_pause);
					// The show starts from the page currently shown, so a swipe before pressing
					// play sets where it begins.
					slidepos = pager.getCurrentItem();
					// The Handler is made here on the UI thread, so the runnable's pager and
					// caption updates run on that thread.
					handler = new Handler();
					runnable = new Runnable() {
						@Override
						public void run() {
							// Each tick advances one page and schedules the next one 2000 ms
							// later. The show stops once slidepos reaches the last picture.
							if (slidepos < Grab.images.length - 1) {
								slidepos = slidepos + 1;
								pager.setCurrentItem(slidepos);
								pagerPosition = slidepos;
								// Rescheduling comes before the caption update; the next step is
								// queued even if the caption update threw.
								handler.postDelayed(this, 2000);

								int totallength = Grab.images.length;
								int currentpos = pagerPosition + 1;
								showgrab.setText("Showing picture "
										+ currentpos + " of" + totallength);
							} else {
								if (handler != null) {
									Toast.makeText(ImagePagerActivity.this,
											"Slid ahow stop",
											Toast.LENGTH_SHORT).show();
									// Removal clears any queued copy; the play icon and state 0
									// let the next press start a new show.
									handler.removeCallbacks(runnable);
									Slideplay
											.setImageResource(R.drawable.ic_action_play);
									state = 0;

								}
							}

						}
					};
					handler.postDelayed(runnable, 2000);
				} else {
					if (handler != null) {
						handler.removeCallbacks(runnable);
						Slideplay.setImageResource(R.drawable.ic_action_play);
						state = 0;
					}
				}
			}
		});

		// Grab.images is first dereferenced here; if it is null the exception is caught and the
		// activity closes instead of showing an empty pager.
		try {
			int totallength = Grab.images.length;
			int currentpos = pagerPosition + 1;
			showgrab.setText("Showing picture " + currentpos + " of"
					+ totallength);
			pager.setAdapter(pageradapter);
			pager.setCurrentItem(pagerPosition);
			// Building ImageAdapter reassigns Grab.images from the private directory, after the
			// caption was computed from the earlier array.
			gal.setAdapter(new ImageAdapter(this));
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
	
	private void loadMmediaAds() {
		// Loads one banner into the ad view declared in the layout; this requires that layout to
		// contain R.id.adView.
		MMAdView adViewFromXml =(MMAdView) findViewById(R.id.adView);
		MMRequest request = new MMRequest();
		adViewFromXml.setMMRequest(request);
		adViewFromXml.getAd();
	}

	public class ViewHolder {
		ImageView showimage;
	}

	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/** A running slideshow posts its next step every two seconds until it is removed. */
	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the pager's own index covers swipes, which pagerPosition does not track.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	protected void moveImage(String fileName) {

		// Saves the picture the pager shows, not pagerPosition, so swiped-to pictures are saved
		// too.
		oldfile = new File(Grab.images[pager.getCurrentItem()].toString());
		
		// The target folder name comes from the "path" preference, defaulting to Vid2Pic, trimmed
		// of surrounding spaces.
		String prePath = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("path", "Vid2Pic");
		String mainname = prePath.trim();
		
		
		
		String iconsStoragePath = Environment.getExternalStorageDirectory()
				+ File.separator + mainname;
		sdIconStorageDir = new File(iconsStoragePath);
		// mkdirs is called every time; an existing folder is left as is.
		sdIconStorageDir.mkdirs();

		newfile = new File(iconsStoragePath + File.separator + fileName);
		
		// renameTo moves the file when source and target share a file system; on false the code
		// copies the bytes instead, leaving the source in place.
		boolean state = oldfile.renameTo(newfile);

		if (!state) {
			try {
				inStream = new FileInputStream(oldfile);
				outStream = new FileOutputStream(newfile);

				// Copies in 1 KB blocks until read returns -1 at end of file.
				byte[] buffer = new byte[1024];
				int length;

				while ((length = inStream.read(buffer)) > 0) {
					outStream.write(buffer, 0, length);
				}
				inStream.close();
				outStream.close();
				// Only reached when the whole copy finished, so a failed copy keeps state false
				// and shows "Picture not saved".
				state = true;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs after success too; the streams may already be closed, and closing again
				// leaves them closed.
				closeStreams();
			}
		}
		// A renamed picture and a copied one alike are scanned into the galleries and told.
		if (state) {
			new MyMediaScanner(this, newfile, null);

			Toast toast = Toast.makeText(this, newfile
					+ " picture saved", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			Toast.makeText(this, "Picture not saved", Toast.LENGTH_SHORT).show();
		}
	}

	/** Closes the streams of the last copy, whether it ended or failed. */
	private void closeStreams() {
		try {
			if (inStream != null)
				inStream.close();
			if (outStream != null)
				outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void Saveimageall(String val, String fileName) {

		// val is an absolute path taken from Grab.images by Saveall.
		oldfile = new File(val);
		
		String prePath = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("path", "Vid2Pic");
		String mainname = prePath.trim();
		
		
		String iconsStoragePath = Environment.getExternalStorageDirectory()
				+ File.separator + mainname;
		sdIconStorageDir = new File(iconsStoragePath);
		sdIconStorageDir.mkdirs();

		newfile = new File(iconsStoragePath + File.separator + fileName);
		
		// Same move-then-copy order as moveImage, with its own scan and report.
		boolean state = oldfile.renameTo(newfile);
		// A renamed picture is scanned into the galleries as a copied one is.
		if (state)
			new MyMediaScanner(this, newfile, null);

		// Only the copy path posts a toast; a successful rename stays silent.
		if (!state) {
			try {
				inStream = new FileInputStream(oldfile);
				outStream = new FileOutputStream(newfile);

				byte[] buffer = new byte[1024];
				int length;

				while ((length = inStream.read(buffer)) > 0) {
					outStream.write(buffer, 0, length);
				}
				inStream.close();
				outStream.close();
				new MyMediaScanner(this, newfile, null);
				state = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeStreams();
			}

			// Saveimageall runs on the Saveall background thread, so the toast has to be
			// posted to the UI thread. It names this call's file, since newfile moves on to the
			// next picture meanwhile, and it tells a failed copy too.
			final File saved = newfile;
			final boolean copied = state;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(getApplicationContext(), saved
							+ (copied ? " picture saved" : " picture not saved"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();							
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.imagepager, menu);
		
		
		
		  menu.add("Settings")
        .setTitle("Settings")
        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

          public boolean onMenuItemClick(MenuItem item) {
        	  // Returning false leaves the item to normal menu dispatch after opening the settings
        	  // screen.
        	  settingvideoGrab();
            return false;
          }
        });
		  

		return true;
	}

	private void settingvideoGrab() {
		Intent intent = new Intent(this, PrefActivity.class);
		startActivity(intent);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.capture_pic:
			// The name comes from the current time to the second, so two single saves within one
			// second get the same target name.
			SimpleDateFormat sdfDate = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date now = new Date();
			String strDate = sdfDate.format(now);
			moveImage(strDate + ".png");
			break;
		case R.id.capture_allpic:
			// Shows an interstitial before starting the bulk save.
			loadMmediaInterstitialAds();			
			Saveall saveall = new Saveall();
            saveall.execute();
			
			break;
		}
		return true;
	}
	
	/**
	 * Runs Saveimageall for every picture off the UI thread behind the progress dialog, then
	 * closes the activity.
	 */
	public class Saveall extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {			
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// Bounds come from Grab.images at run time, so the loop covers whatever array the
			// strip last loaded.
			for (int k = 0; k < Grab.images.length; k++) {
				String val = Grab.images[k].getAbsolutePath();

				// The trailing "ms" letters give minutes and seconds again, not milliseconds;
				// appending k keeps names distinct within one second, for example index 3 ends in
				// "3.png".
				SimpleDateFormat sdfDate = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss:ms");
				Date now = new Date();
				String strDate = sdfDate.format(now);

				Saveimageall(val, strDate + k + ".png");
			}
			return null;
		}		
		

		@Override
		protected void onPostExecute(Void result) {
			// Closing the activity after the dialog returns the user to the previous screen once
			// all saves are done.
			mProgressDialog.dismiss();
			finish();
			super.onPostExecute(result);
		}
	
		
	}
	
	/**
	 * Set in onCreate; loadMmediaInterstitialAds declares a local of the same name and uses that
	 * one instead.
	 */
	MMInterstitial interstitial = null;
	private void loadMmediaInterstitialAds() {
		try {
			 // Final so the timer's onFinish callback can reach it.
			 final MMInterstitial interstitial = new MMInterstitial(this);
			 interstitial.setApid("YOUR_MM_APID");
			MMRequest request = new MMRequest();
			interstitial.setMMRequest(request);
			interstitial.fetch();
			// display() answers whether it showed the ad.
			if (!interstitial.display()) {
				// retry showing the ad once the timer runs out
				new CountDownTimer(3000, 1000){
					  @Override
					  public void onTick(long l)  {
					  }
					 
					  @Override
					  public void onFinish() {
						  interstitial.display();
					  }
					}.start();
				
			}
			 


			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// gallery adapter----------------------------------
	public class ImageAdapter extends BaseAdapter {
		/**
		 * Background resource for each thumbnail, read from the Gallery1 style attributes.
		 */
		int imageBackground;
		Context mContext;

		public ImageAdapter(ImagePagerActivity localContext) {
			mContext = localContext;
			// The TypedArray is recycled right after reading, as the platform requires.
			TypedArray ta = obtainStyledAttributes(R.styleable.Gallery1);
			imageBackground = ta.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 1);
			ta.recycle();

			ContextWrapper cw = new ContextWrapper(getApplicationContext());
			File directory = cw.getDir(getApplicationContext()
					.getPackageName(), Context.MODE_PRIVATE);
			// Replaces the shared picture list with the files in the private directory named after
			// the package; the pager and all position checks then use this array.
			Grab.images = directory.listFiles();
		}

		public int getCount() {
			return Grab.images.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built on every call and convertView is not reused.
			ImageView iv = new ImageView(mContext);
			aq.id(iv).image(Grab.images[position], -1);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each thumbnail is laid out at a fixed 250 by 225 pixels and stretched to fill it.
			iv.setLayoutParams(new Gallery.LayoutParams(250, 225));
			iv.setBackgroundResource(imageBackground);
			return iv;
		}
	}

	// imageview adapter------------------------------
	private class ImagePagerAdapter extends PagerAdapter {
		/**
		 * Stored in the constructor but not read by the shown methods; getCount and
		 * instantiateItem use Grab.images.
		 */
		private File[] images;
		private LayoutInflater inflater;

		ImagePagerAdapter(File[] imageFiles) {
			images = imageFiles;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page when the adapter reports a
			// change.
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(View container) {

		}

		/**
		 * Must match the thumbnail strip's count, since both index the same array.
		 */
		public int getCount() {
			return Grab.images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {

			// ViewPager also builds neighbouring pages, so imageLayout and imageView hold the
			// latest page built, not necessarily the one shown.
			imageLayout = inflater.inflate(R.layout.item_pager_image, view,
					false);

			// Resets the shared rotation for each new page.
			currentRotation = 0;
			imageView = (TouchImageView) imageLayout.findViewById(R.id.image);
			ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Each tap flips the top bar: hidden, then visible, and so on.
					if (layout_state == true) {
						ltop_line.setVisibility(View.VISIBLE);
						layout_state = false;
					} else {

						ltop_line.setVisibility(View.INVISIBLE);
						layout_state = true;
					}
				}
			});

			// AQuery loads the picture file into the view; -1 is passed as the size argument.
			aq.id(imageView).image(Grab.images[position], -1);
			// The page is added at index 0 of the container and returned as the key that
			// isViewFromObject matches.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

	int currentRotation = 0;

	/**
	 * Builds a time-stamped target file in the preference-named folder on external storage; it
	 * returns null only when the private directory is missing and cannot be made.
	 */
	private File getOutputMediaFile() {

		ContextWrapper cw = new ContextWrapper(getApplicationContext());
		File directory = cw.getDir(getApplicationContext().getPackageName(),
				Context.MODE_PRIVATE);

		// Create the storage directory if it does not exist
		if (!directory.exists()) {
			// A failed mkdirs ends the call with null, so callers must check before use.
			if (!directory.mkdirs()) {
				return null;
			}
		}

		// Create a media file name
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:ms");
		// The private directory serves only the existence check above; the returned file lies in
		// the external folder.
		Date now = new Date();
		String strDate = sdfDate.format(now);

		String prePath = getSharedPreferences("pref", Context.MODE_PRIVATE).getString("path", "Vid2Pic");
		String mainname = prePath.trim();
		
		

		String iconsStoragePath = Environment.getExternalStorageDirectory()
				+ File.separator + mainname;

		// The name has no extension, only the formatted time.
		return new File(iconsStoragePath + File.separator + strDate);
	}
}
