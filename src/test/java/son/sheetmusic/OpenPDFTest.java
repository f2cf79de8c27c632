/*
 * Robolectric tests of the OpenPDF screen, run with native graphics so that page images hold real
 * pixels. The first test copies a seed PDF into the shms folder on external storage and records it
 * in the local sheet table. It clears the active network, clicks the single entry of the main list
 * and starts OpenPDF with the intent that click launched. It then expects two drawn page images
 * and the upper-cased title in the action bar. The second test starts OpenPDF directly on a path
 * that does not exist and expects an error text, no pages and an activity still open.
 */
package son.sheetmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import son.sheetmusic.Database.Database_sheet;

/** Job 33: OpenPDF shows a downloaded sheet page by page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenPDFTest extends AppTest {
    /**
     * Shared by both tests for the sheet database, the connectivity service and the explicit
     * intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aSheetOpenedFromTheOfflineListShowsItsTwoPagesAndTitle() throws Exception {
        File shms = new File(Environment.getExternalStorageDirectory(), "shms");
        shms.mkdirs();
        // The copy lands as shms/fur_elise.pdf, the file name the sheet row below records.
        // Files.copy without options fails if the target already exists, so the storage must start
        // without that file.
        Files.copy(Paths.get("stubs/server/seed/FreeSheetMusic/Account/minh/fur_elise.pdf"), new File(shms, "fur_elise.pdf").toPath());
        Database_sheet db = new Database_sheet(app).open();
        // The row carries the title shown in the list and the action bar, piano, the file name and
        // minh.
        db.createData("Für Elise", "piano", "fur_elise.pdf", "minh");
        db.close();
        // With no active network info, the device reports no connection while MainActivity starts.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list);
        // The list must hold exactly one child, and its text must include the title.
        waitFor("the offline list", () -> list.getChildCount() == 1 && shows(list, "Für Elise"));
        shadowOf(list).performItemClick(0);
        // getNextStartedActivity returns the intent the item click launched. Building OpenPDF from
        // it hands that intent's extras to the screen.
        OpenPDF pdf = Robolectric.buildActivity(OpenPDF.class, shadowOf(main).getNextStartedActivity()).setup().get();

        LinearLayout pages = pdf.findViewById(R.id.ln1);
        waitFor("two rendered pages", () -> pages.getChildCount() == 2);
        for (int i = 0; i < 2; i++) assertTrue("page " + (i + 1) + " is drawn", inked(((ImageView) pages.getChildAt(i))));
        // The custom action bar view shows the title upper-cased: Für Elise becomes FÜR ELISE.
        assertTrue(shows(pdf.getSupportActionBar().getCustomView(), "FÜR ELISE"));
    }

    @Test
    public void aMissingFileShowsTheErrorText() {
        // The intent gives an absolute path to a file that is absent, with the title and type 1 as
        // further extras.
        Intent intent = new Intent(app, OpenPDF.class)
                .putExtra("filename", "/missing.pdf").putExtra("title", "Canon in D").putExtra("type", 1);
        OpenPDF pdf = Robolectric.buildActivity(OpenPDF.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Không tìm thấy: /missing.pdf", ((TextView) pdf.findViewById(R.id.tv1)).getText().toString());
        assertEquals(0, ((LinearLayout) pdf.findViewById(R.id.ln1)).getChildCount());
        // After the error, the activity stays open instead of finishing.
        assertFalse(pdf.isFinishing());
    }

    /** The page bitmap is about the screen's width, white paper with some dark (printed) pixels. */
    private static boolean inked(ImageView page) {
        // A page passes only if its bitmap is at least 300 px wide and its top-left pixel is pure
        // white. The check then samples every second pixel in both directions and returns true at
        // the first pixel whose red channel is below 100; black print, with red 0, qualifies.
        Bitmap b = ((BitmapDrawable) page.getDrawable()).getBitmap();
        if (b.getWidth() < 300 || b.getPixel(0, 0) != Color.WHITE) return false;
        for (int y = 0; y < b.getHeight(); y += 2)
            for (int x = 0; x < b.getWidth(); x += 2)
                if (Color.red(b.getPixel(x, y)) < 100) return true;
        return false;
    }
}
