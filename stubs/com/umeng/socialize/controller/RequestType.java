/*
 * Stand-in for Umeng's social SDK: the request types this app names.
 */
package com.umeng.socialize.controller;

public enum RequestType {
    SOCIAL
}
