/*
 * Robolectric tests of the account tab. openProfile starts MainActivity, taps the profile item and
 * returns the Fragment_person in frame_container. It also stores the activity that text, click and
 * avatarWidth read, so it or profileOf must run before them; profileOf first writes a local user
 * row so the tab opens logged in. Tests drive the tab's AlertDialogs by typing and clicking,
 * idling the main looper after each click. They then compare dialog messages, tab texts, the local
 * Database_user row and server rows. Avatar tests feed a picked image through the content resolver
 * shadow, some with SDK_INT pinned to 28 and reset to 35.
 */
package son.sheetmusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;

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
        // After the idle, frame_container holds the tab's fragment. The cast fails if another
        // fragment is there, so a test breaks early when the profile item does not switch tabs.
        return (Fragment_person) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private Fragment_person profileOf(String user, String pass) {
        Database_user db = new Database_user(RuntimeEnvironment.getApplication()).open();
        // The local row is written before the activity starts, so the tab opens as this user.
        db.createData(user, pass, "8h5', ngày 1/1/2024");
        db.close();
        Fragment_person f = openProfile();
        // tv3 starting with the score sentence means the account data for the user has arrived and
        // been shown.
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
        // The field is private to Fragment_person, hence the reflection read. The wait lasts until
        // the list is non-empty, so button presses are checked against the loaded accounts.
        waitFor("accounts", () -> !((List<?>) ReflectionHelpers.getField(f, "arrayUserAccount")).isEmpty());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Width of the avatar shown; Picasso hands its results over in batches 200 ms apart. */
    private int avatarWidth() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Drawable d = ((ImageView) activity.findViewById(R.id.imageView)).getDrawable();
        // Returns 0 while the view holds no BitmapDrawable. A condition such as width == 64 keeps
        // failing until a real image is shown.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    private static void type(AlertDialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /**
     * Returns whatever text the given message view of the dialog holds after the click and a
     * looper idle, such as a refusal message.
     */
    private static String press(AlertDialog d, int button, int message) {
        d.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) d.findViewById(message)).getText().toString();
    }

    private static String server(String path) {
        // Wraps the checked exception so the call fits inside a waitFor condition.
        try { return get(path); } catch (Exception e) { throw new RuntimeException(e); }
    }


    /** "user/password" of the logged-in row when password is the one its stored salted hash was made from. */
    private static String localUser(String password) {
        Database_user db = new Database_user(RuntimeEnvironment.getApplication()).open();
        String s = "";
        // An empty getData gives the empty string, meaning no row. Otherwise the row at index
        // getidmax() - 1 is read. Its stored password must differ from the plain text, and checkcd
        // decides whether the text matches. A row for lan checked with 654321 gives lan/654321; a
        // failed check gives lan/?.
        if (!db.getData().equals("")) {
            int last = db.getidmax() - 1;
            assertNotEquals(password, db.getcd(last));
            s = db.gettd(last) + "/" + (db.checkcd(last, password) ? password : "?");
        }
        db.close();
        return s;
    }

    private void login(Fragment_person f, String user, String pass) {
        // The login flow opens the dialog, waits for the account list, types user and password,
        // and presses login; the resulting tv3 text is ignored.
        click(R.id.button_login);
        AlertDialog d = dialogWithAccounts(f);
        type(d, R.id.ed1, user);
        type(d, R.id.ed2, pass);
        press(d, R.id.button_login, R.id.tv3);
    }

    @Test
    public void logsInByEmailAndRejectsAWrongPassword() {
        Fragment_person f = openProfile();
        // The count is taken after the tab opened, so the two login presses and the profile load
        // below must not start further Volley threads.
        long threads = volleyThreads();
        assertEquals("Bạn chưa đăng nhập", text(R.id.tv1));
        click(R.id.button_login);
        AlertDialog d = dialogWithAccounts(f);
        type(d, R.id.ed1, "lan@example.com");
        type(d, R.id.ed2, "123456");
        // On a wrong password, the dialog shows the refusal and no local row is written, so
        // localUser gives the empty string.
        assertEquals("Sai mật khẩu", press(d, R.id.button_login, R.id.tv3));
        assertEquals("", localUser("654321"));
        // Logging in by email stores the account's user name, lan, in the local row and the
        // greeting.
        login(f, "lan@example.com", "654321");
        assertEquals("lan/654321", localUser("654321"));
        waitFor("the profile", () -> text(R.id.tv3).startsWith("Bạn có"));
        assertEquals("Xin chào, lan!", text(R.id.tv1));
        assertEquals(threads, volleyThreads());       // the fragment's one request queue
    }

    @Test
    public void aPlainPasswordRowOfTheFirstVersionAsksForANewLogin() {
        // The test builds a version-1 DB_USER7 file by hand, whose ACCOUNT1 row holds the plain
        // password 123456. Opening the tab on it must still show the not-logged-in text.
        File path = RuntimeEnvironment.getApplication().getDatabasePath("DB_USER7");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE ACCOUNT1 (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT NOT NULL,"
                + " password TEXT NOT NULL, date TEXT NOT NULL)");
        old.execSQL("INSERT INTO ACCOUNT1 (username, password, date) VALUES ('minh', '123456', '1/1/2024')");
        old.setVersion(1);
        old.close();
        openProfile();
        assertEquals("Bạn chưa đăng nhập", text(R.id.tv1));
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
        // The server list is polled until it holds a JSON row with User equal to hoa.
        waitFor("the new account on the server", () -> server("getdata_useraccount.php").contains("\"User\":\"hoa\""));
        JSONObject hoa = row("useraccount", "User", "hoa");
        // The server row keeps the plain password, while the local row holds a value that differs
        // from it, as localUser asserts.
        assertEquals("abcdef", hoa.getString("Pass"));
        assertEquals("hoa@example.com", hoa.getString("Email"));
        assertEquals("hoa/abcdef", localUser("abcdef"));
        waitFor("the profile", () -> text(R.id.tv1).equals("Xin chào, hoa!"));
    }

    @Test
    public void registrationRefusesABadEmailAShortPasswordAndATakenUser() throws Exception {
        Fragment_person f = openProfile();
        click(R.id.button_registry);
        AlertDialog d = dialogWithAccounts(f);
        // The same dialog is refused three times: an email without @, then a 3-character password,
        // then the user part minh, which is taken even though the domain differs.
        type(d, R.id.ed0, "hoa.example.com");
        type(d, R.id.ed2, "abcdef");
        assertEquals("Email không hợp lệ", press(d, R.id.button_login, R.id.tv3));
        type(d, R.id.ed0, "hoa@example.com");
        type(d, R.id.ed2, "abc");
        assertEquals("Mật khẩu phải có ít nhất 6 ký tự", press(d, R.id.button_login, R.id.tv3));
        type(d, R.id.ed0, "minh@other.com");
        type(d, R.id.ed2, "abcdef");
        assertEquals("Tên đăng nhập đã có người dùng", press(d, R.id.button_login, R.id.tv3));
        // After the refusals, the server still lists only the two seeded accounts, and no local
        // row was written.
        assertEquals(2, new JSONArray(get("getdata_useraccount.php")).length());
        assertEquals("", localUser("abcdef"));
    }

    @Test
    public void profileShowsTheAccountAndRegistersATokenRow() throws Exception {
        // Server row Id 1, which is minh per the expectations below, gets score 1234 and wallet 3
        // before the tab opens. The tab shows 1234 as 1.234, with a dot as thousands separator.
        post("update_accountscore.php", Map.of("Id", "1", "Score", "1234"));
        post("update_accountwallet.php", Map.of("Id", "1", "Wallet", "3"));
        profileOf("minh", "123456");
        assertEquals("Xin chào, minh!", text(R.id.tv1));
        assertEquals("Đăng nhập lần cuối: 8h5', ngày 1/1/2024.", text(R.id.tv2));
        assertEquals("Bạn có 1.234 điểm, Tải xuống 3 Sheet nhạc.", text(R.id.tv3));
        // The avatar first shown for minh is 64 px wide.
        waitFor("the avatar", () -> avatarWidth() == 64);
        // Opening the profile leaves a token row for minh whose TokenID is empty.
        waitFor("the token row", () -> server("getdata_token.php").contains("\"TokenID\":\"\",\"Username\":\"minh\""));
    }

    @Test
    public void profileOfAUserNotYetInTheAccountListShowsNoScore() {
        // hoa is logged in locally but is absent from the server's account list.
        logIn("hoa", "abcdef");
        Fragment_person f = openProfile();
        dialogWithAccounts(f);
        // After the list has arrived, an idle gives the tab its chance to fill tv3, which must
        // stay empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Xin chào, hoa!", text(R.id.tv1));
        assertEquals("", text(R.id.tv3));
    }

    @Test
    public void profileClearsTheTokenOfTheUsersExistingRow() throws Exception {
        // A row for minh with TokenID device-1 already exists. The profile must blank it rather
        // than add another, so the whole list is exactly that one row with Id 1.
        post("insert_token.php", Map.of("TokenID", "device-1", "Username", "minh"));
        profileOf("minh", "123456");
        waitFor("the token cleared", () -> server("getdata_token.php").equals("[{\"Id\":1,\"TokenID\":\"\",\"Username\":\"minh\"}]"));
    }

    /** A 300 x 200 PNG, red on its left half and noise on its right. */
    private static byte[] png() throws Exception {
        BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        // With the seed fixed at 1, every run produces the same noise and the same PNG bytes,
        // which the upload test compares byte for byte.
        Random r = new Random(1);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 200; y++) img.setRGB(x, y, x < 150 ? 0xff0000 : r.nextInt());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    /** Opens minh's profile and picks the image from the library as his avatar. */
    private void pickAvatar(byte[] image) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers png and jpg in the shadow MimeTypeMap so lookups by extension return a type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary:Pictures/me.png");
        // Opening the picked document URI yields the given bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(image));
        profileOf("minh", "123456");
        click(R.id.imageView);
        // In the avatar dialog, button_deleteall leads to the document picker, which the
        // ACTION_OPEN_DOCUMENT assertion confirms.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_deleteall).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // The picked URI is delivered back to the activity as a RESULT_OK result for the picker's
        // request.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Stands in for the media store: the stream of the app's first new image there. */
    private static void mediaStore(Supplier<OutputStream> image) {
        // The supplier runs when the app opens an output stream on the image URI with id 1 under
        // the external media store.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), image);
    }

    private static String newAvatar() throws Exception {
        // The seeded avatar is avatar_minh.png, so a value starting with avatar_minh_ marks a
        // finished upload; the stored file name is returned.
        waitFor("the new avatar on the server", () -> server("getdata_useraccount.php").contains("\"Avatarlink\":\"avatar_minh_"));
        return row("useraccount", "User", "minh").getString("Avatarlink");
    }

    @Test
    public void picksAnImageAndUploadsItAsTheAvatar() throws Exception {
        // On SDK 28, the picked bytes are uploaded unchanged, as the byte comparison checks. The
        // finally block puts SDK_INT back to 35 for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            byte[] png = png();
            pickAvatar(png);
            assertArrayEquals(png, fetch("Account/minh/" + newAvatar()));
            // the app logs the progress below 100 % only: it rose on the way to the full length
            List<ShadowLog.LogItem> progress = ShadowLog.getLogsForTag("uploadProgress called");
            assertTrue(progress.size() > 1 && Integer.parseInt(progress.get(progress.size() - 1).msg.trim()) >= 90);
            // 300 is the picked PNG's width, so this shows the uploaded image has replaced the 64
            // px one.
            waitFor("the new avatar shown", () -> avatarWidth() == 300);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void leavingTheTabBeforeTheUploadAnswersKeepsTheNewAvatar() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            pickAvatar(png());
            // Switching to settings replaces the tab while the upload is pending. Back returns to
            // the tab, which must show the new avatar.
            click(R.id.setting);                      // before the upload's answer
            newAvatar();
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            waitFor("the new avatar shown", () -> avatarWidth() == 300);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void newerAndroidUploadsThePickedImageScaledThroughTheMediaStore() throws Exception {
        mediaStore(() -> {                            // the file the store makes of the folder and name
            List<ShadowContentResolver.InsertStatement> inserts = shadowOf(RuntimeEnvironment.getApplication()
                    .getContentResolver()).getInsertStatements();
            // The newest insert's RELATIVE_PATH and DISPLAY_NAME decide where the fake store
            // writes; the file name is DISPLAY_NAME plus .jpg.
            ContentValues v = inserts.get(inserts.size() - 1).getContentValues();
            File dir = Environment.getExternalStoragePublicDirectory(v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            dir.mkdirs();
            try {
                return new FileOutputStream(new File(dir, v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + ".jpg"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        pickAvatar(png());
        String file = newAvatar();
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(fetch("Account/minh/" + file)));
        // The 300 x 200 pick arrives as 600 x 600. The colour check keeps the top three bits of
        // each channel, so JPEG drift passes: 0xfe0301 & 0xe0e0e0 is 0xe00000.
        assertEquals(file, 600, sent.getWidth());
        assertEquals(600, sent.getHeight());
        assertTrue(Integer.toHexString(sent.getRGB(150, 300)), (sent.getRGB(150, 300) & 0xe0e0e0) == 0xe00000);  // the red half
        waitFor("the new avatar shown", () -> avatarWidth() == 600);
    }

    @Test
    public void anImageThatCannotBeSavedIsReportedAndNotUploaded() throws Exception {
        // Every write fails with an IOException, so the picked image cannot be saved.
        mediaStore(() -> new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        pickAvatar(png());
        // The app shows an error toast, and the server avatar stays the seeded avatar_minh.png.
        assertEquals("Lỗi", ShadowToast.getTextOfLatestToast());
        assertEquals("avatar_minh.png", row("useraccount", "User", "minh").getString("Avatarlink"));
    }

    @Test
    public void theCameraDoesNotStartWithoutAFileForThePhoto() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profileOf("minh", "123456");
        click(R.id.imageView);                         // the folder DCIM/Camera is not there
        // In the avatar dialog, button_exit is the camera choice. Without a file for the photo, no
        // activity is started and an error toast appears.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_exit).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Lỗi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logsOutByButtonAndByMenu() {
        profileOf("minh", "123456");
        // The logout button leaves no local row, and tv1 falls back to the not-logged-in text.
        click(R.id.button_logout);
        assertEquals("", localUser("123456"));
        assertEquals("Bạn chưa đăng nhập", text(R.id.tv1));
        profileOf("lan", "654321");
        // The menu item logs out lan as well and hides the logout button.
        shadowOf(activity).clickMenuItem(R.id.logout);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", localUser("654321"));
        assertEquals("Bạn chưa đăng nhập", text(R.id.tv1));
        assertEquals(View.GONE, activity.findViewById(R.id.button_logout).getVisibility());
    }

    /**
     * Returns tv4's text after pressing button_setpass. That is the refusal message, or the empty
     * string when the change was accepted.
     */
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
        // The second change starts from 111111, so it only passes if the first change reached the
        // local row. Its empty tv4 means no refusal.
        changePass(f, "123456", "111111", "111111");
        waitFor("the first change", () -> server("getdata_useraccount.php").contains("\"Pass\":\"111111\""));
        assertEquals("", changePass(f, "111111", "222222", "222222"));
        waitFor("the second change", () -> server("getdata_useraccount.php").contains("\"Pass\":\"222222\""));
        assertEquals("minh/222222", localUser("222222"));
    }

    @Test
    public void passwordChangeRefusesMismatchWrongOldAndShort() throws Exception {
        Fragment_person f = profileOf("minh", "123456");
        assertEquals("Hai mật khẩu mới không khớp nhau", changePass(f, "123456", "111111", "111112"));
        // The same dialog is reused: ed1 still holds 111111, so in the next try only the old
        // password is wrong, and then only the length.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        type(d, R.id.ed0, "000000");
        type(d, R.id.ed2, "111111");
        assertEquals("Mật khẩu cũ không đúng", press(d, R.id.button_setpass, R.id.tv4));
        type(d, R.id.ed0, "123456");
        type(d, R.id.ed1, "111");
        type(d, R.id.ed2, "111");
        assertEquals("Mật khẩu mới phải có ít nhất 6 ký tự", press(d, R.id.button_setpass, R.id.tv4));
        // After all refusals, both the local row and the server password still match 123456.
        assertEquals("minh/123456", localUser("123456"));
        assertEquals("123456", row("useraccount", "User", "minh").getString("Pass"));
    }

    @Test
    public void editingAFemaleUsersPhoneKeepsHerFemale() throws Exception {
        // lan's seeded phone is 0987654321. Saving a new number must keep her gender and full name
        // on the server.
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
        // SDK_INT is pinned to 28 for this test and reset to 35 in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            profileOf("minh", "123456");
            click(R.id.button_mysheet);
            Intent mine = shadowOf(activity).getNextStartedActivity();
            assertEquals(MySheetMS.class.getName(), mine.getComponent().getClassName());
            assertEquals("minh", mine.getStringExtra("username"));
            // For a logged-in user, the offline sheets button is visible.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.button_sheetmusicoffline).getVisibility());
            click(R.id.button_sheetmusicoffline);
            Intent offline = shadowOf(activity).getNextStartedActivity();
            assertEquals(Download_SheetMusic.class.getName(), offline.getComponent().getClassName());
            // Each launched intent must resolve to an activity the package declares.
            for (Intent i : new Intent[]{mine, offline})
                assertTrue(activity.getPackageManager().resolveActivity(i, 0) != null);
            click(R.id.button_down_store);
            // The store dialog's guitar button starts a VIEW intent on the guitar store address.
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_guitar).performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://example.com/store/guitar", store.getDataString());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
