/*
 * Implemented by whatever is stored in ConstantsData.songUpdate; JcNotificationReceiver calls one
 * method per button.
 */
package com.example.jean.jcplayer;

/**
 * Drives the player from outside the view (see ConstantsData.songUpdate).
 */
public interface SongUpdateListener {

    void playingUpdate();

    void pauseUpdate();

    void nextUpdate();

    void previousUpdate();
}
