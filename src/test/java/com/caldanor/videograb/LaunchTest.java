/*
 * Starts MainClass and checks three things: the action bar title, that the first options item
 * opens PrefActivity, and that imageButton1 opens VideoFolder while finishing MainClass.
 */
package com.caldanor.videograb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.caldanor.newvideoclass.VideoFolder;
import com.caldanor.utils.PrefActivity;
import com.caldanor.videofolder.MainClass;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

	@Test
	public void buttonOpensVideoFoldersAndClosesMain_settingsOpensPrefActivity() {
		MainClass main = Robolectric.buildActivity(MainClass.class).setup().get();
		assertEquals("Vid2Pic", main.getSupportActionBar().getTitle().toString());

		// The menu is built by hand and filled through onCreateOptionsMenu. The check expects the
		// action of the first item to start PrefActivity.
		MenuBuilder menu = new MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
		assertEquals(PrefActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		main.findViewById(R.id.imageButton1).performClick();
		assertEquals(VideoFolder.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
