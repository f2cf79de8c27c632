package son.sheetmusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.nio.file.Files;

/** Jobs 25-27 (MySheetMS, swipe Delete and Edit: issue 7) and 28 (SellerShop_Sheetmusic). */
public class MyStoreTest extends AppTest {

    @Test
    public void listsMySheetsSearchesAndOpensOne() {
        MySheetMS store = open(MySheetMS.class, "minh", 2);
        ListView list = store.findViewById(R.id.list);
        assertTrue(shows(list, "Canon in D") && shows(list, "Für Elise") && !shows(list, "Meditation"));
        assertEquals(store.getString(R.string.yourstore_have) + " 2 sheet nhạc", text(store, R.id.tv1));
        searchAndOpen(store, "canon", "Canon in D", "2452014150");
    }

    @Test
    public void swipeDeleteRemovesTheSheetAndItsFiles() throws Exception {
        MySheetMS store = open(MySheetMS.class, "minh", 2);
        ListView list = store.findViewById(R.id.list);
        // The categories answer late, after a reload of the list would have replaced its rows.
        HttpsServer http = ReflectionHelpers.getField(server, "http");
        http.createContext("/FreeSheetMusic/getdata_menu.php", ex -> {
            try { Thread.sleep(300); } catch (InterruptedException e) { throw new RuntimeException(e); }
            ReflectionHelpers.callInstanceMethod(server, "handle", ClassParameter.from(HttpExchange.class, ex));
        });
        swipeAndTap(list, 1, store.getString(R.string.delete));           // Für Elise, the last row
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        waitFor("the sheet gone", () -> !has("Für Elise"));
        waitFor("Piano's amount", () -> amount("Piano") == 1);
        waitFor("the files renamed", () -> fetch("Account/minh/delete_fur_elise.pdf") != null
                && fetch("Account/minh/delete_fur_elise.wav") != null);
        assertNull(fetch("Account/minh/fur_elise.pdf"));
        waitFor("the list", () -> list.getAdapter().getCount() == 1);
        assertTrue(shows(list, "Canon in D") && !shows(list, "Für Elise"));
    }

    @Test
    public void swipeEditUploadsANewSheetAndMovesTheCategory() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        MySheetMS store = open(MySheetMS.class, "minh", 2);
        AlertDialog edit = editDialog(store, 1);                             // Für Elise
        assertEquals("Für Elise", ((EditText) edit.findViewById(R.id.ed1)).getText().toString());
        ((Spinner) edit.findViewById(R.id.sp1)).setSelection(1);             // Guitar
        ((EditText) edit.findViewById(R.id.ed1)).setText("Für Elise mới");
        edit.findViewById(R.id.button_upload_sheet).performClick();
        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/new.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), "%PDF-1.4 new".getBytes());
        shadowOf(store).receiveResult(shadowOf(store).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(pdf)));
        TextView tv2 = edit.findViewById(R.id.tv2);
        waitFor("the upload", () -> tv2.getText().toString().equals(store.getString(R.string.success)));
        edit.findViewById(R.id.button_edit).performClick();

        waitFor("the new title", () -> has("Für Elise mới"));
        JSONObject sheet = sheet("Für Elise mới");
        assertEquals("Guitar", sheet.getString("Category"));
        assertEquals("guitar.png", sheet.getString("Icon"));
        String link = sheet.getString("Productlink");
        assertTrue(link, link.matches(BASE + "Account/minh/update_sheetmusic_sheet_Fur_Elise_moi_.*\\.pdf"));
        waitFor("the files renamed", () -> fetch(link.substring(BASE.length())) != null
                && fetch("Account/minh/oldfilesp_fur_elise.pdf") != null);
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), fetch(link.substring(BASE.length())));
        waitFor("the amounts", () -> amount("Piano") == 1 && amount("Guitar") == 2);

        waitFor("the list", () -> shows(store.findViewById(R.id.list), "Für Elise mới"));
        edit = editDialog(store, 0);                                         // Canon in D: a typed link
        edit.findViewById(R.id.button_linksheet).performClick();
        AlertDialog typed = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) typed.findViewById(R.id.ed1)).setText("https://example.org/canon.pdf");
        typed.findViewById(R.id.button_insertlink).performClick();
        edit.findViewById(R.id.button_edit).performClick();
        waitFor("the typed link", () -> sheet("Canon in D").optString("Productlink").equals("https://example.org/canon.pdf"));
    }

    @Test
    public void editRefusesNoChangeEmptyTitleAndBadContent() throws Exception {
        MySheetMS store = open(MySheetMS.class, "minh", 2);
        AlertDialog edit = editDialog(store, 0);                             // Canon in D
        edit.findViewById(R.id.button_edit).performClick();
        assertEquals(store.getString(R.string.notupdated_anycontent), ShadowToast.getTextOfLatestToast());
        EditText title = edit.findViewById(R.id.ed1), content = edit.findViewById(R.id.ed3);
        title.setText("");
        assertEquals(store.getString(R.string.warning8), saveEdit(edit));
        title.setText("Canon");
        content.setText("");
        assertEquals(store.getString(R.string.warning10), saveEdit(edit));
        content.setText(new String(new char[2501]).replace('\0', 'a'));
        assertEquals(store.getString(R.string.warning19), saveEdit(edit));
        assertTrue(edit.isShowing());
        assertTrue(has("Canon in D"));
    }

    @Test
    public void sellerShopListsTheSellersSheetsSearchesAndOpensOne() {
        SellerShop_Sheetmusic shop = open(SellerShop_Sheetmusic.class, "lan", 2);
        ListView list = shop.findViewById(R.id.list);
        assertTrue(shows(list, "Romance de Amor") && shows(list, "Meditation") && !shows(list, "Für Elise"));
        searchAndOpen(shop, "medi", "Meditation", "2491871200");
    }

    /** Opens the screen as Fragment_person / Sheet_Music_Detail do, and waits for its rows. */
    private static <T extends Activity> T open(Class<T> screen, String user, int rows) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        Bundle bd = new Bundle();
        bd.putString("username", user);
        i.putExtras(bd);
        i.putExtra("type", 1);
        T a = Robolectric.buildActivity(screen, i).setup().get();
        ListView list = a.findViewById(R.id.list);
        waitFor("the sheets", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows
                && list.getChildCount() == rows);
        return a;
    }

    /** Types the text into the toolbar's search view, taps the one row found and checks the detail screen. */
    private static void searchAndOpen(Activity a, String query, String title, String code) {
        ListView list = a.findViewById(R.id.list);
        SearchView search = find(a.getWindow().getDecorView(), SearchView.class, null);
        search.setQuery(query, false);
        waitFor("the search", () -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertTrue(shows(list, title));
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
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 60, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 60, y, 0));
        find(row, TextView.class, item).performClick();
    }

    private static AlertDialog editDialog(MySheetMS store, int position) {
        swipeAndTap(store.findViewById(R.id.list), position, store.getString(R.string.edit));
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        Spinner categories = edit.findViewById(R.id.sp1);
        waitFor("the categories", () -> categories.getAdapter() != null);
        return edit;
    }

    private static String saveEdit(AlertDialog edit) {
        edit.findViewById(R.id.button_edit).performClick();
        return ((TextView) edit.findViewById(R.id.tv7)).getText().toString();
    }

    /** The first view of the class below v (with that text, when text is given). */
    private static <V extends View> V find(View v, Class<V> type, String text) {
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
        return sheet(title) != null;
    }

    private static JSONObject sheet(String title) {
        return row("sheetmusic", "Title", title);
    }

    private static int amount(String category) {
        return row("menu", "Category", category).optInt("Amount");
    }
}
