/*
 * MainActivity implements this by making the given string the window title.
 */
package com.example.jean.jcplayer;

/**
 * Told the title of the chapter that the view moves to.
 */
public interface StatusUpdateListener {

    void setStatusUpdate(String title);
}
