/*
 * Decides from the counters kept by Pref whether the rate prompt is due.
 */
package com.norritec.hash;

import android.content.Context;

public class Util {
	/**
	 * The rate prompt is shown from this start on, until the app is rated or the user cancels it,
	 * which starts the count again.
	 */
	static final int RATE_DIALOG_STARTS = 5;

	/**
	 * Called once per start: counts the start and says whether the rate prompt is due.
	 */
	public static boolean IsShowRateDialog(Context context) {
		if (Pref.Get_RatedApp(context)) {
			return false;
		}
		// Example: four earlier starts stored 4, so this start stores 5 and returns true, and
		// every later start does the same until a cancel resets the count to 0.
		int iCount = Pref.Get_StartCount(context) + 1;
		Pref.Set_StartCount(context, iCount);
		return iCount >= RATE_DIALOG_STARTS;
	}

	public static void RateDialog_Usercancelled(Context context) {
		Pref.Set_StartCount(context, 0);
	}
}
