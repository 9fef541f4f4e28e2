/*
 * Builds the settings screen from R.xml.pref under a styled action bar and wires three
 * preferences: the language entry, a "Rate" link to the store listing, and a save-path entry that
 * opens FileChooser. Every value it persists goes to the private SharedPreferences file "pref",
 * not to the store the preference screen itself writes. onCreate caches "view" and "language" from
 * that file into prefValue and prefLang. The change listeners then compare new values against
 * those cached copies before writing them back. A chosen folder returns through onActivityResult,
 * which writes it under "path" and refreshes the summary.
 */
package com.caldanor.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.caldanor.videograb.R;

public class PrefActivity extends SherlockPreferenceActivity {

	Preference path;
	ProgressDialog pDialog;
	Preference facebook;
	/**
	 * Request code passed to startActivityForResult for FileChooser; onActivityResult only acts on
	 * a result carrying this code.
	 */
	private static final int REQUEST_PATH = 1;
	private String selectedFileName;
	SharedPreferences mPrefs;
	Preference lang,feedback, rate;
	/**
	 * Cached copy of "view" from the "pref" file; listenerView compares against it and overwrites
	 * it.
	 */
	private String prefValue = null;

	/**
	 * Cached copy of "language" from the "pref" file. It defaults to "Default", so the first pick
	 * of any other value counts as a change.
	 */
	private String prefLang = null;
	private String model;
	private String product;
	ActionBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must run before the findPreference calls below, which look keys up in the hierarchy this
		// inflates.
		addPreferencesFromResource(R.xml.pref);
		bar = getSupportActionBar();

		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);

		// Opaque ARGB colour: the leading FF is full alpha.
		bar.setBackgroundDrawable(new ColorDrawable(0xFF3b5998));

		// The title is set through an HTML font tag so it renders white on the coloured bar.
		bar.setTitle(Html
				.fromHtml("<font color='#ffffff'>Vid2Pic</font>"));
		bar.show();

		lang = findPreference("language");
		rate = findPreference("Rate");

		path = findPreference("path");

		String manufacture = Build.MANUFACTURER;

		System.out.println("Manufacturer of the product : " + manufacture);
		model = Build.MODEL;
		System.out.println("Product Name : " + model);
		product = Build.PRODUCT;
		System.out.println("Model Number of the product : " + product);

		// Reads below use the same "pref" file that the listeners and onActivityResult write. The
		// defaults apply until each key has been saved once.
		SharedPreferences sh = getSharedPreferences("pref",
				Context.MODE_PRIVATE);

		prefValue = sh.getString("view", "list");
		prefLang = sh.getString("language", "Default");
		// Returning true from listenerlang lets the preference also keep the new value in its own
		// store.
		lang.setOnPreferenceChangeListener(listenerlang);
		rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// startActivity throws when no app handles the market: scheme; the catch turns
				// that into a toast instead of a crash.
				try {
					Intent rate = new Intent(Intent.ACTION_VIEW);
					rate.setData(Uri.parse("market://details?id="
							+ getPackageName()));
					startActivity(rate);
				} catch (Exception e) {
					Toast.makeText(PrefActivity.this, "Please Install Playstore",
							Toast.LENGTH_LONG).show();
				}

				return true;
			}
		});

		// The stored value is a folder name relative to external storage. With nothing saved, the
		// summary reads "<external root>/Vid2Pic".
		String prePath = sh.getString("path", "Vid2Pic");

		path.setSummary(Environment.getExternalStorageDirectory().getPath() + "/"
				+ prePath);

		path.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				Intent intent = new Intent(PrefActivity.this,
						FileChooser.class);

				// The chosen name comes back in onActivityResult under the extra "GetFileName".
				startActivityForResult(intent, REQUEST_PATH);

				return true;
			}
		});
	}

	/**
	 * The up arrow finishes this screen; the superclass result is returned for every item,
	 * including home.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * getPackageInfo throws when the named package is not installed. That exception selects the
	 * web URL; otherwise the app-scheme URI is returned.
	 */
	public static Intent getOpenFacebookIntent(Context context) {

		try {
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			System.out.println("device have native facebook app");
			return new Intent(Intent.ACTION_VIEW,
					Uri.parse("fb://profile/000000000000000"));
		} catch (Exception e) {
			System.out.println("device dont have native facebook app");
			return new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.facebook.com/000000000000000"));
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only the presence of data is checked, not resultCode. A return that carries no intent
		// leaves the summary and stored path unchanged.
		if (data != null) {
			switch (requestCode) {
			case REQUEST_PATH:

				selectedFileName = data.getStringExtra("GetFileName");

				path.setSummary(Environment.getExternalStorageDirectory()
						.getPath() + "/" + selectedFileName);

				SharedPreferences sh = getSharedPreferences("pref",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sh.edit();
				editor.putString("path", selectedFileName);

				// commit writes synchronously, so the new path is on disk before this callback
				// returns.
				editor.commit();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Stores the chosen value under "view". The comparison ignores case, so going from "list" to
	 * "List" keeps the cached "list" and writes that.
	 */
	public Preference.OnPreferenceChangeListener listenerView = new Preference.OnPreferenceChangeListener() {

		public boolean onPreferenceChange(Preference preference,
				Object newValue) {
			String pref = newValue.toString();

			if (!pref.equalsIgnoreCase(prefValue)) {

				prefValue = pref;

			}
			SharedPreferences sh = getSharedPreferences("pref",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sh.edit();
			editor.putString("view", prefValue);

			editor.commit();
			return true;
		}
	};

	public Preference.OnPreferenceChangeListener listenerlang = new Preference.OnPreferenceChangeListener() {

		public boolean onPreferenceChange(Preference preference,
				Object newValue) {
			String prefVal = newValue.toString();

			// Only a change that differs ignoring case triggers Utilsone.reload. In both branches
			// the cached value is then written under "language".
			if (!prefVal.equalsIgnoreCase(prefLang)) {

				Utilsone.reload(PrefActivity.this);

				prefLang = prefVal;

			}
			SharedPreferences sh = getSharedPreferences("pref",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sh.edit();
			editor.putString("language", prefLang);

			editor.commit();
			return true;
		}
	};

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

}
