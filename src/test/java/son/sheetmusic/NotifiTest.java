/*
 * Robolectric tests of the notifications tab. Each test posts notification rows through the
 * server's insert script and may store a local account row for one user. It then starts
 * MainActivity, taps the notifications tab and reads the list or text in frame_container. notify
 * and openTabAs run in that order, so the rows exist before the tab opens. titles collects the
 * title view of each laid-out list child.
 */
package son.sheetmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import son.sheetmusic.Database.Database_user;

public class NotifiTest extends AppTest {
    @Test
    public void showsTheLoggedInUsersNotificationsNewestFirst() throws Exception {
        // Two rows go to minh on different days and one goes to lan. The expected list drops lan's
        // row and puts the 2/3 row above the 1/3 row.
        notify("minh", "Bạn đã đăng sheet nhạc \"Bài một\"", "9h5, ngày 1/3/2025");
        notify("lan", "Bạn đã đăng sheet nhạc \"Bài của Lan\"", "9h6, ngày 1/3/2025");
        notify("minh", "Bạn đã đăng sheet nhạc \"Bài hai\"", "10h0, ngày 2/3/2025");
        ListView list = openTabAs("minh").findViewById(R.id.list);
        // The wait ends once the tab has set an adapter. The following looper idle runs pending
        // layout, so getChildAt and titles find the rows.
        waitFor("minh's notifications", () -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Bạn đã đăng sheet nhạc \"Bài hai\"", "Bạn đã đăng sheet nhạc \"Bài một\""), titles(list));
        // The first child is the newest row, so its time line carries the 2/3 date.
        assertTrue(shows(list.getChildAt(0), "Thời gian: 10h0, ngày 2/3/2025"));
    }

    @Test
    public void anotherUserWithoutRowsSeesNone() throws Exception {
        notify("minh", "Bạn đã đăng sheet nhạc \"Bài một\"", "9h5, ngày 1/3/2025");
        View screen = openTabAs("lan");
        ListView list = screen.findViewById(R.id.list);
        waitFor("lan's notifications", () -> list.getAdapter() != null);
        // lan has a local account row but no notification rows, so the adapter is set yet empty,
        // and tv1 holds the empty-list message.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Bạn chưa có thông báo", ((TextView) screen.findViewById(R.id.tv1)).getText().toString());
    }

    @Test
    public void nobodyLoggedInSeesTheNotLoginText() throws Exception {
        notify("minh", "Bạn đã đăng sheet nhạc \"Bài một\"", "9h5, ngày 1/3/2025");
        // null skips the local account row, so nobody is logged in; minh's row exists on the
        // server but must not appear.
        View screen = openTabAs(null);
        assertTrue(shows(screen, "Bạn chưa đăng nhập"));
        assertFalse(shows(screen, "Bài một"));
    }

    private static void notify(String user, String title, String dates) throws Exception {
        // The insert script must answer the text success; trim drops surrounding whitespace first.
        // Linknotifi is always sent empty.
        assertEquals("success", post("insert_notifi.php",
                Map.of("Title", title, "Dates", dates, "Linknotifi", "", "User", user)).trim());
    }

    /** Logs the user in (null: nobody), starts the app and taps the notifications tab. */
    private static View openTabAs(String user) {
        // Only a non-null user gets a local row, with the placeholder password x.
        if (user != null) {
            Database_user users = new Database_user(RuntimeEnvironment.getApplication()).open();
            users.createData(user, "x", "1/3/2025");
            users.close();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click on the menu item view inside the bottom navigation switches the tab, and the
        // idle runs the posted fragment work before frame_container is read.
        activity.findViewById(R.id.navigation).findViewById(R.id.navigation_notifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.frame_container);
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        // Only children the ListView has laid out are read, so a row scrolled out of view would be
        // absent from the result.
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tvtieude)).getText().toString());
        return out;
    }
}
