/*
 * Computes MD5, SHA-1 or CRC32 checksums of typed text or of picked files, and compares them.
 * Picking file 1 only stores its path, and the calculate button then hashes it on a background
 * AsyncTask and shows the hex text in et_crc1. Picking file 2 hashes it at once and sends that
 * hash, with et_crc1's current text, to Activity_result for comparison. The shared bFile1 flag,
 * set before each picker launch or calculation, tells onActivityResult and onPostExecute which
 * route to take. iSpinnerIdx picks the algorithm for both text and file hashing, and text is
 * hashed directly on the UI thread.
 */
package com.norritec.hash;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norritec.fm.fileManager_activity;
import com.norritec.more_app.Activity_moreapp;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class ActivityMain extends Activity {
	Context context = this;
	Button ibtn_file1, ibtn_file2,btn_compare;
	TextView et_crc1;
	EditText et_hash_string;
	CheckBox cb_upper,cb_unicode;
	ProgressBar progressBar2;
	Spinner spinner_md;
	LinearLayout LL_file1,LL_file2,LL_string;
	/**
	 * Empty means no file chosen yet. Each path is handed to the picker as its starting point, and
	 * OnBtnCalculate_Click returns early while strFile1_pathname is empty.
	 */
	String strFile1_pathname = "", strFile2_pathname = "";
	/**
	 * Both pickers use this one request code, so onActivityResult tells them apart by bFile1, not
	 * by the code.
	 */
	final int ACTIVITY_LOADFILE_SELECTION = 1;
	/**
	 * True while the pending pick or running hash belongs to file 1. The click handlers set it and
	 * onActivityResult and onPostExecute read it, so it must be set before each picker launch or
	 * task start.
	 */
	boolean bFile1;
	/**
	 * iSpinnerIdx holds a spinner position and is compared with these three values. In both
	 * hashing paths, any position other than 0 or 2 is treated as SHA-1.
	 */
	final int HASH_TYPE_MD5=0;
	final int HASH_TYPE_SHA1=1;
	final int HASH_TYPE_CRC32=2;
	int iSpinnerIdx=0;
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Must run after setContentView and before any handler, since every handler reads these
	 * fields.
	 */
	public void GetViews() {
		et_crc1 = (TextView) findViewById(R.id.et_crc1);
		
		ibtn_file1 = (Button) findViewById(R.id.ibtn_file1);
		ibtn_file2 = (Button) findViewById(R.id.ibtn_file2);
		progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
		cb_upper = (CheckBox) findViewById(R.id.cb_upper);
		btn_compare = (Button) findViewById(R.id.btn_compare);
		spinner_md = (Spinner) findViewById(R.id.spinner_md);
		LL_file1= (LinearLayout) findViewById(R.id.LinearLayout_File1);
		LL_file2= (LinearLayout) findViewById(R.id.LinearLayout_File2);
		LL_string= (LinearLayout) findViewById(R.id.LinearLayout_String);
		cb_unicode=(CheckBox)findViewById(R.id.cb_unicode);
		et_hash_string=(EditText)findViewById(R.id.et_hash_string);
	}
	/**
	 * Only radio_file shows the two file rows; any other checked state, including none, shows the
	 * text row instead.
	 */
	public void toggleControl(){
		RadioGroup rg=(RadioGroup)findViewById(R.id.radioGroup_type);
		if (rg.getCheckedRadioButtonId()==R.id.radio_file){
			LL_file1.setVisibility(View.VISIBLE);
			LL_file2.setVisibility(View.VISIBLE);
			LL_string.setVisibility(View.GONE);
		}else{
			LL_file1.setVisibility(View.GONE);
			LL_file2.setVisibility(View.GONE);
			LL_string.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Both radio handlers clear et_crc1, so after a mode switch it never shows a hash left over
	 * from the other mode.
	 */
	public void onRadioString_Click(View v) {
		et_crc1.setText("");
		toggleControl();
	}
	public void onRadioFile_Click(View v) {
		et_crc1.setText("");
		toggleControl();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		GetViews();
		// Called once here so that row visibility matches whichever radio button the layout starts
		// with checked.
		toggleControl();
		cb_upper.setChecked(true);
		// The app folder is created only when CSDCard reports that external storage is present.
		if (CSDCard.isSDExist()) {
			CSDCard.createDirIfNotExists("hash_calculator");
		}
		
		// OK goes through OnMenuRate, which also marks the app as rated; Cancel reports the
		// refusal to Util.
		if (Util.IsShowRateDialog(context)) {
			new AlertDialog.Builder(context)
					.setTitle(getString(R.string.app_name))
					.setIcon(R.drawable.ic_launcher)
					.setMessage(getString(R.string.RATE_DESC))
					.setPositiveButton(
							context.getResources().getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									OnMenuRate();
								}
							})
					.setNegativeButton(getString(R.string.CANCEL),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Util.RateDialog_Usercancelled(context);
								}
							}).setCancelable(true).show();
		}
		
		String sPath=Environment.getExternalStorageDirectory().toString() + "/" + "hash_calculator";
		String sPath2=sPath+ "/" +"config.txt";
		// The same config.txt path appears twice in the array passed to the scanner.
		String[] paths={sPath2,sPath2};
		callMediaScanner(paths);
				
		// Changing the algorithm clears et_crc1, so a shown hash always matches the selected
		// algorithm until the next calculation fills it.
		spinner_md.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				iSpinnerIdx=position;
				et_crc1.setText("");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled ids return true; any other id goes to the superclass.
		switch (item.getItemId()) {
		case R.id.menu_share:
			OnMenuShare();
			break;
		case R.id.menu_rate:
			OnMenuRate();
			break;
		case R.id.menu_moreapp:
			OnMenuMoreapp();
			break;
		case R.id.menu_about:
			AboutDialog();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void OnMenuMoreapp() {
		Intent intent = new Intent(context, Activity_moreapp.class);
		// Create a bundle object
		Bundle b = new Bundle();
		b.putBoolean("EN_APP", true);

		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * Opens the file manager with TYPE 0 and no result expected, unlike the two pickers below,
	 * which use TYPE 2 and startActivityForResult.
	 */
	public void OnMenuFileManager() {
		Intent detailIntent = new Intent(context, fileManager_activity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("TYPE", 0);
		bundle.putString("FILTER", "*.*");
		detailIntent.putExtras(bundle);
		startActivity(detailIntent);
	}

	/**
	 * The rated flag is stored before the launch, so it stays set even when no app can open the
	 * market URI and the message box appears instead.
	 */
	public void OnMenuRate() {

		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			Pref.Set_RatedApp(context, true);
			context.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			MyDialog.MessageBox(context, getString(R.string.app_name),
					getString(R.string.CANNOT_LAUNCH_GOOGLE_PLAY));
		}
	}

	/**
	 * Builds a plain-text ACTION_SEND that holds a store link for this package name and lets the
	 * user choose the target app.
	 */
	public void OnMenuShare() {

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent
				.putExtra(
						android.content.Intent.EXTRA_TEXT,
						"I would like to recommend you an application \""
								+ getString(R.string.app_name)
								+ "\"\r\n "
								+ "https://play.google.com/store/apps/details?id="
								+ context.getPackageName());
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				getString(R.string.app_name));
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "Share"));

	}

	/**
	 * If the package lookup fails, the version is shown as an empty string.
	 */
	public void AboutDialog() {
		String app_ver = "";
		try {
			app_ver = this.getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e1) {
			Log.v("get version", e1.getMessage());
		}
		String s = getString(R.string.app_name) + "\r\n";

		String s1 = getString(R.string.VERSION) + " : " + app_ver;
		String version = s + "\r\n" + s1;
		new AlertDialog.Builder(context)
				.setTitle(getString(R.string.ABOUT))
				.setIcon(R.drawable.ic_launcher)
				.setMessage(version + "\r\n\r\n")
				.setPositiveButton(getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).setCancelable(false).show();
	}

	/**
	 * The scan runs asynchronously, and the listener only logs each scanned path with the uri it
	 * received.
	 */
	public void callMediaScanner(String[] paths)
	{
		MediaScannerConnection.scanFile(
		    ActivityMain.this,
		    paths,
		    null,
		    new MediaScannerConnection.OnScanCompletedListener() {
		        @Override
		        public void onScanCompleted(String path, Uri uri) {
		            Log.i("Scanner","Scanned " + path + "-> uri=" + uri);
		        }
		    }
		);
	}
	/**
	 * Opens the picker for file 1, seeded with its last path; the result reaches onActivityResult
	 * with bFile1 true.
	 */
	public void OnFile1_Click(View v) {
		bFile1 = true;
		Intent detailIntent = new Intent(context, fileManager_activity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("TYPE", 2);
		bundle.putString("FILTER", "*.*");
		bundle.putString("DEF_FILE_OR_PATH", strFile1_pathname);
		bundle.putInt("FLAG", 0);
		detailIntent.putExtras(bundle);
		startActivityForResult(detailIntent ,ACTIVITY_LOADFILE_SELECTION);
	}

	/**
	 * Same as OnFile1_Click but for file 2, whose result starts hashing and comparison at once.
	 */
	public void OnFile2_Click(View v) {
		bFile1 = false;
		Intent detailIntent = new Intent(context, fileManager_activity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("TYPE", 2);
		bundle.putString("FILTER", "*.*");
		bundle.putString("DEF_FILE_OR_PATH", strFile2_pathname);
		bundle.putInt("FLAG", 0);
		detailIntent.putExtras(bundle);
		startActivityForResult(detailIntent,
				ACTIVITY_LOADFILE_SELECTION);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A result that is not OK, or a null or empty FILENAME, is ignored, so the previous path
		// stays in place.
		if (requestCode == ACTIVITY_LOADFILE_SELECTION) {
			if (resultCode == RESULT_OK) {
				String strPathname = data.getStringExtra("FILENAME");
				if (strPathname == null) {
					strPathname = "";
				}
				if (!strPathname.equals("")) {
					// For file 1 only the path and button label change, and hashing waits for
					// OnBtnCalculate_Click. For file 2 the hash starts now, and ShowCompareResult
					// later takes et_crc1 as file 1's checksum, so file 1 should be calculated
					// first.
					if (bFile1) {
						strFile1_pathname = strPathname;
						ibtn_file1.setText(strFile1_pathname);
					} else {
						strFile2_pathname = strPathname;
						// start to compute crc
						Cal_CRC_file_Handler(strFile2_pathname);
					}
				}
			}
		}
	}

	/**
	 * Prepares the UI and starts one CalculateMD5_Task on the given path; onPostExecute routes the
	 * result by bFile1.
	 */
	public void Cal_CRC_file_Handler(String strPathname) {
		// These stay disabled until onPostExecute, so no new pick, compare or algorithm can change
		// bFile1, the paths or iSpinnerIdx while a task runs.
		ibtn_file1.setEnabled(false);
		ibtn_file2.setEnabled(false);
		btn_compare.setEnabled(false);
		spinner_md.setEnabled(false);
		// Only a file-1 run clears et_crc1, because a file-2 run needs its current text as the
		// source checksum.
		if (bFile1) {
			et_crc1.setText("");
		}
		try {
			File myFile = new File(strPathname);
			// The maximum is the file size in bytes, the same unit as the byte counts that CalMD5
			// publishes.
			progressBar2.setMax((int) myFile.length());
		} catch (Exception e) {
			Log.e("AyncTask Error", e.getMessage());
		}

		CalculateMD5_Task task = new CalculateMD5_Task();
		task.execute(strPathname);

	}

	/**
	 * Only file 2's hash is recased here; file 1's checksum is taken from et_crc1 exactly as
	 * shown. Activity_result ignores case when it compares them.
	 */
	public void ShowCompareResult(String strChecksum2) {
		boolean bUpper = cb_upper.isChecked();
		String str = strChecksum2;
		if (bUpper) {
			str = str.toUpperCase();
		} else {
			str = str.toLowerCase();
		}
		String strChecksum1Temp = et_crc1.getText().toString();
		Intent detailIntent = new Intent(context, Activity_result.class);
		Bundle bundle = new Bundle();
		bundle.putString("SRC_FILENAME", strFile1_pathname);
		bundle.putString("SRC_CHECKSUM", strChecksum1Temp);
		bundle.putString("DST_FILENAME", strFile2_pathname);
		bundle.putString("DST_CHECKSUM",str);
		detailIntent.putExtras(bundle);
		startActivity(detailIntent);
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void OnCopyToClipboard_file1_Click(View v) {
		String str = et_crc1.getText().toString();
		// Below Honeycomb the text-only ClipboardManager is used; from Honeycomb on, a plain-text
		// ClipData goes to the content ClipboardManager.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(str);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData
					.newPlainText("text label", str);
			clipboard.setPrimaryClip(clip);
		}
		Toast.makeText(context, getString(R.string.COPY_CLIPBOARD),
				Toast.LENGTH_SHORT).show();
	}

	public void OnCompareMD5_Click(View v) {
		// et_crc1 is read when the dialog opens, not when OK is pressed. The comparison ignores
		// case, so "ab12" matches "AB12", but no whitespace is trimmed, so a trailing space gives
		// not equal.
		final String md5_file1 = et_crc1.getText().toString();
		final EditText input = new EditText(this);
		new AlertDialog.Builder(context).setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.PASTE_CHECKSUM)).setView(input)
				.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Editable value = input.getText();
						String strinput = value.toString();
						if (md5_file1.equalsIgnoreCase(strinput)) {
							MyDialog.MessageBox(
									context,
									getString(R.string.app_name),
									getString(R
											.string.MD5_EQUAL));

						} else {
							MyDialog.MessageBox(
									context,
									getString(R.string.app_name),
									getString(R
											.string.MD5_NOT_EQUAL));
						}
					}
				}).setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Do nothing.
					}
				}).show();
	}

	/**
	 * Recases the shown hash in place without recomputing it, since hex text differs between cases
	 * only in its letters.
	 */
	public void OnCheckBox_Uppercase_Click(View v) {
		boolean bUppercase = cb_upper.isChecked();
		String md5_file1 = et_crc1.getText().toString();
		if (bUppercase) {
			et_crc1.setText(md5_file1.toUpperCase());
		} else {
			et_crc1.setText(md5_file1.toLowerCase());
		}

	}

	/**
	 * Reads the spinner position fresh and marks the run as file 1, so that onPostExecute writes
	 * into et_crc1.
	 */
	public void OnBtnCalculate_Click(View v) {
		et_crc1.setText("");
		if (strFile1_pathname.length() == 0)
			return;
		iSpinnerIdx=spinner_md.getSelectedItemPosition();		
		bFile1=true;
		Cal_CRC_file_Handler(strFile1_pathname);
	}
	
	/**
	 * Hashes the typed text synchronously on the UI thread; empty text returns before anything
	 * changes.
	 */
	public void OnBtnHashString_Click(View v) {
		String strTemp= et_hash_string.getText().toString();
		byte bytes[]=null;
		if (strTemp.length()==0)
			return;
		
		try {
			// With Unicode checked, each UTF-16 code unit becomes two little-endian bytes, so "A"
			// hashes 41 00. Otherwise US-ASCII gives one byte per char, and non-ASCII chars become
			// the charset's replacement byte.
			bytes=strTemp.getBytes(cb_unicode.isChecked() ? "UTF-16LE":"US-ASCII");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		MessageDigest md=null;		
		String hashtext;
		if (iSpinnerIdx==HASH_TYPE_CRC32){
			Checksum checksum = new CRC32();			
			checksum.update(bytes, 0, bytes.length);
			
			// getValue holds the 32-bit CRC in the low bits of a long, so %08X always yields
			// exactly eight hex digits.
			long lchecksum = checksum.getValue();		
			hashtext= String.format("%08X", lchecksum);

		} else {  //MD5 / SHA1
			try {
				if (iSpinnerIdx==HASH_TYPE_MD5){
					md = MessageDigest.getInstance("MD5");
				} else {
					md= MessageDigest.getInstance("SHA-1");
				}

			} catch (NoSuchAlgorithmException e) {
			}
			md.reset();
			
			
			md.update(bytes, 0, bytes.length);
			byte[] digest = md.digest();

			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02X formats a negative byte as its unsigned value, so -1 gives "FF" and 10
				// gives "0A". MD5 thus yields 32 characters and SHA-1 yields 40.
				sb.append(String.format("%02X", b));
			}
			hashtext = sb.toString();  
		}
		
		 	
		
		// %X output is already uppercase, so only the lowercase branch changes the text.
		boolean bUppercase = cb_upper.isChecked();
		if (bUppercase) {
				et_crc1.setText( hashtext.toUpperCase());
		} else {
			et_crc1.setText( hashtext.toLowerCase());	
		}
		
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Each Back key press opens ExitDialog instead of closing the activity; key-up events and
		// other keys pass through.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: // back button
				ExitDialog();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * OK finishes the activity, the neutral button opens the more-apps screen with this app's
	 * title, and Cancel only closes the dialog.
	 */
	public void ExitDialog() {

		new AlertDialog.Builder(context)
				.setTitle(getString(R.string.app_name))
				.setIcon(R.drawable.ic_launcher)
				.setMessage(getString(R.string.EXIT_PROGRAM))
				.setPositiveButton(getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						})
				.setNeutralButton(getString(R.string.MORE_APP),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								Intent intent = new Intent(context,
										Activity_moreapp.class);

								// Create a bundle object
								Bundle b = new Bundle();
								b.putBoolean("EN_APP", true);
								b.putString("TITLE",
										getString(R.string.app_name));
								intent.putExtras(b);
								startActivity(intent);
							}
						})
				.setNegativeButton(getString(R.string.CANCEL),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).setCancelable(false).show();
	}

	/**
	 * Hashes one file off the UI thread with the algorithm that iSpinnerIdx selects. The running
	 * state is kept in md or checksum, and onPostExecute turns it into text.
	 */
	private class CalculateMD5_Task extends AsyncTask<String, Integer, Void> {
		MessageDigest md;
		long lchecksum;
		Checksum checksum;
		/**
		 * Set by CalMD5 on any failure; when it is non-null, onPostExecute shows its message and
		 * skips the result.
		 */
		Exception error;
		@Override
		protected void onPreExecute() {
			progressBar2.setVisibility(View.VISIBLE);
			progressBar2.setProgress(0);
		}

		protected Void doInBackground(String... params) {
			String strPathname = params[0];
			CalMD5(strPathname);
			return null;
		}

		protected void CalMD5(String strPathname) {
			// The file is read as full 4096-byte blocks followed by one tail read, and the digest
			// is updated after each read.
			byte[] buffer = new byte[4096];
			if (iSpinnerIdx==HASH_TYPE_CRC32){
				checksum = new CRC32();
			} else {
				try {
					if (iSpinnerIdx==HASH_TYPE_MD5){
						md = MessageDigest.getInstance("MD5");
					} else {
						md= MessageDigest.getInstance("SHA-1");
					}
				} catch (NoSuchAlgorithmException e) {
				}
				md.reset();
			}

			try {
				File myFile = new File(strPathname);
				FileInputStream iStream = new FileInputStream(myFile);
				long size = myFile.length();
				// Progress is checked before each block read, at about every 5% of the size. For
				// 100,000 bytes d_step is 5000, so the first update sends 8192 before the third
				// read and d_level rises to 10000. There is at most one update per block.
				Double d_step = 0.05 * size;
				Double d_level = d_step;
				Double d_count = 0.0;
				// For example, 10,000 bytes gives block 2 and offset 1808.
				long block = size / 4096;
				int offset = (int) (size % 4096);

				for (int j = 0; j < block; j++) {
					if (d_count >= d_level) {
						publishProgress(d_count.intValue());
						d_level += d_step;
					}
					iStream.read(buffer);
					if (iSpinnerIdx==HASH_TYPE_CRC32){
						checksum.update(buffer, 0, 4096);
					} else {
						md.update(buffer, 0, 4096);
					}
					
					d_count += 4096.0;
				}

				if (offset != 0) {
					// The tail update uses the count that read actually returned, not offset.
					int len = iStream.read(buffer);
					if (iSpinnerIdx==HASH_TYPE_CRC32){
						checksum.update(buffer, 0, len);
					} else {
						md.update(buffer, 0, len);
					}
				}

				iStream.close();
				Log.v("AyncTask md5", "read completed");
			} catch (Exception e) {
				error = e;
				Log.e("AyncTask md5 file err", e.getMessage());
			}
		}

		/**
		 * Runs on the UI thread with the byte count published by CalMD5.
		 */
		protected void onProgressUpdate(Integer... values) {
			int pos = values[0];
			progressBar2.setProgress(pos);
		}

		/**
		 * Runs on the UI thread. It re-enables the controls that Cal_CRC_file_Handler disabled.
		 * A read error is shown in a message box; otherwise bFile1 routes the result: file 1
		 * goes to et_crc1, file 2 opens the comparison screen.
		 */
		protected void onPostExecute(Void result) {
			progressBar2.setVisibility(View.GONE);
			String hashtext;
			ibtn_file1.setEnabled(true);
			ibtn_file2.setEnabled(true);
			btn_compare.setEnabled(true);
			spinner_md.setEnabled(true);
			if (error != null) {
				MyDialog.MessageBox(context, getString(R.string.app_name), error.getMessage());
				return;
			}
			
			if (iSpinnerIdx==HASH_TYPE_CRC32){				
				lchecksum = checksum.getValue();		
				// %08X pads, so CRC 0x0000ABCD prints as "0000ABCD", the standard eight digits.
				hashtext= String.format("%08X", lchecksum);
			} else {
				// digest() completes the hash and resets md; the bytes are then formatted as two
				// hex digits each, as in OnBtnHashString_Click.
				byte[] digest = md.digest();
				StringBuilder sb = new StringBuilder();
				for (byte b : digest) {
					sb.append(String.format("%02X", b));
				}
				hashtext = sb.toString();
			
			}
			
			boolean bUppercase = cb_upper.isChecked();
			if (bFile1) {
				if (bUppercase) {
					et_crc1.setText( hashtext.toUpperCase());
				} else {
					et_crc1.setText( hashtext.toLowerCase());
				}
			} else {
				// show results activity
				ShowCompareResult(hashtext);
				
			}
			Log.v("md5", hashtext);
		}
	}

}
