/*
 * Application entry point that, once the base application has initialised, registers this app's ID
 * with the WX SDK with moments support turned off.
 */
package com.renrelix.android.weixinwall.app;

import com.renrelix.android.fw2.utils.app.RenrelixApplication;
import com.renrelix.android.weixinwall.util.ProjectHelper;

/**
 * Wallpaper application.
 */
public class WallPaperApplication extends RenrelixApplication
{

  @Override
  public void onCreate() {
    super.onCreate();
    // 注册应用
    ProjectHelper.registApp(this, false);
  }
}
