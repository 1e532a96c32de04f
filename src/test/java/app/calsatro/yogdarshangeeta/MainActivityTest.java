/*
 * Robolectric tests that drive MainActivity's player view through clicks, notification actions and
 * a virtual clock. setUp registers every chapter URL with ShadowMediaPlayer as a
 * LENGTH-millisecond stream with no preparation delay, then builds the activity through its full
 * start-up. Time moves only when idle advances the main looper, so an assertion made after idle
 * sees every preparation callback, broadcast and time update due in that span. The helpers read
 * view text, the play button's icon tag and the single posted notification.
 */
package app.calsatro.yogdarshangeeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.jean.jcplayer.ConstantsData;
import com.example.jean.jcplayer.JcAudio;
import com.example.jean.jcplayer.JcPlayerView;
import com.example.jean.jcplayer.JcStatus;
import com.example.jean.jcplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Duration given to every chapter in setUp, in milliseconds; the tests that let a chapter end
     * idle at least this long.
     */
    private static final int LENGTH = 125000; // 02:05

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private JcPlayerView view;

    @Before
    public void setUp() {
        for (String name : ConstantsData.getSongName()) {
            // Each chapter URL is built from SongsList.BASE_URL and a song name, the way the tests
            // expect the app to build it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SongsList.BASE_URL + name),
                    new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        }
        // setup runs create, start and resume, so the playlist and the permission request from
        // onCreate exist before any test body.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.jcplayer);
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        view.findViewById(id).performClick();
        // Runs what the click posted without advancing the clock, which is enough for a zero-delay
        // preparation to finish.
        idle(Duration.ZERO);
    }

    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private String title(int chapter) {
        return MainActivity.SONGS_LIST.get(chapter).getTitle();
    }

    /**
     * Tests compare this tag with drawable ids to tell whether the button shows play or pause.
     */
    private Object playIcon() {
        return view.findViewById(R.id.btn_play).getTag();
    }

    private String notificationTitle() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // Also checks that exactly one notification is posted, since the player always uses a
        // single id.
        assertEquals(1, notifications.size());
        return notifications.get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    private void sendNotificationAction(String title) throws Exception {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fires every action whose title matches, then idles so that the broadcast reaches
        // JcNotificationReceiver and the player reacts.
        for (Notification.Action action : shadowOf(manager).getAllNotifications().get(0).actions) {
            if (action.title.equals(title)) {
                action.actionIntent.send();
            }
        }
        idle(Duration.ZERO);
    }

    @Test
    public void startShowsSixChaptersEmptyBarAndAsksForStorage() {
        assertEquals(6, MainActivity.SONGS_LIST.size());
        assertEquals(6, view.getMyPlaylist().size());
        assertEquals("उपसंहार", title(5));
        assertEquals("00:00", text(R.id.txt_current_duration));
        assertEquals("00:00", text(R.id.txt_total_duration));
        assertEquals(R.drawable.ic_play_black, playIcon());
        // The permission is requested once at start, with request code 2.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void playPauseAndContinueWhereItStopped() {
        // The click is not followed by idle, so the progress bar can be seen while the chapter
        // prepares. Idling then runs onPrepared, which hides it and shows 02:05.
        view.findViewById(R.id.btn_play).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.progress_bar_player).getVisibility());
        idle(Duration.ZERO);
        assertEquals(View.GONE, view.findViewById(R.id.progress_bar_player).getVisibility());
        assertEquals(title(0), text(R.id.txt_current_music));
        assertEquals("02:05", text(R.id.txt_total_duration));
        assertEquals(R.drawable.ic_pause_black, playIcon());

        // After three seconds of play and a pause, twenty idle seconds must leave the clock at
        // 00:03. Continuing then resumes from there, reaching 00:05 after two more seconds.
        idle(Duration.ofSeconds(3));
        tap(R.id.btn_play);
        assertEquals(R.drawable.ic_play_black, playIcon());
        idle(Duration.ofSeconds(20));
        assertEquals("00:03", text(R.id.txt_current_duration));

        tap(R.id.btn_play);
        assertEquals(R.drawable.ic_pause_black, playIcon());
        idle(Duration.ofSeconds(2));
        assertEquals("00:05", text(R.id.txt_current_duration));
    }

    @Test
    public void timeFollowsTheAudioAndADragSeeks() {
        tap(R.id.btn_play);
        idle(Duration.ofSeconds(10));
        SeekBar seekBar = view.findViewById(R.id.seek_bar);
        assertEquals("00:10", text(R.id.txt_current_duration));
        // Seek bar progress is in milliseconds, so ten seconds of play gives 10000.
        assertEquals(10, seekBar.getProgress() / 1000);

        seekBar.setProgress(60000); // from code: the audio stays
        idle(Duration.ofSeconds(1));
        // Progress set from code arrives with fromUser false, so the audio keeps its place: 10 s
        // plus 1 s reads 00:11.
        assertEquals("00:11", text(R.id.txt_current_duration));

        // Calling the listener with fromUser true is taken as a drag and seeks to 60000 ms. One
        // second later the clock shows 01:0x; startsWith leaves the exact second open.
        view.onProgressChanged(seekBar, 60000, true);
        idle(Duration.ofSeconds(1));
        assertTrue(text(R.id.txt_current_duration).startsWith("01:0"));
    }

    @Test
    public void nextAndPreviousMoveBetweenChaptersAndStopAtTheEnds() {
        tap(R.id.btn_next);
        // Next before anything has played must leave the title text empty.
        assertEquals("", text(R.id.txt_current_music));

        tap(R.id.btn_play);
        // Previous from chapter 0 must stay on chapter 0.
        tap(R.id.btn_prev);
        assertEquals(title(0), text(R.id.txt_current_music));

        tap(R.id.btn_next);
        assertEquals(title(1), activity.getTitle());
        assertEquals(title(1), text(R.id.txt_current_music));
        // The notification is reposted with each new chapter's title.
        assertEquals(title(1), notificationTitle());

        tap(R.id.btn_prev);
        assertEquals(title(0), activity.getTitle());
        assertEquals(title(0), text(R.id.txt_current_music));

        // Six taps from chapter 0 ask for one past the last chapter; the view must stop at chapter
        // 5, and ConstantsData.position must agree.
        for (int i = 0; i < 6; i++) {
            tap(R.id.btn_next);
        }
        assertEquals(title(5), activity.getTitle());
        assertEquals(title(5), text(R.id.txt_current_music));
        assertEquals(5, ConstantsData.position);
    }

    @Test
    public void refreshRestartsTheCurrentChapter() {
        tap(R.id.btn_play);
        tap(R.id.btn_next);
        idle(Duration.ofSeconds(30));
        tap(R.id.btnRefresh);
        // Thirty seconds into chapter 1, refresh must restart that chapter, so one second later
        // the clock reads 00:01, not 00:31.
        idle(Duration.ofSeconds(1));
        assertEquals(title(1), text(R.id.txt_current_music));
        assertEquals("00:01", text(R.id.txt_current_duration));
    }

    @Test
    public void statusListenerHearsEachStep() {
        final List<String> heard = new ArrayList<>();
        final List<Long> positions = new ArrayList<>();
        view.registerStatusListener(new JcPlayerView.JcPlayerViewStatusListener() {
            public void onPreparedAudioStatus(JcStatus s) { heard.add("prepared " + s.getDuration()); }
            public void onCompletedAudioStatus(JcStatus s) { heard.add("completed " + s.getJcAudio().getTitle()); }
            public void onContinueAudioStatus(JcStatus s) { heard.add("continued"); positions.add(s.getCurrentPosition()); }
            public void onPausedStatus(JcStatus s) { heard.add("paused " + s.getPlayState()); positions.add(s.getCurrentPosition()); }
            public void onPlayingStatus(JcStatus s) { heard.add("playing " + s.getPlayState()); }
            public void onTimeChangedStatus(JcStatus s) { heard.add("time"); }
        });
        tap(R.id.btn_play);
        idle(Duration.ofSeconds(1));
        tap(R.id.btn_play);
        tap(R.id.btn_play);
        // Expected order: prepared and playing, the immediate time update from onPrepared, one
        // more after a second, the pause, then continued and playing with another immediate
        // update.
        assertEquals(List.of("prepared 125000", "playing PLAY", "time", "time", "paused PAUSE",
                "continued", "playing PLAY", "time"), heard);
        assertTrue(positions.get(0) >= 1000);
        // No clock time passes between the pause and the continue taps, so both must report the
        // same position, at least 1000 ms in.
        assertEquals(positions.get(0), positions.get(1));
        // 125 more seconds pass the 125000 ms end, so completion is reported with chapter 0's
        // title.
        idle(Duration.ofSeconds(125));
        assertTrue(heard.contains("completed " + title(0)));
    }

    @Test
    public void invalidPathIsReportedAndHidesTheProgressBar() {
        String url = SongsList.BASE_URL + ConstantsData.getSongName().get(0);
        // The shadow player throws IOException when this URL is set, so play reaches onPathError
        // without any idling.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreachable"));
        final List<JcAudio> invalid = new ArrayList<>();
        view.registerInvalidPathListener(new JcPlayerView.OnInvalidPathListener() {
            public void onPathError(JcAudio jcAudio) { invalid.add(jcAudio); }
        });
        tap(R.id.btn_play);
        assertEquals(url, invalid.get(0).getPath());
        // After the error the view must hide the spinner and show the play button again.
        assertEquals(View.GONE, view.findViewById(R.id.progress_bar_player).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_play).getVisibility());
    }

    @Test
    public void destroyKillsThePlayerAndItsNotification() {
        tap(R.id.btn_play);
        tap(R.id.btn_next);
        idle(Duration.ofSeconds(4));
        // Destroy runs onDestroy, whose kill cancels the notification. Ten more seconds must leave
        // the clock at 00:04, showing that the time loop stopped too.
        controller.pause().stop().destroy();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        idle(Duration.ofSeconds(10));
        assertEquals("00:04", text(R.id.txt_current_duration));
    }

    @Test
    public void notificationControlsDriveThePlayer() throws Exception {
        tap(R.id.btn_play);
        tap(R.id.btn_next);
        assertEquals(title(1), notificationTitle());

        sendNotificationAction("Pause");
        // Pause from the notification must put the view's button in the same state as a tap would.
        assertEquals(R.drawable.ic_play_black, playIcon());

        // Next from the notification, while paused, must play chapter 2, show the pause icon and
        // repost the notification with the new title.
        sendNotificationAction("Next");
        assertEquals(title(2), activity.getTitle());
        assertEquals(title(2), text(R.id.txt_current_music));
        assertEquals(R.drawable.ic_pause_black, playIcon());
        assertEquals(title(2), notificationTitle());
    }

    /**
     * LegacyStorageRequestShadow lets the public-folder destination resolve as it would on a
     * device with legacy storage.
     */
    @Test
    @Config(shadows = LegacyStorageRequestShadow.class)
    public void downloadRequestsTheCurrentChapterIntoTheBookFolder() {
        tap(R.id.btn_play);
        tap(R.id.btn_next);
        tap(R.id.btnDownload);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        // After Next the current chapter is index 1, so its file 02Samadhipad.mp3 is the one
        // requested.
        assertEquals(SongsList.BASE_URL + "02Samadhipad.mp3", request.getUri().toString());
        assertEquals("02Samadhipad.mp3", request.getTitle());
        File folder = Environment.getExternalStoragePublicDirectory("YogdarshanGeeta");
        assertEquals(new File(folder, "02Samadhipad.mp3").getAbsolutePath(), request.getDestination().getPath());
        // Mobile and Wi-Fi are allowed but roaming is not, and the download notification shows
        // both during and after the transfer.
        assertEquals(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
        assertEquals(false, request.getAllowedOverRoaming());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());
    }

    @Test
    public void downloadOfAFileAlreadyThereOnlySaysSo() throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory("YogdarshanGeeta");
        folder.mkdirs();
        // With nothing played, the current chapter is index 0. An empty file with its name counts
        // as already downloaded, so only a dialog appears and no request is queued.
        new File(folder, "01Prakkathan.mp3").createNewFile();
        tap(R.id.btnDownload);
        // The expected message ends with a space and is matched exactly.
        assertEquals("Audio already downloaded. ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getRequestCount());
    }

    @Test
    public void downloadOfflineSaysInternetNotAvailable() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // No active network, with mobile and Wi-Fi both disconnected, must stop the download at a
        // dialog before any request is made.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        tap(R.id.btnDownload);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Internet not available", shadowOf(dialog).getMessage().toString());
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getRequestCount());
    }

    @Test
    public void aChapterThatEndsIsFollowedByTheNextInStep() {
        tap(R.id.btn_play);
        // Idling exactly LENGTH ms ends chapter 0. The view must already be on chapter 1, with the
        // title, position and notification following it.
        idle(Duration.ofMillis(LENGTH));
        assertEquals(title(1), activity.getTitle());
        assertEquals(title(1), text(R.id.txt_current_music));
        assertEquals(1, ConstantsData.position);
        assertEquals(title(1), notificationTitle());

        idle(Duration.ofSeconds(10));
        // Ten seconds in, refresh must stay on chapter 1 rather than move on.
        tap(R.id.btnRefresh);
        assertEquals(title(1), text(R.id.txt_current_music));
        assertEquals(1, ConstantsData.position);

        // Four taps take chapter 1 to chapter 5, the last one.
        for (int i = 0; i < 4; i++) {
            tap(R.id.btn_next);
        }
        assertEquals(title(5), text(R.id.txt_current_music));
        // When the last chapter ends there is none to follow: the bar text clears and the clock
        // resets to 00:00, while the activity title keeps chapter 5.
        idle(Duration.ofMillis(LENGTH + 5000));
        assertEquals(title(5), activity.getTitle());
        assertEquals("", text(R.id.txt_current_music));
        assertEquals("00:00", text(R.id.txt_current_duration));
    }
}
