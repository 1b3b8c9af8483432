/*
 * Keeps a static reference to the Application object in onCreate; getContext returns null until
 * that has run.
 */
package com.dratalix.knowledge;

import android.app.Application;
import android.content.Context;

public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        App.context = this;
    }

    public static Context getContext(){
        return App.context;
    }
}
