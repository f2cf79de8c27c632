package son.sheetmusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import son.sheetmusic.Database.Database_user;
import son.sheetmusic.fragment.Fragment_person;

/** The account tab (Fragment_person), opened through MainActivity's bottom navigation. */
public class PersonTest extends AppTest {
    private MainActivity activity;

    private Fragment_person openProfile() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.navigation_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (Fragment_person) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private Fragment_person profileOf(String user, String pass) {
        Database_user db = new Database_user(RuntimeEnvironment.getApplication()).open();
        db.createData(user, pass, "8h5', ngày 1/1/2024");
        db.close();
        Fragment_person f = openProfile();
        waitFor("the profile", () -> text(R.id.tv3).startsWith("Bạn có"));
        return f;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest dialog, once the account list its button checks against has come. */
    private AlertDialog dialogWithAccounts(Fragment_person f) {
        waitFor("accounts", () -> !((List<?>) ReflectionHelpers.getField(f, "arrayUserAccount")).isEmpty());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Width of the avatar shown; Picasso hands its results over in batches 200 ms apart. */
    private int avatarWidth() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Drawable d = ((ImageView) activity.findViewById(R.id.imageView)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    private static void type(AlertDialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private static String press(AlertDialog d, int button, int message) {
        d.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) d.findViewById(message)).getText().toString();
    }

    private static String server(String path) {
        try { return get(path); } catch (Exception e) { throw new RuntimeException(e); }
    }


    private static String localUser() {
        Database_user db = new Database_user(RuntimeEnvironment.getApplication()).open();
        String s = db.getData().equals("") ? "" : db.gettd(db.getidmax() - 1) + "/" + db.getcd(db.getidmax() - 1);
        db.close();
        return s;
    }

    private void login(Fragment_person f, String user, String pass) {
        click(R.id.button_login);
        AlertDialog d = dialogWithAccounts(f);
        type(d, R.id.ed1, user);
        type(d, R.id.ed2, pass);
        press(d, R.id.button_login, R.id.tv3);
    }

    @Test
    public void logsInByEmailAndRejectsAWrongPassword() {
        Fragment_person f = openProfile();
        assertEquals("Bạn chưa đăng nhập", text(R.id.tv1));
        click(R.id.button_login);
        AlertDialog d = dialogWithAccounts(f);
        type(d, R.id.ed1, "lan@example.com");
        type(d, R.id.ed2, "123456");
        assertEquals("Sai mật khẩu", press(d, R.id.button_login, R.id.tv3));
        assertEquals("", localUser());
        login(f, "lan@example.com", "654321");
        assertEquals("lan/654321", localUser());
        waitFor("the profile", () -> text(R.id.tv3).startsWith("Bạn có"));
        assertEquals("Xin chào, lan!", text(R.id.tv1));
    }

    @Test
    public void registersANewAccountOnTheServerAndLogsItIn() throws Exception {
        Fragment_person f = openProfile();
        click(R.id.button_registry);
        AlertDialog d = dialogWithAccounts(f);
        type(d, R.id.ed0, "hoa@example.com");
        assertEquals("hoa", ((EditText) d.findViewById(R.id.ed1)).getText().toString());
        type(d, R.id.ed2, "abcdef");
        press(d, R.id.button_login, R.id.tv3);
        waitFor("the new account on the server", () -> server("getdata_useraccount.php").contains("\"User\":\"hoa\""));
        JSONObject hoa = row("useraccount", "User", "hoa");
        assertEquals("abcdef", hoa.getString("Pass"));
        assertEquals("hoa@example.com", hoa.getString("Email"));
        assertEquals("hoa/abcdef", localUser());
        waitFor("the profile", () -> text(R.id.tv1).equals("Xin chào, hoa!"));
    }

    @Test
    public void registrationRefusesABadEmailAShortPasswordAndATakenUser() throws Exception {
        Fragment_person f = openProfile();
        click(R.id.button_registry);
        AlertDialog d = dialogWithAccounts(f);
        type(d, R.id.ed0, "hoa.example.com");
        type(d, R.id.ed2, "abcdef");
        assertEquals("Email không hợp lệ", press(d, R.id.button_login, R.id.tv3));
        type(d, R.id.ed0, "hoa@example.com");
        type(d, R.id.ed2, "abc");
        assertEquals("Mật khẩu phải có ít nhất 6 ký tự", press(d, R.id.button_login, R.id.tv3));
        type(d, R.id.ed0, "minh@other.com");
        type(d, R.id.ed2, "abcdef");
        assertEquals("Tên đăng nhập đã có người dùng", press(d, R.id.button_login, R.id.tv3));
        assertEquals(2, new JSONArray(get("getdata_useraccount.php")).length());
        assertEquals("", localUser());
    }

    @Test
    public void profileShowsTheAccountAndRegistersATokenRow() throws Exception {
        post("update_accountscore.php", Map.of("Id", "1", "Score", "1234"));
        post("update_accountwallet.php", Map.of("Id", "1", "Wallet", "3"));
        profileOf("minh", "123456");
        assertEquals("Xin chào, minh!", text(R.id.tv1));
        assertEquals("Đăng nhập lần cuối: 8h5', ngày 1/1/2024.", text(R.id.tv2));
        assertEquals("Bạn có 1.234 điểm, Tải xuống 3 Sheet nhạc.", text(R.id.tv3));
        waitFor("the avatar", () -> avatarWidth() == 64);
        waitFor("the token row", () -> server("getdata_token.php").contains("\"TokenID\":\"\",\"Username\":\"minh\""));
    }

    @Test
    public void profileClearsTheTokenOfTheUsersExistingRow() throws Exception {
        post("insert_token.php", Map.of("TokenID", "device-1", "Username", "minh"));
        profileOf("minh", "123456");
        waitFor("the token cleared", () -> server("getdata_token.php").equals("[{\"Id\":1,\"TokenID\":\"\",\"Username\":\"minh\"}]"));
    }

    @Test
    public void picksAnImageAndUploadsItAsTheAvatar() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
            BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
            Random r = new Random(1);
            for (int x = 0; x < 300; x++) for (int y = 0; y < 200; y++) img.setRGB(x, y, r.nextInt());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary:Pictures/me.png");
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                    .registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));

            profileOf("minh", "123456");
            click(R.id.imageView);
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

            waitFor("the new avatar on the server", () -> server("getdata_useraccount.php").contains("\"Avatarlink\":\"avatar_minh_"));
            String file = row("useraccount", "User", "minh").getString("Avatarlink");
            try (InputStream in = new URL(BASE + "Account/minh/" + file).openStream()) {
                assertArrayEquals(png.toByteArray(), in.readAllBytes());
            }
            // the app logs the progress below 100 % only: it rose on the way to the full length
            List<ShadowLog.LogItem> progress = ShadowLog.getLogsForTag("uploadProgress called");
            assertTrue(progress.size() > 1 && Integer.parseInt(progress.get(progress.size() - 1).msg.trim()) >= 90);
            waitFor("the new avatar shown", () -> avatarWidth() == 300);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void logsOutByButtonAndByMenu() {
        profileOf("minh", "123456");
        click(R.id.button_logout);
        assertEquals("", localUser());
        assertEquals("Bạn chưa đăng nhập", text(R.id.tv1));
        profileOf("lan", "654321");
        shadowOf(activity).clickMenuItem(R.id.logout);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", localUser());
        assertEquals("Bạn chưa đăng nhập", text(R.id.tv1));
        assertEquals(View.GONE, activity.findViewById(R.id.button_logout).getVisibility());
    }

    private String changePass(Fragment_person f, String old, String new1, String new2) {
        click(R.id.button_changepass);
        AlertDialog d = dialogWithAccounts(f);
        type(d, R.id.ed0, old);
        type(d, R.id.ed1, new1);
        type(d, R.id.ed2, new2);
        return press(d, R.id.button_setpass, R.id.tv4);
    }

    @Test
    public void changesThePasswordTwiceAfterLoggingOutAndIn() throws Exception {
        Fragment_person f = profileOf("minh", "123456");
        click(R.id.button_logout);
        login(f, "minh", "123456");
        waitFor("the profile", () -> text(R.id.tv3).startsWith("Bạn có"));
        changePass(f, "123456", "111111", "111111");
        waitFor("the first change", () -> server("getdata_useraccount.php").contains("\"Pass\":\"111111\""));
        assertEquals("", changePass(f, "111111", "222222", "222222"));
        waitFor("the second change", () -> server("getdata_useraccount.php").contains("\"Pass\":\"222222\""));
        assertEquals("minh/222222", localUser());
    }

    @Test
    public void passwordChangeRefusesMismatchWrongOldAndShort() throws Exception {
        Fragment_person f = profileOf("minh", "123456");
        assertEquals("Hai mật khẩu mới không khớp nhau", changePass(f, "123456", "111111", "111112"));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        type(d, R.id.ed0, "000000");
        type(d, R.id.ed2, "111111");
        assertEquals("Mật khẩu cũ không đúng", press(d, R.id.button_setpass, R.id.tv4));
        type(d, R.id.ed0, "123456");
        type(d, R.id.ed1, "111");
        type(d, R.id.ed2, "111");
        assertEquals("Mật khẩu mới phải có ít nhất 6 ký tự", press(d, R.id.button_setpass, R.id.tv4));
        assertEquals("minh/123456", localUser());
        assertEquals("123456", row("useraccount", "User", "minh").getString("Pass"));
    }

    @Test
    public void editingAFemaleUsersPhoneKeepsHerFemale() throws Exception {
        profileOf("lan", "654321");
        click(R.id.button_update_accountinfo);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("0987654321", ((EditText) d.findViewById(R.id.ed4)).getText().toString());
        type(d, R.id.ed4, "0900000000");
        d.findViewById(R.id.button_save).performClick();
        waitFor("the new phone", () -> server("getdata_useraccount.php").contains("0900000000"));
        JSONObject lan = row("useraccount", "User", "lan");
        assertEquals("Nữ", lan.getString("Gioitinh"));
        assertEquals("Trần Thị Lan", lan.getString("Hoten"));
    }

    @Test
    public void opensMySheetsOfflineSheetsAndTheStoreLinks() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            profileOf("minh", "123456");
            click(R.id.button_mysheet);
            Intent mine = shadowOf(activity).getNextStartedActivity();
            assertEquals(MySheetMS.class.getName(), mine.getComponent().getClassName());
            assertEquals("minh", mine.getStringExtra("username"));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.button_sheetmusicoffline).getVisibility());
            click(R.id.button_sheetmusicoffline);
            Intent offline = shadowOf(activity).getNextStartedActivity();
            assertEquals(Download_SheetMusic.class.getName(), offline.getComponent().getClassName());
            for (Intent i : new Intent[]{mine, offline})
                assertTrue(activity.getPackageManager().resolveActivity(i, 0) != null);
            click(R.id.button_down_store);
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_guitar).performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://example.com/store/guitar", store.getDataString());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
