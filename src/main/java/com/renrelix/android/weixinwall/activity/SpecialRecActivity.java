/*
 * Opens the special-recommendations page by overriding the base class's web view hook to load one
 * fixed address, but only when a web view is supplied.
 */
package com.renrelix.android.weixinwall.activity;

import android.webkit.WebView;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.weixinwall.BaseRuleActivity;

/**
 * 专题推荐页Activity
 */
public class SpecialRecActivity extends BaseRuleActivity {

	@Override
	protected void webViewLoadUrl(WebView webView) {
		if (Helper.isNotNull(webView)) {
			webView.loadUrl("http://special-rec.example/wxbq/app.aspx");
		}
	}
}
