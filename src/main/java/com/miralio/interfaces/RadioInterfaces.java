package com.miralio.interfaces;

public interface RadioInterfaces {

    /**
     * What RadioPlayer tells the radio notification of each change of the player.
     */
    interface JcPlayerViewServiceListener {
        void onCompletedAudio(String audio);

        void onContinueAudio(String audio);

        void onPaused(String audio);

        void onPlaying(String audio);

        void onPreparedAudio(String audioName, int duration, String streamType);

        void onTimeChanged(long currentPosition, String duration);

        void updateTitle(String trackHead, String artist);
    }
}
