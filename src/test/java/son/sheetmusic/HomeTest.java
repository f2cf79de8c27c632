/*
 * Exercises the category screen that MainActivity shows in frame_container, the Fragment_home.
 * Online tests start the activity, wait for the three categories and tap one to load its sheets.
 * They then check titles, play icons, search, sharing, the detail intent and the loading text,
 * including after a failed load or a destroy. Offline tests seed Database_sheet, clear the active
 * network, and check the list of downloaded sheets, opening one as a PDF, long-press deletion and
 * search by title. The fields activity and list are set by openPiano, startOffline or the test
 * itself, and row, titles, search and deleteRow read them, so one of those must run first.
 */
package son.sheetmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import son.sheetmusic.Database.Database_playing;
import son.sheetmusic.Database.Database_sheet;
import son.sheetmusic.fragment.Fragment_home;

public class HomeTest extends AppTest {
    private MainActivity activity;
    private ListView list;

    @Test
    public void tappingACategoryListsItsSheetsNewestFirstWithThePlayState() {
        // Written before the activity starts, so the sheet rows can read this play state for
        // Canon's code when they are built.
        Database_playing playing = new Database_playing(RuntimeEnvironment.getApplication()).open();
        playing.createData("2452014150", 0, 1, 0);
        playing.close();
        openPiano();
        assertEquals(Arrays.asList("Canon in D", "Für Elise"), titles());
        assertEquals("PIANO", ((TextView) activity.findViewById(R.id.actionbar_textview)).getText().toString());
        // The icon appears after the rows do, so it is polled; row 1 has no stored play state and
        // keeps no drawable.
        waitFor("the playing icon", () -> ((ImageView) row(0).findViewById(R.id.imageplay)).getDrawable() != null);
        assertNull(((ImageView) row(1).findViewById(R.id.imageplay)).getDrawable());
    }

    @Test
    public void searchFindsSheetsByContent() {
        openPiano();
        // Counted after openPiano, when the fragment's queue already runs, so the searches must
        // start no further threads.
        long threads = volleyThreads();
        search("BEETHOVEN");
        waitFor("the search result", () -> titles().equals(Arrays.asList("Für Elise")));
        // A query that matches nothing must empty the adapter rather than leave the Beethoven
        // result on screen.
        search("không có");
        waitFor("an empty result", () -> list.getAdapter().getCount() == 0);
        assertEquals(threads, volleyThreads());   // the fragment's one request queue
    }

    @Test
    public void aFailedCategoryLoadStopsItsLoadingText() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.list);
        // Three laid-out children mean the category rows exist, so row(0) is not null when
        // clicked.
        waitFor("categories", () -> list.getAdapter() != null && list.getChildCount() == 3);
        // Points the fragment's sheet-list URL at a path the server does not serve, so the next
        // load fails.
        ReflectionHelpers.setField(home(), "urlGetData_sheetmusic", BASE + "missing.php");
        list.performItemClick(row(0), 0, 0);
        waitFor("the failure", () -> "Không có kết nối mạng".equals(ShadowToast.getTextOfLatestToast()));
        TextView loading = activity.findViewById(R.id.tv1);
        String shown = loading.getText().toString();
        // The text is captured after the failure, then five seconds of looper time pass; the view
        // must be gone and its text unchanged, so nothing keeps updating the loading text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(shown, loading.getText().toString());
    }

    @Test
    public void leavingWhileASheetListLoadsEndsItsRequestsAndLoadingText() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        list = activity.findViewById(R.id.list);
        waitFor("categories", () -> list.getAdapter() != null && list.getChildCount() == 3);
        list.performItemClick(row(0), 0, 0);
        TextView loading = activity.findViewById(R.id.tv1);
        app.pause().stop().destroy();                // the answer would come to a fragment without a context
        // Two seconds of real time, polled with waitFor, give the network answer time to come back
        // after the destroy.
        long end = System.currentTimeMillis() + 2000;
        waitFor("two seconds", () -> System.currentTimeMillis() > end);
        String shown = loading.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The text must be the same after five more seconds of looper time, so neither the answer
        // nor a delayed update touched it once the screen was destroyed.
        assertEquals(shown, loading.getText().toString());
    }

    @Test
    public void shareSendsTheCategorysTitles() {
        openPiano();
        // The hobby item is the one that starts the share here; the started intent is a chooser,
        // and the ACTION_SEND intent is carried in its EXTRA_INTENT.
        shadowOf(activity).clickMenuItem(R.id.hobby);
        waitFor("the share chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Each title is numbered from 1, one per line, in the order the list shows.
        assertEquals("1. Canon in D\n2. Für Elise\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tappingASheetOpensItsDetail() {
        openPiano();
        // Row 1 is Für Elise; each extra the detail screen receives comes from that sheet, with
        // both links as absolute URLs under BASE.
        list.performItemClick(row(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Sheet_Music_Detail.class.getName(), intent.getComponent().getClassName());
        Bundle b = intent.getExtras();
        assertEquals("1", b.getString("id"));
        assertEquals("243109530", b.getString("code"));
        assertEquals("Für Elise", b.getString("tieude"));
        assertEquals("Piano", b.getString("category"));
        assertEquals("Sheet nhạc", b.getString("item"));
        assertEquals("minh", b.getString("usefor"));
        assertEquals(BASE + "Account/minh/fur_elise.wav", b.getString("musiclink"));
        assertEquals(BASE + "Account/minh/fur_elise.pdf", b.getString("productlink"));
        assertEquals("piano.png", b.getString("icon"));
    }

    @Test
    public void offlineListOpensAndDeletesDownloadedSheets() {
        startOffline("Für Elise", "Canon in D");
        // The offline rows follow the order in which startOffline stored them.
        assertEquals(Arrays.asList("Für Elise", "Canon in D"), titles());
        list.performItemClick(row(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenPDF.class.getName(), intent.getComponent().getClassName());
        // The filename is the stored file name with a leading slash; startOffline built
        // canon_in_d.pdf from the title.
        assertEquals("/canon_in_d.pdf", intent.getStringExtra("filename"));
        assertEquals("Canon in D", intent.getStringExtra("title"));

        // Deleting row 0, Für Elise, must remove it both from the list and from the table that
        // stored() reads.
        deleteRow(0);
        assertEquals(Arrays.asList("Canon in D"), titles());
        assertEquals(Arrays.asList("Canon in D"), stored());
        deleteRow(0);                                                        // the last one
        assertEquals(Arrays.asList(), titles());
    }

    @Test
    public void offlineSearchByTitleThenDeleteRemovesTheSheetShown() {
        startOffline("Für Elise", "Canon in D", "Meditation");
        search("canon");
        assertEquals(Arrays.asList("Canon in D"), titles());
        // With the search narrowed to Canon, row 0 is Canon in D; the stored rows show that sheet
        // was deleted rather than the table's first row, Für Elise.
        deleteRow(0);
        assertEquals(Arrays.asList("Für Elise", "Meditation"), stored());
    }

    @Test
    public void offlineClosingTheSearchShowsTheWholeOfflineListAgain() {
        startOffline("Für Elise", "Canon in D");
        SearchView searchView = find(activity.getWindow().getDecorView(), SearchView.class);
        // Expanded first, so that collapsing it below goes through the search view's close
        // handling.
        searchView.setIconified(false);
        search("canon");
        search("");
        searchView.setIconified(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Collapsing must bring back the full offline list and the offline title, and the search
        // view must still be there for another search.
        assertEquals(Arrays.asList("Für Elise", "Canon in D"), titles());
        assertEquals("SHEET NHẠC NGOẠI TUYẾN", ((TextView) activity.findViewById(R.id.actionbar_textview)).getText().toString());
        assertNotNull(find(activity.getWindow().getDecorView(), SearchView.class));
    }

    @Test
    public void offlineWithNothingDownloadedSaysSo() {
        startOffline();
        assertEquals("Chưa có sheet nhạc nào được tải về để xem ngoại tuyến", ShadowToast.getTextOfLatestToast());
        // No adapter is set when no sheet is downloaded.
        assertNull(list.getAdapter());
        // Checked both after the empty load and again after a search, so neither path leaves the
        // sheet table reported as open by leftOpen.
        assertFalse(leftOpen(Database_sheet.class));
        search("canon");
        assertFalse(leftOpen(Database_sheet.class));
    }

    private Fragment_home home() {
        // Looked up through its container on each call, because the fragment shown there can
        // change.
        return (Fragment_home) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private void openPiano() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.list);
        waitFor("categories", () -> list.getAdapter() != null && list.getChildCount() == 3);
        list.performItemClick(row(0), 0, 0);
        // Two children, not three, show that Piano's sheet rows replaced the category rows.
        waitFor("Piano's sheets", () -> list.getChildCount() == 2);
    }

    private void startOffline(String... titles) {
        Context app = RuntimeEnvironment.getApplication();
        Database_sheet sheets = new Database_sheet(app).open();
        for (String t : titles)
            sheets.createData(t, "piano", t.toLowerCase().replace(' ', '_') + ".pdf", "minh");
        sheets.close();
        // With no active network the activity starts on the offline list; the rows are stored
        // before this so that list can find them.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.list);
        // Idling runs the work the start-up posted, so the rows exist when the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void deleteRow(int i) {
        // The listener is called directly, skipping touch handling; its true result means the
        // press is consumed.
        assertTrue("the press is consumed, no tap follows", list.getOnItemLongClickListener().onItemLongClick(list, row(i), i, i));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.button_deleteall).performClick();
        // Idling lets the deletion and the reload posted to the main looper run before the caller
        // reads titles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void search(String text) {
        SearchView searchView = find(activity.getWindow().getDecorView(), SearchView.class);
        searchView.setQuery(text, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int i) {
        // Children are counted from the first visible row, which is row 0 in these short,
        // unscrolled lists.
        return list.getChildAt(i);
    }

    private List<String> titles() {
        // Idling first applies any pending adapter change before the children are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) row(i).findViewById(R.id.tvtieude)).getText().toString());
        return out;
    }

    private static List<String> stored() {
        Database_sheet sheets = new Database_sheet(RuntimeEnvironment.getApplication()).open();
        List<String> out = new ArrayList<>();
        // Stops at once when getData() is empty; otherwise reads the titles at indices 0 to
        // getidmax()-1.
        for (int i = 0; !sheets.getData().isEmpty() && i < sheets.getidmax(); i++) out.add(sheets.getTd(i));
        sheets.close();
        return out;
    }

    /**
     * Depth-first search that returns the first view of that type, v itself included, or null when
     * there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
