/*
 * Wraps one private SharedPreferences file, named by PREFS_NAME, with helpers to save, read,
 * remove and clear values, and defines the key names the screens use for the serial number, mobile
 * number, PIN and related settings. Each method looks the file up again from the Context it is
 * given, so instances hold no state and any Context of the app reaches the same data. Writes go
 * through commit, which returns only after the change is stored.
 */
package com.example.zibma.smartguard;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalSharedPreferences {

	private static final String PREFS_NAME = "SMART_GUARD";

	public static final String SERIAL_NO = "Serial_NO";
	public static final String CONFIGURATION_CODE = "CODE";

	public static final String MOBILE_NO = "Mobile_NO";
	public static final String USER_PIN = "PIN";
	public static final String NO_OF_ZONE = "NO_OF_ZONE";

	public static final String ARM_TIME = "ARM_TIME";
	public static final String DISARM_TIME = "DISARM_TIME";

	public void saveString(Context context, String key, String value) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void saveInt(Context context, String key, int value) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Returns null when the key is absent, which is why callers check for both null and empty
	 * text.
	 */
	public String getString(Context context, String key) {
		SharedPreferences settings;

		String value = null;

		settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		value = settings.getString(key, null);

		return value;
	}

	/**
	 * Returns 0 when the key is absent, so a stored 0 and a missing value look the same to
	 * callers.
	 */
	public int getInt(Context context, String key) {
		SharedPreferences settings;

		int value = 0;

		settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		value = settings.getInt(key, 0);

		return value;
	}

	/**
	 * Removes every key in this file, including all the keys defined above.
	 */
	public void clearSharedPreference(Context context) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;

		settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		editor = settings.edit();

		editor.clear();
		editor.commit();
	}

	public void removeValue(Context context, String key) {
		SharedPreferences settings;
		SharedPreferences.Editor editor;

		settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.remove(key);
		editor.commit();
	}

}
