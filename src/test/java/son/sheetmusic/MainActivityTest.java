package son.sheetmusic;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {
    @Test
    public void opensOnTheCategoryListFromTheServer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        waitFor("categories", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertTrue(shows(list, "PIANO") && shows(list, "GUITAR") && shows(list, "VIOLIN"));
    }
}
