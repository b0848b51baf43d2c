/*
 * Stand-in for Umeng's social SDK, written from this app's calls.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
        return new UMSocialService(descriptor, type);
    }
}
