/*
 * Drives the favourites screen, Hobby, under Robolectric. open() stores two favourite codes in the
 * local favourites table and starts the activity. Each test then acts through the list, its search
 * view, a swipe gesture or the options menu, and checks the rows shown, the header text and what
 * the table still holds. The static helpers row, titles, swipeDelete and searchView work on any
 * ListView or Activity and share the recursive view search find. titles and swipeDelete call row
 * first, because the list's children exist only after a layout pass.
 */
package son.sheetmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;


import son.sheetmusic.Database.Database_hobby_sheetmusic;

public class HobbyTest extends AppTest {
    /**
     * Set by open(), so every test calls it before touching these; each test gets its own
     * activity.
     */
    private ActivityController<Hobby> controller;
    private Hobby hobby;
    private ListView list;

    /** Favourites Meditation, then Canon in D (the server lists Canon first), and opens Hobby. */
    private void open() {
        // The rows are written before the activity is built, so its first load already sees both
        // codes; the application context is used because no activity exists yet.
        Database_hobby_sheetmusic db = new Database_hobby_sheetmusic(RuntimeEnvironment.getApplication()).open();
        db.createData("Meditation", "2491871200");
        db.createData("Canon in D", "2452014150");
        db.close();
        // setup() takes the activity through create, start and resume, so its views and options
        // menu exist when the next lines read them.
        controller = Robolectric.buildActivity(Hobby.class).setup();
        hobby = controller.get();
        list = hobby.findViewById(R.id.list);
        // The adapter is filled asynchronously, so the test polls until it exists and holds both
        // favourites; the null check keeps the condition from throwing while the load is still
        // running.
        waitFor("favourites", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    /**
     * Opens a fresh connection on the activity's context, reads getData() and closes it before
     * returning, so it sees whatever the screen itself wrote.
     */
    private String storedCodes() {
        Database_hobby_sheetmusic db = new Database_hobby_sheetmusic(hobby).open();
        String data = db.getData();
        db.close();
        return data;
    }

    @Test
    public void listsFavouritesInServerOrderAndSearchesByTitle() {
        // Counted before the screen opens, so the later check measures only the threads this
        // screen adds.
        long threads = volleyThreads();
        open();
        assertEquals(Arrays.asList("Canon in D", "Meditation"), titles(list));
        assertTrue(shows(hobby.findViewById(R.id.tv1), "B\u1ea1n c\u00f3 2 "));
        SearchView search = searchView(hobby);
        // Passing false raises only the text-change callback, not a submit; the upper-case MEDI
        // still finding Meditation shows the match ignores case.
        search.setQuery("MEDI", false);
        waitFor("search result", () -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Meditation"), titles(list));
        // In search mode the header is the searchfor string followed by the result count, here 1.
        assertTrue(shows(hobby.findViewById(R.id.tv1), hobby.getString(R.string.searchfor) + " 1 "));
        // the list and the search share one request queue, stopped with the screen
        assertEquals(threads + 4, volleyThreads());
        controller.destroy();
        // Passes only once the count falls back to the value taken before open(), so destroying
        // the activity must end the queue's threads.
        waitFor("the queue's threads to end", () -> volleyThreads() == threads);
    }

    @Test
    public void swipeDeleteRemovesTheSwipedFavourite() {
        open();
        // Position 1 is Meditation, the second row in the order the list shows.
        swipeDelete(list, 1);
        waitFor("reloaded list", () -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Canon in D"), titles(list));
        String stored = storedCodes();
        // Meditation was stored first and Canon second, so this shows the swiped row's own code
        // was deleted, not whatever sits at index 1 in the table.
        assertTrue(stored, stored.contains("2452014150") && !stored.contains("2491871200"));
    }

    @Test
    public void deleteAllFromTheMenuEmptiesTheFavourites() {
        open();
        // clickMenuItem fires the options item as if tapped; the confirmation dialog it opens is
        // then confirmed through button_deleteall.
        shadowOf(hobby).clickMenuItem(R.id.delete_all);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        waitFor("empty list", () -> list.getAdapter().getCount() == 0);
        assertEquals("", storedCodes());
        assertTrue(shows(hobby.findViewById(R.id.tv1), hobby.getString(R.string.younothave)));
    }

    /** Volley's network threads now running. */
    /** Lays the list's rows out (as the next frame would) and returns the one at position. */
    static View row(ListView list, int position) {
        // Measuring with EXACTLY at the list's current size and laying it out at its current
        // bounds makes the ListView create its child rows without a frame being drawn.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Children are indexed from the first visible row, so the adapter position is offset by
        // getFirstVisiblePosition; a position not on screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The titles of the rows the list shows. */
    static List<String> titles(ListView list) {
        // Called only for its layout pass; the returned row is ignored.
        row(list, 0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tvtieude)).getText().toString());
        return out;
    }

    /** Swipes the shown row at position to the left, taps its menu's Delete, then the dialog's Delete. */
    static void swipeDelete(ListView list, int position) {
        View row = row(list, position);
        // The press starts 20 pixels inside the right edge at the row's vertical middle, so the
        // drag runs leftwards across the row.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves, 10 ms apart, each shift x by 40 more pixels, 200 by the fifth; the up event
        // at 60 ms ends at that same x - 200.
        for (int i = 1; i <= 5; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - 40 * i, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 200, y, 0));
        // The menu item is matched by its visible text, the app's delete string, and searched only
        // inside the swiped row.
        String delete = list.getContext().getString(R.string.delete);
        View item = find(row, v -> v instanceof TextView && delete.contentEquals(((TextView) v).getText()));
        item.performClick();
        // The menu's Delete only opens a confirmation dialog; its button_deleteall does the
        // removal.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
    }

    /** The menu's search view, as the action bar shows it. */
    static SearchView searchView(Activity activity) {
        // The search starts from the decor view because the action bar lies outside the activity's
        // content view.
        return (SearchView) find(activity.getWindow().getDecorView(), v -> v instanceof SearchView);
    }

    /**
     * Depth-first search that returns the first view, v itself included, that the predicate
     * accepts, visiting children in index order, or null when none does.
     */
    private static View find(View v, Predicate<View> wanted) {
        if (wanted.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), wanted);
                if (found != null) return found;
            }
        return null;
    }
}
