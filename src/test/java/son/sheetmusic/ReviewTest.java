/*
 * Drives the reviews screen of a sheet under Robolectric against the server that AppTest runs,
 * checking what the list shows and what each tap writes to the server's tables. create carries the
 * screen only through onCreate, so its requests are sent but not yet answered. open carries it on
 * to visible and waits for both lists, which every tap on the write button or on a row needs. Each
 * test seeds rows with post, logs in through AppTest, then reads the server's tables back with row
 * to see the insert, edit, reply and new star average.
 */
package son.sheetmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import son.sheetmusic.Database.Database_user;


public class ReviewTest extends AppTest {
    /**
     * The trailing note names each sheet's owner, which is the user passed as usefor; the owner
     * may reply to reviews of the sheet but may not rate it.
     */
    private static final String ELISE = "243109530", ROMANCE = "2471120450"; // by minh, by lan
    private ActivityController<Review_SheetMusic> controller;
    private Review_SheetMusic review;
    private ListView list;


    /** Creates the reviews screen of a sheet as Sheet_Music_Detail's review button does; its lists are on their way. */
    private void create(String code, String usefor) {
        // Only onCreate runs here, so the test can tap before either list has arrived, as
        // writingWaitsForTheReviewsAndTheAccountWithItsAvatar does.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Review_SheetMusic.class);
        Bundle b = new Bundle();
        b.putString("code", code);
        b.putString("usefor", usefor);
        i.putExtras(b);
        i.putExtra("type", 1);
        controller = Robolectric.buildActivity(Review_SheetMusic.class, i).create();
        review = controller.get();
        list = review.findViewById(R.id.list);
    }

    /** Opens the screen and waits for both lists. */
    private void open(String code, String usefor) {
        create(code, usefor);
        controller.start().postCreate(null).resume().visible();
        // Both conditions are needed: the adapter is set once the reviews answer, and the account
        // list reaches its two entries once the accounts answer; a tap before both gets the
        // waiting toast instead of a dialog.
        waitFor("reviews and accounts", () -> list.getAdapter() != null && review.arrayUserAccount.size() == 2);
    }

    private View row(int position) {
        return HobbyTest.row(list, position);
    }


    @Test
    public void listsTheSheetsReviewsNewestFirstWithAvatarsFromTheAccountFolder() throws Exception {
        // The second insert is on the other sheet, so the two rows expected on ELISE are this new
        // review and the earlier one by lan, with the new one on top.
        post("insert_review.php", Map.of("Code", ELISE, "Username", "minh", "Avatarlink", "avatar_minh.png", "Star", "5", "Comment", "Mới nhất"));
        post("insert_review.php", Map.of("Code", ROMANCE, "Username", "minh", "Avatarlink", "avatar_minh.png", "Star", "5", "Comment", "Bản khác"));
        open(ELISE, "minh");
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(shows(row(0), "Mới nhất") && shows(row(0), "minh"));
        assertTrue(shows(row(1), "Bản nhạc rất hay") && shows(row(1), "lan"));
        ImageView avatar = row(0).findViewById(R.id.image_avatar);
        // Picasso hands its results to the screen in batches, 200 ms apart on the looper's clock.
        waitFor("minh's avatar from FreeSheetMusic/Account/minh/", () -> {
            // Advancing the clock on each poll lets the next batch fall due, and waitFor repeats
            // the lambda until the drawable is set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return avatar.getDrawable() != null;
        });
    }

    @Test
    public void writesAReviewWithThePickedStarsAndTheNewAverage() throws Exception {
        // This 4-star review gives the sheet one earlier rating, so after the 3 stars below the
        // average is (4 + 3) / 2 = 3.5, and the new review takes Id 3 after Id 1 and this Id 2.
        post("insert_review.php", Map.of("Code", ROMANCE, "Username", "hoa", "Avatarlink", "", "Star", "4", "Comment", "Hay"));
        logIn("minh", "123456");
        // Counted before the screen opens, so the growth checked below comes from the screen's own
        // queue.
        long threads = volleyThreads();
        open(ROMANCE, "lan");
        // minh is logged in and is not lan, the owner passed as usefor, so the tap opens the
        // rating dialog instead of a refusal toast.
        review.findViewById(R.id.fab).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.imagestar3).performClick();
        assertEquals(review.getString(R.string.threestar), ((TextView) dialog.findViewById(R.id.tv0)).getText().toString());
        ((EditText) dialog.findViewById(R.id.ed0)).setText("Dễ tập");
        // assertSame below holds only if the click itself leaves this list object in place, so the
        // reload has to wait for the insert's answer.
        Object shown = review.arrayReview;
        dialog.findViewById(R.id.bt_sent_review).performClick();
        assertEquals(review.getString(R.string.thank_for_rating) + "!", ShadowToast.getTextOfLatestToast());
        assertSame("the list reloads once the insert has answered", shown, review.arrayReview);
        waitFor("the new review on screen", () -> list.getAdapter().getCount() == 2 && shows(row(0), "Dễ tập"));
        // The stored avatar name comes from minh's account, since the dialog has no field for it.
        JSONObject r = row("review", "Id", 3);
        assertEquals(ROMANCE + " minh avatar_minh.png 3 Dễ tập", r.getString("Code") + " " + r.getString("Username")
                + " " + r.getString("Avatarlink") + " " + r.getInt("Star") + " " + r.getString("Comment"));
        waitFor("the new average (4 + 3) / 2", () -> row("sheetmusic", "Code", ROMANCE).optDouble("Star") == 3.5);
        // every call of the screen goes through its one request queue, stopped with the screen
        assertEquals(threads + 4, volleyThreads());
        // Destroying the screen has to stop its queue; waitFor polls until the thread count falls
        // back to where it started.
        controller.destroy();
        waitFor("the queue's threads to end", () -> volleyThreads() == threads);
    }

    @Test
    public void writingWaitsForTheReviewsAndTheAccountWithItsAvatar() {
        logIn("minh", "123456");
        // With only create run, neither list has answered when the button is tapped.
        create(ROMANCE, "lan");
        review.findViewById(R.id.fab).performClick();
        assertEquals(review.getString(R.string.uploading3), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refusesAReviewWhenNotLoggedInOrOnOnesOwnSheet() {
        // No one is logged in yet, so the first tap has to ask for a login.
        open(ROMANCE, "lan");
        review.findViewById(R.id.fab).performClick();
        assertEquals(review.getString(R.string.rate_product_need_login_download_product), ShadowToast.getTextOfLatestToast());
        // lan owns ROMANCE, so the second tap refuses a rating of one's own sheet.
        logIn("lan", "654321");
        review.findViewById(R.id.fab).performClick();
        assertEquals(review.getString(R.string.notrate_yourproducts), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse("the tap closes the user table", leftOpen(Database_user.class));
    }

    @Test
    public void editsTheUsersExistingReview() throws Exception {
        // lan already wrote review Id 1 on ELISE, so the button offers to change that review
        // rather than write a new one.
        logIn("lan", "654321");
        open(ELISE, "minh");
        review.findViewById(R.id.fab).performClick();
        // The first dialog is the choice about the existing review; the rating dialog only appears
        // after button_deleteall is tapped.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.imagestar2).performClick();
        ((EditText) dialog.findViewById(R.id.ed0)).setText("Sửa lại");
        Object shown = review.arrayReview;
        dialog.findViewById(R.id.bt_sent_review).performClick();
        assertSame("the list reloads once the edit has answered", shown, review.arrayReview);
        waitFor("the edited review on screen", () -> shows(row(0), "Sửa lại"));
        // The edit rewrites Id 1 in place and adds no Id 2; with lan's review the only one, the
        // average becomes exactly 2.0.
        assertEquals(2, row("review", "Id", 1).optInt("Star"));
        assertEquals(null, row("review", "Id", 2));
        waitFor("the new average", () -> row("sheetmusic", "Code", ELISE).optDouble("Star") == 2.0);

        // With the server stopped, the same edit path has to end in the error toast raised by the
        // failing star update.
        server.stop();
        review.findViewById(R.id.fab).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imagestar4).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_sent_review).performClick();
        waitFor("the failed star update's message", () -> ShadowToast.showedToast(review.getString(R.string.error)));
    }

    @Test
    public void theOwnerRepliesToAReview() throws Exception {
        // minh owns ELISE, so a tap on lan's review opens the reply dialog.
        logIn("minh", "123456");
        open(ELISE, "minh");
        list.performItemClick(row(0), 0, 0);
        assertFalse("the tap closes the user table", leftOpen(Database_user.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An empty reply is refused with a toast, and the same dialog stays usable for the typed
        // reply below.
        dialog.findViewById(R.id.bt_reply).performClick();
        assertEquals(review.getString(R.string.not_enter_response) + "!", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edreply)).setText("Cảm ơn bạn");
        Object shown = review.arrayReview;
        dialog.findViewById(R.id.bt_reply).performClick();
        assertSame("the list reloads once the reply has answered", shown, review.arrayReview);
        waitFor("the reply on screen", () -> shows(row(0), "Cảm ơn bạn"));
        // Datereply is stored behind the reply label and a colon, so only that prefix is checked.
        assertTrue(row("review", "Id", 1).optString("Datereply").startsWith(review.getString(R.string.reply) + ": "));

        // A second reply with the server down has to end in the error toast.
        server.stop();
        list.performItemClick(row(0), 0, 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edreply)).setText("Cảm ơn");
        dialog.findViewById(R.id.bt_reply).performClick();
        waitFor("the failed reply's message", () -> ShadowToast.showedToast(review.getString(R.string.error)));
    }
}
