package com.dratalix.knowledge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;

/*
 * Periodic work used on Android 9 and higher: checks the day and makes sure
 * the screen broadcast receiver is registered.
 */
public class MyWorker extends Worker {

	Context context;
	private BroadcastReceiver screenReceiver;
	/**
	 * Separate from MyJobService.callbackReceived. This class only resets it to false and reads it
	 * after the wait.
	 */
	public static boolean callbackReceived;


	public MyWorker(Context context, WorkerParameters workerParams) {
		super(context, workerParams);
		// Kept for UserStore and the probe broadcast.
		this.context = context;
	}

	@Override
	public ListenableWorker.Result doWork() {
		Log.i("MYTAG", "DO WORK BEGIN!!!");
		// The day check runs before the receiver probe, as in MyJobService.
		checkDay();
		startScreenReceiver();
		Log.i("MYTAG", "DO WORK successfull!!!");
		return ListenableWorker.Result.success();
	}
	public void startScreenReceiver() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction("CALL_BACK");

		//First check if broadcast is installed or not by sending an intent to the previous installation
		//If no response is retrieved in two seconds, assume it is not set up and set it up.
		callbackReceived = false;
		Intent intent = new Intent();
		intent.setAction("CALL_BACK");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(intent);
		try{
			// Blocks this worker thread for 2000 ms while waiting for a reply. An exception ends
			// the wait early, and the check still runs.
			Thread.sleep(2000);
		}catch (Exception e){
			Log.e("MYTAG","Error sleeping: " + e.getLocalizedMessage());
		}
		if (!callbackReceived) {
					Log.i("MYTAG", "Call back not received by job. Starting broadcast...");
					screenReceiver = new ScreenBroadcastReceiver();
					ReceiverRegistrar.getInstance(getApplicationContext()).registerReceiver(screenReceiver, filter);
					Log.i("MYTAG", "Screen Boradcast started!");
		} else {
					//Old implementation is received. No need for another broadcast
					Log.i("MYTAG", "Callback received by job. Not starting another Broadcast...");
		}

	}
	public void checkDay() {
		//CHECK IF LAST APP OPEN WAS TODAY. IF NOT SET KNOWLEDGE SO FAR TO ZERO
		UserStore prefs = new UserStore(context, "newuserr");
		int lastDayOpened = prefs.get(UserStore.lastDayOpenedKey).getIntValue();
		Log.i("MYTAG", "Last Day Opened: " + lastDayOpened);
		// The year and the day of the year, so the same day number in another month is another
		// day.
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


}
