/*
 * Shows a rule page and routes its link taps by query parameters. SpecialRecWebClient intercepts
 * each URL, copies it into a second WebView, and, depending on tgt, act and go, starts a view
 * intent, opens DetailActivity or opens a class in the package named by
 * Constants.WEIXIN_PACKAGE_NAME. The same client drives a loading and error state: onPageStarted
 * hides the page, onReceivedError sets mIsReceivedError, and onPageFinished shows either the page
 * or an error text. While the error shows, tapping the container retries. Subclasses supply the
 * URL and title through webViewLoadUrl and initTitle.
 */
package com.renrelix.android.weixinwall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.weixinwall.activity.DetailActivity;
import com.renrelix.android.weixinwall.constant.Constants;
import com.renrelix.android.weixinwall.util.ProjectHelper;
import com.umeng.analytics.MobclickAgentJSInterface;

/**
 * 规则页面
 * 
 */
public class BaseRuleActivity extends Activity {

    /**
     * mWebView shows the page, and mWebCount only receives copies of intercepted URLs; no code
     * here makes mWebCount visible.
     */
    private WebView mWebView, mWebCount;
    private RelativeLayout mRelContainer;
    private TextView mTxvLoading;
    private ProgressBar mPgbLoading;
    /**
     * Set by onReceivedError and read in onPageFinished; only the retry tap on mRelContainer sets
     * it back to false.
     */
    private boolean mIsReceivedError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_special_rec);
        init();
    }

    /**
     * 返回键：网页可后退时先后退
     */
    @Override
    public void onBackPressed() {
        // Back first walks mWebView's page history and closes the activity only when no history is
        // left.
        if (Helper.isNotNull(mWebView) && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void init() {
        LinearLayout linHome = findViewById(R.id.lin_home);
        TextView txvTitle = findViewById(R.id.txv_title);
        ImageButton imbBack = findViewById(R.id.imb_back);
        ImageButton imbRec = findViewById(R.id.imb_rec_list);
        ImageButton imbHelp = findViewById(R.id.imb_help);
        txvTitle.setText(R.string.title_special_rec);
        imbBack.setVisibility(View.VISIBLE);
        imbRec.setVisibility(View.GONE);
        imbHelp.setVisibility(View.GONE);
        linHome.setOnClickListener(mClickListener);
        initTitle(txvTitle);
        mRelContainer = findViewById(R.id.rel_special_rec);
        // The container doubles as the retry target; the web client switches its clickability so
        // that taps count only while the error text is shown.
        mRelContainer.setOnClickListener(mClickListener);

        mPgbLoading = findViewById(R.id.pgb_loading);
        mTxvLoading = findViewById(R.id.txv_loading);
        mWebCount = findViewById(R.id.web_count);
        mWebView = findViewById(R.id.web_special_rec);
        buildWebView(mWebView);
        buildWebView(mWebCount);
        mWebView.setWebViewClient(new SpecialRecWebClient());
        // A plain WebViewClient keeps navigations in mWebCount inside that view instead of handing
        // them to another app.
        mWebCount.setWebViewClient(new WebViewClient());
        // Both clients are attached before this call, so even the first load gets URL routing and
        // the loading and error display.
        webViewLoadUrl(mWebView);
    }

    /**
     * 显示某一个具体页面
     */
    protected void webViewLoadUrl(WebView webView) {

    }

    /**
     * 初始化顶部标题
     */
    protected void initTitle(TextView txvTitle) {

    }

    /**
     * 构建WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void buildWebView(WebView webView) {
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setSupportZoom(false);/*------不支持网页缩放------*/
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        /*--------加入umeng用户行为统计--------*/
        new MobclickAgentJSInterface(BaseRuleActivity.this, webView);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rel_special_rec:
                    // Clears the flag before reloading; otherwise onPageFinished for the new
                    // attempt would show the error text again.
                    mIsReceivedError = false;
                    mWebView.reload();
                    break;
                case R.id.lin_home:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 封装加载结果及事件
     */
    private class SpecialRecWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps mWebView from loading the URL; unhandled URLs get the default
            // behaviour and load in mWebView.
            return handleUrlRule(view, url) || super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mRelContainer.setClickable(false);
            // The page stays hidden until onPageFinished finds no error, so a failed page is never
            // shown.
            view.setVisibility(View.GONE);
            toggleViewsVisible(View.VISIBLE, R.id.txv_loading, R.id.pgb_loading);
            mTxvLoading.setText(R.string.label_loading);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = view.getTitle();
            // Treats the load as failed if the title equals the error_page_not_found string or if
            // onReceivedError fired since the last retry.
            if (getString(R.string.error_page_not_found).equals(title) || mIsReceivedError) {
                toggleViewsVisible(View.GONE, R.id.pgb_loading);
                toggleViewsVisible(View.VISIBLE, R.id.txv_loading);
                mTxvLoading.setText(R.string.label_loading_error);
                // Only from this point can the user tap the container to retry.
                mRelContainer.setClickable(true);
                return;
            } else if (!mIsReceivedError) {
                toggleViewsVisible(View.GONE, R.id.txv_loading, R.id.pgb_loading);
                view.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // onPageFinished later reads this flag and shows the error text instead of the page.
            mIsReceivedError = true;
            view.stopLoading();
        }

        /**
         * 按您指定的不同情况进行相应操作
         * 
         * @param url
         * @return true - 表示已处理； false - 表示未处理。
         */
        private boolean handleUrlRule(WebView view, String url) {
            boolean handled = false;
            // A null or empty URL stays unhandled and loads normally.
            if (!Helper.isEmpty(url)) {
                // Every non-empty URL is copied into mWebCount, whether or not the code below
                // handles it.
                mWebCount.loadUrl(url);
                Uri uri = Uri.parse(url);
                String tgt = uri.getQueryParameter("tgt"); // 0:不处理
                                                           // 1：详情页 2：外部打开
                String act = uri.getQueryParameter("act"); // down：下载 view：查看
                                                           // gz：关注
                String go = uri.getQueryParameter("go");

                // All three parameters must be present and tgt must not be "0"; otherwise the URL
                // loads normally. For example, ?tgt=1&act=view&go=X opens DetailActivity with X as
                // DETAIL_URL, while ?tgt=0&act=view&go=X just loads in the page.
                if (!Helper.isEmpty(tgt) && !"0".equals(tgt) && !Helper.isEmpty(act) && !Helper.isEmpty(go)) {
                    if ("down".equals(act)) { // 下载
                        startDownLoadActionView(go);
                        handled = true;
                    } else if ("gz".equals(act)) { // 关注
                        // 关注微信公众号
                        followWeiXinAccount(go);
                        handled = true;
                    } else if ("view".equals(act)) { // 查看
                        // tgt chooses where a view link opens: "1" in DetailActivity, "2" through
                        // an ACTION_VIEW intent for go.
                        if ("1".equals(tgt)) {
                            Intent intent = new Intent(BaseRuleActivity.this, DetailActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(Constants.IntentKey.DETAIL_URL, go);
                            startActivity(intent);
                        } else if ("2".equals(tgt)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(go));
                            startActivity(intent);
                        }
                        // Counts as handled for any tgt, so tgt=3 with act=view opens nothing and
                        // the page stays where it is.
                        handled = true;
                    }

                }

            }
            // An act other than down, gz or view leaves handled false, so such a URL loads in
            // mWebView.
            return handled;

        }

        private void startDownLoadActionView(String url) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        /**
         * 关注微信公众号，如果没有安装微信客户端，则引导前往安装
         * 
         * @param url 公众号链接
         */
        private void followWeiXinAccount(String url) {
            // Two cases end in a dialog: a missing package gives the install texts, and a failing
            // start gives the update texts.
            if (ProjectHelper.isPackageInstalled(Constants.WEIXIN_PACKAGE_NAME)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Targets a fixed class in that package; if startActivity throws, for example
                    // because the class is not found, the catch below shows the update dialog.
                    intent.setClassName(Constants.WEIXIN_PACKAGE_NAME, Constants.WEIXIN_INTENT_QR_CODE_INFO);
                    startActivity(intent);
                } catch (Exception e) {
                    ProjectHelper.showInstallWeixinDialog(BaseRuleActivity.this,
                            getString(R.string.label_update_weixin_title),
                            getString(R.string.label_update_weixin_message));
                    e.printStackTrace();
                }
            } else {
                ProjectHelper.showInstallWeixinDialog(BaseRuleActivity.this,
                        getString(R.string.label_install_weixin_title),
                        getString(R.string.label_install_weixin_message));
            }
        }
    }

    /**
     * 设置页面中各视图的显示状态
     * @param visibility 要设置的可见性
     * @param viewIds 视图id列表
     */
    private void toggleViewsVisible(int visibility, int... viewIds) {
        for (int viewId : viewIds) {
            switch (viewId) {
                case R.id.web_special_rec:
                    mWebView.setVisibility(visibility);
                    break;
                case R.id.txv_loading:
                    mTxvLoading.setVisibility(visibility);
                    break;
                case R.id.pgb_loading:
                    mPgbLoading.setVisibility(visibility);
                    break;
                // Ids other than these three, including R.id.web_count, are ignored.
                default:
                    break;
            }
        }
    }

}
