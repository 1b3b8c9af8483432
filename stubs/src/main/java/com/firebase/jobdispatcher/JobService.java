// Stand-in for the job dispatcher (not served here): scheduling a job starts its service, which
// runs onStartJob. Only the members the app calls.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String tag = intent == null ? null : intent.getStringExtra(EXTRA_TAG);
        onStartJob(new JobParameters() {
            @Override
            public String getTag() {
                return tag;
            }
        });
        return START_NOT_STICKY;
    }

    public void jobFinished(JobParameters job, boolean needsReschedule) {
        if (!needsReschedule) {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
