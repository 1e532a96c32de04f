/*
 * Groups the player's exceptions. The one here is checked, so callers of continueAudio, nextAudio
 * and previousAudio must handle it.
 */
package com.example.jean.jcplayer;

public class JcPlayerExceptions {

    /**
     * Thrown when the player is asked to play from a playlist that is null or empty.
     */
    public static class AudioListNullPointerException extends Exception {
        public AudioListNullPointerException() {
            super("The playlist is null or empty.");
        }
    }
}
