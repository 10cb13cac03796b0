package com.miralio.util;

import com.miralio.interfaces.RadioInterfaces;

/**
 * The radio's play state, shared by the app, with one listener that it tells of each change.
 */
public class RadioPlayer {

    private static final RadioPlayer INSTANCE = new RadioPlayer();

    private RadioInterfaces.JcPlayerViewServiceListener listener;
    private boolean paused;

    public static RadioPlayer getInstance() {
        return INSTANCE;
    }

    public void registerNotificationListener(RadioInterfaces.JcPlayerViewServiceListener listener) {
        this.listener = listener;
    }

    public boolean isPaused() {
        return paused;
    }

    public void play() {
        paused = false;
        listener.onPlaying(null);
    }

    public void pause() {
        paused = true;
        listener.onPaused(null);
    }

    /**
     * Stops the radio when its notification is dismissed.
     */
    public void stop() {
        paused = true;
        listener.onCompletedAudio(null);
    }
}
