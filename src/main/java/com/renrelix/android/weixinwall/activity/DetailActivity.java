/*
 * Shows a detail page. The title reads as a back label, and the web view loads the address that
 * the launching intent passes under the DETAIL_URL key.
 */
package com.renrelix.android.weixinwall.activity;

import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.weixinwall.BaseRuleActivity;
import com.renrelix.android.weixinwall.R;
import com.renrelix.android.weixinwall.constant.Constants;

/**
 * 应用详细页Activity
 */
public class DetailActivity extends BaseRuleActivity {

    @Override
    protected void initTitle(TextView txvTitle) {
        if (Helper.isNotNull(txvTitle)) {
            txvTitle.setText(R.string.title_back);
        }
    }

    @Override
    protected void webViewLoadUrl(WebView webView) {
        // If the extra is missing or is not an http or https address, URLUtil.isNetworkUrl is
        // false and nothing is loaded.
        String url = this.getIntent().getStringExtra(Constants.IntentKey.DETAIL_URL);
        if (Helper.isNotNull(webView) && URLUtil.isNetworkUrl(url)) {
            webView.loadUrl(url);
        }
    }
}
