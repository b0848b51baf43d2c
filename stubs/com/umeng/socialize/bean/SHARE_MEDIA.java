/*
 * Stand-in for Umeng's social SDK: the share targets this app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only SINA is defined, and Umeng's enum names many platforms.
     */
    SINA
}
