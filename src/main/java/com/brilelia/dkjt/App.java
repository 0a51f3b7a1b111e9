package com.brilelia.dkjt;

import android.app.Application;
import android.content.Context;
import android.os.Process;

public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Ends the app's process; a restart is started before this is called.
     */
    public void quit() {
        Process.killProcess(Process.myPid());
    }
}
