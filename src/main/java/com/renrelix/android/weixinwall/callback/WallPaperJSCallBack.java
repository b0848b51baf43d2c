package com.renrelix.android.weixinwall.callback;

import android.webkit.JavascriptInterface;

/**
 * JavaScript to java.
 */
public class WallPaperJSCallBack
{

  private WallPaperCallback mCallback;

  /**
   * @param fCallback 回调
   */
  public WallPaperJSCallBack(WallPaperCallback fCallback){
    mCallback = fCallback;
  }

  /**
   * Called from page JavaScript on a WebView background thread rather than the UI thread. The
   * image source is dropped when no callback was given.
   */
  @JavascriptInterface
  public void showSource(String html) {
    if (mCallback != null) {
      mCallback.onWallPaperJavascriptCallback(html);
    }
  }

  /**
   * 回调接口
   */
  public interface WallPaperCallback
  {
    public void onWallPaperJavascriptCallback(String data);
  }
}
