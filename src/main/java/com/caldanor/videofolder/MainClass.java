/*
 * Shows the start screen: it styles the action bar, loads a banner ad into the layout's ad view,
 * and offers a button that opens the video folder screen and closes this one. A Settings menu
 * entry opens the preferences screen.
 */
package com.caldanor.videofolder;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caldanor.newvideoclass.VideoFolder;
import com.caldanor.utils.PrefActivity;
import com.caldanor.videograb.R;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;

public class MainClass extends SherlockActivity {
	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.mainlayout);

		actionBar = getSupportActionBar();
		actionBar.show();
		// An opaque ARGB color; the title text is turned white by a font tag that Html.fromHtml
		// parses.
		actionBar.setBackgroundDrawable(new ColorDrawable(0xff3D78D2));
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Vid2Pic</font>"));
	
		Button intentbutton = (Button) findViewById(R.id.imageButton1);

		loadMmediaAds();
		intentbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainClass.this, VideoFolder.class);
				startActivity(intent);
				// Finishing takes the start screen off the back stack, so Back from the folder
				// screen does not come back here.
				MainClass.this.finish();

			}
		});
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add("Settings").setTitle("Settings")
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					public boolean onMenuItemClick(MenuItem item) {

						settingvideoGrab();
						// Returning false leaves the click unconsumed after the settings screen
						// has been started.
						return false;
					}
				});
		return true;
	}

	
	private void settingvideoGrab() {

		Intent settingIntent = new Intent(this, PrefActivity.class);
		startActivity(settingIntent);

	}

	private void loadMmediaAds() {

		// The ad view comes from mainlayout, so this can only run after setContentView. The
		// request is attached before getAd asks for an ad.
		MMAdView adViewFromXml = (MMAdView) findViewById(R.id.adView);
		MMRequest request = new MMRequest();

		adViewFromXml.setMMRequest(request);

		adViewFromXml.getAd();

	}
}
