/*
 * Stand-in for Umeng's social SDK listeners, written from this app's calls.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocializeListeners {

    public interface DirectShareListener {

        void onOauthComplete(String uid, SHARE_MEDIA media);

        void onAuthenticated(SHARE_MEDIA media);
    }
}
