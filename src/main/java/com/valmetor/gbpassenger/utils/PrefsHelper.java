/*
 * Wraps SharedPreferences in two process-wide instances chosen by file name: the location instance
 * for "passenger_location_config" and the config instance for any other name. init binds an
 * instance to a preferences file and creates the single editor it reuses. init must run before any
 * getter or put, which otherwise fail on the unset fields. Every put is written through saveEditor
 * at once rather than batched.
 */
package com.valmetor.gbpassenger.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	private static final PrefsHelper configInstance = new PrefsHelper();
	private static final PrefsHelper passengerLocationInstance = new PrefsHelper();
    private SharedPreferences.Editor editor;

    private PrefsHelper() {
    }

    /**
     * The name only selects the instance; the file it reads is whatever init was last given.
     */
    public static PrefsHelper getInstance(String prefFileName){
        PrefsHelper mInstance;
        switch (prefFileName){
            case "passenger_location_config":
                mInstance = passengerLocationInstance;
                break;
            case "_config":
            default:
                mInstance = configInstance;
                break;
        }
		return mInstance;
	}
	
	private SharedPreferences prefs;

	@SuppressLint("CommitPrefEdits")
    public void init(Context context, String prefFileName) {
		prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		editor = prefs.edit();
    }

	public String getString(String key, String defaultstr) {
		return prefs.getString(key, defaultstr);
	}

	public Long getLong(String key, long defaultInt) {
		return prefs.getLong(key, defaultInt);
	}

    public Boolean getBoolean(String key,Boolean value){
        return prefs.getBoolean(key,value);
    }

	/**
	 * A null default throws on unboxing, whether or not the key exists.
	 */
	public Integer getInt(String key, Integer defaultInt) {
		return prefs.getInt(key, defaultInt);
	}


	public void putInt(String key, Integer value) {
		editor.putInt(key, value);
        saveEditor(editor);
	}

	public void putString(String key, String value) {
		editor.putString(key, value);
        saveEditor(editor);
	}

	public void putLong(String key, long value) {
		editor.putLong(key, value);
        saveEditor(editor);
	}
    public void putBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        saveEditor(editor);
    }

	public void remove(String key) {
		editor.remove(key);
        saveEditor(editor);
	}

    public static void saveEditor(SharedPreferences.Editor editor){
        editor.apply();
        editor.commit();
    }
	
	
}
