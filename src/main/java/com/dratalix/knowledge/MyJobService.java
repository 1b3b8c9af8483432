package com.dratalix.knowledge;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.util.Calendar;

/**
 * Job service used below Android 9. It runs the same day check and receiver probe as MyWorker.
 */
public class MyJobService extends JobService {

	/**
	 * This class only sets this to false, then reads it one second after the probe broadcast.
	 */
	public static boolean callbackReceived;
	private BroadcastReceiver screenReceiver;

	BackgroundTask task;

	@Override
	public boolean onStartJob(JobParameters job) {
		task = new BackgroundTask() {

			@Override
			protected void onPostExecute(Object result) {
				handleResult((String) result);
			}


			protected void handleResult(String result) {
				Log.i("MYTAG", "Message from background job: " + result);
				Toast.makeText(getApplicationContext(), "On the job...", Toast.LENGTH_SHORT);
				// The day check runs before the receiver probe.
				checkDay();
				startScreenReceiver();
				// false asks for no reschedule, because the work is done.
				MyJobService.this.jobFinished(job, false);
			}
		};
		// onPostExecute runs on the main thread, so the Handler created in startScreenReceiver
		// gets the main looper.
		task.execute(new Void[0]);

		// Returns true while the task is still running; handleResult calls jobFinished once it is
		// done.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters job) {
		Log.i("MYTAG", "Job stopped");
		return false;
	}

	public static class BackgroundTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return getGreeting((Void[]) params);
		}

		protected String getGreeting(Void... voids) {
			return "Hello from background job";
		}
	}

	public void startScreenReceiver() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction("CALL_BACK");

		//First check if broadcast is installed or not by sending an intent to the previous installation
		//If no response is retrieved in a second, assume it is not set up and set it up.
		callbackReceived = false;
		Intent intent = new Intent();
		intent.setAction("CALL_BACK");
		// Lets the probe reach receivers in packages that are in the stopped state.
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendBroadcast(intent);

		// Waits 1000 ms without blocking the main thread, unlike the sleep in MyWorker.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!callbackReceived) {
					Log.i("MYTAG", "Call back not received by job. Starting broadcast...");
					screenReceiver = new ScreenBroadcastReceiver();
					// Registered through the application context rather than this short-lived
					// service.
					ReceiverRegistrar.getInstance(getApplicationContext()).registerReceiver(screenReceiver, filter);
					Log.i("MYTAG", "Screen Boradcast started!");
				} else {
					//Old implementation is received. No need for another broadcast
					Log.i("MYTAG", "Callback received by job. Not starting another Broadcast...");
				}
			}
		}, 1000);
	}

	public void checkDay() {
		//CHECK IF LAST APP OPEN WAS TODAY. IF NOT SET KNOWLEDGE SO FAR TO ZERO
		UserStore prefs = new UserStore(this, "newuserr");
		// Compares the year and the day of the year, so the same day number in another month is
		// another day.
		int lastDayOpened = prefs.get(UserStore.lastDayOpenedKey).getIntValue();
		Log.i("MYTAG", "Last Day Opened: " + lastDayOpened);
		Calendar today = Calendar.getInstance();
		int day = today.get(Calendar.YEAR) * 1000 + today.get(Calendar.DAY_OF_YEAR);
		Log.i("MYTAG", "Today: " + day);
		if (day != lastDayOpened) {
			Log.i("MYTAG", "Different day. Zeroing Knowledge So Far");
			prefs.putInt(UserStore.knowledgeSumKey, 0);

			prefs.putString(UserStore.showRateAppTodayKey, "1");//Show rate today

		}
		// Written on every run, so the next comparison is against today.
		prefs.putInt(UserStore.lastDayOpenedKey, day);
	}

	@Override
	public void onDestroy() {
		Log.e("MYTAG", "MyJobService on destroy");

		super.onDestroy();
	}
}
