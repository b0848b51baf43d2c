/*
 * Stand-in for the WeChat SDK's media message, written from this app's calls.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    public WXImageObject mediaObject;

    public byte[] thumbData;
}
