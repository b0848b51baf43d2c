/*
 * Thin wrapper over private-mode SharedPreferences taken from the application context; every
 * getInstance call builds a new wrapper, and the no-argument form names the file after the package
 * plus "_preferences". Writes use commit, which stores the change synchronously before returning
 * and so blocks the calling thread meanwhile.
 */
package com.renrelix.android.fw2.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences的简单封装<br/>
 */
public class PreferencesHelper {

    private SharedPreferences mPreferences;

    private PreferencesHelper(String name) {
        mPreferences = ActivityHelper.getGlobalApplicationContext()
                .getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 应用默认的配置文件<br/>
     */
    public static PreferencesHelper getInstance() {
        return getInstance(ActivityHelper.getGlobalApplicationContext().getPackageName() + "_preferences");
    }

    public static PreferencesHelper getInstance(String name) {
        return new PreferencesHelper(name);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    /**
     * @return 没有该值时返回null
     */
    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }
}
