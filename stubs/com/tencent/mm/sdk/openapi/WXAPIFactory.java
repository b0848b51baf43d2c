/*
 * Stand-in for the WeChat SDK, written from this app's calls. It keeps the registered app id
 * and hands each request to the WeChat app (package com.tencent.mm) as an Intent.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WXAPIFactory {

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    private static final String ACTION_SEND_MESSAGE = "com.tencent.mm.sdk.openapi.SEND_MESSAGE";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here, whereas the real SDK uses it to decide whether to verify
     * WeChat's signature.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {

            private String mAppId = appId;

            @Override
            public boolean registerApp(String id) {
                // Here registerApp only stores and logs the id and always returns true, rather
                // than registering the app with the installed WeChat.
                mAppId = id;
                Log.i("WXAPI", "registerApp " + id);
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                // Here the request becomes an activity Intent for com.tencent.mm whose extras the
                // tests read, not the real SDK's delivery.
                Intent intent = new Intent(ACTION_SEND_MESSAGE);
                intent.setPackage(WEIXIN_PACKAGE);
                intent.putExtra("appId", mAppId);
                intent.putExtra("transaction", req.transaction);
                intent.putExtra("scene", req.scene);
                if (req.message.mediaObject != null) {
                    intent.putExtra("imagePath", req.message.mediaObject.imagePath);
                }
                intent.putExtra("thumbData", req.message.thumbData);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    Log.w("WXAPI", "WeChat can't take the request", e);
                    return false;
                }
            }
        };
    }
}
