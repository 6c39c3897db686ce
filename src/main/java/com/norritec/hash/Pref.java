/*
 * Keeps two values in the app's private preferences file: whether the app was rated, and how many
 * starts were counted. The setters use commit, which writes before returning. The getters give
 * false and 0 when nothing has been stored yet.
 */
package com.norritec.hash;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {
	static final String PREF_NAME = "hash_calculator";
	static final String KEY_RATED_APP = "RATED_APP";
	static final String KEY_START_COUNT = "START_COUNT";

	static SharedPreferences GetPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void Set_RatedApp(Context context, boolean bRated) {
		GetPref(context).edit().putBoolean(KEY_RATED_APP, bRated).commit();
	}

	public static boolean Get_RatedApp(Context context) {
		return GetPref(context).getBoolean(KEY_RATED_APP, false);
	}

	public static void Set_StartCount(Context context, int iCount) {
		GetPref(context).edit().putInt(KEY_START_COUNT, iCount).commit();
	}

	public static int Get_StartCount(Context context) {
		return GetPref(context).getInt(KEY_START_COUNT, 0);
	}
}
