// Stand-in for the app's server (not the real one): a small HTTPS server for localhost that answers the
// FreeSheetMusic/*.php calls of shared/server-api.md from the in-memory tables (Tables), stores uploads,
// renames stored files, and serves FreeSheetMusic/Image/* and FreeSheetMusic/Account/*/* back. Each start
// copies the seed (stubs/server/seed, or -Dsheetstub.seed) into a new temp data folder.
//
// sent_notify.php is a push to a device. Push messaging is a host service that is not rebuilt here: the
// server only keeps the message (TokenID Title Body) in its sent_notify table and answers success.
package sheetstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SheetServer {
    private static final String PREFIX = "/FreeSheetMusic/";
    private static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";
    private static final List<String> LISTED = Arrays.asList("sheetmusic", "menu", "useraccount", "token", "review", "notifi");

    private final HttpsServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final Tables tables;
    private final Path data, root; // root = data/FreeSheetMusic

    private SheetServer(int port, Path seed, Path keystore) throws Exception {
        tables = new Tables(seed);
        data = Files.createTempDirectory("sheetstub");
        root = data.resolve("FreeSheetMusic");
        copyTree(seed.resolve("FreeSheetMusic"), root);
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        http = HttpsServer.create(new InetSocketAddress("localhost", port), 50);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts afresh from the seed on the given port (0 picks a free one). */
    public static SheetServer start(int port) throws Exception {
        return new SheetServer(port,
                Paths.get(System.getProperty("sheetstub.seed", "stubs/server/seed")),
                Paths.get(System.getProperty("sheetstub.keystore", "stubs/server/localhost.p12")));
    }

    /** Stops the server and deletes its data folder. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (Stream<Path> walk = Files.walk(data)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    public String baseUrl() {
        return "https://localhost:" + http.getAddress().getPort();
    }

    /** The pushes sent_notify.php kept (Id TokenID Title Body), for tests. */
    public List<Map<String, Object>> sentPushes() {
        return tables.rows("sent_notify");
    }

    public static void main(String[] args) throws Exception {
        SheetServer server = start(8443);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in server for the app at " + server.baseUrl() + PREFIX);
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath(); // decoded, no query
            if (path == null || !path.startsWith(PREFIX)) {
                send(ex, 404, TEXT, "not found");
                return;
            }
            String rest = path.substring(PREFIX.length());
            List<String> segments = Arrays.asList(rest.split("/", -1));
            if (segments.contains("..") || segments.contains(".") || segments.contains("")) {
                send(ex, 400, TEXT, "bad path");
            } else if (segments.size() == 1 && rest.endsWith(".php")) {
                php(ex, method, rest, body);
            } else if ((segments.size() == 2 && segments.get(0).equals("Image"))
                    || (segments.size() == 3 && segments.get(0).equals("Account"))) {
                serveFile(ex, method, root.resolve(rest));
            } else {
                send(ex, 404, TEXT, "not found");
            }
        } catch (Exception e) {
            try {
                send(ex, 500, TEXT, "error: " + e);
            } catch (IOException alreadyAnswered) {
                // the headers were out already; closing below ends the exchange
            }
        } finally {
            ex.close();
        }
    }

    private void php(HttpExchange ex, String method, String name, byte[] body) throws IOException {
        if (name.startsWith("getdata_")) {
            String table = name.substring("getdata_".length(), name.length() - ".php".length());
            if (!LISTED.contains(table)) send(ex, 404, TEXT, "not found");
            else if (!method.equals("GET") && !method.equals("HEAD")) send(ex, 405, TEXT, "GET only");
            else send(ex, 200, JSON, tables.json(table));
            return;
        }
        if (!method.equals("POST")) {
            send(ex, 405, TEXT, "POST only");
            return;
        }
        if (name.equals("uploadfile.php")) {
            send(ex, 200, JSON, upload(ex.getRequestHeaders().getFirst("Content-Type"), body));
            return;
        }
        Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
        String answer;
        try {
            answer = answer(name, f);
        } catch (IllegalArgumentException e) {
            answer = "error: " + e.getMessage();
        }
        if (answer == null) send(ex, 404, TEXT, "not found");
        else send(ex, 200, TEXT, answer);
    }

    /** The form calls: "success", an "error: ..." text, or null for an unknown name. */
    private String answer(String name, Map<String, String> f) throws IOException {
        switch (name) {
            case "insert_account.php": return tables.insert("useraccount", f);
            case "insert_token.php": return tables.insert("token", f);
            case "insert_sheetmusic.php": return tables.insert("sheetmusic", f);
            case "insert_review.php": return tables.insert("review", f);
            case "insert_notifi.php": return tables.insert("notifi", f);
            case "insert_buy.php": return tables.insert("buy", f);
            case "sent_notify.php": return tables.insert("sent_notify", f); // kept only, see the top of this file
            case "update_accountpass.php": return tables.update("useraccount", "Id", f, "Pass");
            case "update_accountavatar.php": return tables.update("useraccount", "Id", f, "Avatarlink");
            case "update_accountinfo.php":
                return tables.update("useraccount", "Id", f, "Hoten", "Gioitinh", "Email", "Diachi", "Dienthoai", "Avatarlink");
            case "update_accountwallet.php": return tables.update("useraccount", "Id", f, "Wallet");
            case "update_accountscore.php": return tables.update("useraccount", "Id", f, "Score");
            case "update_useroftoken.php": return tables.update("token", "Username", f, "TokenID");
            case "update_sheetmusicinfo.php":
                return tables.update("sheetmusic", "Id", f, "Title", "Icon", "Updatecontent", "Category", "Musiclink",
                        "Productlink", "Content", "Updatetime", "Size", "Format", "Status");
            case "update_clickofsheetmusic.php": return tables.update("sheetmusic", "Id", f, "Click");
            case "update_downloadsheetmusic.php": return tables.update("sheetmusic", "Id", f, "Download");
            case "update_starofsheetmusic.php": return tables.update("sheetmusic", "Code", f, "Star");
            case "update_productamount.php": return tables.update("menu", "Id", f, "Amount");
            case "update_reviewinfo.php": return tables.update("review", "Id", f, "Star", "Comment", "Date");
            case "update_replyofreview.php": return tables.update("review", "Id", f, "Reply", "Datereply");
            case "delete_product.php": return tables.delete("sheetmusic", "Code", f.get("CodeSp"));
            case "renamefile.php": return rename(f.get("file"), f.get("newfile"));
            default: return null;
        }
    }

    /** Renames a stored file; both names are relative to FreeSheetMusic/ (e.g. Account/minh/a.pdf). */
    private String rename(String from, String to) throws IOException {
        Path src = inside(from), dst = inside(to);
        if (src == null || dst == null) return "error: bad file name";
        if (!Files.isRegularFile(src)) return "error: no file " + from;
        Files.createDirectories(dst.getParent());
        Files.move(src, dst, StandardCopyOption.REPLACE_EXISTING);
        return "success";
    }

    /** The path under root that a relative name points at, or null if it leaves root or is empty. */
    private Path inside(String relative) {
        if (relative == null || relative.isEmpty() || Arrays.asList(relative.split("[/\\\\]")).contains("..")) return null;
        Path p = root.resolve(relative).normalize();
        return p.startsWith(root) && !p.equals(root) ? p : null;
    }

    /** Stores part "file" at Account/<fordername>/<filename> and answers {"status","url"}. */
    private String upload(String contentType, byte[] body) throws IOException {
        Map<String, Multipart.Part> parts;
        try {
            parts = Multipart.parse(contentType, body);
        } catch (IllegalArgumentException e) {
            return "{\"status\":\"false\",\"message\":" + Tables.quote(e.getMessage()) + "}";
        }
        Multipart.Part file = parts.get("file"), folder = parts.get("fordername");
        String user = folder == null ? "" : folder.text().trim();
        String name = file == null || file.filename == null ? "" : file.filename.replaceAll(".*[/\\\\]", "");
        if (!ok(user) || !ok(name)) return "{\"status\":\"false\",\"message\":\"file or fordername missing or bad\"}";
        Path dir = root.resolve("Account").resolve(user);
        Files.createDirectories(dir);
        Files.write(dir.resolve(name), file.data);
        String url = baseUrl() + PREFIX + "Account/" + user + "/" + name;
        return "{\"status\":\"true\",\"url\":" + Tables.quote(url) + "}";
    }

    private static boolean ok(String segment) {
        return !segment.isEmpty() && !segment.equals(".") && !segment.equals("..")
                && !segment.contains("/") && !segment.contains("\\");
    }

    private void serveFile(HttpExchange ex, String method, Path file) throws IOException {
        if (!method.equals("GET") && !method.equals("HEAD")) send(ex, 405, TEXT, "GET only");
        else if (!Files.isRegularFile(file)) send(ex, 404, TEXT, "not found");
        else send(ex, 200, mime(file.getFileName().toString()), Files.readAllBytes(file));
    }

    private static String mime(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "pdf": return "application/pdf";
            case "wav": return "audio/wav";
            case "mp3": return "audio/mpeg";
            case "m4a": case "mp4": return "audio/mp4";
            case "ogg": return "audio/ogg";
            case "mid": case "midi": return "audio/midi";
            default: return "application/octet-stream";
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return f;
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Always with Content-Length (also for HEAD), so connections can be kept alive. */
    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        Files.createDirectories(to);
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target);
            }
        }
    }
}
