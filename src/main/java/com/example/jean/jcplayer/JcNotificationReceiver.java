/*
 * Turns the four notification button broadcasts into the matching SongUpdateListener call. The
 * listener is read from a static field on every broadcast, so whatever was stored there last
 * receives the command.
 */
package com.example.jean.jcplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the notification's controls and drives the player through ConstantsData.songUpdate.
 */
public class JcNotificationReceiver extends BroadcastReceiver {

    /**
     * The same constants are set as actions when JcAudioPlayer builds the buttons and are matched
     * here, so changing one value changes both sides.
     */
    static final String PREVIOUS = "com.example.jean.jcplayer.PREVIOUS";
    static final String PLAY = "com.example.jean.jcplayer.PLAY";
    static final String PAUSE = "com.example.jean.jcplayer.PAUSE";
    static final String NEXT = "com.example.jean.jcplayer.NEXT";

    @Override
    public void onReceive(Context context, Intent intent) {
        SongUpdateListener songUpdate = ConstantsData.songUpdate;
        // The broadcast is dropped when no listener has been stored; an unknown action also falls
        // through and is ignored.
        if (songUpdate == null) {
            return;
        }
        String action = intent.getAction();
        if (PREVIOUS.equals(action)) {
            songUpdate.previousUpdate();
        } else if (PLAY.equals(action)) {
            songUpdate.playingUpdate();
        } else if (PAUSE.equals(action)) {
            songUpdate.pauseUpdate();
        } else if (NEXT.equals(action)) {
            songUpdate.nextUpdate();
        }
    }
}
