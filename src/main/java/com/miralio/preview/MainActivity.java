/*
 * Posts the radio notification when the screen is created and removes it when the screen is
 * destroyed.
 */
package com.miralio.preview;

import android.app.Activity;
import android.os.Bundle;

import com.miralio.services.radio.RadioNotificationPlayerService;

public class MainActivity extends Activity {

    private RadioNotificationPlayerService radioNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service gets this activity as its context.
        radioNotification = new RadioNotificationPlayerService(this);
        // Titled from the notification_radio string.
        radioNotification.createNotificationPlayer(getString(R.string.notification_radio), R.drawable.icon);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy(), while the activity is still alive.
        radioNotification.destroyNotificationIfExists();
        super.onDestroy();
    }
}
