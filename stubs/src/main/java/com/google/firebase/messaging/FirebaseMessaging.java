// Stand-in for push messaging (a messaging service, not served here): subscribing only logs.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        Log.i("MESSAGING", "Subscribed to topic " + topic);
    }
}
