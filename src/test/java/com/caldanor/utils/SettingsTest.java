/*
 * Tests the settings screen with its preference listeners called directly on preferences found by
 * key: a language change, the rate entry with and without an app that can open the store link, and
 * choosing the save folder through FileChooser. The chooser's result is handed back to the screen
 * by hand, and settings() builds a fresh screen for each test.
 */
package com.caldanor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caldanor.videograb.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SettingsTest extends AppTest {

	private static PrefActivity settings() {
		return Robolectric.buildActivity(PrefActivity.class).setup().get();
	}

	@Test
	public void languageChoiceIsStoredAndReloadsTheScreen() {
		PrefActivity settings = settings();
		Preference language = settings.findPreference("language");
		// The listener must accept the value, store it under "language" in "pref", then finish and
		// restart PrefActivity.
		assertTrue(language.getOnPreferenceChangeListener().onPreferenceChange(language, "fr"));
		assertEquals("fr", settings.getSharedPreferences("pref", 0).getString("language", null));
		assertTrue(settings.isFinishing());
		assertEquals(PrefActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rateOpensTheStorePage_homeCloses() {
		PrefActivity settings = settings();
		Preference rate = settings.findPreference("Rate");
		// Rate must start the store link; the home item must close the screen.
		rate.getOnPreferenceClickListener().onPreferenceClick(rate);
		assertEquals("market://details?id=com.caldanor.videograb",
				shadowOf(settings).getNextStartedActivity().getData().toString());

		shadowOf(settings).clickMenuItem(android.R.id.home);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void rateWithoutAStoreAsksToInstallIt() {
		PrefActivity settings = settings();
		// With activity checking on, an intent that no activity can handle is not started, so rate
		// must show the install toast instead.
		shadowOf(settings.getApplication()).checkActivities(true);
		Preference rate = settings.findPreference("Rate");
		rate.getOnPreferenceClickListener().onPreferenceClick(rate);
		assertEquals("Please Install Playstore", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	private static void tap(Activity chooser, String name) {
		ListView list = ((FileChooser) chooser).getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(list.getItemAtPosition(i))) {
				// A null view is enough, because FileChooser reads the tapped name from the list
				// by position.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	@Test
	public void saveFolderChosenInFileChooserBecomesTheSummaryAndSetting() {
		File root = Environment.getExternalStorageDirectory();
		new File(root, "Pictures/Frames").mkdirs();
		PrefActivity settings = settings();
		Preference path = settings.findPreference("path");
		// Before any choice, the summary shows the default folder under external storage.
		assertEquals(root.getPath() + "/Vid2Pic", path.getSummary().toString());

		path.getOnPreferenceClickListener().onPreferenceClick(path);
		// The intent the screen started for a result is used to build the chooser.
		ShadowActivity.IntentForResult choose = shadowOf(settings).getNextStartedActivityForResult();
		FileChooser chooser = Robolectric.buildActivity(FileChooser.class, choose.intent).setup().get();
		tap(chooser, "Pictures");
		tap(chooser, "Frames");
		// ".." goes back up to Pictures, so the folder shown at the end is root/Pictures/Frames.
		tap(chooser, "..");
		tap(chooser, "Frames");
		((ViewGroup) chooser.getListView().getParent()).getChildAt(0).performClick();
		// Worked path: stripping the root from root/Pictures/Frames leaves "/Pictures/Frames", and
		// dropping the leading separator gives "Pictures/Frames".
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

		// The summary shows the full path, while the setting keeps the relative one.
		shadowOf(settings).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		assertEquals(root.getPath() + "/Pictures/Frames", path.getSummary().toString());
		assertEquals("Pictures/Frames", settings.getSharedPreferences("pref", 0).getString("path", null));
	}
}
