/*
 * Builds two query-string identifiers from phone, network, build, locale and screen data. The
 * device-info string is cached in a static field and in preferences: the field is read first, then
 * preferences, and the string is built afresh only when both are empty or a rebuild is forced. The
 * user-agent string is built again on every call and encoded with JsonHelper.simpleEncode. The web
 * client sends that encoded string as a header when it loads detail pages.
 */
package com.renrelix.android.weixinwall.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.renrelix.android.fw2.jsonwork.utils.JsonHelper;
import com.renrelix.android.fw2.utils.ActivityHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.weixinwall.app.WallPaperApplication;
import com.renrelix.android.weixinwall.constant.Constants;

import java.util.Locale;

public class ParamsHelper {
	
	/**
	 * UA1
	 */
	private static String sUserAgent1;
	
	/**
	 * 设备信息
	 */
	private static String sUserDeviceInfo = null;
	
	/**
	 * Default path: reuse any cached value, and write a newly built one to preferences.
	 */
	public static String createUserDeviceInfo() {
		return createUserDeviceInfo(
			false, true
		);
	}

	/**
	 * With isRecreate set, both caches are skipped and the string is always rebuilt. isSave
	 * controls only whether a rebuilt value is written to preferences; the static field is updated
	 * either way.
	 */
	public static String createUserDeviceInfo(boolean isRecreate, boolean isSave) {
		String result = null;
		if(!isRecreate) {
			if(Helper.isEmpty(sUserDeviceInfo)) {
				// The static field is filled from preferences even when the stored value is empty,
				// so an empty result falls through to the rebuild below.
				sUserDeviceInfo = result = PreferencesHelper.getInstance().getString(Constants.DEVICE_INFO);
			} else {
				result = sUserDeviceInfo;
			}
		}
		// Reached when a rebuild is forced or when neither cache holds a value.
		if (Helper.isEmpty(result)) {
			TelephonyManager tm = (TelephonyManager) ActivityHelper.getGlobalApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			ConnectivityManager cm = (ConnectivityManager ) ActivityHelper.getGlobalApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// Used when there is no active network. Any type name other than wifi, this one
			// included, is reported as net=2.
			String netType = "0";
			if (Helper.isNotNull(netInfo)) {
				netType = netInfo.getTypeName();
			}
			StringBuilder builder = new StringBuilder();
			builder.append("pid=")
				.append("123")
				.append("&pt=")
		// 平台ID
				.append("11")
				.append("&dt=")
		// 设备ID
				.append("51")
				.append("&sid=")
		// IMEI
				.append(tm.getDeviceId())
				.append("&mtype=")
		// 手机类型（厂商）
				.append(Build.MANUFACTURER)
				.append("&osver=")
		// OS版本
				.append(Build.VERSION.RELEASE)
				.append("&model=")
		// 手机型号
				.append(Build.MODEL)
				.append("&lang=")
		// 语言
				.append(Locale.getDefault().getLanguage())
				.append("&jbflag=")
		// 是否ROOT
				.append(ActivityHelper.isRoot() ? "2" : "1")
				.append("&net=")
		// 网络类型
				// 现在只有这两种
				.append("wifi".equalsIgnoreCase(netType) ? "1" : "2")
				.append("&mac=")
		// MAC地址
				.append(ActivityHelper.getMacAddress())
				.append("&width=")
		// 分辨率
				.append(String.valueOf(ActivityHelper.getScreenWidth()))
				.append("&height=")
				.append(String.valueOf(ActivityHelper.getScreenHeight()))
				.append("&ver=")
		// 软件版本号
				.append(ActivityHelper.getCurrentVersion());
			result = builder.toString();
			sUserDeviceInfo = result;
			if(isSave) {
				PreferencesHelper.getInstance().putString(Constants.DEVICE_INFO, result);
			}
		}
		return result;
	}
	
	/**
	 * Lazy accessor: runs the default create path only when the static field is empty, then
	 * returns the field.
	 */
	public static String getUserDeviceInfo() {
		if(Helper.isEmpty(sUserDeviceInfo)) {
			createUserDeviceInfo();
		}
		return sUserDeviceInfo;
	}

  /**
   * Clears the stored encoded value; getUserAgent1 rebuilds the string on each call either way.
   */
  public static void deleteUserAgent1() {
    sUserAgent1 = null;
  }

  /**
   * The string is assembled on every call from live phone, network and locale data, then encoded
   * and stored in sUserAgent1. The uno, login, loginkey, nickname, mode and usertoken fields are
   * sent with empty values, so the result has the form sid=...&pid=...&...&usertoken= before
   * encoding.
   */
  public static String getUserAgent1() {
		TelephonyManager tm = (TelephonyManager) WallPaperApplication
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) WallPaperApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Same network mapping as in the device-info string: only a type name equal to wifi,
		// ignoring case, gives 1.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		String netType = "0";
		if (Helper.isNotNull(netInfo)) {
			netType = netInfo.getTypeName();
		}
		StringBuilder builder = new StringBuilder()
				.append("sid=")
				.append(tm.getDeviceId())
				.append("&pid=")
		// 客户端PID
				.append("5002")
				.append("&mac=")
		// MAC地址
				.append(ActivityHelper.getMacAddress())
				.append("&mtype=")
		// 手机类型（厂商）
				.append(Build.MANUFACTURER)
				.append("&lang=")
		// 语言
				.append(Locale.getDefault().getLanguage())
				.append("&uno=")
		// 手机唯一编号（留空）
				.append("&login=")
		// 是否登录（留空）
				.append("&net=")
		// 网络类型
		// 1: WIFI ； 2： 移动网络
				.append("wifi".equalsIgnoreCase(netType) ? "1" : "2")
				.append("&loginkey=")
		// 用户登录Key
				.append("&nickname=")
		// 用户名称
				.append("&mode=")
		// 手机型号
				.append("&usertoken=");
		// 通行证
			sUserAgent1 = JsonHelper.simpleEncode(builder.toString());
			return sUserAgent1;
	}
}
