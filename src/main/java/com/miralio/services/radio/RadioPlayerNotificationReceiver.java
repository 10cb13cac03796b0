/*
 * Turns broadcasts sent from the radio notification into calls on the shared RadioPlayer: play,
 * pause, or stop when the notification is dismissed.
 */
package com.miralio.services.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miralio.util.RadioPlayer;

/**
 * Acts on RadioPlayer for the radio notification's buttons and its dismissal.
 */
public class RadioPlayerNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without this extra gives null, which equals none of the three constants, so
        // nothing happens.
        String action = intent.getStringExtra(RadioNotificationPlayerService.ACTION);
        if (RadioNotificationPlayerService.PLAY.equals(action)) {
            RadioPlayer.getInstance().play();
        } else if (RadioNotificationPlayerService.PAUSE.equals(action)) {
            RadioPlayer.getInstance().pause();
        } else if (RadioNotificationPlayerService.DELETE.equals(action)) {
            // stop() leaves the player paused and tells its listener the audio completed.
            RadioPlayer.getInstance().stop();
        }
    }
}
