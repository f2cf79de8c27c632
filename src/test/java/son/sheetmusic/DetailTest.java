/*
 * Robolectric tests that drive the sheet-music detail screen the way a user reaches it. pick
 * builds the category list in MainActivity, finds and taps the sheet's row, and returns the intent
 * it started; show then starts Sheet_Music_Detail with it and waits for the screen's tracks. Each
 * test clicks buttons, menu items or notification actions, then checks views, toasts, started
 * intents, the local databases, and the backend rows read through field and rows. The screen field
 * keeps the newest controller so that a test can destroy it later. Playback tests register
 * 65-second media with ShadowMediaPlayer before opening, and download tests run inside below29,
 * which sets SDK_INT to 28 and restores it afterwards.
 */
package son.sheetmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import son.sheetmusic.Database.Database_hobby_sheetmusic;
import son.sheetmusic.Database.Database_playing;
import son.sheetmusic.Database.Database_sheet;
import son.sheetmusic.Database.Database_user;
import son.sheetmusic.Help.OnClearFromRecentService;

/** Jobs 8-15: the sheet's detail screen, opened from a category's list as a user opens it. */
public class DetailTest extends AppTest {
    /**
     * Prefix of the uploader's file links. The tests append a file name to it to build the music
     * URL that the player must know and the sheet URL that the view intent must carry.
     */
    private static final String ACCOUNT = "https://localhost:8443/FreeSheetMusic/Account/minh/";
    /**
     * Shared context for the local databases, the notification manager and the started service.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * show replaces this on every opening, so after next it points at the new screen. A test that
     * needs the earlier controller copies it first.
     */
    private ActivityController<Sheet_Music_Detail> screen; // the last detail screen opened

    // --- job 8: show the sheet, click count, uploader's score

    @Test
    public void showsTheSheetCountsTheClickAndScoresTheUploaderOnlyForAUser() {
        // No logIn has been called yet, so this opening is a guest's.
        Sheet_Music_Detail a = open("Piano", "Für Elise");
        assertEquals("Für Elise", text(a, R.id.tv1));
        assertEquals("- Đăng bởi: minh", text(a, R.id.tv2));
        assertEquals("- Đăng lúc: 9h5, ngày 10/3/2024", text(a, R.id.tv3));
        assertEquals("- Định dạng: PDF", text(a, R.id.tv3_1));
        assertEquals("4.0/5", text(a, R.id.tv10));
        assertEquals("12", text(a, R.id.tv11));
        assertEquals("3", text(a, R.id.tv12));
        // Opening counts one click asynchronously: the 12 shown in tv11 becomes 13 on the server.
        waitFor("click count 13", () -> "13".equals(field("sheetmusic", "Id", "1", "Click")));
        assertEquals("0", field("useraccount", "User", "minh", "Score")); // a guest gives no score

        // Opened by a logged-in user who is not the uploader, the same sheet raises the uploader's
        // score from 0 to 1.
        logIn("lan", "654321");
        open("Piano", "Für Elise");
        waitFor("uploader's score 1", () -> "1".equals(field("useraccount", "User", "minh", "Score")));
    }

    // --- job 9: favourite

    @Test
    public void fabStoresTheFavourite() {
        Sheet_Music_Detail a = open("Piano", "Für Elise");
        a.findViewById(R.id.fab).performClick();
        Database_hobby_sheetmusic db = new Database_hobby_sheetmusic(app).open();
        // As everywhere in these tests, getidmax() - 1 addresses the newest row, here the
        // favourite just added.
        assertEquals("Für Elise", db.getcd(db.getidmax() - 1));
        assertEquals("243109530", db.getcode(db.getidmax() - 1));
        db.close();
    }

    // --- job 10: player, notification, next/previous

    @Test
    public void playPauseSeekAndReplay() {
        Sheet_Music_Detail a = openPlayable("Für Elise", ACCOUNT + "fur_elise.wav");
        play(a);
        // The 65 000 ms track is shown as minutes and unpadded seconds: 65 s gives 1 min 5 s, so
        // "1:5".
        assertEquals("1:5", text(a, R.id.textView4));
        // Play-state value 1 marks playing; the pause below turns it into 2.
        assertEquals(1, playing()[0]);
        // While playing, the notification's third action shows the pause icon.
        assertEquals(R.drawable.ic_pause_black24, playAction().getIcon().getResId());
        assertEquals("Für Elise", notification().extras.getString(Notification.EXTRA_TITLE));
        // The session is kept so that, after the pause, the same token can be expected again.
        Object session = notification().extras.getParcelable(Notification.EXTRA_MEDIA_SESSION);
        assertNotNull(session);

        SeekBar seek = a.findViewById(R.id.seekBar);
        // The seek bar's range is the track length in milliseconds.
        assertEquals(65000, seek.getMax());
        // Simulates the user dragging to 30 000 ms; fromUser is true, so the listener moves the
        // player.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the player seeks, then the updater shows it
        assertEquals("0:30", text(a, R.id.textView3));

        // A second tap pauses: the state becomes 2 and the icon switches back to play.
        play(a);
        assertEquals(2, playing()[0]);
        assertEquals(R.drawable.ic_play_arrow_black, playAction().getIcon().getResId());
        assertEquals(session, notification().extras.getParcelable(Notification.EXTRA_MEDIA_SESSION)); // one session for all

        // Replay is a toggle stored in the play-state row: the first tap sets 1 and shows a toast,
        // the second sets 0.
        a.findViewById(R.id.btreplay).performClick();
        assertEquals(1, playing()[1]);
        assertEquals("Phát lại khi hết bài", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btreplay).performClick();
        assertEquals(0, playing()[1]);
    }

    @Test
    public void notificationButtonsReachTheScreenAndRemovingTheTaskClearsIt() throws Exception {
        Sheet_Music_Detail a = openPlayable("Für Elise", ACCOUNT + "fur_elise.wav");
        // Opening a playable sheet starts OnClearFromRecentService. Its intent is kept so the same
        // service can be built below.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(OnClearFromRecentService.class.getName(), service.getComponent().getClassName());
        play(a);

        // Sending the play action's PendingIntent and idling the main looper delivers it to this
        // screen, so playing (1) becomes paused (2) and back again.
        playAction().actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, playing()[0]);
        playAction().actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, playing()[0]);

        // A null intent is passed, as when the task is swiped away. The notification with id 1
        // must be cancelled.
        Robolectric.buildService(OnClearFromRecentService.class, service).create().get().onTaskRemoved(null);
        assertNull(notification());
    }

    @Test
    public void playThenNextOpensTheNextSheetAndPreviousGoesBack() throws Exception {
        // Canon in D is followed by Für Elise in the Piano list, so next opens Für Elise and
        // previous from there returns to Canon in D.
        Sheet_Music_Detail a = openPlayable("Canon in D", ACCOUNT + "canon_in_d.wav");
        ActivityController<Sheet_Music_Detail> first = screen;
        List<Throwable> thrown = new CopyOnWriteArrayList<>(); // by the seek bar's timers, on their own threads
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on any thread are collected rather than lost on background threads,
        // and are then expected to be none.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            for (int i = 0; i < 3; i++) play(a); // play, pause, play
            a.findViewById(R.id.btnext).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the seek bar's updater would run now
            Thread.sleep(200); // the timers tick every 10 ms
        } finally {
            // Restored in finally so that a failing click cannot leave the collector installed for
            // later tests.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing against an empty list prints any collected throwables if the check fails.
        assertEquals(List.of(), thrown);
        assertTrue(a.isFinishing());

        // show starts the detail screen that next asked for.
        Sheet_Music_Detail b = show(shadowOf(a).getNextStartedActivity());
        assertEquals("Für Elise", text(b, R.id.tv1));
        first.destroy(); // the finished screen goes; the notification's play then reaches only the new one
        // Zero load time lets the notification's play prepare the new track as soon as the looper
        // idles.
        knows(ACCOUNT + "fur_elise.wav", 0);
        playAction().actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(b.mediaPlayer.isPlaying());
        b.findViewById(R.id.btprevious).performClick();
        // Previous is checked only through the tieude extra of the intent it starts; that screen
        // is not started.
        assertEquals("Canon in D", shadowOf(b).getNextStartedActivity().getStringExtra("tieude"));
    }

    @Test
    public void playLoadsTheTrackWithoutHoldingTheScreen() {
        Sheet_Music_Detail a = openPlayable("Für Elise", ACCOUNT + "fur_elise.wav");
        knows(ACCOUNT + "fur_elise.wav", 3000); // a slow network: 3 s to load
        // The main looper's clock does not move unless idled. Equal readings before and after the
        // taps show that neither tap waited through the 3 s load.
        long start = SystemClock.uptimeMillis();
        a.findViewById(R.id.btplay).performClick();
        a.findViewById(R.id.btplay).performClick(); // a second tap while it loads
        assertEquals(start, SystemClock.uptimeMillis());
        // Idling the 3 s lets the preparation finish. The duplicate tap must not have toggled the
        // state to paused, so it still reads 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(a.mediaPlayer.isPlaying());
        assertEquals("1:5", text(a, R.id.textView4));
        assertEquals(1, playing()[0]);
    }

    @Test
    public void theEndOfATrackReleasesItsPlayerAndClosesThePlayState() {
        Sheet_Music_Detail a = openPlayable("Für Elise", ACCOUNT + "fur_elise.wav");
        play(a);
        MediaPlayer ended = a.mediaPlayer;
        SeekBar seek = a.findViewById(R.id.seekBar);
        // Seeking to 64 500 of 65 000 ms leaves half a second, so idling one second reaches the
        // end of the track.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 64500, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // On completion the screen assigns a new player. The old one must be released, which the
        // shadow reports as state END.
        assertTrue(a.mediaPlayer != ended);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ended).getState());
        // Database_playing must not be left open once completion has written the play state.
        assertFalse(leftOpen(Database_playing.class));
    }

    @Test
    public void aOneSheetListShowsNeitherPreviousNorNext() {
        // Guitar's list holds a single sheet, so there is nothing to step to in either direction.
        Sheet_Music_Detail a = open("Guitar", "Romance de Amor");
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btprevious).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btnext).getVisibility());
    }

    @Test
    public void theControlsWaitForTheSheetInItsList() throws Exception {
        // pick only gathers the intent, so the deletion below happens before the detail screen
        // loads its list.
        Intent sheet = pick("Piano", "Für Elise");
        post("delete_product.php", Map.of("CodeSp", "243109530")); // its owner deletes it meanwhile
        // The music is registered so that a play which did nothing cannot be blamed on unknown
        // media.
        knows(ACCOUNT + "fur_elise.wav", 0);
        // Started after the deletion, the screen's list no longer holds this sheet. Each of the
        // four controls must then create no player and start no screen.
        Sheet_Music_Detail a = show(sheet);
        for (int id : new int[] {R.id.btplay, R.id.btreplay, R.id.btprevious, R.id.btnext}) a.findViewById(id).performClick();
        assertNull(a.mediaPlayer);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // --- job 11: view or download the sheet

    @Test
    public void viewFromApi29OpensTheProductLink() {
        // At Robolectric's default SDK the button offers viewing rather than downloading.
        logIn("lan", "654321");
        Sheet_Music_Detail a = open("Piano", "Für Elise");
        TextView button = a.findViewById(R.id.btdownload);
        assertEquals("Xem sheet nhạc", button.getText().toString());
        button.performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data is the uploader's link prefix plus the sheet's pdf file name.
        assertEquals(ACCOUNT + "fur_elise.pdf", view.getDataString());
    }

    @Test
    public void downloadBelow29SavesTheSheetTellsTheServerAndOpensItThenOpensItAtOnce() throws Throwable {
        below29(() -> {
            logIn("lan", "654321");
            // Gives the uploader a push token, so the download's notice can also be pushed.
            post("insert_token.php", Map.of("TokenID", "tok-minh", "Username", "minh"));
            Sheet_Music_Detail a = open("Piano", "Für Elise");
            TextView button = a.findViewById(R.id.btdownload);
            assertEquals("Tải sheet nhạc", button.getText().toString());
            button.performClick();
            Intent[] pdf = new Intent[1];
            // The download runs off the main thread. The one-element array lets the lambda keep
            // the intent it found for the checks below.
            waitFor("OpenPDF", () -> (pdf[0] = shadowOf(a).getNextStartedActivity()) != null);
            assertEquals(OpenPDF.class.getName(), pdf[0].getComponent().getClassName());
            // OpenPDF receives the file name with a leading slash, relative to the shms folder.
            assertEquals("/fur_elise.pdf", pdf[0].getStringExtra("filename"));
            File saved = new File(Environment.getExternalStorageDirectory(), "shms/fur_elise.pdf");
            // The saved file must have exactly the byte length of the file the backend serves.
            assertEquals(new File("stubs/server/seed/FreeSheetMusic/Account/minh/fur_elise.pdf").length(), saved.length());
            // The download also records the sheet locally, where the offline list reads it.
            Database_sheet db = new Database_sheet(app).open();
            assertEquals("Für Elise", db.getTd(db.getidmax() - 1));
            assertEquals("fur_elise.pdf", db.getProduclink(db.getidmax() - 1));
            db.close();
            // Backend effects arrive asynchronously: the downloader's wallet reaches 1, each side
            // gets one notice, one push is sent and one buy row is written.
            waitFor("wallet, notices, push and buy", () -> "1".equals(field("useraccount", "User", "lan", "Wallet"))
                    && rows("notifi", "User", "lan").size() == 1 && rows("notifi", "User", "minh").size() == 1
                    && server.sentPushes().size() == 1 && buys().size() == 1);
            // The sheet's download counter now reads 4.
            assertEquals("4", field("sheetmusic", "Id", "1", "Download"));
            assertEquals("lan đã tải sheet nhạc \"Für Elise\" của bạn", server.sentPushes().get(0).get("Body"));
            assertEquals("lan", buys().get(0).get("User"));

            button.performClick(); // saved already: no second download
            assertEquals(OpenPDF.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        });
    }

    @Test
    public void aDownloadThatFailsSaysSoAndKeepsNothing() throws Throwable {
        below29(() -> {
            // Updated through the backend before opening, so that the screen reads the broken
            // link.
            post("update_sheetmusicinfo.php", Map.of("Id", "4", "Productlink", "https://localhost:1/meditation.pdf")); // a site that is down
            logIn("minh", "123456");
            Sheet_Music_Detail a = open("Violin", "Meditation");
            a.findViewById(R.id.btdownload).performClick();
            // The progress dialog closes when the download task ends, whether it succeeds or
            // fails.
            waitFor("the download's end", () -> !a.mProgressDialog.isShowing());
            assertEquals("Lỗi khi tải sheet nhạc", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
            Database_sheet db = new Database_sheet(app).open();
            // No saved-sheet row may remain after the failed download.
            assertEquals("", db.getData());
            db.close();
        });
    }

    @Test
    public void cancellingADownloadLetsTheDeviceSleep() throws Throwable {
        below29(() -> {
            // The dropped task never runs, so only the cancel path can release the wake lock.
            ShadowPausedAsyncTask.overrideExecutor(download -> {}); // a slow network: the user cancels before it ends
            logIn("lan", "654321");
            Sheet_Music_Detail a = open("Piano", "Für Elise");
            a.findViewById(R.id.btdownload).performClick();
            // Starting a download acquires a wake lock before any bytes move.
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
            // Cancelling the progress dialog stands for the user giving up while the download is
            // still running.
            a.mProgressDialog.cancel();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
            assertNull(shadowOf(a).getNextStartedActivity());
        });
    }

    // --- job 12: seller shop, reviews

    @Test
    public void sellerShopAndReviewsButtonsOpenTheirScreens() {
        // The Guitar sheet's uploader and code travel as extras to the two screens it opens.
        Sheet_Music_Detail a = open("Guitar", "Romance de Amor");
        a.findViewById(R.id.btshopseller).performClick();
        Intent shop = shadowOf(a).getNextStartedActivity();
        assertEquals(SellerShop_Sheetmusic.class.getName(), shop.getComponent().getClassName());
        assertEquals("lan", shop.getStringExtra("username"));
        a.findViewById(R.id.btreview).performClick();
        Intent review = shadowOf(a).getNextStartedActivity();
        assertEquals(Review_SheetMusic.class.getName(), review.getComponent().getClassName());
        assertEquals("2471120450", review.getStringExtra("code"));
    }

    // --- job 13: report a violation

    @Test
    public void reportGoesToTheSiteAdmin() throws Exception {
        // Gives the admin account a push token, so the report produces a push as well as a notice.
        post("insert_token.php", Map.of("TokenID", "tok-admin", "Username", "site_admin"));
        Sheet_Music_Detail a = open("Piano", "Für Elise");
        a.findViewById(R.id.btviolate).performClick();
        // The violation button opens the report form as the newest AlertDialog.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.ed1)).setText("trang 2 mờ");
        d.findViewById(R.id.bt_sent_report).performClick();
        assertEquals("Cảm ơn bạn đã báo cáo vi phạm!", ShadowToast.getTextOfLatestToast());
        waitFor("the admin's notice and push", () -> rows("notifi", "User", "site_admin").size() == 1
                && server.sentPushes().size() == 1);
        // Only the fixed start and end of the title are checked; the text between them is not
        // fixed.
        String title = rows("notifi", "User", "site_admin").get(0).getString("Title");
        assertTrue(title, title.startsWith("Khách báo cáo vi phạm ở sheet nhạc \"Für Elise\" của minh: "));
        assertTrue(title, title.endsWith(", chi tiết: trang 2 mờ"));
    }

    // --- job 14: log in / register from the detail screen (and: not logged in -> login dialog)

    @Test
    public void downloadWhenNotLoggedInLeadsToLoginAndThenCreditsThatUser() throws Throwable {
        Sheet_Music_Detail a = open("Piano", "Für Elise");
        // Download as a guest leads, through two dialogs, to the login-or-register chooser.
        AlertDialog d = loginOrRegister(a);
        // In the chooser, button_deleteall leads to the login form.
        d.findViewById(R.id.button_deleteall).performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The password check waits until arrayUserAccount has been filled.
        waitFor("the accounts", () -> !a.arrayUserAccount.isEmpty());
        ((EditText) form.findViewById(R.id.ed1)).setText("lan");
        ((EditText) form.findViewById(R.id.ed2)).setText("111111");
        form.findViewById(R.id.button_login).performClick();
        // A wrong password keeps the form open and shows the error in tv3.
        assertEquals("Sai mật khẩu", ((TextView) form.findViewById(R.id.tv3)).getText().toString());
        ((EditText) form.findViewById(R.id.ed2)).setText("654321");
        form.findViewById(R.id.button_login).performClick();
        assertEquals("Đăng nhập thành công", ShadowToast.getTextOfLatestToast());
        // A successful login appends the user to the local user table, whose newest row is read.
        assertEquals("lan", lastUser());
        below29(() -> {
            // The existing comment's claim is checked through the wallet: only the user credited
            // by the download reaches 1.
            a.findViewById(R.id.btdownload).performClick(); // logged in on this screen: the download is lan's
            waitFor("lan's wallet 1", () -> "1".equals(field("useraccount", "User", "lan", "Wallet")));
        });
    }

    @Test
    public void registerFromTheDetailScreen() {
        Sheet_Music_Detail a = open("Piano", "Für Elise");
        // In the chooser, button_exit leads to the registration form.
        loginOrRegister(a).findViewById(R.id.button_exit).performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        waitFor("the accounts", () -> !a.arrayUserAccount.isEmpty());
        ((EditText) form.findViewById(R.id.ed0)).setText("lan@example.com");
        ((EditText) form.findViewById(R.id.ed2)).setText("abcdef");
        form.findViewById(R.id.button_login).performClick();
        // An email already held by an account is rejected in tv3, and nothing is created.
        assertEquals("Email này đã được dùng", ((TextView) form.findViewById(R.id.tv3)).getText().toString());
        ((EditText) form.findViewById(R.id.ed0)).setText("hoa@example.com");
        form.findViewById(R.id.button_login).performClick();
        waitFor("the new account", () -> "abcdef".equals(field("useraccount", "User", "hoa", "Pass")));
        assertEquals("hoa", lastUser());
        assertFalse("the form closes once registered", form.isShowing());
    }

    // --- job 15: menu hobby, Up

    @Test
    public void hobbyMenuOpensFavouritesAndUpGoesBackToTheCategory() {
        Sheet_Music_Detail a = open("Piano", "Für Elise");
        // The hobby menu item opens Hobby and finishes this screen.
        shadowOf(a).clickMenuItem(R.id.hobby);
        assertEquals(Hobby.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // Timer threads from earlier screens are counted first, so the final check only waits for
        // this screen's timer.
        long timers = timerThreads();
        Sheet_Music_Detail b = openPlayable("Für Elise", ACCOUNT + "fur_elise.wav");
        play(b);
        // Up while playing returns to the category's list in MainActivity.
        shadowOf(b).clickMenuItem(android.R.id.home);
        Intent main = shadowOf(b).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // These three extras are the same ones pick uses to open the Piano sheet list.
        assertEquals("2", main.getStringExtra("ch"));
        assertEquals("Piano", main.getStringExtra("category"));
        assertEquals("Sheet nhạc", main.getStringExtra("item"));
        // Leaving by Up also cancels the player's notification.
        assertNull(notification());
        screen.destroy(); // the screen's player, seek-bar updater and timer go with it
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(b.mediaPlayer).getState());
        // hasMessagesOrCallbacks is hidden Handler API, reached by reflection; nothing may remain
        // queued on the updater's handler.
        assertFalse((boolean) ReflectionHelpers.callInstanceMethod(b.threadHandler, "hasMessagesOrCallbacks"));
        // A cancelled Timer's thread ends on its own schedule, so the count is polled.
        waitFor("the seek bar's timer to end", () -> timerThreads() <= timers);
    }

    // --- helpers

    /** Opens a category's list in MainActivity (ch "2"), taps the sheet and starts the detail screen it asks for. */
    private Sheet_Music_Detail open(String category, String title) {
        return show(pick(category, title));
    }

    /** The intent for the detail screen that tapping the sheet in its category's list asks for. */
    private Intent pick(String category, String title) {
        // ch "2" with a category and the item label makes MainActivity show that category's sheet
        // list.
        Intent start = new Intent(app, MainActivity.class)
                .putExtra("ch", "2").putExtra("category", category).putExtra("item", "Sheet nhạc");
        // setup runs the activity through create, start and resume, so the list begins loading.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        ListView list = main.findViewById(R.id.list);
        // One-element array so the lambda can hand the found row back.
        int[] row = {-1};
        waitFor(title + " in the list", () -> {
            // Rows load asynchronously, so the scan repeats until a visible child shows the title;
            // the last match is kept.
            for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), title)) row[0] = i;
            return row[0] >= 0;
        });
        // The list was just built and is not scrolled, so the child index equals the adapter
        // position.
        shadowOf(list).performItemClick(row[0]);
        // The intent MainActivity started for the tapped row; it is returned without being
        // started.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Starts the detail screen and waits for its category's sheets. */
    private Sheet_Music_Detail show(Intent intent) {
        screen = Robolectric.buildActivity(Sheet_Music_Detail.class, intent).setup();
        Sheet_Music_Detail a = screen.get();
        // tracks stays null until the category's sheets arrive, and the controls rely on it.
        waitFor("the category's sheets", () -> a.tracks != null);
        return a;
    }

    /** Taps play (or pause); a new track loads off the UI thread, here at once. */
    private static void play(Sheet_Music_Detail a) {
        a.findViewById(R.id.btplay).performClick();
        // Idling delivers the preparation callback, which comes at once for media with zero load
        // time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the steps as on a device below API 29, which downloads the sheet, with the storage permission. */
    private void below29(ThrowingRunnable steps) throws Throwable {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so only reflection can change it for the code under
        // test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            // Below 29 the download writes to external storage, so the permission is granted
            // first.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            steps.run();
        } finally {
            // Restored in finally so that a failing step cannot leave later tests on API 28.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** The live threads of java.util.Timer objects, as the seek bar's. */
    private static long timerThreads() {
        // java.util.Timer names its threads Timer-0, Timer-1 and so on, so counting that prefix
        // counts live timers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** A Piano sheet whose music Robolectric's player knows (65 s long); the player throws as a device's does when misused. */
    private Sheet_Music_Detail openPlayable(String title, String music) {
        // The listener applies to every player created afterwards, including those the screen
        // creates on next or on completion.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        knows(music, 0);
        return open("Piano", title);
    }

    /** Robolectric's player knows the music: 65 s long, loaded in the given time. */
    private static void knows(String music, int loadMs) {
        // MediaInfo takes the duration (65 000 ms) and the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(65000, loadMs));
    }

    private AlertDialog loginOrRegister(Sheet_Music_Detail a) {
        // As a guest, download opens the not-logged-in dialog. Its button_deleteall leads on to
        // the chooser, which is returned after both titles are checked.
        a.findViewById(R.id.btdownload).performClick();
        AlertDialog notLoggedIn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bạn chưa đăng nhập", shadowOf(notLoggedIn).getTitle().toString());
        notLoggedIn.findViewById(R.id.button_deleteall).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Đăng nhập hoặc đăng ký", shadowOf(d).getTitle().toString());
        return d;
    }


    private String lastUser() {
        Database_user db = new Database_user(app).open();
        // The newest row of the local user table holds the user who logged in or registered last.
        String user = db.gettd(db.getidmax() - 1);
        db.close();
        return user;
    }

    /** {playing, replay} of the last play-state row. */
    private int[] playing() {
        Database_playing db = new Database_playing(app).open();
        int last = db.getidmax() - 1;
        // pl is the playing state (1 playing, 2 paused) and replay is 1 when on, 0 when off.
        int[] out = {db.getpl(last), db.getreplay(last)};
        db.close();
        return out;
    }

    private Notification notification() {
        // The player's notification is posted with id 1. getNotification returns null once it has
        // been cancelled.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    private Notification.Action playAction() {
        // The third action is the play/pause toggle, as its swapping icons show.
        return notification().actions[2];
    }


    private static List<JSONObject> rows(String table, String key, String value) {
        try {
            // Reads the whole table through getdata_<table>.php and keeps the rows whose key
            // matches.
            JSONArray all = new JSONArray(get("getdata_" + table + ".php"));
            List<JSONObject> out = new ArrayList<>();
            for (int i = 0; i < all.length(); i++)
                if (value.equals(all.getJSONObject(i).optString(key))) out.add(all.getJSONObject(i));
            return out;
        } catch (Exception e) {
            // Wrapped unchecked so the helper can run inside waitFor's lambdas.
            throw new RuntimeException(e);
        }
    }

    private static String field(String table, String key, String value, String name) {
        JSONObject r = row(table, key, value);
        // Null when no row matches, which lets waitFor keep polling rather than throw.
        return r == null ? null : r.optString(name);
    }

    /** The stand-in's buy log (no getdata call reads it back). */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> buys() {
        try {
            // Reflection reads the server object's private tables field and its rows method.
            // Renaming either breaks this helper only at run time.
            Field tables = server.getClass().getDeclaredField("tables");
            tables.setAccessible(true);
            Object t = tables.get(server);
            Method rows = t.getClass().getDeclaredMethod("rows", String.class);
            rows.setAccessible(true);
            return (List<Map<String, Object>>) rows.invoke(t, "buy");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
