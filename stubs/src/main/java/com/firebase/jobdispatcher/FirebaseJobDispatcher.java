// Stand-in for the job dispatcher (not served here): scheduling a job starts its service, which
// runs onStartJob. Only the members the app calls.
package com.firebase.jobdispatcher;

import android.content.Intent;

public class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void schedule(Job job) {
        Intent intent = new Intent(driver.context, job.service);
        intent.putExtra(JobService.EXTRA_TAG, job.tag);
        driver.context.startService(intent);
    }
}
