/*
 * Checks the settings tab of MainActivity under Robolectric, where each menu row opens an info
 * dialog, a colour or background picker, or an outgoing intent. The helpers tap a row, idle the
 * main looper so the tap's work runs, and then look the list up again, because a picker replaces
 * the menu list and a pick brings the menu back. Each pick is verified both in its local table
 * (Database_color or Database_nen) and on screen.
 */
package son.sheetmusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import son.sheetmusic.Database.Database_color;
import son.sheetmusic.Database.Database_nen;

public class SettingTest extends AppTest {
    private MainActivity activity;
    /**
     * Reassigned after every tap, since the view under R.id.list changes between the menu and a
     * picker.
     */
    private ListView list;

    @Test
    public void appInfoDialogRateOpensTheAppLink() {
        openSettings();
        tapRow(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Thông tin", shadowOf(dialog).getTitle().toString());
        // The button's VIEW intent is only recorded once the main looper has idled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/app", view.getDataString());
    }

    @Test
    public void pickingAToolbarColourStoresItAndRecoloursTheBars() {
        openSettings();
        tapRow(1);
        // The colour picker lists six names in this order; the last one, at position 5, is red and
        // is the row tapped below.
        assertEquals(Arrays.asList("Xám", "Xanh lam", "Xanh lá", "Hồng", "Cam", "Đỏ"), rows());
        int red = activity.getColor(R.color.text_red);
        assertEquals(red, ((ColorDrawable) row(5).findViewById(R.id.list_image).getBackground()).getColor());
        tapRow(5);
        Database_color colors = new Database_color(activity).open();
        // The pick is stored as the colour's resource id, not its resolved colour value.
        assertEquals(R.color.text_red, (int) colors.getcd(colors.getidmax() - 1));
        colors.close();
        Object bar = activity.findViewById(androidx.appcompat.R.id.action_bar_container);
        // The action bar container keeps its colour in its own mBackground field, which is read by
        // reflection.
        assertEquals(red, ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
        assertEquals(red, activity.getWindow().getStatusBarColor());
        // After a pick the menu is back, starting with the app info row.
        assertEquals("Thông tin ứng dụng", rows().get(0));
    }

    @Test
    public void pickingABackgroundStoresItAndShowsItOnHome() {
        openSettings();
        tapRow(2);
        // The background picker lists six entries; tapping position 2 picks the third, stored
        // under the name anhnen3.
        assertEquals(6, rows().size());
        assertEquals("Hình nền 3", rows().get(2));
        assertEquals("Hình nền 6", rows().get(5));
        tapRow(2);
        assertEquals("Thông tin ứng dụng", rows().get(0));
        Database_nen nen = new Database_nen(activity).open();
        assertEquals("anhnen3", nen.getcd(nen.getidmax() - 1));
        nen.close();
        activity.findViewById(R.id.navigation).findViewById(R.id.navigation_shop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shop tab's ctl view shows the picked background, created from R.drawable.aanhnen3.
        assertEquals(R.drawable.aanhnen3, shadowOf(activity.findViewById(R.id.ctl).getBackground()).getCreatedFromResId());
    }

    @Test
    public void shareEmailAndOtherAppsSendTheirIntents() {
        openSettings();
        tapRow(3);
        // Rows 3 and 4 start a wrapping intent whose EXTRA_INTENT holds the actual send, while row
        // 5 starts its VIEW intent directly.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://example.com/app", share.getStringExtra(Intent.EXTRA_TEXT));
        tapRow(4);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"dev@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        tapRow(5);
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("https://example.com/other-apps", other.getDataString());
    }

    private void openSettings() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.navigation).findViewById(R.id.setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.list);
    }

    private void tapRow(int i) {
        // The id argument is given the position as well.
        list.performItemClick(row(i), i, i);
        shadowOf(Looper.getMainLooper()).idle();
        // The tap may have swapped the list, so it is looked up again.
        list = activity.findViewById(R.id.list);
    }

    /** The row on screen, or for a row below the 320x470 screen the one the adapter binds. */
    private View row(int i) {
        // getChildAt takes an index among the visible children, hence the offset by the first
        // visible position.
        View shown = list.getChildAt(i - list.getFirstVisiblePosition());
        return shown != null ? shown : list.getAdapter().getView(i, null, list);
    }

    private List<String> rows() {
        List<String> out = new ArrayList<>();
        // Reads each row's title in adapter order, binding off-screen rows through row.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) row(i).findViewById(R.id.tvtieude)).getText().toString());
        return out;
    }
}
