/*
 * A runnable start command: main runs this class's single test through JUnitCore and exits with 0
 * or 1. The test asks the package manager for the launcher intent of com.norritec.hash, loads that
 * activity class by name, builds it through Robolectric, and prints its view tree depth first.
 */
package com.norritec.hash;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command: starts the manifest's launcher activity under Robolectric and prints what
 * the main screen shows, each visible view's id and text.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(StartMain.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.norritec.hash");
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		Print(activity.getWindow().getDecorView());
	}

	static void Print(View v) {
		// A view that is not visible is skipped with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// App resource ids carry 0x7f in the top byte, so views with framework ids or no id are
		// not printed, but their children still are.
		if (v.getId() >>> 24 == 0x7f) {
			String text = v instanceof TextView ? ": " + ((TextView) v).getText() : "";
			System.out.println(v.getResources().getResourceEntryName(v.getId()) + text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
