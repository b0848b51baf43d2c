/*
 * Stand-in for the WeChat SDK's image object, written from this app's calls.
 */
package com.tencent.mm.sdk.openapi;

public class WXImageObject {

    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
