package com.miralio.models.events;

/**
 * Posted on EventBus's default bus when the radio stream names the track that is playing.
 */
public class RadioEvent {

    private final TrackData trackData;

    public RadioEvent(String title, String artist) {
        trackData = new TrackData(title, artist);
    }

    public TrackData getTrackData() {
        return trackData;
    }

    public static class TrackData {
        private final String title;
        private final String artist;

        TrackData(String title, String artist) {
            this.title = title;
            this.artist = artist;
        }

        public String getTitle() {
            return title;
        }

        public String getArtist() {
            return artist;
        }
    }
}
