/*
 * A helper that builds and shows a one-button alert from any Context in a single call, with the
 * button label taken from the app's OK string.
 */
package com.norritec.hash;

import android.app.AlertDialog;
import android.content.Context;

public class MyDialog {
	/**
	 * Shows the message with one OK button, which closes it.
	 */
	public static void MessageBox(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(context.getString(R.string.OK), null).show();
	}
}
