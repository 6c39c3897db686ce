/*
 * Drives the picker through the main activity under Robolectric. The test clicks the first file
 * button, takes the intent it recorded and builds the picker from it, so the picker gets exactly
 * the extras the main activity sends. Rows are found by their shown text and clicked by position.
 * The chosen file is passed back to the main activity by hand with receiveResult, using the same
 * request intent.
 */
package com.norritec.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import com.norritec.hash.ActivityMain;
import com.norritec.hash.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class fileManagerTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets its own freshly set-up main
	 * activity.
	 */
	ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
	/**
	 * Holds the last request so receiveResult can match the answer to it.
	 */
	Intent request;

	fileManager_activity open(Intent request) {
		return Robolectric.buildActivity(fileManager_activity.class, request).setup().get();
	}

	fileManager_activity openFromFile1() {
		main.findViewById(R.id.ibtn_file1).performClick();
		// getNextStartedActivityForResult takes the recorded start off the queue, so a second call
		// reads the next click's request.
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		return open(request);
	}

	List<String> names(fileManager_activity picker) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < picker.getListAdapter().getCount(); i++) {
			names.add((String) picker.getListAdapter().getItem(i));
		}
		return names;
	}

	void tap(fileManager_activity picker, String name) {
		// Rows are located by their shown text, so folders must be named with their trailing "/".
		int position = names(picker).indexOf(name);
		// This reaches onListItemClick with the position; the null view is never read by the
		// picker.
		picker.getListView().performItemClick(null, position, position);
	}

	@Test
	public void browsesFoldersAndReturnsTheTappedFile() throws Exception {
		File external = Environment.getExternalStorageDirectory();
		File dir = new File(external, "pick");
		new File(dir, "sub").mkdirs();
		new File(dir, "sub/b.txt").createNewFile();
		File file = new File(dir, "a.txt");
		file.createNewFile();

		fileManager_activity picker = openFromFile1();
		// The first request carries an empty default path, so the picker opens at external
		// storage.
		assertEquals(external.getAbsolutePath(), picker.getTitle().toString());
		tap(picker, "pick/");
		// Sorted by name: ".." first, then "a.txt", then the folder "sub/".
		assertEquals(Arrays.asList("..", "a.txt", "sub/"), names(picker));
		tap(picker, "sub/");
		assertEquals(Arrays.asList("..", "b.txt"), names(picker));
		tap(picker, "..");
		assertEquals(dir.getAbsolutePath(), picker.getTitle().toString());
		tap(picker, "a.txt");

		ShadowActivity shadow = shadowOf(picker);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(file.getAbsolutePath(), shadow.getResultIntent().getStringExtra("FILENAME"));
		// Hands the picker's answer to the main activity, which shows the path on the file button.
		shadowOf(main).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
		assertEquals(file.getAbsolutePath(), ((Button) main.findViewById(R.id.ibtn_file1)).getText().toString());

		// The next pick starts in the folder of the last one.
		assertEquals(dir.getAbsolutePath(), openFromFile1().getTitle().toString());
	}

	@Test
	public void menuFileManagerBrowsesExternalStorage() {
		// The menu entry starts the picker without asking for a result and with TYPE 0; the picker
		// still opens at external storage.
		main.OnMenuFileManager();
		request = shadowOf(main).getNextStartedActivity();
		assertEquals(0, request.getIntExtra("TYPE", -1));
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), open(request).getTitle().toString());
	}
}
