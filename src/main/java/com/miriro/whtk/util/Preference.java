/*
 * Thin wrapper over the app's default SharedPreferences. It saves and reads string, int and
 * boolean values by key through the Context given at construction. Each method fetches the same
 * default store, so every instance shares one set of values.
 */
package com.miriro.whtk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preference {
	private Context mContext;

	public Preference(Context ctx) {
		mContext = ctx;
	}

	/**
	 * commit writes synchronously and its boolean success result is dropped. The int and boolean
	 * overloads work the same way.
	 */
	public void savePreferences(String key, String dt) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, dt);
		editor.commit();
	}
	public void savePreferences(String key, int dt) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, dt);
		editor.commit();
	}
public void savePreferences(String key, boolean dt) {
		
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, dt);
		editor.commit();
	}

	/**
	 * A missing key gives "", so callers can't tell an unset key from a saved empty string.
	 * Reading a key saved as an int or boolean makes getString throw ClassCastException.
	 */
	public String getStringValue(String pref) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return sharedPreferences.getString(pref, ""); 

	}

	/**
	 * A missing key reads as 0.
	 */
	public int getIntValue(String pref) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return sharedPreferences.getInt(pref, 0);
	}
	
	public boolean getBoolean(String pref){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return sharedPreferences.getBoolean(pref, false);
	}
	/**
	 * Same read as getBoolean, with the same false default.
	 */
	public boolean getBooleanLogin(String pref){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return sharedPreferences.getBoolean(pref, false);
	}


}
