/*
 * Stand-in for the maker's "more apps" promotion page, which is not rebuilt here: it opens and
 * shows its TITLE extra, or the app name, and nothing else.
 */
package com.norritec.more_app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class Activity_moreapp extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("TITLE");
		TextView tv = new TextView(this);
		tv.setText(title != null ? title : getApplicationInfo().loadLabel(getPackageManager()));
		setContentView(tv);
	}
}
