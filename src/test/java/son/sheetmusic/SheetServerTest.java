/*
 * Exercises the server's endpoints directly with plain JUnit and no Robolectric, over HTTPS at
 * AppTest.BASE. A server is started on port 8443 before each test and stopped after it, and the
 * posts, table reads and fetches go through AppTest's static helpers. The assertions pin the rules
 * the app relies on: a new row takes the next Id, an update touches only the named row, an upload
 * is served at the url it returns and moves on rename, and paths leaving the account folders are
 * refused.
 */
package son.sheetmusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import sheetstub.SheetServer;

/** The stand-in server's rules that the app's jobs rest on (plain JUnit, over HTTPS as the app talks). */
public class SheetServerTest {
    private SheetServer server;

    @Before
    public void start() throws Exception {
        server = SheetServer.start(8443);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The arguments alternate key and value; an odd count throws at kv[i + 1], and a repeated key
     * keeps its last value.
     */
    private static Map<String, String> form(String... kv) {
        Map<String, String> f = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) f.put(kv[i], kv[i + 1]);
        return f;
    }



    private static boolean served(String path) {
        // A null from fetch counts as not served.
        return AppTest.fetch(path) != null;
    }

    /** Uploads as the app's OkHttp multipart does: parts fordername and file. */
    private static JSONObject upload(String folder, String filename, byte[] data) throws Exception {
        // nanoTime makes it unlikely that the boundary also occurs inside the uploaded bytes.
        String b = "----sheet" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Each part opens with two dashes, the boundary and CRLF, and its headers end with a blank
        // line; the file part is labelled application/pdf whatever the bytes are.
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"fordername\"\r\n\r\n" + folder + "\r\n--" + b
                + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename
                + "\"\r\nContent-Type: application/pdf\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(data);
        // The closing delimiter carries two trailing dashes; without it the body never ends its
        // last part.
        body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpsURLConnection c = (HttpsURLConnection) new URL(AppTest.BASE + "uploadfile.php").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        // Closing the output stream ends the request body before the response is read.
        try (OutputStream o = c.getOutputStream()) { o.write(body.toByteArray()); }
        // getInputStream throws on an error status, so a refused upload has to answer with a
        // success status and a JSON body, as the false status checked below does.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void insertsTakeTheNextIdAndUpdatesChangeOnlyTheRowNamed() throws Exception {
        // Ids 2 and 3 follow the rows the server starts with: one review and two accounts.
        assertEquals("success", AppTest.post("insert_review.php", form("Code", "2452014150", "Username", "lan", "Star", "5")).trim());
        assertEquals(2, AppTest.row("review", "Code", "2452014150").getInt("Id"));
        assertEquals("success", AppTest.post("insert_account.php", form("User", "hoa", "Pass", "111111")).trim());
        assertEquals(3, AppTest.row("useraccount", "User", "hoa").getInt("Id"));

        assertEquals("success", AppTest.post("update_accountscore.php", form("Id", "2", "Score", "7")).trim());
        assertEquals("7", AppTest.row("useraccount", "Id", "2").getString("Score"));
        assertEquals("0", AppTest.row("useraccount", "Id", "1").getString("Score"));
        // An unknown Id answers something other than success.
        assertNotEquals("success", AppTest.post("update_accountscore.php", form("Id", "99", "Score", "7")).trim());
        assertEquals("success", AppTest.post("update_starofsheetmusic.php", form("Code", "2471120450", "Star", "3.5")).trim());
        assertEquals(3.5, AppTest.row("sheetmusic", "Code", "2471120450").getDouble("Star"), 0);
        // A sheet that was not named keeps its 5.0.
        assertEquals(5.0, AppTest.row("sheetmusic", "Code", "2491871200").getDouble("Star"), 0);
    }

    @Test
    public void deleteProductRemovesTheSheetWithThatCodeOnly() throws Exception {
        assertEquals("success", AppTest.post("delete_product.php", form("CodeSp", "2452014150")).trim());
        assertEquals(null, AppTest.row("sheetmusic", "Code", "2452014150"));
        // Four sheets before the delete leave three.
        assertEquals(3, new JSONArray(AppTest.get("getdata_sheetmusic.php")).length());
    }

    @Test
    public void anUploadIsServedAtItsUrlAndARenameMovesIt() throws Exception {
        byte[] pdf = "%PDF-1.4 a small sheet".getBytes(StandardCharsets.UTF_8);
        JSONObject answer = upload("lan", "bai_moi.pdf", pdf);
        // The status comes back as the string true, not a JSON boolean.
        assertEquals("true", answer.getString("status"));
        assertEquals(AppTest.BASE + "Account/lan/bai_moi.pdf", answer.getString("url"));
        assertArrayEquals(pdf, AppTest.fetch(answer.getString("url")));

        assertEquals("success", AppTest.post("renamefile.php",
                form("file", "Account/lan/bai_moi.pdf", "newfile", "Account/lan/delete_bai_moi.pdf")).trim());
        // After the rename the old path is no longer served and the new one holds the same bytes.
        assertTrue(!served("Account/lan/bai_moi.pdf"));
        assertArrayEquals(pdf, AppTest.fetch("Account/lan/delete_bai_moi.pdf"));
    }

    @Test
    public void pathsThatLeaveTheFoldersAreRefused() throws Exception {
        // A target outside the folder is refused, and the source file stays where it was.
        assertNotEquals("success", AppTest.post("renamefile.php",
                form("file", "Account/minh/fur_elise.pdf", "newfile", "../fur_elise.pdf")).trim());
        assertTrue(served("Account/minh/fur_elise.pdf"));
        assertEquals("false", upload("../minh", "x.pdf", new byte[]{1}).getString("status"));
        // Percent-encoded slashes must not reach outside the Account folder either.
        assertTrue(!served("Account/..%2F..%2Fmenu.tsv"));
    }
}
