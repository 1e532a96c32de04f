/*
 * Builds the six-track catalogue in the shared MainActivity.SONGS_LIST and turns it into the
 * player's JcAudio list. Call setsList before getPlayerListModel, because the latter reads only
 * that shared static list. Each entry's list index becomes both the id and the position of its
 * JcAudio.
 */
package app.calsatro.yogdarshangeeta;

import android.content.Context;

import com.example.jean.jcplayer.JcAudio;

import java.util.ArrayList;

public class SongsList {

    public static String BASE_URL = "http://stage.audio.example/upload/audios/amritvani/yogdarshan/low/";

    ArrayList<SongsListContent> sList;

    private String[] chapter = new String[6];

    /**
     * Each call replaces MainActivity.SONGS_LIST with a new list, so repeated calls do not pile up
     * duplicates. The order of entries here fixes each track's index, and JcPlayerView uses that
     * index to look up the same track's file name in ConstantsData.getSongName.
     */
    public void setsList(Context context) {
        chapter = context.getResources().getStringArray(R.array.chapters);

        MainActivity.SONGS_LIST = new ArrayList<>();
        SongsListContent list = new SongsListContent();
        list.setTitle("प्राक्कथन");
        list.setUrl(BASE_URL + "01Prakkathan.mp3");
        MainActivity.SONGS_LIST.add(list);

        SongsListContent list1 = new SongsListContent();
        list1.setTitle("प्रथम अध्याय – समाधिपाद");
        list1.setUrl(BASE_URL + "02Samadhipad.mp3");
        MainActivity.SONGS_LIST.add(list1);

        SongsListContent list2 = new SongsListContent();
        list2.setTitle("द्वितीय अध्याय – साधनपाद");
        list2.setUrl(BASE_URL + "03Sadhanpad.mp3");
        MainActivity.SONGS_LIST.add(list2);

        SongsListContent list3 = new SongsListContent();
        list3.setTitle("तृतीय अध्याय – विभूतिपाद");
        list3.setUrl(BASE_URL + "04Vibhutipad.mp3");
        MainActivity.SONGS_LIST.add(list3);

        SongsListContent list4 = new SongsListContent();
        list4.setTitle("चतुर्थ अध्याय – कैवल्यपाद");
        list4.setUrl(BASE_URL + "05Kaivalyapad.mp3");
        MainActivity.SONGS_LIST.add(list4);

        SongsListContent list5 = new SongsListContent();
        // Only this last title comes from a string resource; the other five are literals.
        list5.setTitle(context.getResources().getString(R.string.summary));
        list5.setUrl(BASE_URL + "06Upasham.mp3");
        MainActivity.SONGS_LIST.add(list5);
    }

    /**
     * Walks the shared list in order and passes index i as both the id and the final argument, so
     * the fourth entry gets 3 for each.
     */
    public ArrayList<JcAudio> getPlayerListModel() {
        ArrayList<JcAudio> jcAudios = new ArrayList<>();
        for (int i = 0; i < MainActivity.SONGS_LIST.size(); i++) {
            jcAudios.add(JcAudio.createFromURL(i, MainActivity.SONGS_LIST.get(i).getTitle(), MainActivity.SONGS_LIST.get(i).getUrl(), i));
        }
        return jcAudios;
    }
}
