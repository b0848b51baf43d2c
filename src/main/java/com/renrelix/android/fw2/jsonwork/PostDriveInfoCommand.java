/*
 * Reports the device's details to a fixed server address until one send succeeds. postDriveInfo
 * checks a flag in the project_config_preferences store, builds the info string through the
 * singleton's createUserDeviceInfo, encodes it and posts it with AsyncDataCommand. Only a
 * successful HTTP reply sets the flag, so a failed or unanswered attempt is retried on the next
 * call. The info string itself is cached separately in the default PreferencesHelper store.
 */
package com.renrelix.android.fw2.jsonwork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.renrelix.android.fw2.utils.ActivityHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.NetworkHelper;
import com.renrelix.android.fw2.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PostDriveInfoCommand {
    
    /**
     * Created lazily by getInstance and reused; it holds no state of its own.
     */
    private static PostDriveInfoCommand sInstance;
    
    private static final String TAG = PostDriveInfoCommand.class.getSimpleName();
    
    private static final String SEND_DEVICE_INFO = "https://as.service.example/gact.aspx";
    
    private static PostDriveInfoCommand getInstance() {
        if (Helper.isNull(sInstance)) {
            sInstance = new PostDriveInfoCommand();
        }
        return sInstance;
    }
    
    private PostDriveInfoCommand() {
    }
    
    public static void postDriveInfo(String userAgent) {
        boolean isDeviceInfoSent = PreferencesHelper.getInstance("project_config_preferences")
                .getBoolean("KEY_DEVICE_INFO_SENDED", false);
        // Once a send has succeeded this whole method does nothing, even if the device info later
        // changes.
        if (!isDeviceInfoSent) {
            String info = createUserDeviceInfo();
            if (Helper.isNotEmpty(info)) {
                // Base64 of the platform-default bytes, prefixed with "0", the same literal
                // JSONCommand uses as its default encode prefix.
                info = "0".concat(Helper.encodeByBase64(info.getBytes()));
                List<NameValuePair> params = new ArrayList<NameValuePair>(1);
                // The keys match those JSONCommand.createRequestParams uses for the tag and
                // payload; the gact value is fixed here rather than taken from the command tag,
                // which is 0.
                params.add(new BasicNameValuePair("gact", "120"));
                params.add(new BasicNameValuePair("p", info));
                AsyncDataCommand.postForResult(0, SEND_DEVICE_INFO, userAgent, 
                        params,
                        new AbstractDataCommand.CommandCallback<Object>() {
                            @Override
                            public boolean onCommandCallback(int tag, 
                                    Object commandResult,
                                    Object... objects) {
                                
                                boolean result = true;
                                
                                // Casts the raw AsyncDataCommand result; AsyncDataCommand ignores
                                // the return value of this callback.
                                HttpResponse response = (HttpResponse) commandResult;
                                
                                // The flag is written only on success, so the next call to
                                // postDriveInfo tries again after any failure.
                                if (NetworkHelper.isHttpResponseSuccess(response)) {
                                    PreferencesHelper.getInstance("project_config_preferences")
                                            .putBoolean("KEY_DEVICE_INFO_SENDED", true);
                                } else {
                                    result = false;
                                }
                                
                                return result;
                            }
                        });
            } else {
                Log.d(TAG, "无可发送的设备信息");
            }
        }
    }
    
    @Deprecated
    public static String createUserDeviceInfo() {
        // Reuses the cached string when present and caches a freshly built one, so later calls
        // return the first snapshot even if network type or version change.
        return getInstance().createUserDeviceInfo(false, true);
    }
    
    /**
     * 获取用户设备信息<br/>
     * 
     * 并抽象出了几个指标（pid:产品标识，dt:设备类型，lang:语言，net:网络状态（1-Wifi,2-其他））<br/>
     * @param needReCreate 是否需要重新创建,true，将不会用缓存（PreferencesHelper）中取该信息<br/>
     * 默认将使用上一次的，否则<br/>
     * @param needCache 是否将结果保存到缓存（PreferencesHelper）中
     */
    @Deprecated
    public String createUserDeviceInfo(boolean needReCreate, boolean needCache) {
        String result = null;
        // With needReCreate true the cache is skipped but, if needCache is true, still overwritten
        // below.
        if (!needReCreate) {
            result = PreferencesHelper.getInstance().getString("KEY_DEVICE_INFO");
        }
        
        if (Helper.isEmpty(result)) {
            
            TelephonyManager tm = (TelephonyManager) ActivityHelper
                    .getGlobalApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            
            // 获取网络状态
            ConnectivityManager connectionManager = (ConnectivityManager) ActivityHelper
                    .getGlobalApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
            // When there is no active network the type stays "0", which is not "wifi", so the net
            // field below becomes 2.
            String networkType = "0";
            if (Helper.isNotNull(networkInfo)) {
                networkType = networkInfo.getTypeName();
            }
            
            // Builds key=value pairs joined by &, with no & after the final ver entry, as in
            // pid=...&pt=...&...&ver=...; values are appended without URL escaping.
            StringBuilder sb = new StringBuilder();
            // 产品标识
            sb.append("pid=").append(ActivityHelper.getString(R.string.config_pid)).append("&");
            // 产品类型
            sb.append("pt=").append(ActivityHelper.getString(R.string.config_pt)).append("&");
            // 设备类型
            sb.append("dt=").append(ActivityHelper.getString(R.string.config_dt)).append("&");
            // 设备号
            sb.append("sid=").append(tm.getDeviceId()).append("&");
            // 设备厂家
            sb.append("mtype=").append(Build.MANUFACTURER).append("&");
            // Android版本
            sb.append("osver=").append(Build.VERSION.RELEASE).append("&");
            // 设备型号
            sb.append("model=").append(Build.MODEL).append("&");
            // 语言
            sb.append("lang=").append(Locale.getDefault().getLanguage()).append("&");
            // root标识，1-未root，2-root
            sb.append("jbflag=").append(ActivityHelper.isRoot() ? "2" : "1").append("&");
            // 1代表WIFI
            // 2代表非WIFI
            sb.append("net=").append("wifi".equalsIgnoreCase(networkType) ? "1" : "2")
            .append("&");
            // mac地址
            sb.append("mac=").append(ActivityHelper.getMacAddress()).append("&");
            // 宽度
            sb.append("width=").append(String.valueOf(ActivityHelper.getScreenWidth()))
            .append("&");
            // 高度
            sb.append("height=").append(String.valueOf(ActivityHelper.getScreenHeight())).append("&");
            // 版本号
            sb.append("ver=").append(ActivityHelper.getCurrentVersion());
            
            result = sb.toString();
            
            // Written to the default PreferencesHelper store, not the project_config_preferences
            // one that holds the sent flag.
            if (needCache) {
                PreferencesHelper.getInstance().putString("KEY_DEVICE_INFO", result);
            }
        }
        
        return result;
    }
}
