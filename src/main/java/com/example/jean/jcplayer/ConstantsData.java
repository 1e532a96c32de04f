/*
 * Static state shared with the player view: the playlist, current index, song-control listener and
 * the download file names.
 */
package com.example.jean.jcplayer;

import java.util.ArrayList;
import java.util.List;

public class ConstantsData {

    public static List<JcAudio> playlist;
    public static int position;
    public static SongUpdateListener songUpdate;

    public static List<String> songName = new ArrayList<>();

    /**
     * Clears and refills the list on each call. Index i names the download file of track i.
     */
    public static List<String> getSongName() {
        songName.clear();
        songName.add("01Prakkathan.mp3");
        songName.add("02Samadhipad.mp3");
        songName.add("03Sadhanpad.mp3");
        songName.add("04Vibhutipad.mp3");
        songName.add("05Kaivalyapad.mp3");
        songName.add("06Upasham.mp3");
        return songName;
    }
}
