/*
 * Runs CrashHandler setup once at application start, passing it the application context.
 */
package com.lanvotia.xxmz.meizhuangdaren;

import android.app.Application;

public class CrashApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler.getInstance().init(this.getApplicationContext());
    }
}
