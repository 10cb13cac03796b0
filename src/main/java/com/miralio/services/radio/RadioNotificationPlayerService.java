/*
 * Keeps one radio notification in step with playback and track metadata. The constructor
 * subscribes to EventBus. Every refresh path ends in createNotificationPlayer: a RadioEvent with
 * both title and artist, the player's onPaused and onPlaying callbacks, updateTitle, or a direct
 * call. That method re-registers this object with RadioPlayer and reposts under NOTIFICATION_ID,
 * so the earlier notification is replaced. Play state comes from a caller-supplied flag or from
 * RadioPlayer, chosen by useGivenPlayState, and destroyNotificationIfExists removes the
 * notification and ends the EventBus subscription.
 */
package com.miralio.services.radio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.miralio.interfaces.RadioInterfaces;
import com.miralio.models.events.RadioEvent;
import com.miralio.preview.R;
import com.miralio.util.RadioPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RadioNotificationPlayerService implements RadioInterfaces.JcPlayerViewServiceListener {

    public static final String PLAYLIST = "PLAYLIST";
    public static final String CURRENT_AUDIO = "CURRENT_AUDIO";
    /**
     * Every notify and the cancel use this ID, so each rebuild replaces the same notification and
     * destroyNotificationIfExists removes it. It is also the request code of the content
     * PendingIntent.
     */
    private static final int NOTIFICATION_ID = 99;
    /**
     * The PAUSE, PLAY and DELETE (5) broadcasts get distinct request codes so they stay separate
     * PendingIntents. Their intents differ only in extras, which Android ignores when matching, so
     * a shared code with FLAG_UPDATE_CURRENT would let one action overwrite another.
     */
    private static final int PAUSE_ID = 3;
    private static final int PLAY_ID = 2;
    static final String ACTION = "ACTION";
    static final String PAUSE = "PAUSE";
    static final String DELETE = "DELETE";
    static final String PLAY = "PLAY";
    private Context context;

    private String title = "";
    private String artist = "";
    /**
     * When true, the isPlaying field decides which button is shown; when false,
     * RadioPlayer.isPaused() does. The boolean overload sets it and updateNotification clears it.
     */
    private boolean useGivenPlayState = false;
    private boolean isPlaying = false;
    private NotificationManager notificationManager;

    public RadioNotificationPlayerService(Context context) {
        this.context = context;
        // Registration lets onPostRadioEvent receive RadioEvents; destroyNotificationIfExists
        // undoes it.
        EventBus.getDefault().register(this);
    }


    /**
     * Shows a state the caller already knows, e.g. ("X", true) gives the pause button without
     * asking the player; the flag stays set until updateNotification runs.
     */
    void createNotificationPlayer(String title, boolean isPlaying) {
        useGivenPlayState = true;
        this.isPlaying = isPlaying;
        createNotificationPlayer(title, R.drawable.icon);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostRadioEvent(RadioEvent event) {
        // Both fields must be non-empty; an event with a title but an empty artist is dropped
        // entirely and the old text stays.
        if (!TextUtils.isEmpty(event.getTrackData().getTitle()) && !TextUtils.isEmpty(event.getTrackData().getArtist())) {
            artist = event.getTrackData().getArtist();
            title = event.getTrackData().getTitle();
            updateNotification();
        }
    }

    public void createNotificationPlayer(String title, int icon) {

        // The argument only fills an empty title, so once a title is set, later calls such as
        // updateTitle do not replace it; only onPostRadioEvent overwrites it.
        if (this.title.equalsIgnoreCase("")) {
            this.title = title;
        }

        Intent myIntent = new Intent(context, context.getClass());
        myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Runs on every rebuild, so the player's onPaused and onPlaying callbacks reach this
        // object from the first notification on.
        RadioPlayer.getInstance().registerNotificationListener(this);

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Lollipop and newer get the media-style notification from buildNotification; older
        // versions get the custom RemoteViews layout in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!useGivenPlayState) {
                buildNotification(!RadioPlayer.getInstance().isPaused());
            } else {
                buildNotification(isPlaying);
            }
        } else {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createRadioNotificationChannel();
                builder = new Notification.Builder(context, "3003")
                        .setSmallIcon(icon)
                        .setDeleteIntent(buildPendingIntent(DELETE, 5))
                        .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), icon))
                        .setContent(createNotificationPlayerView())
                        .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, myIntent, PendingIntent.FLAG_CANCEL_CURRENT));
            } else {
                builder = new Notification.Builder(context)
                        .setSmallIcon(icon)
                        .setDeleteIntent(buildPendingIntent(DELETE, 5))
                        .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), icon))
                        .setContent(createNotificationPlayerView())
                        .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, myIntent, PendingIntent.FLAG_CANCEL_CURRENT));
            }

            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    private void buildNotification(boolean isPlaying) {
        int icon;
        PendingIntent pendingIntent;
        // SINGLE_TOP reuses the activity of context's class if it is already on top, and
        // FLAG_CANCEL_CURRENT on the content intent replaces any earlier one under
        // NOTIFICATION_ID.
        Intent myIntent = new Intent(context, context.getClass());
        myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The button inverts the current state: while playing it pauses, while paused it plays.
        if (isPlaying) {
            icon = R.drawable.ic_pause_white_48dp;
            pendingIntent = buildPendingIntent(PAUSE, PAUSE_ID);
        } else {
            icon = R.drawable.ic_play_arrow_white_48dp;
            pendingIntent = buildPendingIntent(PLAY, PLAY_ID);
        }
        NotificationCompat.Builder builder;
        // On Android O and up the channel must exist before notify. The "3003" ID here must match
        // the one in createRadioNotificationChannel.
        createRadioNotificationChannel();
        builder = new NotificationCompat.Builder(context, "3003")
                .setShowWhen(false)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(0))
                .setColor(context.getResources().getColor(com.stfalcon.chatkit.R.color.black))
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setDeleteIntent(buildPendingIntent(DELETE, 5))
                .setContentText(artist)
                .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, myIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                .addAction(icon, isPlaying ? "pause" : "play", pendingIntent);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void updateNotification() {
        // Clearing the flag makes the next build read the state from RadioPlayer, so player
        // callbacks show the player's real state rather than an earlier given one.
        useGivenPlayState = false;
        createNotificationPlayer(title, R.drawable.icon);
    }

    /**
     * Picks the play layout when paused and the pause layout otherwise. The state comes from
     * isPlaying when useGivenPlayState is set, else from the player.
     */
    private RemoteViews createNotificationPlayerView() {
        RemoteViews remoteViews;
        if (useGivenPlayState) {
            if (!isPlaying) {
                //İlk basılma durumu
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_radio_play);
                remoteViews.setOnClickPendingIntent(R.id.btn_play_notification, buildPendingIntent(PLAY, PLAY_ID));

            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_radio_pause);
                remoteViews.setOnClickPendingIntent(R.id.btn_pause_notification, buildPendingIntent(PAUSE, PAUSE_ID));
            }
        } else {
            if (RadioPlayer.getInstance().isPaused()) {
                //Player is currently paused state
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_radio_play);
                remoteViews.setOnClickPendingIntent(R.id.btn_play_notification, buildPendingIntent(PLAY, PLAY_ID));
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_radio_pause);
                remoteViews.setOnClickPendingIntent(R.id.btn_pause_notification, buildPendingIntent(PAUSE, PAUSE_ID));
            }
        }
        // Artist and title are joined with no separator, e.g. "Band" and "Song" give "BandSong".
        remoteViews.setTextViewText(R.id.txt_current_music_notification, artist + title);
        remoteViews.setImageViewResource(R.id.icon_player, R.drawable.icon);

        return remoteViews;
    }

    private PendingIntent buildPendingIntent(String action, int requestCode) {
        // The explicit component sends the broadcast to RadioPlayerNotificationReceiver, and the
        // ACTION extra carries which of PLAY, PAUSE or DELETE was chosen.
        Intent intent = new Intent(context.getApplicationContext(), RadioPlayerNotificationReceiver.class);
        intent.putExtra(ACTION, action);

        return PendingIntent.getBroadcast(context.getApplicationContext(),
                requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onCompletedAudio(String audio) {

    }

    @Override
    public void onContinueAudio(String audio) {

    }

    @Override
    public void onPaused(String audio) {
        // Pausing rebuilds from the player's state, switching the button to play.
        updateNotification();
    }

    @Override
    public void onPlaying(String audio) {
        updateNotification();
    }

    @Override
    public void onPreparedAudio(String audioName, int duration, String streamType) {

    }

    @Override
    public void onTimeChanged(long currentPosition, String duration) {

    }

    @Override
    public void updateTitle(String trackHead, String artist) {
        // Goes through createNotificationPlayer, so trackHead only takes effect while no title is
        // set, and the artist argument does not reach the notification.
        createNotificationPlayer(trackHead, R.drawable.icon);
    }

    public void destroyNotificationIfExists() {
        // A null manager means createNotificationPlayer never ran, so there is nothing to cancel
        // and only the EventBus registration is undone.
        if (notificationManager != null) {
            try {
                notificationManager.cancel(NOTIFICATION_ID);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
        EventBus.getDefault().unregister(this);
    }


    /**
     * A channel must exist before posting on Android O and newer. Creating a channel whose ID
     * "3003" already exists does not add a second one, so this can run on every build.
     */
    private void createRadioNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            CharSequence name = context.getString(R.string.notification_radio);
            // The user-visible description of the channel.
            String description = "";
            // Create the channel object with the ID "3003"
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("3003", name, importance);

            // Configure the notification channel.
            channel.setDescription(description);

            channel.enableLights(true);

            notificationManager.createNotificationChannel(channel);

        }
    }
}
