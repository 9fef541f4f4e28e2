package com.caldanor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks a question with Yes and No in a dialog with no title.
 */
public class CustomDialog {

	/** The exit question: Yes finishes the calling activity. */
	public static final int EXIT = 1;

	private Context context;

	public CustomDialog(Context context) {
		this.context = context;
	}

	/** No only closes the dialog. */
	public void showDialogWithoutTitle(final int kind, String message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (kind == EXIT) {
							((Activity) context).finish();
						}
					}
				})
				.setNegativeButton("No", null)
				.show();
	}
}
