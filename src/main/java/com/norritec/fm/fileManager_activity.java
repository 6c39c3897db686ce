/*
 * A file picker screen: onCreate picks the starting folder, ShowDir fills the entries field and
 * the shown names in the same order, and onListItemClick uses the tapped position to look up the
 * matching File. Tapping a folder calls ShowDir again, and tapping a file returns its path to the
 * caller.
 */
package com.norritec.fm;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists one folder at a time. The first entry ".." goes up one level, a folder is listed when
 * tapped, and a tapped file ends the activity with RESULT_OK and its absolute path in FILENAME.
 * FILTER is always "*.*", so every file is listed.
 */
public class fileManager_activity extends ListActivity {
	/**
	 * The File behind each list row, in row order, so row i is entries.get(i); ShowDir rebuilds it
	 * on every folder change.
	 */
	ArrayList<File> entries = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts at the folder of DEF_FILE_OR_PATH when it exists, else at external storage.
		String strDef = getIntent().getStringExtra("DEF_FILE_OR_PATH");
		// A null extra becomes an empty path, because new File(null) would throw; an empty path
		// does not exist, so the picker falls back to external storage.
		File def = new File(strDef == null ? "" : strDef);
		if (!def.exists()) {
			ShowDir(Environment.getExternalStorageDirectory());
		} else {
			// When the default is an existing file, its parent folder opens, so the next pick
			// starts where the last file was.
			ShowDir(def.isDirectory() ? def : def.getParentFile());
		}
	}

	public void ShowDir(File dir) {
		ArrayList<String> names = new ArrayList<String>();
		entries.clear();
		// At the filesystem root the parent is null, so there is no ".." row and the folder's own
		// files start at position 0.
		if (dir.getParentFile() != null) {
			entries.add(dir.getParentFile());
			names.add("..");
		}
		// listFiles gives null for a folder that cannot be read, and then only ".." is listed.
		File[] files = dir.listFiles();
		if (files != null) {
			// File ordering compares path names, so folders and files are mixed by name: "a.txt"
			// comes before "sub/".
			Arrays.sort(files);
			for (File f : files) {
				entries.add(f);
				// The "/" appears only in the shown name; entries keeps the plain File.
				names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
		setTitle(dir.getAbsolutePath());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = entries.get(position);
		if (f.isDirectory()) {
			ShowDir(f);
			return;
		}
		Intent data = new Intent();
		data.putExtra("FILENAME", f.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}
}
