/*
 * Plays the book's chapters in a JcPlayerView. On create it builds the chapter list through
 * SongsList, loads it into the view starting at the first entry, and registers itself so that each
 * chapter change becomes the window title. On Android M and later it asks for external-write
 * permission at launch when that is not yet granted. On destroy it shuts the player down.
 */
package app.calsatro.yogdarshangeeta;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import app.calsatro.yogdarshangeeta.permission.PermissionCode;

import com.example.jean.jcplayer.JcPlayerView;
import com.example.jean.jcplayer.StatusUpdateListener;

import java.util.ArrayList;

public class MainActivity extends Activity implements StatusUpdateListener {

    public static ArrayList<SongsListContent> SONGS_LIST;

    private JcPlayerView jcPlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        jcPlayerView = findViewById(R.id.jcplayer);
        SongsList songsList = new SongsList();
        songsList.setsList(this);
        jcPlayerView.initPlaylist(songsList.getPlayerListModel(), 0);
        jcPlayerView.setStatusListener(this);

        // The download button writes into public storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionCode.PERMISSIONWRITEEXTERNAL);
        }
    }

    @Override
    public void setStatusUpdate(String title) {
        setTitle(title);
    }

    @Override
    protected void onDestroy() {
        // Killed before super.onDestroy, so the media player, its time updates and its
        // notification end with the activity.
        jcPlayerView.kill();
        super.onDestroy();
    }
}
