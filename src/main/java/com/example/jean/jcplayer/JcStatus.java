/*
 * Immutable snapshot that JcAudioPlayer builds for each status callback, so a listener keeping one
 * sees no later changes. The times are MediaPlayer's int milliseconds, widened to long.
 */
package com.example.jean.jcplayer;

/**
 * What a JcPlayerViewStatusListener is given: the audio, its duration and current position in
 * milliseconds, and whether it plays.
 */
public class JcStatus {

    /**
     * JcAudioPlayer sends STOP only on completion and PAUSE only on pause; every other callback
     * carries PLAY.
     */
    public enum PlayState {
        PLAY, PAUSE, STOP
    }

    private final JcAudio jcAudio;
    private final long duration;
    private final long currentPosition;
    private final PlayState playState;

    public JcStatus(JcAudio jcAudio, long duration, long currentPosition, PlayState playState) {
        this.jcAudio = jcAudio;
        this.duration = duration;
        this.currentPosition = currentPosition;
        this.playState = playState;
    }

    public JcAudio getJcAudio() {
        return jcAudio;
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public PlayState getPlayState() {
        return playState;
    }
}
