/*
 * Starts MainActivity under Robolectric and checks its start-up state, its bottom navigation and
 * its launch by intent. Each test seeds the local table it needs, Database_color or Database_user,
 * before the activity is built or the tab is tapped. title reads the action-bar text, and tab taps
 * a navigation item, idles the main looper and returns the fragment then in frame_container.
 */
package son.sheetmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import son.sheetmusic.Database.Database_color;
import son.sheetmusic.Database.Database_user;
import son.sheetmusic.fragment.Fragment_home;
import son.sheetmusic.fragment.Fragment_notifi;
import son.sheetmusic.fragment.Fragment_person;
import son.sheetmusic.fragment.Fragment_setting;

public class MainActivityTest extends AppTest {
    @Test
    public void opensOnTheCategoryListInTheStoredColourWithTheBanner() {
        // Stored before the activity is built, so start-up can apply this colour.
        Database_color colors = new Database_color(RuntimeEnvironment.getApplication()).open();
        colors.createData(R.color.text_red);
        colors.close();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        waitFor("categories", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertTrue(shows(list, "PIANO") && shows(list, "GUITAR") && shows(list, "VIOLIN"));
        assertEquals("SHEET NHẠC", title(activity));
        // The same red is expected on the action bar, the bottom navigation and the status bar;
        // the action bar container's colour is read through its private mBackground field.
        int red = activity.getColor(R.color.text_red);
        View bar = activity.findViewById(androidx.appcompat.R.id.action_bar_container);
        assertEquals(red, ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
        assertEquals(red, ((ColorDrawable) activity.findViewById(R.id.navigation).getBackground()).getColor());
        assertEquals(red, activity.getWindow().getStatusBarColor());
        TextView banner = activity.findViewById(R.id.adView);
        // The banner is checked as a TextView that is shown and holds some text.
        assertTrue(banner.isShown() && banner.getText().length() > 0);
    }

    @Test
    public void bottomNavigationOpensEachTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no user stored, the add tab only shows this toast and starts no activity.
        tab(activity, R.id.navigation_add);
        assertEquals("Bạn chưa đăng nhập. Hãy đăng nhập để đăng sheet nhạc!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(tab(activity, R.id.navigation_notifi) instanceof Fragment_notifi);
        assertEquals("THÔNG BÁO", title(activity));
        assertTrue(shows(activity.findViewById(R.id.frame_container), "Bạn chưa đăng nhập"));
        assertTrue(tab(activity, R.id.navigation_profile) instanceof Fragment_person);
        assertEquals("TÀI KHOẢN", title(activity));
        assertTrue(activity.findViewById(R.id.button_login).isShown());
        assertTrue(tab(activity, R.id.setting) instanceof Fragment_setting);
        assertEquals("CÀI ĐẶT", title(activity));
        assertTrue(shows(activity.findViewById(R.id.list), "Thông tin ứng dụng"));
        assertTrue(tab(activity, R.id.navigation_shop) instanceof Fragment_home);
        ListView list = activity.findViewById(R.id.list);
        waitFor("categories", () -> shows(list, "PIANO"));

        // Once a user row exists, the same tab starts Add_SheetMusic, so the login check reads the
        // table again on each tap.
        Database_user users = new Database_user(activity).open();
        users.createData("minh", "123456", "10/3/2024");
        users.close();
        tab(activity, R.id.navigation_add);
        assertEquals(Add_SheetMusic.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void extraCh2OpensThatCategorysSheets() {
        // ch set to 2, together with a category and an item, makes the activity open straight on
        // that category's sheets instead of the category list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("ch", "2").putExtra("category", "Guitar").putExtra("item", "Sheet nhạc");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list);
        waitFor("Guitar's sheets", () -> shows(list, "Romance de Amor"));
        // A single row, Romance de Amor, shows the list holds only the sheets of the category
        // passed in.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("GUITAR", title(activity));
    }

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.actionbar_textview)).getText().toString();
    }

    /** Taps a bottom-navigation item and returns the fragment then shown. */
    private static Fragment tab(MainActivity activity, int id) {
        activity.findViewById(R.id.navigation).findViewById(id).performClick();
        // Idling lets the fragment transaction started by the click complete before the container
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }
}
