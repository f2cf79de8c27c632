package son.sheetmusic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.android.volley.NetworkDispatcher;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import sheetstub.SheetServer;
import son.sheetmusic.Database.Database_user;

/** Base of the app's tests: a fresh stand-in server from stubs/ per test, and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String BASE = "https://localhost:8443/FreeSheetMusic/";
    protected SheetServer server;

    @Before
    public void startServer() throws Exception {
        server = SheetServer.start(8443);
        // A device creates the manifest's content providers at start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "son.sheetmusic.com.squareup.picasso");
        // Picasso's singleton outlives a test, and its batch message waits on the clock that each test resets.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (Volley delivers there), or fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("timed out waiting for " + what);
    }

    /** Every text shown below the view, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    public static boolean shows(View v, String text) {
        for (String t : texts(v)) if (t.contains(text)) return true;
        return false;
    }

    /** Logs the user in as the app's login does: the last row of Database_user. */
    protected static void logIn(String user, String pass) {
        Database_user db = new Database_user(RuntimeEnvironment.getApplication()).open();
        db.createData(user, pass, "8h0', ngày 1/1/2025");
        db.close();
    }

    /** Volley's network threads now running: each request queue starts four until it is stopped. */
    protected static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Whether the database handle that the class's instances share was left open. */
    protected static boolean leftOpen(Class<?> database) {
        return ((SQLiteDatabase) ReflectionHelpers.getStaticField(database, "db")).isOpen();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first row of a stand-in table whose field reads as the value, or null. */
    protected static JSONObject row(String table, String field, Object value) {
        try {
            JSONArray rows = new JSONArray(get("getdata_" + table + ".php"));
            for (int i = 0; i < rows.length(); i++)
                if (rows.getJSONObject(i).get(field).toString().equals(value.toString())) return rows.getJSONObject(i);
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A stored file of the stand-in (a path below FreeSheetMusic/ or a whole URL), or null when it is not there. */
    protected static byte[] fetch(String path) {
        try (InputStream in = new URL(path.startsWith("https:") ? path : BASE + path).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            return null;
        }
    }

    /** GETs a path of the stand-in server, as text. */
    protected static String get(String path) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(BASE + path).openConnection();
        return read(c.getInputStream());
    }

    /** POSTs form fields to the stand-in server, returns the answer. */
    protected static String post(String path, Map<String, String> form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet())
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        HttpsURLConnection c = (HttpsURLConnection) new URL(BASE + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream o = c.getOutputStream()) { o.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        return read(c.getInputStream());
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        in.transferTo(b);
        in.close();
        return b.toString("UTF-8");
    }
}
