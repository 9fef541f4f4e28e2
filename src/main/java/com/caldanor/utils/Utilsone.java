package com.caldanor.utils;

import android.app.Activity;

public class Utilsone {

	/** Restarts the given activity with the intent it was started with. */
	public static void reload(Activity activity) {
		activity.finish();
		activity.startActivity(activity.getIntent());
	}
}
