/*
 * Runs Add_SheetMusic end to end against the HTTPS server that AppTest starts fresh for each test.
 * The tests cover uploading a sheet and its music, giving both as links, each input check, the
 * one-category and no-category cases, and failed uploads and renames. File pickers are answered
 * through Robolectric shadows, and server calls are made to answer with set bodies through
 * answer(). Results are checked in the server's tables, in the stored files, and in the
 * notification tab that each user sees.
 */
package son.sheetmusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipDescription;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;


/** Job 24: Add_SheetMusic, by upload and by link, its checks, and the uploader's notification (issue 6). */
public class AddSheetTest extends AppTest {

    /**
     * The storage permissions let the activity open the picked files. The two MIME mappings let
     * pdf and wav files resolve to the types that pick() checks against.
     */
    @Before
    public void host() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("wav", "audio/x-wav");
    }

    @Test
    public void uploadsASheetAndItsMusicAndTellsOnlyTheUploader() throws Exception {
        logIn("minh", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_add).performClick();
        Add_SheetMusic add = open(shadowOf(main).getNextStartedActivity());
        // The title and link below come from this name: underscores become spaces in the title
        // "Bản nhạc đầu", and the accents are dropped in the link part "Ban_nhac_dau".
        File pdf = file("Bản_nhạc_đầu.pdf", 3000);
        byte[] content = Files.readAllBytes(pdf.toPath());
        add.findViewById(R.id.button_upload_sheet).performClick();
        pick(add, pdf, "application/pdf");
        waitFor("the sheet upload", () -> text(add, R.id.tv2).equals(add.getString(R.string.success)));
        assertEquals(View.GONE, add.findViewById(R.id.progressBar1).getVisibility()); // the count reached its length
        add.findViewById(R.id.button_upload_music).performClick();
        pick(add, file("Nhạc.wav", 2000), "audio/x-wav");
        waitFor("the music upload", () -> text(add, R.id.tv4).equals(add.getString(R.string.success)));
        add.findViewById(R.id.button_save).performClick();

        waitFor("the new sheet", () -> row("sheetmusic", "Title", "Bản nhạc đầu") != null);
        JSONObject sheet = row("sheetmusic", "Title", "Bản nhạc đầu");
        String link = sheet.getString("Productlink");
        // The expected link is Account/<user>/first_sheetmusic_sheet_ plus the accent-free name,
        // then any suffix, then the original .pdf extension.
        assertTrue(link, link.matches(BASE + "Account/minh/first_sheetmusic_sheet_Ban_nhac_dau_.*\\.pdf"));
        assertTrue(sheet.getString("Musiclink").matches(BASE + "Account/minh/first_sheetmusic_music_Ban_nhac_dau_.*\\.wav"));
        // The renamed file may appear after the row does, so the test waits for it before
        // comparing it byte for byte with the original.
        waitFor("the renamed upload", () -> fetch(link.substring(BASE.length())) != null);
        assertArrayEquals(content, fetch(link.substring(BASE.length())));
        assertEquals("minh", sheet.getString("Usefor"));
        assertEquals("Guitar", sheet.getString("Category"));
        // Saving into Guitar must raise that category's Amount, which reads 2 here.
        waitFor("Guitar's amount", () -> row("menu", "Category", "Guitar").optInt("Amount") == 2);

        // The expected notification line is the product_post_notifi text followed by the title in
        // double quotes.
        String line = add.getString(R.string.product_post_notifi) + " \"Bản nhạc đầu\"";
        waitFor("the notification", () -> row("notifi", "User", "minh") != null);
        ListView list = notifications(main);
        waitFor("minh's notifications", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(shows(list, line) && shows(list, sheet.getString("Date")));
        // Logging in again adds a newer last row, so the tab now filters for lan, and minh's line
        // must not appear.
        logIn("lan", "654321");
        ListView other = notifications(main);
        waitFor("lan's notifications", () -> other.getAdapter() != null);
        assertFalse(shows(other, line));
    }

    @Test
    public void addsASheetGivenByLinks() throws Exception {
        logIn("minh", "123456");
        Add_SheetMusic add = open(new Intent());
        // The size is given with a decimal comma, "0,5", and is stored as 0.5, as the last
        // assertion checks.
        linkSheet(add, "https://example.org/song.pdf", "PDF", "0,5");            // a decimal comma
        assertEquals(View.VISIBLE, add.findViewById(R.id.ed1).getVisibility());
        ((EditText) add.findViewById(R.id.ed1)).setText("Bài mới");
        ((EditText) add.findViewById(R.id.ed3)).setText("Giới thiệu");
        linkMusic(add, "https://example.org/song.mp3");
        add.findViewById(R.id.button_save).performClick();
        waitFor("the new sheet", () -> row("sheetmusic", "Title", "Bài mới") != null);
        JSONObject sheet = row("sheetmusic", "Title", "Bài mới");
        assertEquals("https://example.org/song.pdf", sheet.getString("Productlink"));
        assertEquals("https://example.org/song.mp3", sheet.getString("Musiclink"));
        assertEquals("PDF", sheet.getString("Format"));
        assertEquals(0.5, sheet.getDouble("Size"), 0);
    }

    @Test
    public void refusesEachMissingOrWrongInput() throws Exception {
        logIn("minh", "123456");
        Add_SheetMusic add = open(new Intent());
        save(add, R.string.warning8);                                   // empty title
        add.findViewById(R.id.button_upload_sheet).performClick();
        // 1200 * 1024 = 1,228,800 bytes, which is over the 1,048,576 of 1 MB, so the file is
        // refused before any upload.
        pick(add, file("Lớn.pdf", 1200 * 1024), "application/pdf");                         // over 1 MB: not uploaded
        assertEquals(add.getString(R.string.notuploadbysize1), text(add, R.id.tv2));
        ((EditText) add.findViewById(R.id.ed3)).setText("");
        save(add, R.string.warning10);                                  // empty content
        ((EditText) add.findViewById(R.id.ed3)).setText("Giới thiệu");
        save(add, R.string.warning23);                                  // no sheet

        assertEquals(add.getString(R.string.warning16), linkSheet(add, "http://", "PDF", "0.5"));
        assertEquals(add.getString(R.string.warning17), linkSheet(add, "https://example.org/a.pdf", "", "0.5"));
        assertEquals(add.getString(R.string.warning18), linkSheet(add, "https://example.org/a.pdf", "PDF", ""));
        assertEquals(add.getString(R.string.warning18), linkSheet(add, "https://example.org/a.pdf", "PDF", "."));
        linkSheet(add, "https://example.org/a.pdf", "PDF", "0.5");
        save(add, R.string.warning24);                                  // no music
        add.findViewById(R.id.button_upload_music).performClick();
        // 61L << 20 is 63,963,136 bytes, or 61 MB, which is past the 60 MB limit; file() makes it
        // with setLength, so no bytes are written.
        pick(add, file("Dài.wav", 61L << 20), "audio/x-wav");                           // over 60 MB: not uploaded
        assertEquals(add.getString(R.string.notuploadbysize60), text(add, R.id.tv4));
        // Neither the refused music file nor the bad music link counts as music, so save still
        // stops at warning24.
        save(add, R.string.warning24);
        assertEquals(add.getString(R.string.warning16), linkMusic(add, "http://"));
        save(add, R.string.warning24);
        assertEquals(4, new JSONArray(get("getdata_sheetmusic.php")).length());
    }

    @Test
    public void uploadsASheetWhoseNameHasNoDotWhileItsMusicUploads() throws Exception {
        logIn("minh", "123456");
        Add_SheetMusic add = open(new Intent());
        add.findViewById(R.id.button_upload_sheet).performClick();
        pick(add, file("Bản nhạc", 3000), "application/pdf");                // named as document providers do
        add.findViewById(R.id.button_upload_music).performClick();
        pick(add, file("Nhạc.wav", 2000), "audio/x-wav");                    // before the sheet's answer
        waitFor("both uploads", () -> text(add, R.id.tv2).equals(add.getString(R.string.success))
                && text(add, R.id.tv4).equals(add.getString(R.string.success)));
        add.findViewById(R.id.button_save).performClick();
        waitFor("the new sheet", () -> row("sheetmusic", "Title", "Bản nhạc") != null);
        JSONObject sheet = row("sheetmusic", "Title", "Bản nhạc");
        assertTrue(sheet.getString("Productlink").matches(BASE + "Account/minh/first_sheetmusic_sheet_Ban_nhac_[^.]*"));
        assertTrue(sheet.getString("Musiclink").matches(BASE + "Account/minh/first_sheetmusic_music_Ban_nhac_.*\\.wav"));
        assertEquals("Không rõ", sheet.getString("Format"));
    }

    @Test
    public void needsALoginAndSomeCategory() throws Exception {
        assertTrue(Robolectric.buildActivity(Add_SheetMusic.class).setup().get().isFinishing());
        logIn("minh", "123456");
        answer("getdata_menu.php", "[{\"Id\":2,\"Category\":\"Guitar\",\"Amount\":1,\"Imagelink\":\"guitar.png\",\"Item\":\"Sheet nhạc\"}]");
        Add_SheetMusic one = open(new Intent());
        // One second on the main looper lets the spinner lay out its single entry before the
        // selection is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));       // laid out with its one category
        assertEquals("Guitar", ((Spinner) one.findViewById(R.id.sp1)).getSelectedItem());
        answer("getdata_menu.php", "[]");
        Add_SheetMusic none = open(new Intent());
        linkSheet(none, "https://example.org/a.pdf", "PDF", "0.5");
        ((EditText) none.findViewById(R.id.ed1)).setText("Bài mới");
        ((EditText) none.findViewById(R.id.ed3)).setText("Giới thiệu");
        linkMusic(none, "https://example.org/a.mp3");
        none.findViewById(R.id.button_save).performClick();
        assertEquals(none.getString(R.string.categories) + ": " + none.getString(R.string.empty), text(none, R.id.tv7));
        assertFalse(none.isFinishing());
    }

    @Test
    public void tellsOfFailedUploadsAndRenames() throws Exception {
        logIn("minh", "123456");
        Add_SheetMusic add = open(new Intent());
        add.findViewById(R.id.button_upload_music).performClick();
        pick(add, new File(Environment.getExternalStorageDirectory(), "Download/gone.wav"), "audio/x-wav"); // unreadable
        waitFor("the failed copy", () -> text(add, R.id.tv4).equals("Upload thất bại"));
        answer("uploadfile.php", "{\"status\":\"false\"}");
        add.findViewById(R.id.button_upload_sheet).performClick();
        pick(add, file("Bài.pdf", 3000), "application/pdf");
        waitFor("the refused upload", () -> text(add, R.id.tv2).equals("Upload thất bại"));
        // Three more seconds pass so that a late progress or loading update would show up; the
        // failure text must still be there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));       // no progress or loading text after it
        assertEquals("Upload thất bại", text(add, R.id.tv2));
        assertEquals("Upload thất bại", ShadowToast.getTextOfLatestToast());

        // Passing null removes the set answer, so uploads go through the server's own handler
        // again.
        answer("uploadfile.php", null);
        answer("renamefile.php", "error");
        add.findViewById(R.id.button_upload_sheet).performClick();
        pick(add, file("Bài.pdf", 3000), "application/pdf");
        waitFor("the sheet upload", () -> text(add, R.id.tv2).equals(add.getString(R.string.success)));
        linkMusic(add, "https://example.org/a.mp3");
        add.findViewById(R.id.button_save).performClick();
        waitFor("the rename's failure", () -> ShadowToast.showedToast("Đổi tên file không thành công!"));
    }


    /**
     * The spinner's adapter appears only after the category request is answered, so tests start
     * from a fully loaded screen.
     */
    private static Add_SheetMusic open(Intent intent) {
        Add_SheetMusic add = Robolectric.buildActivity(Add_SheetMusic.class, intent).setup().get();
        Spinner categories = add.findViewById(R.id.sp1);
        waitFor("the categories", () -> categories.getAdapter() != null);
        return add;
    }

    /**
     * Files under 1 << 20 bytes are filled with the low byte of i * 7, so the contents vary and
     * can be compared; for example, i = 40 gives 280, which is written as 24. Larger files are
     * only extended with setLength.
     */
    private static File file(String name, long size) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            if (size < 1 << 20) for (int i = 0; i < size; i++) r.write(i * 7);
            else r.setLength(size);
        }
        return f;
    }

    /** Answers the file picker that the last button started, once it offers files of that type. */
    private static void pick(Activity a, File f, String type) {
        // The started intent is a chooser whose real request travels in EXTRA_INTENT.
        // compareMimeTypes lets that request use a wildcard type that covers the given type.
        Intent started = shadowOf(a).getNextStartedActivity();
        Intent target = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(ClipDescription.compareMimeTypes(type, target.getType()));
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** The stand-in answers that call with the body from now on (with null: as itself again). */
    private void answer(String php, String body) {
        // The server keeps its HttpsServer in a private field named http, so the field is read by
        // reflection in order to swap the handler for one path.
        HttpsServer http = ReflectionHelpers.getField(server, "http");
        try {
            http.removeContext("/FreeSheetMusic/" + php);
        } catch (IllegalArgumentException notAnsweredYet) {
            // the server's own context answers it
        }
        if (body != null) http.createContext("/FreeSheetMusic/" + php, ex -> {
            // The request body is read in full before the reply is sent, so uploads to this path
            // complete on the client side.
            ex.getRequestBody().readAllBytes();
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
    }


    /**
     * The input checks run on the click itself, with no network call, so tv7 can be read right
     * after performClick.
     */
    private static void save(Add_SheetMusic add, int warning) {
        add.findViewById(R.id.button_save).performClick();
        assertEquals(add.getString(warning), text(add, R.id.tv7));
    }

    /** Fills the sheet link dialog and presses its button; returns the dialog's warning ("" if none). */
    private static String linkSheet(Add_SheetMusic add, String link, String format, String size) {
        add.findViewById(R.id.button_linksheet).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.ed1)).setText(link);
        ((EditText) d.findViewById(R.id.ed2)).setText(format);
        ((EditText) d.findViewById(R.id.ed3)).setText(size);
        return press(d);
    }

    private static String linkMusic(Add_SheetMusic add, String link) {
        add.findViewById(R.id.button_linkmusic).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.ed1)).setText(link);
        return press(d);
    }

    private static String press(AlertDialog d) {
        // After the button is pressed, tv4 holds the dialog's warning. A dialog still showing is
        // dismissed, so the next link call finds its own newest dialog.
        d.findViewById(R.id.button_insertlink).performClick();
        String warning = ((TextView) d.findViewById(R.id.tv4)).getText().toString();
        if (d.isShowing()) d.dismiss();
        return warning;
    }

    private static ListView notifications(MainActivity main) {
        main.findViewById(R.id.navigation_notifi).performClick();
        // Idling the main looper commits the fragment transaction started by the tab click before
        // the fragment's list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.list);
    }


}
