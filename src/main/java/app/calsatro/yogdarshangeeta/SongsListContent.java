/*
 * Plain mutable holder with no checks. Both fields stay null until their setters run, and
 * MainActivity.SONGS_LIST holds one per chapter.
 */
package app.calsatro.yogdarshangeeta;

/**
 * One chapter of the book: the title shown on the bar and the URL that is streamed.
 */
public class SongsListContent {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
