// Stand-in for the app's server (not the real one): a small binary-safe multipart/form-data parser for
// uploadfile.php. Splits the body at the boundary and gives each part's name, file name and raw bytes.
package sheetstub;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
    static final class Part {
        final String filename; // null for a plain field
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(?:\"([^\"]*)\"|([^;\\s]+))");
    private static final Pattern NAME = Pattern.compile("(?i);\\s*name=(?:\"([^\"]*)\"|([^;\\s]*))");
    private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=(?:\"([^\"]*)\"|([^;\\s]*))");

    /** Parts by name. The boundary comes from the Content-Type, or from the body's first line if it has none. */
    static Map<String, Part> parse(String contentType, byte[] body) {
        String boundary = group(BOUNDARY.matcher(contentType == null ? "" : contentType));
        if (boundary == null) {
            int eol = indexOf(body, bytes("\r\n"), 0);
            if (eol < 3 || body[0] != '-' || body[1] != '-') throw new IllegalArgumentException("no multipart boundary");
            boundary = new String(body, 2, eol - 2, StandardCharsets.ISO_8859_1);
        }
        byte[] dash = bytes("--" + boundary), next = bytes("\r\n--" + boundary);
        int pos = indexOf(body, dash, 0);
        if (pos < 0) throw new IllegalArgumentException("boundary not found");
        pos += dash.length;
        Map<String, Part> parts = new LinkedHashMap<>();
        while (!startsWith(body, pos, bytes("--"))) {
            if (!startsWith(body, pos, bytes("\r\n"))) throw new IllegalArgumentException("bad boundary line");
            int headersEnd = indexOf(body, bytes("\r\n\r\n"), pos + 2);
            if (headersEnd < 0) throw new IllegalArgumentException("part without headers end");
            String headers = new String(body, pos + 2, headersEnd - pos - 2, StandardCharsets.UTF_8);
            int end = indexOf(body, next, headersEnd + 4);
            if (end < 0) throw new IllegalArgumentException("part without closing boundary");
            String disposition = "";
            for (String line : headers.split("\r\n"))
                if (line.toLowerCase().startsWith("content-disposition:")) disposition = line;
            String name = group(NAME.matcher(disposition));
            String filename = group(FILENAME.matcher(disposition));
            if (filename != null) filename = filename.replace("%22", "\"");
            if (name != null) parts.put(name, new Part(filename, Arrays.copyOfRange(body, headersEnd + 4, end)));
            pos = end + next.length;
        }
        return parts;
    }

    private static String group(Matcher m) {
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static boolean startsWith(byte[] a, int at, byte[] b) {
        if (at + b.length > a.length) return false;
        for (int i = 0; i < b.length; i++) if (a[at + i] != b[i]) return false;
        return true;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        for (int i = from; i + b.length <= a.length; i++) if (startsWith(a, i, b)) return i;
        return -1;
    }
}
