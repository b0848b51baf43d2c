/*
 * Keeps the running Application object in a static field set in onCreate, so code without a
 * Context can reach it; before onCreate runs, getInstance returns null.
 */
package com.renrelix.android.fw2.utils.app;

import android.app.Application;

public class RenrelixApplication extends Application {
    
    /** APP实例  **/
    private static RenrelixApplication sInstance = null;
    
    /** 获取应用APP实例**/
    public static RenrelixApplication getInstance() {
        return sInstance;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
    
}
