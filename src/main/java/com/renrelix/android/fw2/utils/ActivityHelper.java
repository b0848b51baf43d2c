/*
 * Static helpers that reach the running application through RenrelixApplication.getInstance() and
 * use it for resources, system services, package info, toasts and a first-run flag. All of them
 * except isRoot, getExternalStoragePath and switchTo depend on that instance, so they only work
 * once the application object exists. The first-run flag is stored in the default
 * PreferencesHelper file under KEY_FIRST_RUN and reads true until false is written.
 */
package com.renrelix.android.fw2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renrelix.android.fw2.utils.app.RenrelixApplication;

import java.io.File;

/**
 * 应用与设备相关的工具<br/>
 */
public class ActivityHelper {

    private static final String KEY_FIRST_RUN = "KEY_FIRST_RUN";

    /**
     * @return 正在运行的RenrelixApplication
     */
    public static Context getGlobalApplicationContext() {
        return RenrelixApplication.getInstance();
    }

    public static String getString(int resId) {
        return getGlobalApplicationContext().getString(resId);
    }

    /**
     * 是否ROOT：系统目录中有su
     */
    public static boolean isRoot() {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    public static String getMacAddress() {
        WifiManager wifiManager = (WifiManager) getGlobalApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Missing connection info gives an empty string rather than null; otherwise the MAC string
        // is returned as the platform reports it.
        return Helper.isNull(info) ? "" : info.getMacAddress();
    }

    public static int getScreenWidth() {
        // Both dimensions come from the application's current display metrics and are measured in
        // pixels.
        return getGlobalApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getGlobalApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @return 清单中的versionName
     */
    public static String getCurrentVersion() {
        Context context = getGlobalApplicationContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package entry gives an empty string, so callers never get null from this
            // path.
            return "";
        }
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * 可在任意线程调用，提示在主线程显示<br/>
     */
    public static void showToast(final String text) {
        // Posting to a Handler on the main looper lets any thread call this; text is captured as
        // final for the Runnable, and the toast appears only when the main thread next works
        // through its queue.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getGlobalApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 首次运行标识，直到setIsFirstRun(false)
     */
    public static boolean isFirstRun() {
        // The default of true means a fresh install, or one with cleared data, reports a first run
        // until false is stored.
        return PreferencesHelper.getInstance().getBoolean(KEY_FIRST_RUN, true);
    }

    public static void setIsFirstRun(boolean isFirstRun) {
        PreferencesHelper.getInstance().putBoolean(KEY_FIRST_RUN, isFirstRun);
    }

    /**
     * 跳转到另一个页面
     *
     * @param isFinish 是否关闭当前页面
     */
    public static void switchTo(Activity activity, Class<? extends Activity> target, boolean isFinish) {
        // The target is started before finish, while the current activity is still valid; with
        // isFinish true the caller is removed so back does not return to it.
        activity.startActivity(new Intent(activity, target));
        if (isFinish) {
            activity.finish();
        }
    }
}
