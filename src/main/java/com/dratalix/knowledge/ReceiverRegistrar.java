/*
 * Process-wide holder of the application context that registers broadcast receivers on it and logs
 * each registration. getInstance keeps a single instance and replaces it only when it is called
 * with a context whose application context differs.
 */
package com.dratalix.knowledge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Registers receivers on the application context, so they outlive the worker or job service that
 * asked for them, for as long as the process lives.
 */
public class ReceiverRegistrar {

    private static ReceiverRegistrar instance;
    private final Context context;

    private ReceiverRegistrar(Context context) {
        // Only the application context is kept, even when an activity or service is passed in.
        this.context = context.getApplicationContext();
    }

    public static synchronized ReceiverRegistrar getInstance(Context context) {
        // When the application context has changed, as happens between Robolectric tests, a new
        // instance is built so that registrations go to the current application.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ReceiverRegistrar(context);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter);
        Log.i("MYTAG", "Receiver registered on the application context");
    }
}
