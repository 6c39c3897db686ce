/*
 * Checks whether external storage is mounted, and creates a folder path under it, with any missing
 * parents, when it is absent.
 */
package com.norritec.hash;

import android.os.Environment;

import java.io.File;

public class CSDCard {
	public static boolean isSDExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void createDirIfNotExists(String path) {
		File dir = new File(Environment.getExternalStorageDirectory(), path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
