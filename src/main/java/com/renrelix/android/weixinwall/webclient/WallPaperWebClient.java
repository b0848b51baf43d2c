/*
 * Drives a WebView that shows the wallpaper site, and switches a loading/error overlay and the
 * host MainActivity's header, footer and top pager around each page load. shouldOverrideUrlLoading
 * reloads detail pages on the same host with an encoded user-agent header. onPageStarted hides the
 * page and shows the spinner. onPageFinished either shows the error view, or reveals the page,
 * sets the header and footer, and injects script that hands the img2 source to the JS bridge.
 * mIsLoadingError is set by errors and cleared only by tapping the overlay, and while it is set a
 * failed page stays hidden after it finishes.
 */
package com.renrelix.android.weixinwall.webclient;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.weixinwall.R;
import com.renrelix.android.weixinwall.activity.MainActivity;
import com.renrelix.android.weixinwall.constant.Constants;
import com.renrelix.android.weixinwall.util.ParamsHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView Client.
 */
public class WallPaperWebClient extends WebViewClient
{
  /**
   * 加载状态
   */
  private boolean mIsLoadingError;

  /**
   * 加载状态显示视图
   */
  private View mViewLoading;

  /**
   * 加载状态文本输出框
   */
  private TextView mTxvLoading;

  /**
   * 加载进度条
   */
  private ProgressBar mPgbLoading;

  /**
   * Header, footer and pager handling applies only when this is a MainActivity, but onPageFinished
   * reads a string resource from it in every case.
   */
  private Activity mActivity;

  /**
   * @param activity   activity
   * @param view   加载状态显示视图
   * @param txvLoading textview loading
   * @param pgbLoading  progressbar loading
   */
  public WallPaperWebClient(Activity activity, View view, TextView txvLoading, ProgressBar pgbLoading) {
    mActivity = activity;
    mViewLoading = view;
    mPgbLoading = pgbLoading;
    mTxvLoading = txvLoading;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    if (mActivity instanceof MainActivity) {
      Uri uri = Uri.parse(url);
      String keyWord = uri.getLastPathSegment();
      // Example: a link whose last segment is detail_5.html on the same host as Url.WALL_PAPER is
      // handled here with the header; the same path on another host falls through to default
      // handling.
      if (Helper.isNotEmpty(keyWord) && keyWord.startsWith(Constants.UrlKeyWord.DETAIL) && isWallPaperHost(uri)) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(Constants.Key.USER_AGENT1, ParamsHelper.getUserAgent1());
        // 带上用户信息头加载页面
        view.loadUrl(url, headers);
        // Returning true stops the WebView from also loading the original request, so the page is
        // loaded once, with the header.
        return true;
      }
    }
    return super.shouldOverrideUrlLoading(view, url);
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    // 加载开始时隐藏头部与底部.
    if (mActivity instanceof MainActivity) {
      Uri uri = Uri.parse(url);
      // Because && binds tighter than ||, the pager is turned off for any detail page, whatever
      // its host, and for any URL under the ads prefix.
      String keyWord = uri.getLastPathSegment();
      //‘detail’地址与广告地址关闭顶部分页
      if (Helper.isNotEmpty(keyWord) && keyWord.startsWith(Constants.UrlKeyWord.DETAIL) || url.startsWith(Constants.UrlKeyWord.GAO7_ADS)) {
        ((MainActivity) mActivity).setTopPager(false);
      } else {
        ((MainActivity) mActivity).setTopPager(true);
      }
      ((MainActivity) mActivity).setViewVisibility(View.GONE, R.id.inc_bottom, R.id.inc_header);
    }
    // Runs for every activity type and hides the WebView until onPageFinished decides whether to
    // show it.
    showLoadingView(view);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    // 错误畫面顯示
    if (mActivity.getString(R.string.error_page_not_found).equals(view.getTitle())) {
      // A page whose title equals the app's not-found string is treated as a failed load even
      // though no error callback fired.
      showErrorView(view);
    } else { // 处理头部与底栏的显示
      // A page is not revealed while an earlier error is still flagged, so a failed load stays
      // behind the error overlay.
      if (!mIsLoadingError) {
        controlShowView(url);
        view.setVisibility(View.VISIBLE);
        //javascript获取img2的uri.作为设置壁纸的资源
        view.loadUrl(Constants.JSFunction.HANDLE_RETURN_RESULT);
      }
    }
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);
    // After the base handling, switches to the error overlay, which also sets the flag that stops
    // onPageFinished from revealing the page.
    showErrorView(view);
  }

  /**
   * 判断地址是否属于壁纸站点
   *
   * @param uri 页面地址
   */
  private static boolean isWallPaperHost(Uri uri) {
    // A URI with no host gives null and is rejected. The host comparison ignores case.
    String host = uri.getHost();
    String wallPaperHost = Uri.parse(Constants.Url.WALL_PAPER).getHost();
    return host != null && host.equalsIgnoreCase(wallPaperHost);
  }

  /**
   * 显示加载WebView的状态
   *
   * @param webView WebView view
   */
  private void showLoadingView(WebView webView) {
    webView.setVisibility(View.GONE);
    mViewLoading.setVisibility(View.VISIBLE);
    mPgbLoading.setVisibility(View.VISIBLE);
    mTxvLoading.setText(R.string.label_loading);
  }

  /**
   * 显示WebView加载错误的处理
   *
   * @param webView WebView view
   */
  private void showErrorView(WebView webView) {
    // Set first, so that onPageFinished for this load sees the error and keeps the page hidden.
    mIsLoadingError = true;
    webView.setVisibility(View.GONE);
    // Each error replaces the overlay's click listener, so a tap reloads the WebView that failed
    // most recently.
    setReloadEvent(mViewLoading, webView);
    webView.stopLoading();
    mViewLoading.setVisibility(View.VISIBLE);
    mPgbLoading.setVisibility(View.GONE);
    mTxvLoading.setText(R.string.label_loading_error);
  }

  /**
   * 设置重新加载的event
   *
   * @param viewLoading 加载时使用的View
   * @param webView webview
   */
  private void setReloadEvent(View viewLoading, final WebView webView) {
    viewLoading.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cleared before the reload so that the reloaded page's onPageFinished can reveal it
        // again.
        mIsLoadingError = false;
        webView.reload();
      }
    });
  }

  /**
   * 头部与底部的显示处理.
   *
   * @param url 页面地址
   */
  private void controlShowView(String url) {
    if (mActivity instanceof MainActivity) {
      Uri uri = Uri.parse(url);
      // Detail pages show the footer and hide the header. Every other page does the reverse,
      // including detail-named pages under the ads prefix. Unlike shouldOverrideUrlLoading, this
      // check does not look at the host.
      String keyWord = uri.getLastPathSegment();
      //‘detail’地址显示底部，隐藏头部
      if (Helper.isNotEmpty(keyWord) && keyWord.startsWith(Constants.UrlKeyWord.DETAIL) && !url.startsWith(Constants.UrlKeyWord.GAO7_ADS)) {
        ((MainActivity) mActivity).setViewVisibility(View.VISIBLE, R.id.inc_bottom);
        ((MainActivity) mActivity).setViewVisibility(View.GONE, R.id.inc_header);
      } else {
        ((MainActivity) mActivity).setViewVisibility(View.GONE, R.id.inc_bottom);
        ((MainActivity) mActivity).setViewVisibility(View.VISIBLE, R.id.inc_header);
      }
    }
  }
}
