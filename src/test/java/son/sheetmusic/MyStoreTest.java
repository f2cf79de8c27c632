/*
 * Covers the seller screens MySheetMS and SellerShop_Sheetmusic, opened with a username extra and
 * checked against the test HTTPS server and its tables. Tests swipe rows to reach Delete or Edit,
 * fill in the edit dialog, and answer the file picker with real files in external storage. They
 * then poll the server's tables through has, sheet and amount, and its files through fetch. late
 * swaps one PHP path's handler for a delayed one so that answers can be made to arrive out of
 * order. settle and waitFor let real time pass while the main looper keeps running.
 */
package son.sheetmusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipDescription;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.LongSupplier;

/** Jobs 25-27 (MySheetMS, swipe Delete and Edit: issue 7) and 28 (SellerShop_Sheetmusic). */
public class MyStoreTest extends AppTest {

    @Test
    public void listsMySheetsSearchesAndOpensOne() {
        // open waits for exactly two rows, this user's two sheets; Meditation belongs to another
        // seller and must be absent.
        MySheetMS store = open(MySheetMS.class, "minh", 2);
        ListView list = store.findViewById(R.id.list);
        assertTrue(shows(list, "Canon in D") && shows(list, "Für Elise") && !shows(list, "Meditation"));
        // The header joins the yourstore_have string, the count 2 and the words sheet nhạc.
        assertEquals(store.getString(R.string.yourstore_have) + " 2 sheet nhạc", text(store, R.id.tv1));
        searchAndOpen(store, "canon", "Canon in D", "2452014150");
    }

    @Test
    public void swipeDeleteRemovesTheSheetAndItsFiles() throws Exception {
        MySheetMS store = open(MySheetMS.class, "minh", 2);
        ListView list = store.findViewById(R.id.list);
        // The categories answer late, after a reload of the list would have replaced its rows.
        late("getdata_menu.php", () -> 300);
        swipeAndTap(list, 1, store.getString(R.string.delete));           // Für Elise, the last row
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        waitFor("the sheet gone", () -> !has("Für Elise"));
        // The deleted sheet's category count on the server drops from 2 to 1.
        waitFor("Piano's amount", () -> amount("Piano") == 1);
        // Deleting keeps both files but renames them with a delete_ prefix; the PDF's old path
        // then returns nothing.
        waitFor("the files renamed", () -> fetch("Account/minh/delete_fur_elise.pdf") != null
                && fetch("Account/minh/delete_fur_elise.wav") != null);
        assertNull(fetch("Account/minh/fur_elise.pdf"));
        // Checked after the late category answer, which must not bring back the deleted row.
        waitFor("the list", () -> list.getAdapter().getCount() == 1);
        assertTrue(shows(list, "Canon in D") && !shows(list, "Für Elise"));
    }

    @Test
    public void swipeEditUploadsANewSheetAndMovesTheCategory() throws Exception {
        // File permissions and the pdf MIME mapping must be in place before the picker result is
        // handled.
        grantFiles();
        MySheetMS store = open(MySheetMS.class, "minh", 2);
        AlertDialog edit = editDialog(store, 1);                             // Für Elise
        assertEquals("Für Elise", ((EditText) edit.findViewById(R.id.ed1)).getText().toString());
        ((Spinner) edit.findViewById(R.id.sp1)).setSelection(1);             // Guitar
        ((EditText) edit.findViewById(R.id.ed1)).setText("Für Elise mới");
        // This starts the file picker; the PDF is written next, before pick answers it, so the app
        // can read it.
        edit.findViewById(R.id.button_upload_sheet).performClick();
        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/new.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), "%PDF-1.4 new".getBytes());
        pick(store, pdf, "application/pdf");
        TextView tv2 = edit.findViewById(R.id.tv2);
        // Save is pressed only once tv2 shows the success string, that is, once the upload has
        // finished.
        waitFor("the upload", () -> tv2.getText().toString().equals(store.getString(R.string.success)));
        edit.findViewById(R.id.button_edit).performClick();

        waitFor("the new title", () -> has("Für Elise mới"));
        JSONObject sheet = sheet("Für Elise mới");
        assertEquals("Guitar", sheet.getString("Category"));
        assertEquals("guitar.png", sheet.getString("Icon"));
        String link = sheet.getString("Productlink");
        // The new PDF name comes from the edited title with accents dropped and spaces turned into
        // underscores, followed by a suffix the test cannot predict, hence the pattern.
        assertTrue(link, link.matches(BASE + "Account/minh/update_sheetmusic_sheet_Fur_Elise_moi_.*\\.pdf"));
        waitFor("the files renamed", () -> fetch(link.substring(BASE.length())) != null
                && fetch("Account/minh/oldfilesp_fur_elise.pdf") != null);
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), fetch(link.substring(BASE.length())));
        // The move from Piano to Guitar takes one from Piano's amount and adds one to Guitar's.
        waitFor("the amounts", () -> amount("Piano") == 1 && amount("Guitar") == 2);

        waitFor("the list", () -> shows(store.findViewById(R.id.list), "Für Elise mới"));
        saveTypedLink(editDialog(store, 0), "https://example.org/canon.pdf", "0,3");   // Canon in D; a decimal comma
        waitFor("the typed link", () -> sheet("Canon in D").optString("Productlink").equals("https://example.org/canon.pdf"));
        // The size typed as 0,3 is stored as the number 0.3.
        assertEquals(0.3, sheet("Canon in D").getDouble("Size"), 0);

        // A second of real time lets the earlier save's follow-up requests finish before the next
        // edit starts.
        settle(1000);
        saveTypedLink(editDialog(store, 0), "https://example.org/canon2.pdf", "0.3");  // the old link is no shop file
        waitFor("the second link", () -> sheet("Canon in D").optString("Productlink").equals("https://example.org/canon2.pdf"));
        settle(1000);
        // Any attempt to rename the example.org link would have shown this rename_file failure
        // toast.
        assertFalse(ShadowToast.showedToast(store.getString(R.string.rename_file) + " " + store.getString(R.string.failure)));
    }

    @Test
    public void swipeEditRetriesAFailedCopyThenUploadsSheetAndMusicAtOnce() throws Exception {
        grantFiles();
        MySheetMS store = open(MySheetMS.class, "minh", 2);
        AlertDialog edit = editDialog(store, 0);                             // Canon in D
        TextView tv2 = edit.findViewById(R.id.tv2), tv4 = edit.findViewById(R.id.tv4);
        String shown = tv2.getText().toString();
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        edit.findViewById(R.id.button_upload_sheet).performClick();
        // gone.pdf is never written, so the picked URI has nothing to read and the upload fails.
        pick(store, new File(dir, "gone.pdf"), "application/pdf");           // cannot be read
        String failed = store.getString(R.string.upload_file) + " " + store.getString(R.string.failure);
        // The failure is told by a toast joining the upload_file and failure strings.
        waitFor("the failed upload", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(shown, tv2.getText().toString());                        // so a new pick is let through

        File pdf = new File(dir, "new.pdf"), music = new File(dir, "canon");  // the music as providers name it
        Files.write(pdf.toPath(), "%PDF-1.4 new".getBytes());
        Files.write(music.toPath(), "RIFF music".getBytes());
        edit.findViewById(R.id.button_upload_sheet).performClick();
        pick(store, pdf, "application/pdf");
        edit.findViewById(R.id.button_upload_music).performClick();
        pick(store, music, "audio/mpeg");                                    // before the sheet's answer
        String success = store.getString(R.string.success);
        // Both status views must reach success, so neither upload's answer may overwrite the
        // other's state.
        waitFor("both uploads", () -> tv2.getText().toString().equals(success) && tv4.getText().toString().equals(success));
        edit.findViewById(R.id.button_edit).performClick();
        // The music link keeps the extension-less name of the picked file, while the sheet link
        // below still ends in .pdf.
        waitFor("the new links", () -> sheet("Canon in D").optString("Musiclink")
                .matches(BASE + "Account/minh/sheetmusic_music_Canon_in_D_[^.]*"));
        assertTrue(sheet("Canon in D").getString("Productlink")
                .matches(BASE + "Account/minh/update_sheetmusic_sheet_Canon_in_D_.*\\.pdf"));
    }

    @Test
    public void sheetsOutsideTheCategoriesLeaveTheirAmountsAndAFailedRenameIsTold() throws Exception {
        // Before the screen opens, both sheets are moved to the category Khác and Canon's PDF is
        // renamed away, setting up both cases this test checks.
        for (String id : new String[] {"1", "2"}) post("update_sheetmusicinfo.php", Map.of("Id", id, "Category", "Khác"));
        post("renamefile.php", Map.of("file", "Account/minh/canon_in_d.pdf", "newfile", "Account/minh/moved.pdf"));
        MySheetMS store = open(MySheetMS.class, "minh", 2);
        AlertDialog edit = editDialog(store, 1);                             // Für Elise, into Guitar
        ((Spinner) edit.findViewById(R.id.sp1)).setSelection(1);
        edit.findViewById(R.id.button_edit).performClick();
        // Guitar's amount rises from 1 to 2 for the sheet moved into it.
        waitFor("Guitar's amount", () -> amount("Guitar") == 2);
        settle(1000);
        swipeAndTap(store.findViewById(R.id.list), 0, store.getString(R.string.delete));   // Canon in D, its PDF gone
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        waitFor("the sheet gone", () -> !has("Canon in D"));
        // Canon's PDF is no longer at its old path, so renaming it on delete fails and the toast
        // joining rename_file and failure appears.
        waitFor("the failed rename told", () -> ShadowToast.showedToast(
                store.getString(R.string.rename_file) + " " + store.getString(R.string.failure)));
        settle(1000);
        // Neither the move nor the delete touched Piano's amount, because both sheets were in
        // Khác, not Piano.
        assertEquals(2, amount("Piano"));
        assertEquals(2, amount("Guitar"));
    }

    @Test
    public void editRefusesNoChangeEmptyTitleAndBadContent() throws Exception {
        MySheetMS store = open(MySheetMS.class, "minh", 2);
        swipeAndTap(store.findViewById(R.id.list), 0, store.getString(R.string.edit));   // Save before the categories came
        // tv7 shows the refusal; with the categories not yet loaded it reports them as empty.
        assertEquals(store.getString(R.string.categories) + ": " + store.getString(R.string.empty),
                saveEdit(ShadowAlertDialog.getLatestAlertDialog()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        AlertDialog edit = editDialog(store, 0);                             // Canon in D
        edit.findViewById(R.id.button_edit).performClick();
        // Saving with no field changed is refused with the notupdated_anycontent toast instead of
        // a tv7 message.
        assertEquals(store.getString(R.string.notupdated_anycontent), ShadowToast.getTextOfLatestToast());
        EditText title = edit.findViewById(R.id.ed1), content = edit.findViewById(R.id.ed3);
        title.setText("");
        assertEquals(store.getString(R.string.warning8), saveEdit(edit));
        title.setText("Canon");
        content.setText("");
        assertEquals(store.getString(R.string.warning10), saveEdit(edit));
        // A content of 2501 characters gets warning19, so a length limit applies below that.
        content.setText(new String(new char[2501]).replace('\0', 'a'));
        assertEquals(store.getString(R.string.warning19), saveEdit(edit));
        // Each refusal keeps the dialog open, and the sheet still has its old title on the server.
        assertTrue(edit.isShowing());
        assertTrue(has("Canon in D"));
    }

    @Test
    public void sellerShopListsTheSellersSheetsSearchesAndOpensOne() {
        // Opened for another seller, the shop shows only that seller's sheets, so Für Elise is
        // absent.
        SellerShop_Sheetmusic shop = open(SellerShop_Sheetmusic.class, "lan", 2);
        ListView list = shop.findViewById(R.id.list);
        assertTrue(shows(list, "Romance de Amor") && shows(list, "Meditation") && !shows(list, "Für Elise"));
        searchAndOpen(shop, "medi", "Meditation", "2491871200");
    }

    @Test
    public void searchesShowTheLastQueryAndStopWithTheirScreen() {
        // Both screens are checked with the same helper, each with a query pair whose answers
        // differ.
        lastSearchWins(MySheetMS.class, "minh", "canon", "Canon in D", "elise", "Für Elise");
        lastSearchWins(SellerShop_Sheetmusic.class, "lan", "romance", "Romance de Amor", "medi", "Meditation");
    }

    /** Types two queries of which the first is answered last; then closes the screen. */
    private void lastSearchWins(Class<? extends Activity> screen, String user, String first, String firstTitle,
                                String second, String title) {
        // Counted before the screen opens, so the final wait shows that every thread this screen
        // started has ended.
        long queues = volleyThreads();
        ActivityController<? extends Activity> shop = opened(screen, user, 2);
        ListView list = shop.get().findViewById(R.id.list);
        AtomicInteger searches = new AtomicInteger();
        // Only the first search request waits 800 ms; later ones answer at once, so the first
        // query's answer arrives after the second's.
        late("getdata_sheetmusic.php", () -> searches.getAndIncrement() == 0 ? 800 : 0);
        SearchView search = find(shop.get().getWindow().getDecorView(), SearchView.class, null);
        search.setQuery(first, false);
        search.setQuery(second, false);
        // 1.5 seconds outlasts the 800 ms delay, so both answers have arrived before the list is
        // checked.
        settle(1500);
        // The list must show the second query's result even though the first query's answer came
        // last.
        assertTrue(shows(list, title) && !shows(list, firstTitle));
        shop.pause().stop().destroy();
        waitFor("the screen's requests stopped", () -> volleyThreads() == queues);
    }

    /** From now on the stand-in answers that call itself, after the pause that the supplier gives. */
    private void late(String php, LongSupplier pause) {
        // The server object keeps its HttpsServer in the private field http, and each PHP path is
        // a context under /FreeSheetMusic/.
        HttpsServer http = ReflectionHelpers.getField(server, "http");
        try {
            // removeContext throws IllegalArgumentException when no context has that exact path,
            // as on the first call for a path.
            http.removeContext("/FreeSheetMusic/" + php);
        } catch (IllegalArgumentException notLateYet) {
            // the server's own context answers it
        }
        // The new handler sleeps the supplier's pause on the server's thread, then hands the
        // exchange to the server's own handle method, so only the timing of the reply changes.
        http.createContext("/FreeSheetMusic/" + php, ex -> {
            try { Thread.sleep(pause.getAsLong()); } catch (InterruptedException e) { throw new RuntimeException(e); }
            ReflectionHelpers.callInstanceMethod(server, "handle", ClassParameter.from(HttpExchange.class, ex));
        });
    }

    /** Runs the main looper for that long, so that the answers on their way arrive. */
    private static void settle(long ms) {
        // Uses real time rather than looper time, so network threads can finish while waitFor
        // keeps polling.
        long end = System.currentTimeMillis() + ms;
        waitFor("the answers", () -> System.currentTimeMillis() > end);
    }

    /** Answers the file picker that the last button started, once it offers files of that type. */
    private static void pick(Activity a, File f, String type) {
        Intent started = shadowOf(a).getNextStartedActivity();
        // The picker may be wrapped in a chooser; then the inner intent is the one that carries
        // the MIME type.
        Intent target = Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        assertTrue(ClipDescription.compareMimeTypes(type, target.getType()));
        // Delivers a file URI for f as the picker's OK result, as if the user had chosen it.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** Opens the screen as Fragment_person / Sheet_Music_Detail do, and waits for its rows. */
    private static <T extends Activity> T open(Class<T> screen, String user, int rows) {
        return opened(screen, user, rows).get();
    }

    private static <T extends Activity> ActivityController<T> opened(Class<T> screen, String user, int rows) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        // The username goes in a Bundle under username, and type 1 is added as a separate int
        // extra.
        Bundle bd = new Bundle();
        bd.putString("username", user);
        i.putExtras(bd);
        i.putExtra("type", 1);
        ActivityController<T> c = Robolectric.buildActivity(screen, i).setup();
        ListView list = c.get().findViewById(R.id.list);
        // Both the adapter count and the laid-out children must equal rows, so getChildAt works
        // right after.
        waitFor("the sheets", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows
                && list.getChildCount() == rows);
        return c;
    }

    /** Types the text into the toolbar's search view, taps the one row found and checks the detail screen. */
    private static void searchAndOpen(Activity a, String query, String title, String code) {
        ListView list = a.findViewById(R.id.list);
        SearchView search = find(a.getWindow().getDecorView(), SearchView.class, null);
        search.setQuery(query, false);
        waitFor("the search", () -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertTrue(shows(list, title));
        // Tapping the single result must start Sheet_Music_Detail with that sheet's code and
        // title.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(Sheet_Music_Detail.class.getName(), detail.getComponent().getClassName());
        assertEquals(code, detail.getStringExtra("code"));
        assertEquals(title, detail.getStringExtra("tieude"));
    }

    /** Drags the row leftwards with real touch events, then taps its menu item with that title. */
    private static void swipeAndTap(ListView list, int position, String item) {
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x 300, moves to 200 and then 60 in 20 ms steps, up at 60: a 240-pixel leftward
        // drag in 60 ms along the row's middle.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 60, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 60, y, 0));
        // The menu item is found inside the swiped row by its exact text.
        find(row, TextView.class, item).performClick();
    }

    private static AlertDialog editDialog(MySheetMS store, int position) {
        swipeAndTap(store.findViewById(R.id.list), position, store.getString(R.string.edit));
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        Spinner categories = edit.findViewById(R.id.sp1);
        // The spinner gets its adapter only when the categories arrive, so the dialog returned has
        // a working category choice.
        waitFor("the categories", () -> categories.getAdapter() != null);
        return edit;
    }

    /** Types the sheet's link and size into the edit's link dialog, then saves the edit. */
    private static void saveTypedLink(AlertDialog edit, String link, String size) {
        // button_linksheet opens a second dialog; its button_insertlink takes the typed link and
        // size, and then the edit is saved.
        edit.findViewById(R.id.button_linksheet).performClick();
        AlertDialog typed = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) typed.findViewById(R.id.ed1)).setText(link);
        ((EditText) typed.findViewById(R.id.ed3)).setText(size);
        typed.findViewById(R.id.button_insertlink).performClick();
        edit.findViewById(R.id.button_edit).performClick();
    }

    /** Lets the app read and write the device's files, and names PDF files' type. */
    private static void grantFiles() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The pdf extension mapping lets the app work out the type of a picked .pdf file.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
    }

    private static String saveEdit(AlertDialog edit) {
        // tv7 is read right after the click without idling the looper, so this catches only checks
        // that answer synchronously.
        edit.findViewById(R.id.button_edit).performClick();
        return ((TextView) edit.findViewById(R.id.tv7)).getText().toString();
    }

    /** The first view of the class below v (with that text, when text is given). */
    private static <V extends View> V find(View v, Class<V> type, String text) {
        // Text is compared only when given, and then v is cast to TextView; the search is depth
        // first and includes v itself.
        if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        return null;
    }


    /** Whether the stand-in holds a sheet with that title. */
    private static boolean has(String title) {
        // True exactly when sheet finds a sheetmusic row with that title.
        return sheet(title) != null;
    }

    private static JSONObject sheet(String title) {
        return row("sheetmusic", "Title", title);
    }

    private static int amount(String category) {
        // optInt gives 0 when the menu row has no Amount field.
        return row("menu", "Category", category).optInt("Amount");
    }
}
