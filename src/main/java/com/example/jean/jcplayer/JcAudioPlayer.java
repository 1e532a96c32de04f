/*
 * Wraps one reused MediaPlayer that streams the entries of a fixed playlist, and passes each state
 * change to the view's service listener and to any registered status and invalid-path listeners. A
 * play request stores the index, resets the player, sets the entry's path and prepares it
 * asynchronously; onPrepared then starts playback and begins a once-a-second time loop on the main
 * looper. Pause, completion, error, a new play request and kill all remove that loop. A paused
 * flag together with the current entry lets continueAudio resume in place instead of restarting.
 */
package com.example.jean.jcplayer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.example.jean.jcplayer.JcPlayerExceptions.AudioListNullPointerException;
import com.example.jean.jcplayer.JcStatus.PlayState;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine behind JcPlayerView: streams each JcAudio's path with a MediaPlayer and reports back
 * to the view and to the registered listeners.
 */
public class JcAudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final int NOTIFICATION_ID = 100;
    private static final String CHANNEL_ID = "jcplayer";
    /**
     * Period of the time loop, so listeners hear one position update per second while audio plays.
     */
    private static final long TIME_UPDATE_INTERVAL = 1000; // ms

    private final Context context;
    private final List<JcAudio> playlist;
    private final JcPlayerView.JcPlayerViewServiceListener serviceListener;
    private final List<JcPlayerView.OnInvalidPathListener> invalidPathListeners = new ArrayList<>();
    private final List<JcPlayerView.JcPlayerViewStatusListener> statusListeners = new ArrayList<>();
    /**
     * Bound to the main looper, so the time loop runs on the UI thread and its listeners may touch
     * views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaPlayer mediaPlayer;
    private JcAudio currentAudio;
    /**
     * Index of the entry last asked to play; nextAudio and previousAudio step one away from it.
     */
    private int position;
    /**
     * Set by pauseAudio and cleared by play and continueAudio; together with currentAudio it
     * decides whether continueAudio resumes or restarts.
     */
    private boolean paused;

    /**
     * Reports the position in milliseconds to the view and to every status listener, then reposts
     * itself. One post therefore starts an endless loop that only removeCallbacks ends.
     */
    private final Runnable timeUpdate = new Runnable() {
        @Override
        public void run() {
            long currentTime = mediaPlayer.getCurrentPosition();
            serviceListener.onTimeChanged(currentTime);
            for (JcPlayerView.JcPlayerViewStatusListener listener : statusListeners) {
                listener.onTimeChangedStatus(status(PlayState.PLAY));
            }
            handler.postDelayed(this, TIME_UPDATE_INTERVAL);
        }
    };

    public JcAudioPlayer(Context context, List<JcAudio> playlist, JcPlayerView.JcPlayerViewServiceListener serviceListener, int position) {
        this.context = context;
        this.playlist = playlist;
        this.serviceListener = serviceListener;
        this.position = position;
        // Also stores the playlist in the static ConstantsData.playlist, so the player built last
        // decides what readers of that field see.
        ConstantsData.playlist = playlist;
    }

    /**
     * Continues the entry at position when it is the one paused, else plays it from its start.
     */
    public void continueAudio(int position) throws AudioListNullPointerException {
        checkPlaylist();
        // Identity comparison: it resumes only when the entry at position is the very object last
        // played and playback is paused. For example, after pausing entry 2, continueAudio(2)
        // resumes at the paused millisecond, while continueAudio(3) plays entry 3 from its start.
        if (paused && currentAudio == playlist.get(position)) {
            paused = false;
            mediaPlayer.start();
            serviceListener.onContinueAudio();
            serviceListener.onPlaying();
            for (JcPlayerView.JcPlayerViewStatusListener listener : statusListeners) {
                listener.onContinueAudioStatus(status(PlayState.PLAY));
                listener.onPlayingStatus(status(PlayState.PLAY));
            }
            // Restarts the time loop that pauseAudio removed; the first update comes at once.
            handler.post(timeUpdate);
        } else {
            play(position);
        }
    }

    public void pauseAudio() {
        if (mediaPlayer == null) {
            return;
        }
        // Pauses the MediaPlayer only while it actually plays, but the flag, the stopped loop and
        // the listener calls happen either way, so a pause before playback starts still reports
        // PAUSE.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        paused = true;
        handler.removeCallbacks(timeUpdate);
        serviceListener.onPaused();
        for (JcPlayerView.JcPlayerViewStatusListener listener : statusListeners) {
            listener.onPausedStatus(status(PlayState.PAUSE));
        }
    }

    public void nextAudio() throws AudioListNullPointerException {
        checkPlaylist();
        // Steps from the stored index, not from the entry shown, so after play(2) this plays entry
        // 3.
        play(position + 1);
    }

    public void previousAudio() throws AudioListNullPointerException {
        checkPlaylist();
        play(position - 1);
    }

    /**
     * Called before any index lookup, so a null or empty playlist surfaces as the checked
     * AudioListNullPointerException rather than as an index or null error.
     */
    private void checkPlaylist() throws AudioListNullPointerException {
        if (playlist == null || playlist.isEmpty()) {
            throw new AudioListNullPointerException();
        }
    }

    private void play(int position) {
        // The entry is recorded first so that onPrepared, onPathError and status all describe the
        // new entry. The position must be a valid index, or playlist.get throws.
        this.position = position;
        currentAudio = playlist.get(position);
        paused = false;
        // Stops the previous entry's time loop so it does not report while the new entry prepares.
        handler.removeCallbacks(timeUpdate);
        // The MediaPlayer is created lazily on the first play and then reused; its three listeners
        // are set once, when it is made.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            // reset puts the reused player back in its idle state, where setDataSource is allowed
            // again; setting a new source on a prepared or playing player throws
            // IllegalStateException.
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(currentAudio.getPath());
            // Returns at once. Playback begins in onPrepared, or onError is called if preparing
            // fails.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A source the player rejects at once (such as an IOException) reaches the
            // invalid-path listeners, with currentAudio already set to the failing entry.
            onPathError();
        }
    }

    private void onPathError() {
        for (JcPlayerView.OnInvalidPathListener listener : invalidPathListeners) {
            listener.onPathError(currentAudio);
        }
    }

    private JcStatus status(PlayState playState) {
        // Reads duration and position from the MediaPlayer, so this may only run after play has
        // created one.
        return new JcStatus(currentAudio, mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition(), playState);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts as soon as preparing ends; the view gets the title and duration before
        // it is told the audio is playing.
        mediaPlayer.start();
        serviceListener.onPreparedAudio(currentAudio.getTitle(), mediaPlayer.getDuration());
        serviceListener.updateTitle(currentAudio.getTitle());
        serviceListener.onPlaying();
        for (JcPlayerView.JcPlayerViewStatusListener listener : statusListeners) {
            listener.onPreparedAudioStatus(status(PlayState.PLAY));
            listener.onPlayingStatus(status(PlayState.PLAY));
        }
        // post rather than postDelayed, so the first time update arrives at once and the rest
        // follow every second.
        handler.post(timeUpdate);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Stops the loop so it does not keep reporting the final position. Status listeners hear
        // STOP before the view is told through onCompletedAudio.
        handler.removeCallbacks(timeUpdate);
        for (JcPlayerView.JcPlayerViewStatusListener listener : statusListeners) {
            listener.onCompletedAudioStatus(status(PlayState.STOP));
        }
        serviceListener.onCompletedAudio();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Failures that happen while preparing asynchronously arrive here and go to the same
        // invalid-path listeners as a rejected source.
        handler.removeCallbacks(timeUpdate);
        onPathError();
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    public void seekTo(int time) {
        if (mediaPlayer != null) {
            // Does nothing before the first play; time is in milliseconds.
            mediaPlayer.seekTo(time);
        }
    }

    /**
     * The entry playing or paused; null before anything has played.
     */
    public JcAudio getCurrentAudio() {
        return currentAudio;
    }

    public List<JcAudio> getPlaylist() {
        return playlist;
    }

    public void registerInvalidPathListener(JcPlayerView.OnInvalidPathListener onInvalidPathListener) {
        invalidPathListeners.add(onInvalidPathListener);
    }

    public void registerStatusListener(JcPlayerView.JcPlayerViewStatusListener jcPlayerViewStatusListener) {
        statusListeners.add(jcPlayerViewStatusListener);
    }

    public void createNewNotification(String title, int iconResource) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a notification must belong to a channel; creating it again with
            // the same id does not add a second one.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "JcPlayer", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconResource)
                .setContentTitle(title)
                .addAction(R.drawable.ic_prev, "Previous", control(JcNotificationReceiver.PREVIOUS))
                .addAction(R.drawable.ic_play_black, "Play", control(JcNotificationReceiver.PLAY))
                .addAction(R.drawable.ic_pause_black, "Pause", control(JcNotificationReceiver.PAUSE))
                .addAction(R.drawable.ic_next, "Next", control(JcNotificationReceiver.NEXT));
        // The fixed id makes each call replace the previous notification, so at most one is shown.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private PendingIntent control(String action) {
        Intent intent = new Intent(context, JcNotificationReceiver.class).setAction(action);
        // All four intents share request code 0 but differ in action, and PendingIntent matching
        // counts the action, so each button keeps its own broadcast.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Stops the time updates, releases the MediaPlayer and removes the notification.
     */
    public void kill() {
        // Removed before the player is released and nulled, because the loop reads mediaPlayer on
        // every run.
        handler.removeCallbacks(timeUpdate);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulled so that a later play builds a new MediaPlayer instead of touching the
            // released one.
            mediaPlayer = null;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
