/*
 * Tests the main hashing screen under Robolectric. AsyncTask work goes to a paused executor, so a
 * hash runs only when the test calls finishTask, and the busy state can be checked before that.
 * Helpers click views, change the algorithm, answer the picker's request with a FILENAME result,
 * and read back the shown hash or the latest alert dialog. Each test starts from a freshly built
 * activity, with external storage reported as mounted.
 */
package com.norritec.hash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.norritec.fm.fileManager_activity;
import com.norritec.more_app.Activity_moreapp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
	/**
	 * Queues tasks until runAll, which runs them and returns how many ran.
	 */
	PausedExecutorService executor = new PausedExecutorService();
	ActivityMain activity;

	@Before
	public void setUp() {
		// Must run before the activity is built so that its tasks land in this executor.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// Set before the activity starts, because startup creates the app's storage folder only
		// when storage is mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		// Runs the main-thread work that the click posted, such as listeners and dialog updates.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void select(int position) {
		// Changing the algorithm also clears the shown hash, as the string test checks.
		activity.spinner_md.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	String shown() {
		return activity.et_crc1.getText().toString();
	}

	/** Answers the picker that the button opened with the path, and finishes the hashing task. */
	void pick(int button, File file) {
		click(button);
		// receiveResult needs the same request intent, so that the answer matches the request that
		// opened the picker.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra("FILENAME", file.getAbsolutePath()));
		finishTask();
	}

	void finishTask() {
		// The background part runs first, then idling the main looper delivers its result to the
		// UI; in the other order the screen would not be updated yet.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	File file(String name, int size) throws Exception {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			// Bytes cycle from 0 to 250, so the content is not constant, and two files of the same
			// size always hold the same bytes.
			data[i] = (byte) (i % 251);
		}
		return Files.write(new File(activity.getFilesDir(), name).toPath(), data).toFile();
	}

	AlertDialog dialog() {
		// Null until some alert has been shown.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void press(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	@Test
	public void startOpensInFileModeAndMakesTheFolder() {
		assertTrue(((RadioButton) activity.findViewById(R.id.radio_file)).isChecked());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.LinearLayout_File1).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.LinearLayout_String).getVisibility());
		assertTrue(activity.cb_upper.isChecked());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		File dir = new File(Environment.getExternalStorageDirectory(), "hash_calculator");
		assertTrue(dir.isDirectory());
		// The config file's path inside the new folder was passed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(dir + "/config.txt"));

		// With storage reported as removed, a new start does not create the deleted folder again.
		dir.delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.buildActivity(ActivityMain.class).setup();
		assertFalse(dir.exists());
	}

	@Test
	public void hashesTheTypedStringWithTheChosenAlgorithmAndEncoding() {
		click(R.id.radio_string);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.LinearLayout_String).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.LinearLayout_File1).getVisibility());
		activity.et_hash_string.setText("abc");
		click(R.id.btn_hash);
		// The standard MD5 test value for "abc", in upper case because cb_upper starts checked.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", shown());

		select(1);
		// Changing the algorithm cleared the earlier result.
		assertEquals("", shown());
		activity.cb_unicode.setChecked(true);
		activity.cb_upper.setChecked(false);
		click(R.id.btn_hash);
		// Position 1 gives 40 hex digits here, in lower case because cb_upper was unchecked.
		assertEquals("9f04f41a848514162050e3d68c1a7abb441dc2b5", shown());

		select(2);
		activity.cb_unicode.setChecked(false);
		activity.et_hash_string.setText("c");
		click(R.id.btn_hash);
		// Position 2 gives 8 hex digits; the large-file check below shows it matches CRC32.
		assertEquals("06b9df6f", shown());

		activity.et_hash_string.setText("");
		click(R.id.btn_hash);
		// An empty string leaves the previous result on screen.
		assertEquals("06b9df6f", shown());
	}

	@Test
	public void hashesThePickedFile() throws Exception {
		click(R.id.btn_calculate);
		// With no file picked, calculate shows no progress and queues no task.
		assertEquals(View.GONE, activity.progressBar2.getVisibility());
		assertEquals(0, executor.runAll());

		click(R.id.ibtn_file1);
		Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(fileManager_activity.class.getName(), request.getComponent().getClassName());
		// The first file button asks the picker for a result with TYPE 2 and an empty default
		// path.
		assertEquals(2, request.getIntExtra("TYPE", -1));
		assertEquals("", request.getStringExtra("DEF_FILE_OR_PATH"));

		File file = file("a.bin", 10000);
		pick(R.id.ibtn_file1, file);
		assertEquals(file.getAbsolutePath(), activity.ibtn_file1.getText().toString());
		click(R.id.btn_calculate);
		assertEquals(View.VISIBLE, activity.progressBar2.getVisibility());
		// While the task is queued the progress bar shows and the algorithm cannot be changed;
		// both reset once it finishes.
		assertFalse(activity.spinner_md.isEnabled());
		finishTask();
		assertTrue(activity.spinner_md.isEnabled());

		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
			// Upper-case hex, to match the default shown case.
			md5.append(String.format("%02X", b));
		}
		assertEquals(md5.toString(), shown());
		assertEquals(View.GONE, activity.progressBar2.getVisibility());

		pick(R.id.ibtn_file1, new File(activity.getFilesDir(), "missing.bin"));
		click(R.id.btn_calculate);
		finishTask();
		// A file that does not exist leaves the result empty and shows a message naming it.
		assertEquals("", shown());
		assertTrue(message().contains("missing.bin"));

		file = new File(activity.getFilesDir(), "big.bin");
		RandomAccessFile sparse = new RandomAccessFile(file, "rw");
		// 2^31 + 10 bytes is past Integer.MAX_VALUE, so sizes and offsets beyond int range are
		// exercised; the sparse file reads as zeros.
		sparse.setLength((1L << 31) + 10);
		sparse.close();
		CRC32 crc = new CRC32();
		byte[] zeros = new byte[1 << 20];
		// 2048 blocks of 1 MiB give 2^31 zero bytes, and the 10 more below give the file's full
		// length.
		for (int i = 0; i < 2048; i++) {
			crc.update(zeros);
		}
		crc.update(zeros, 0, 10);
		select(2);
		pick(R.id.ibtn_file1, file);
		click(R.id.btn_calculate);
		finishTask();
		// Deleted before the assert, so a failing check does not leave the 2 GiB file behind.
		file.delete();
		assertEquals(String.format("%08X", crc.getValue()), shown());
	}

	/**
	 * File 1 is hashed with calculate. Picking file 2 then starts the result screen, which
	 * Robolectric only records, so the test builds it from the recorded intent.
	 */
	Activity_result compare(File file1, File file2) {
		pick(R.id.ibtn_file1, file1);
		click(R.id.btn_calculate);
		finishTask();
		pick(R.id.ibtn_file2, file2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(Activity_result.class, intent).setup().get();
	}

	@Test
	public void comparesTwoFiles() throws Exception {
		select(2);
		File file1 = file("1.bin", 4110);
		// Both files are 4110 bytes with the same pattern, so they are identical; the later
		// 4109-byte file differs.
		Activity_result result = compare(file1, file("2.bin", 4110));
		CRC32 crc = new CRC32();
		crc.update(Files.readAllBytes(file1.toPath()));
		assertEquals(file1.getAbsolutePath(), result.tv_result2.getText().toString());
		assertEquals(String.format("%08X", crc.getValue()), result.tv_result3.getText().toString());
		// The second file's hash must be shown the same as the first.
		assertEquals(result.tv_result3.getText(), result.tv_result6.getText().toString());
		assertEquals("equal", result.tv_compareResult.getText().toString());
		assertEquals(Color.rgb(0, 128, 128), result.tv_compareResult.getCurrentTextColor());

		result = compare(file1, file("3.bin", 4109));
		assertEquals("not equal", result.tv_compareResult.getText().toString());
		assertEquals(Color.RED, result.tv_compareResult.getCurrentTextColor());
		((ViewGroup) result.tv_compareResult.getParent()).getChildAt(7).performClick();
		assertTrue(result.isFinishing());
	}

	void comparePasted(String pasted) {
		click(R.id.btn_compare);
		((EditText) shadowOf(dialog()).getView()).setText(pasted);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void comparesThePastedChecksumIgnoringCase() {
		activity.et_crc1.setText("ABCDEF");
		comparePasted("abcdef");
		assertEquals("equal", message());
		// The positive button of the answer dialog only closes it.
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog().isShowing());
		comparePasted("abcde0");
		assertEquals("not equal", message());
	}

	@Test
	public void copiesTheShownHash() {
		activity.et_crc1.setText("ABCDEF");
		click(R.id.btn_copy);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("ABCDEF", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(activity.getString(R.string.COPY_CLIPBOARD), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uppercaseBoxRecasesAndSwitchingModeClears() {
		activity.et_crc1.setText("ABcd");
		// Toggling the box recases the shown text both ways, without hashing again.
		click(R.id.cb_upper);
		assertEquals("abcd", shown());
		click(R.id.cb_upper);
		assertEquals("ABCD", shown());
		click(R.id.radio_string);
		assertEquals("", shown());
		activity.et_crc1.setText("ABCD");
		click(R.id.radio_file);
		assertEquals("", shown());
	}

	@Test
	public void optionsMenu() {
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser wraps the real ACTION_SEND intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.norritec.hash"));

		shadowOf(activity).clickMenuItem(R.id.menu_rate);
		assertEquals("market://details?id=com.norritec.hash",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// The app is marked as rated as soon as the store page is opened.
		assertTrue(Pref.Get_RatedApp(activity));
		// With activity checking on, a start that nothing can handle throws, and the app shows
		// CANNOT_LAUNCH_GOOGLE_PLAY instead; checking is switched off again for the later steps.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(activity).clickMenuItem(R.id.menu_rate);
		assertEquals(activity.getString(R.string.CANNOT_LAUNCH_GOOGLE_PLAY), message());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		shadowOf(activity).clickMenuItem(R.id.menu_moreapp);
		assertEquals(Activity_moreapp.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(R.id.menu_about);
		assertTrue(message().contains("Hash Calculator"));
		assertTrue(message().contains("1.0"));
	}

	/** Starts the app n more times and returns the rate prompt if the last start shows it. */
	AlertDialog startTimes(int n) {
		for (int i = 0; i < n; i++) {
			// Each build is a new start; the start count lives in preferences, so it carries over
			// between activities within a test.
			activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		}
		return dialog() != null && dialog().isShowing() ? dialog() : null;
	}

	@Test
	public void ratePromptIsDueAfterSomeStartsAndNeverOnceRated() {
		// Trace: setUp was start 1, three more make 4 with no prompt, and the next start makes 5
		// and shows it. Cancel resets the count to 0, four starts reach 4, the fifth prompts
		// again, and after rating six more starts show nothing.
		assertNull(startTimes(Util.RATE_DIALOG_STARTS - 2));
		assertEquals(activity.getString(R.string.RATE_DESC), shadowOf(startTimes(1)).getMessage());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertNull(startTimes(Util.RATE_DIALOG_STARTS - 1));
		startTimes(1);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://"));
		assertNull(startTimes(Util.RATE_DIALOG_STARTS + 1));
	}

	@Test
	public void backKeyAsksBeforeExit() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The back key is consumed and opens the exit dialog instead of finishing.
		assertTrue(activity.dispatchKeyEvent(back));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(back);
		// The neutral button opens the more-apps page with the app name as TITLE.
		press(DialogInterface.BUTTON_NEUTRAL);
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals(Activity_moreapp.class.getName(), more.getComponent().getClassName());
		assertEquals("Hash Calculator", more.getStringExtra("TITLE"));

		activity.dispatchKeyEvent(back);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
