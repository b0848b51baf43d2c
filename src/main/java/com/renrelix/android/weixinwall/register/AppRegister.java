/*
 * Broadcast receiver that, for each broadcast it is delivered, creates a WX API instance and
 * registers the configured app ID with it.
 */
package com.renrelix.android.weixinwall.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrelix.android.weixinwall.constant.Constants;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Interface to register to weixin.
 */
public class AppRegister extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent) {
    // The instance is created with a null app ID; the ID is supplied only through registerApp on
    // the next line.
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);

    // 将该app注册到微信
    msgApi.registerApp(Constants.APP_ID);
  }
}
