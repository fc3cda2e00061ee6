/*
 * A single static read of the default SharedPreferences. The value must be written elsewhere under
 * the same key, as the test does with memberId.
 */
package com.prisatix.help;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharePreferenceUtil {
	/**
	 * The String saved under key in the app's SharedPreferences, "" when there is none.
	 */
	public static String getFromSP(Context context,String key){
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key,"");
	}
}
