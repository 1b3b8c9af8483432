// Stand-in for the job dispatcher (not served here): scheduling a job starts its service, which
// runs onStartJob. Only the members the app calls.
package com.firebase.jobdispatcher;

public class JobTrigger {
}
