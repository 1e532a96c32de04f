/*
 * A LinearLayout audio player that wires play, pause, next, previous, seek, refresh and download
 * controls to a JcAudioPlayer. Call initPlaylist first, because next, pause, continueAudio and the
 * download branch use jcAudioPlayer or playlist without null checks; next and previous also need
 * setStatusListener. Player events reach jcPlayerViewServiceListener, which updates the title, the
 * times, the seek bar and the play button. Each constructor stores the view in
 * ConstantsData.songUpdate, so outside play, pause, next and previous requests arrive here.
 * Downloads go through the system DownloadManager into a public external directory and are skipped
 * when a file of the same name already exists there.
 */
package com.example.jean.jcplayer;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.example.jean.jcplayer.JcPlayerExceptions.AudioListNullPointerException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JcPlayerView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SongUpdateListener {

    /**
     * These callbacks are handed to JcAudioPlayer in initPlaylist; this view's implementation is
     * jcPlayerViewServiceListener.
     */
    public interface JcPlayerViewServiceListener {

        void updateTitle(String title);

        void onPreparedAudio(String audioTitle, int duration);

        void onCompletedAudio();

        void onContinueAudio();

        void onPaused();

        void onPlaying();

        void onTimeChanged(long currentTime);
    }

    /**
     * This view does not implement these itself; registerStatusListener only forwards them to
     * jcAudioPlayer.
     */
    public interface JcPlayerViewStatusListener {

        void onPreparedAudioStatus(JcStatus jcStatus);

        void onCompletedAudioStatus(JcStatus jcStatus);

        void onContinueAudioStatus(JcStatus jcStatus);

        void onPausedStatus(JcStatus jcStatus);

        void onPlayingStatus(JcStatus jcStatus);

        void onTimeChangedStatus(JcStatus jcStatus);
    }

    /**
     * Receives the JcAudio whose path failed. The default below only hides the progress bar, so
     * the controls become usable again.
     */
    public interface OnInvalidPathListener {
        void onPathError(JcAudio jcAudio);
    }

    private static final int TITLE_ANIMATION_DURATION = 600; //default 600 ms
    private static final int PULSE_ANIMATION_DURATION = 200; //default 200 ms
    private static final String TAG = JcPlayerView.class.getSimpleName();

    private TextView txtCurrentDuration;
    private TextView txtCurrentMusic;
    private TextView txtDuration;
    private ProgressBar progressBarPlayer;
    private ImageButton btnNext;
    private ImageButton btnPrev;
    private ImageButton btnPlay;
    private SeekBar seekBar;

    private ImageView btnRefresh;
    private ImageView btnDownload;

    /**
     * Index of the current track in playlist. next and previous change it before asking
     * jcAudioPlayer to move, and it is copied into ConstantsData.position.
     */
    private int position = 0;

    private List<JcAudio> playlist;
    private JcAudioPlayer jcAudioPlayer;
    /**
     * Only initPlaylist sets this. onClick checks it for the play button alone.
     */
    private boolean isInitialized;

    private OnInvalidPathListener onInvalidPathListener = new OnInvalidPathListener() {
        @Override
        public void onPathError(JcAudio jcAudio) {
            dismissProgressBar();
        }
    };

    public JcPlayerView(Context context) {
        super(context);
        // The most recently constructed view receives the shared song-control callbacks; kill
        // clears the entry only while it still points at this view.
        ConstantsData.songUpdate = this;
        init();
    }

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ConstantsData.songUpdate = this;
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public JcPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ConstantsData.songUpdate = this;
        init();
    }

    /**
     * next and previous call this without a null check, so it must be set before they run.
     */
    StatusUpdateListener status;

    public void setStatusListener(StatusUpdateListener status) {
        this.status = status;
    }

    /**
     * An outside play request resumes at the current index through continueAudio.
     */
    @Override
    public void playingUpdate() {
        continueAudio(position);
    }

    @Override
    public void pauseUpdate() {
        pause();
    }

    @Override
    public void nextUpdate() {
        next();
    }

    @Override
    public void previousUpdate() {
        previous();
    }

    JcPlayerViewServiceListener jcPlayerViewServiceListener = new JcPlayerViewServiceListener() {
        @Override
        public void updateTitle(final String title) {
            // The text is set through post so that the change runs on the view's UI thread, queued
            // behind the fade-in that has already started.
            YoYo.with(Techniques.FadeInLeft)
                    .duration(TITLE_ANIMATION_DURATION)
                    .playOn(txtCurrentMusic);

            txtCurrentMusic.post(new Runnable() {
                @Override
                public void run() {
                    txtCurrentMusic.setText(title);
                }
            });
        }

        @Override
        public void onCompletedAudio() {
            resetPlayerInfo();
            next();
        }

        // The tag records which icon is showing, and onClick reads it to choose between pause and
        // continue, so the tag must change together with the background.
        @Override
        public void onPaused() {
            // setBackground needs API 16; older versions fall back to setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                btnPlay.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_black, null));
            } else {
                btnPlay.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_black, null));
            }

            btnPlay.setTag(R.drawable.ic_play_black);
        }

        @Override
        public void onPlaying() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                btnPlay.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pause_black, null));
            } else {
                btnPlay.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pause_black, null));
            }
            btnPlay.setTag(R.drawable.ic_pause_black);
        }

        @Override
        public void onTimeChanged(long currentTime) {

            // Converts milliseconds to mm:ss and zero-pads each part below 10. For example, 125300
            // ms is 125 s, which is 2 min 5 s, shown as "02:05". Minutes are not capped, so
            // 6000000 ms shows "100:00".
            long time = currentTime / 1000L; //To seconds
            long mMinute = time / 60; // For Minutes
            long mSecond = time % 60; // For Seconds
            String minute = ((mMinute < 10) ? "0" + String.valueOf(mMinute) : String.valueOf(mMinute));
            String second = ((mSecond < 10) ? "0" + String.valueOf(mSecond) : String.valueOf(mSecond));

            // Progress is in milliseconds, the same unit as the maximum set in onPreparedAudio.
            seekBar.setProgress((int) currentTime);

            final String totalDuration = minute + ":" + second;

            txtCurrentDuration.post(new Runnable() {
                @Override
                public void run() {
                    txtCurrentDuration.setText(totalDuration);
                }
            });


        }

        @Override
        public void onPreparedAudio(String audioTitle, int duration) {
            // resetPlayerInfo also blanks the title, so only the duration fields are filled here;
            // the title comes through updateTitle.
            dismissProgressBar();
            resetPlayerInfo();

            long time = duration / 1000L; //To seconds
            long mMinute = time / 60; // For Minutes
            long mSecond = time % 60; // For Seconds
            String minute = ((mMinute < 10) ? "0" + String.valueOf(mMinute) : String.valueOf(mMinute));
            String second = ((mSecond < 10) ? "0" + String.valueOf(mSecond) : String.valueOf(mSecond));


            final String totalDuration = minute + ":" + second;

            // Using the track length in milliseconds as the range means the progress that
            // onProgressChanged passes to seekTo is also in milliseconds.
            seekBar.setMax(duration);
            txtDuration.post(new Runnable() {
                @Override
                public void run() {
                    txtDuration.setText(totalDuration);
                }
            });
        }

        @Override
        public void onContinueAudio() {
            dismissProgressBar();
        }
    };

    /**
     * Inflates the layout into this view and binds the children. The play button starts tagged
     * with the play icon, which onClick treats as paused.
     */
    private void init() {
        inflate(getContext(), R.layout.view_jcplayer, this);


        progressBarPlayer = findViewById(R.id.progress_bar_player);
        btnNext = findViewById(R.id.btn_next);
        btnPrev = findViewById(R.id.btn_prev);
        btnPlay = findViewById(R.id.btn_play);
        txtDuration = findViewById(R.id.txt_total_duration);
        txtCurrentDuration = findViewById(R.id.txt_current_duration);
        txtCurrentMusic = findViewById(R.id.txt_current_music);
        seekBar = findViewById(R.id.seek_bar);

        btnPlay.setTag(R.drawable.ic_play_black);

        btnRefresh = findViewById(R.id.btnRefresh);

        btnDownload = findViewById(R.id.btnDownload);

        btnNext.setOnClickListener(this);
        btnPrev.setOnClickListener(this);
        btnPlay.setOnClickListener(this);


        btnDownload.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(this);

    }

    /**
     * Builds a new JcAudioPlayer for this playlist, starting at position, and attaches the default
     * invalid-path listener. isInitialized is set last, which enables the play button.
     */
    public void initPlaylist(List<JcAudio> playlist, int position) {
        this.position = position;
        this.playlist = playlist;
        jcAudioPlayer = new JcAudioPlayer(getContext(), playlist, jcPlayerViewServiceListener, position);


        jcAudioPlayer.registerInvalidPathListener(onInvalidPathListener);
        isInitialized = true;
    }

    /**
     * Does nothing at index 5, the sixth of the six tracks SongsList builds, or when the player
     * has no current audio. Otherwise position is incremented before the title is read, so the
     * status listener and the notification get the new track; for example, from 2 it shows and
     * plays index 3. On AudioListNullPointerException only the spinner is hidden, and position
     * stays advanced.
     */
    public void next() {
        if (position != 5 && jcAudioPlayer.getCurrentAudio() != null) {
            resetPlayerInfo();

            showProgressBar();
            status.setStatusUpdate(playlist.get(++position).getTitle());
            createNotification(playlist.get(position).getTitle());
            try {
                ConstantsData.position = position;
                jcAudioPlayer.nextAudio();
            } catch (AudioListNullPointerException e) {
                dismissProgressBar();
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the spinner, records the index, then asks the player to continue there. A failure only
     * hides the spinner again.
     */
    public void continueAudio(int position) {

        showProgressBar();
        try {
            ConstantsData.position = position;
            jcAudioPlayer.continueAudio(position);
        } catch (AudioListNullPointerException e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    /**
     * Fails if initPlaylist has not run, because jcAudioPlayer would still be null.
     */
    public void pause() {
        jcAudioPlayer.pauseAudio();
    }

    /**
     * Works like next but stops at 0 and has no current-audio check. It decrements first, so from
     * 3 it shows and plays index 2.
     */
    public void previous() {
        if (position != 0) {
            resetPlayerInfo();

            showProgressBar();
            status.setStatusUpdate(playlist.get(--position).getTitle());
            createNotification(playlist.get(position).getTitle());
            try {
                ConstantsData.position = position;
                jcAudioPlayer.previousAudio();
            } catch (AudioListNullPointerException e) {
                dismissProgressBar();
                e.printStackTrace();
            }
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Devices without a mobile or wifi radio report no info for that type
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only a CONNECTED mobile or Wi-Fi network counts; any other network type yields false.
        return (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);
    }

    @Override
    public void onClick(View v) {
        // Only the play button waits for initialisation; next, previous, refresh and download run
        // regardless.
        if (isInitialized) {
            if (v.getId() == R.id.btn_play) {
                YoYo.with(Techniques.Pulse)
                        .duration(PULSE_ANIMATION_DURATION)
                        .playOn(btnPlay);

                // The pause icon means audio is playing, so a tap pauses. Any other tag, including
                // the initial play icon, continues at position.
                if (btnPlay.getTag().equals(R.drawable.ic_pause_black)) {
                    pause();
                } else {
                    continueAudio(position);
                }
            }
        }

        if (v.getId() == R.id.btn_next) {
            YoYo.with(Techniques.Pulse)
                    .duration(PULSE_ANIMATION_DURATION)
                    .playOn(btnNext);
            next();
        }

        if (v.getId() == R.id.btn_prev) {
            YoYo.with(Techniques.Pulse)
                    .duration(PULSE_ANIMATION_DURATION)
                    .playOn(btnPrev);
            previous();
        }


        if (v.getId() == R.id.btnRefresh) {
            // Refresh asks the player to continue the current index again.
            continueAudio(position);
        }

        if (v.getId() == R.id.btnDownload) {

            if (isNetworkAvailable()) {

                // pos indexes ConstantsData.getSongName, so a track's stored position must match
                // the order of its file name there.
                String url = playlist.get(position).getPath();
                int pos = playlist.get(position).getPosition();

                file_download(url, pos);
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setMessage("Internet not available");
                alertDialog.setTitle("");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }

        }
    }

    /**
     * Enqueues a download only when isNotDownloaded finds no file with that name in the public
     * YogdarshanGeeta directory. Roaming is not allowed. Any exception, including an index beyond
     * the name list, is only logged.
     */
    private void file_download(String url, int pos) {
        try {
            // Any existing file with exactly this name counts as downloaded, whatever its
            // contents.
            if (isNotDownloaded(ConstantsData.getSongName().get(pos)) ) {
                DownloadManager downloadmanager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.allowScanningByMediaScanner();
                // The name from the list is both the notification title and the destination file
                // name, which is the name isNotDownloaded looks for next time.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |
                        DownloadManager.Request.NETWORK_WIFI).
                        setAllowedOverRoaming(false).
                        setTitle(ConstantsData.getSongName().get(pos))
                        .setDescription("Calsatro Geeta Yogdarshan audio file")
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setDestinationInExternalPublicDir("YogdarshanGeeta", ConstantsData.getSongName().get(pos));
                downloadmanager.enqueue(request);
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setMessage("Audio already downloaded. ");
                alertDialog.setTitle("");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        } catch (Exception e1) {
            Log.e("Error", e1.toString());
        }
    }

    // Returns true when the file is not yet in the download directory
    private boolean isNotDownloaded(String fileName) {
        // Starts as true, so a missing directory, or a null listing, counts as not downloaded.
        boolean response = true;
        List<String> listFile = new ArrayList<String>();
        File sdcardFile = Environment.getExternalStoragePublicDirectory("YogdarshanGeeta");
        // Both version branches collect the names the same way.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {    // above 4.3 version
            if (sdcardFile.exists()) {
                File[] files = sdcardFile.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        Log.e("Files", "FileName:" + files[i].getName());
                        listFile.add(files[i].getName());
                    }
                }
            }
        } else {
            if (sdcardFile.exists()) {
                File[] files = sdcardFile.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        Log.e("Files", "FileName:" + files[i].getName());
                        listFile.add(files[i].getName());
                    }
                }
            }
        }

        for (int i = 0; i < listFile.size(); i++) {
            // TextUtils.equals compares case-sensitively. The first match returns false.
            if (TextUtils.equals(listFile.get(i), fileName)) {
                response = false;
                break;
            }
        }
        return response;
    }

    /**
     * Both branches pass the same icon. Nothing happens before initPlaylist.
     */
    public void createNotification(String title) {
        if (jcAudioPlayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                jcAudioPlayer.createNewNotification(title, R.drawable.yogdarshan_logo);
            } else {
                jcAudioPlayer.createNewNotification(title, R.drawable.yogdarshan_logo);
            }
        }
    }

    public List<JcAudio> getMyPlaylist() {
        return jcAudioPlayer.getPlaylist();
    }

    private void showProgressBar() {
        // Offline, the spinner never appears and next and previous stay clickable.
        if (isNetworkAvailable()) {
            progressBarPlayer.setVisibility(VISIBLE);
            btnPlay.setVisibility(GONE);
            btnNext.setClickable(false);
            btnPrev.setClickable(false);
        }
    }

    /**
     * Reverses showProgressBar and is harmless when the spinner is not showing. Exceptions are
     * only printed.
     */
    private void dismissProgressBar() {
        try {
            progressBarPlayer.setVisibility(GONE);
            btnPlay.setVisibility(VISIBLE);
            btnNext.setClickable(true);
            btnPrev.setClickable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the seek bar and the title, and sets both time labels to the initial-time string.
     */
    private void resetPlayerInfo() {
        seekBar.setProgress(0);
        txtCurrentMusic.setText("");
        txtCurrentDuration.setText(getContext().getString(R.string.play_initial_time));
        txtDuration.setText(getContext().getString(R.string.play_initial_time));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. The setProgress call in onTimeChanged reports fromUser as false,
        // so it does not feed back into seekTo.
        if (fromUser) {
            if (jcAudioPlayer != null) {
                jcAudioPlayer.seekTo(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While dragging, next and previous are disabled, provided a network is available.
        showProgressBar();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dismissProgressBar();
    }

    /**
     * Ignored before initPlaylist, because there is no player yet.
     */
    public void registerInvalidPathListener(JcPlayerView.OnInvalidPathListener onInvalidPathListener) {
        if (jcAudioPlayer != null) {
            jcAudioPlayer.registerInvalidPathListener(onInvalidPathListener);
        }
    }

    /**
     * Releases the player, then drops the shared listener only if it still points here, so a newer
     * view's registration is kept.
     */
    public void kill() {
        if (jcAudioPlayer != null) {
            jcAudioPlayer.kill();
        }
        if (ConstantsData.songUpdate == this) {
            ConstantsData.songUpdate = null;
        }
    }

    /**
     * Ignored before initPlaylist, in the same way as registerInvalidPathListener.
     */
    public void registerStatusListener(JcPlayerViewStatusListener jcPlayerViewStatusListener) {
        if (jcAudioPlayer != null) {
            jcAudioPlayer.registerStatusListener(jcPlayerViewStatusListener);
        }
    }
}
