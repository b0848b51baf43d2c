/*
 * Stand-in for the WeChat SDK's API, written from this app's calls; see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    /**
     * This stub's sendReq takes only SendMessageToWX.Req, whereas the real SDK's sendReq takes any
     * BaseReq.
     */
    boolean sendReq(SendMessageToWX.Req req);
}
