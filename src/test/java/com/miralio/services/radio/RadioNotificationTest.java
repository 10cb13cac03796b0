/*
 * Checks the radio notification that MainActivity posts, read through Robolectric's shadow
 * NotificationManager under id 99. The tests cover its channel, title, buttons and content intent,
 * and how RadioEvent posts on EventBus change its text. They also check how the button and
 * dismissal drive RadioPlayer and swap the icon, and that destroying the activity cancels the
 * notification. RadioPlayer is a singleton, so each test begins by calling play() to start from
 * the unpaused state whatever an earlier test left.
 */
package com.miralio.services.radio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.miralio.models.events.RadioEvent;
import com.miralio.preview.MainActivity;
import com.miralio.preview.R;
import com.miralio.util.RadioPlayer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RadioNotificationTest {

    private ActivityController<MainActivity> controller;
    private NotificationManager notificationManager;

    @Before
    public void start() {
        // setup() runs create, start and resume, so the notification is already posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        notificationManager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The paused flag lives in the singleton and outlives each test; this resets it to
        // playing.
        RadioPlayer.getInstance().play();
    }

    @After
    public void finish() {
        // Skipped when the test has already destroyed the activity itself.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private Notification shown() {
        // Returns null when nothing is showing under id 99.
        return shadowOf(notificationManager).getNotification(99);
    }

    private static String text(Notification notification, String key) {
        CharSequence text = notification.extras.getCharSequence(key);
        // Extras hold CharSequence values; converting to String lets assertEquals compare with
        // literals, and null stays null.
        return text == null ? null : text.toString();
    }

    private void tap(PendingIntent intent) throws Exception {
        // send() only queues the broadcast; idling the main looper runs the receiver before the
        // test checks state.
        intent.send();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void startShowsTheRadioNotificationWithAPauseButton() {
        Notification notification = shown();
        // The notification and its channel both use id "3003", and the channel is named "Radio".
        assertEquals("3003", notification.getChannelId());
        assertEquals("Radio", notificationManager.getNotificationChannel("3003").getName().toString());
        assertEquals("Radio", text(notification, Notification.EXTRA_TITLE));
        // While playing, the notification has one action, showing the pause icon.
        assertEquals(1, notification.actions.length);
        assertEquals(R.drawable.ic_pause_white_48dp, notification.actions[0].getIcon().getResId());
        // Tapping the notification body opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void trackMetadataRedrawsOnlyWhenTitleAndArtistAreBothGiven() {
        EventBus.getDefault().post(new RadioEvent("Song", "Singer"));
        assertEquals("Song", text(shown(), Notification.EXTRA_TITLE));
        assertEquals("Singer", text(shown(), Notification.EXTRA_TEXT));

        // An empty title or a null artist each leave the text from the last complete event
        // unchanged.
        EventBus.getDefault().post(new RadioEvent("", "Other"));
        EventBus.getDefault().post(new RadioEvent("Other", null));
        assertEquals("Song", text(shown(), Notification.EXTRA_TITLE));
        assertEquals("Singer", text(shown(), Notification.EXTRA_TEXT));
    }

    @Test
    public void theButtonsSwitchThePlayerAndTheNotificationShowsTheOtherButton() throws Exception {
        // The first tap pauses, because start() left the player playing.
        tap(shown().actions[0].actionIntent);
        assertTrue(RadioPlayer.getInstance().isPaused());
        assertEquals(R.drawable.ic_play_arrow_white_48dp, shown().actions[0].getIcon().getResId());

        tap(shown().actions[0].actionIntent);
        assertFalse(RadioPlayer.getInstance().isPaused());
        assertEquals(R.drawable.ic_pause_white_48dp, shown().actions[0].getIcon().getResId());

        // The delete intent is kept before cancelling, then fired as the system does when a user
        // swipes the notification away.
        PendingIntent delete = shown().deleteIntent;
        notificationManager.cancel(99);
        tap(delete);
        assertTrue(RadioPlayer.getInstance().isPaused());
        // Stopping the player must not post the notification again.
        assertNull("a dismissed notification stays dismissed", shown());
    }

    @Test
    public void updateTitleSetsOnlyAMissingTitleAndOnPausedRedraws() {
        // A second service instance on the same activity, posting under the same id 99.
        RadioNotificationPlayerService service = new RadioNotificationPlayerService(controller.get());
        service.updateTitle("First", "Artist");
        // The title is already set, so this call changes nothing.
        service.updateTitle("Second", "Artist");
        assertEquals("First", text(shown(), Notification.EXTRA_TITLE));

        notificationManager.cancel(99);
        // onPaused posts the notification again after the cancel, still titled "First".
        service.onPaused(null);
        assertEquals("First", text(shown(), Notification.EXTRA_TITLE));
        service.destroyNotificationIfExists();
    }

    @Test
    public void aNotificationShownAsPlayingShowsThePlayButtonOnceThePlayerPauses() {
        RadioNotificationPlayerService service = new RadioNotificationPlayerService(controller.get());
        // Built through the overload that takes a flag; the test's name calls this showing it as
        // playing.
        service.createNotificationPlayer("Radio", true);
        RadioPlayer.getInstance().pause();
        // Pausing the shared player reaches this service's notification, which now shows the play
        // icon.
        assertEquals(R.drawable.ic_play_arrow_white_48dp, shown().actions[0].getIcon().getResId());
        service.destroyNotificationIfExists();
    }

    @Test
    public void destroyingTheActivityRemovesTheNotificationThatItShowed() {
        // A fresh service has shown nothing, so destroying its notification leaves the activity's
        // one in place.
        new RadioNotificationPlayerService(controller.get()).destroyNotificationIfExists();
        assertNotNull("nothing to cancel before the first show", shown());

        // Destroying the activity runs MainActivity.onDestroy, which removes its notification.
        controller.pause().stop().destroy();
        assertNull(shown());
        EventBus.getDefault().post(new RadioEvent("Song", "Singer"));
        // Events sent after destruction must not bring the notification back.
        assertNull("a destroyed screen's notification takes no more events", shown());
    }
}
