/*
 * Immutable playlist entry, built only through createFromURL. The path is what JcAudioPlayer hands
 * to MediaPlayer.setDataSource, and the title is what it reports to the view.
 */
package com.example.jean.jcplayer;

/**
 * One entry of the playlist: a title and the path (here a URL) that the player streams.
 */
public class JcAudio {

    private final int id;
    private final String title;
    private final String path;
    /**
     * Kept as given; nothing here checks it against a playlist.
     */
    private final int position;

    private JcAudio(int id, String title, String path, int position) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.position = position;
    }

    public static JcAudio createFromURL(int id, String title, String url, int position) {
        return new JcAudio(id, title, url, position);
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public int getPosition() {
        return position;
    }
}
