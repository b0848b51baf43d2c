/*
 * A bridge object for JavaScript in a WebView: page script calls showSource, and the string is
 * passed on to the Java callback given to the constructor.
 */
package com.renrelix.android.weixinwall.callback;

import android.webkit.JavascriptInterface;

/**
 * JavaScript to java.
 */
public class WallPaperJSCallBack
{

  private WallPaperCallback mCallback;

  /**
   * @param callback 回调
   */
  public WallPaperJSCallBack(WallPaperCallback callback){
    mCallback = callback;
  }

  /**
   * WebView calls this on its own background thread, not the UI thread. A null callback makes the
   * call do nothing.
   */
  @JavascriptInterface
  public void showSource(String source) {
    if (mCallback != null) {
      mCallback.onWallPaperJavascriptCallback(source);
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
