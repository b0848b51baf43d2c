/*
 * Stand-in for Umeng's analytics bridge to web pages, written from this app's calls: it logs
 * the WebView it is given.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

public class MobclickAgentJSInterface {

    /**
     * This only logs, and Umeng's class hooks the WebView itself.
     */
    public MobclickAgentJSInterface(Context context, WebView webView) {
        Log.i("MobclickAgent", "JS interface for " + webView);
    }
}
