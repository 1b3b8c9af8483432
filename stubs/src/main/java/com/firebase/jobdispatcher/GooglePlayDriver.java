// Stand-in for the job dispatcher (not served here): scheduling a job starts its service, which
// runs onStartJob. Only the members the app calls.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {

    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }
}
