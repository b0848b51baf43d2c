/*
 * Stand-in for Umeng's social share service, written from this app's calls: it logs what it
 * would share and signs nobody in.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

    private final String mDescriptor;

    private String mContent;

    private UMImage mImage;

    UMSocialService(String descriptor, RequestType type) {
        mDescriptor = descriptor;
    }

    public void setShareContent(String content) {
        mContent = content;
    }

    public void setShareImage(UMImage image) {
        mImage = image;
    }

    /**
     * This only logs and never calls the listener, where Umeng's service actually shares.
     */
    public void directShare(Context context, SHARE_MEDIA media,
            SocializeListeners.DirectShareListener listener) {
        Log.i("UMSocialService", "share to " + media + " (" + mDescriptor + "): " + mContent + " " + mImage);
    }
}
