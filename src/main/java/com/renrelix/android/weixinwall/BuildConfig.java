package com.renrelix.android.weixinwall;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
