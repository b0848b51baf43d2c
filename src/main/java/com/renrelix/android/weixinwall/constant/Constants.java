/*
 * Shared constants used across the app: the messaging app's package and activity names, the app
 * ID, timeouts, the save path, preference keys, analytics event names, the query rules for
 * recommendation links, and the URLs, header names and injected JavaScript that the web client
 * depends on.
 */
package com.renrelix.android.weixinwall.constant;

/**
 * Constants of application.
 */
public class Constants
{
  /**
   * 微信支持
   */
  public static final  String WEIXIN_PACKAGE_NAME = "com.tencent.mm";

  /**
   * The full activity name is built by appending to the package name, so it follows any change to
   * WEIXIN_PACKAGE_NAME.
   */
  public static final  String WEIXIN_INTENT_QR_CODE_INFO = WEIXIN_PACKAGE_NAME + ".ui.qrcode.GetQRCodeInfoUI";

  public static final String APP_ID = "YOUR_WEIXIN_APP_ID";  //微信appid

  public static final int THUMB_SIZE = 150;

  public static final String JPG = ".jpg";

  /**
   * 启动等待时间 三秒
   */
  public static final int LAUNCH_TIME_OUT = 3000;

  /**
   * 详细页面网络加载超时10秒
   */
  public static final int LOADING_TIME_OUT = 10000;

  /**
   * 壁纸保存路径
   */
  public static final String WALL_PAPER_SAVE_FOLDER = "/WeixinWallPaper/WeiBiZhi_";

  /**
   * Preference key under which ParamsHelper stores the device-info query string between runs.
   */
  public static final String DEVICE_INFO = "DEVICE_INFO";

  public static final String USER_AGENT1 = "USER_AGENT1";

  /**
   * Intent class Key.
   */
  public class IntentKey
  {
    public static final  String DETAIL_URL = "detailUrl";  //详细信息Url的key
  }

  public class UMengEvent
  {
    public static final  String DETAIL_SPECIAL_REC = "DetailSpecialRecClick";  //‘详细页’ ‘微信专题’推荐点击统计
    public static final  String DOWN_LOAD = "DownLoadClick";  //下载按钮点击统计
    public static final  String SET_WALL_PAPER = "SetWallClick";  //设为壁纸按钮点击统计
    public static final  String SET_WEIXIN_WALL = "SetWeixinWallClick";  //设为微信背景按钮点击统计
    public static final  String HELP = "HelpClick";  //帮助按钮点击统计
    public static final  String SHARE = "ShareClick";  //分享按钮点击统计
    public static final  String SHARE_FROM_WEIXIN = "ShareFromWeixinClick";  //分享(微信接口)按钮点击统计
    public static final  String SPECIAL_REC = "SpecialRecClick";  //“发现”界面左上角的按钮点击统计
  }

  /**
   * 推荐链接中的key ‘go’对应值规则
   */
  public static class RecUrlRule
  {
    /**
     * The go parameter in a recommendation link is read with tgt, whose values are 0 to 2, and
     * act, which is view, down or gz.
     */
    public static final  String PARAMS_GO = "go";
    public static final  String PARAMS_TGT = "tgt";

    public static final  String TGT_0 = "0";  //本地跳转
    public static final  String TGT_1 = "1";  //详细地址跳转
    public static final  String TGT_2 = "2";  //会在新标签中打开此链接

    public static final  String PARAMS_ACT = "act";
    public static final  String ACT_VIEW = "view";  //查看
    public static final  String ACT_DOWN = "down";  //下载
    public static final  String ACT_GZ = "gz";  //关注
  }

  public static class DataType
  {
    /**
     * MIME pattern that matches any image subtype.
     */
    public static final  String Image = "image/*";
  }

  /**
   * 字串关键字
   */
  public static class UrlKeyWord
  {
    /**
     * The web client checks whether a URL's last path segment starts with this word to detect
     * detail pages.
     */
    public static final  String DETAIL = "detail";  //‘详细’地址中关键字
    /**
     * The web client tests whole URLs against this as a plain prefix, and GAO7_REC_LIST_URL is
     * built from it by appending /applist.
     */
    public static final  String GAO7_ADS = "http://c.vendor.example/qqllqbz";  //广告
  }

  /**
   * 网络头Key
   */
  public static class Key
  {
    public static final  String URL = "URL";  //壁纸地址
    /**
     * Header name the web client sends, with ParamsHelper.getUserAgent1() as its value, when it
     * loads detail pages.
     */
    public static final  String USER_AGENT1 = "User-Agent1";  // 用户信息
  }

  /**
   * JavaScript Call Back function name.
   */
  public static class JSCallBackName
  {
    /**
     * HANDLE_RETURN_RESULT builds its window.<name> reference from this value, so the bridge
     * object must be registered on the WebView under the same name.
     */
    public static final  String LOCAL_OBJ = "local_obj";
  }

  /**
   * JavaScript function.
   */
  public static class JSFunction
  {
    /**
     * A javascript: URL run inside the loaded page: if an element with id img2 exists, its src is
     * passed to the bridge's showSource; otherwise nothing is called.
     */
    public static final  String HANDLE_RETURN_RESULT = "javascript:if(document.getElementById('img2')!=null) " +
      "window." + JSCallBackName.LOCAL_OBJ + "." +
      "showSource(document.getElementById('img2').src)";
  }

  /**
   * Url.
   */
  public static class Url
  {
    /*主界面链接地址*/
    public static final  String WALL_PAPER = "http://bizhi.vendor.example";
    /*下载的url*/
    public static final  String DOWNLOAD_URL="http://weixin.qq.com/d";
    /*专题推荐url*/
    public static final  String SPECIAL_REC = "http://wxjx.vendor.example/wxbq/app.aspx";
    public static final  String GAO7_REC_LIST_URL = UrlKeyWord.GAO7_ADS + "/applist";
  }
}
