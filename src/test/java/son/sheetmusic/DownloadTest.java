/*
 * Robolectric tests for the offline sheet list, run with SDK_INT forced to 28 before each test and
 * restored after it. open seeds three rows in Database_sheet, starts Download_SheetMusic and keeps
 * its ListView. The tests then open a sheet in OpenPDF, delete a row after a search by long press
 * or by swipe, or clear everything from the menu. Each checks both the visible titles, through
 * HobbyTest's helpers, and the table text that stored reads back.
 */
package son.sheetmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import son.sheetmusic.Database.Database_sheet;

/** The offline sheets (below API 29, where sheets are downloaded to files). */
public class DownloadTest extends AppTest {
    private int sdk;
    private Download_SheetMusic offline;
    private ListView list;

    @Before
    public void below29() {
        // The real value is kept so that restoreSdk can put it back for other test classes.
        sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
    }

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** Three sheets saved as DownloadTask saves them, then the offline list. */
    private void open() {
        Database_sheet db = new Database_sheet(RuntimeEnvironment.getApplication()).open();
        // Rows are added in this order, and the list shows them in the same order.
        db.createData("Für Elise", "piano", "fur_elise.pdf", "minh");
        db.createData("Canon in D", "piano", "canon_in_d.pdf", "minh");
        db.createData("Romance de Amor", "guitar", "romance.pdf", "lan");
        db.close();
        offline = Robolectric.buildActivity(Download_SheetMusic.class).setup().get();
        list = offline.findViewById(R.id.list);
    }

    private String stored() {
        Database_sheet db = new Database_sheet(offline).open();
        String data = db.getData();
        db.close();
        return data;
    }

    @Test
    public void listsTheDownloadedSheetsAndOpensOneInOpenPDF() throws Exception {
        open();
        assertEquals(Arrays.asList("Für Elise", "Canon in D", "Romance de Amor"), HobbyTest.titles(list));
        // OpenPDF reads from the shms folder, so the seeded pdf is copied there first.
        File pdf = new File(Environment.getExternalStorageDirectory(), "shms/canon_in_d.pdf");
        pdf.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/server/seed/FreeSheetMusic/Account/minh/canon_in_d.pdf"), pdf.toPath());
        // Row 1 is Canon in D, the sheet whose file was just copied.
        list.performItemClick(HobbyTest.row(list, 1), 1, 0);
        Intent started = shadowOf(offline).getNextStartedActivity();
        OpenPDF open = Robolectric.buildActivity(OpenPDF.class, started).setup().get();
        LinearLayout pages = open.findViewById(R.id.ln1);
        // The pages render asynchronously, and this pdf has two of them.
        waitFor("two pages", () -> pages.getChildCount() == 2);
        // The action bar shows the title in capitals.
        assertTrue(shows(open.getSupportActionBar().getCustomView(), "CANON IN D"));
    }

    @Test
    public void deletesTheRowShownAfterASearchByLongPressAndBySwipe() {
        open();
        // The filter ignores case, so ROMANCE matches Romance de Amor.
        HobbyTest.searchView(offline).setQuery("ROMANCE", false);
        assertEquals(Arrays.asList("Romance de Amor"), HobbyTest.titles(list));
        longPress(HobbyTest.row(list, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the press is no tap", null, shadowOf(offline).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        // The deleted row is the one shown at position 0 after filtering, not Für Elise at
        // position 0 of the full table. The message prints the table text if the check fails.
        assertTrue(stored(), !stored().contains("Romance") && stored().contains("Für Elise") && stored().contains("Canon"));
        assertEquals(Arrays.asList("Für Elise", "Canon in D"), HobbyTest.titles(list));

        HobbyTest.searchView(offline).setQuery("CANON", false);
        // A swipe deletes the filtered row in the same way.
        HobbyTest.swipeDelete(list, 0);
        assertTrue(stored(), !stored().contains("Canon") && stored().contains("Für Elise"));
        assertEquals(Arrays.asList("Für Elise"), HobbyTest.titles(list));
    }

    @Test
    public void deleteAllFromTheMenu() {
        open();
        shadowOf(offline).clickMenuItem(R.id.delete_all);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        assertFalse("the empty list closes the table", leftOpen(Database_sheet.class));
        assertEquals("", stored());
        // Emptying the table shows the nothing-downloaded toast from the string resources.
        assertEquals(offline.getString(R.string.notdown_towatch_off), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), HobbyTest.titles(list));
        HobbyTest.searchView(offline).setQuery("CANON", false);
        assertFalse("a search in the empty table closes it", leftOpen(Database_sheet.class));
    }

    /** Holds a finger on the row until the list's long press fires. */
    private void longPress(View row) {
        // The row's centre in the list's coordinates, where both touch events land.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling past the tap timeout plus the long-press timeout, with a 100 ms margin, lets the
        // long-press callback fire while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        // The finger lifts at the same point. The later check that nothing started shows this
        // release does not count as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }
}
