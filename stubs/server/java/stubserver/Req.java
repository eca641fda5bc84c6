// Stand-in for the app's backend request parsing: one call as handlers see it (path rest, query,
// JSON body or form/multipart fields and file parts, the account of the Bearer token).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {

    /** A file part of a multipart body. */
    public static class Part {
        public final String name, filename, contentType;
        public final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String method;
    /** Path segments after the route's prefix, URL-decoded. */
    public final List<String> rest;
    public final Map<String, String> query = new LinkedHashMap<String, String>();
    /** JSON body; an empty object when the body is not JSON. */
    public final JSONObject body;
    /** Form-urlencoded or multipart text fields, in body order. */
    public final Map<String, String> fields = new LinkedHashMap<String, String>();
    /** Multipart file parts by part name, in body order. */
    public final Map<String, Part> files = new LinkedHashMap<String, Part>();
    /** The account of a known Bearer token, else null. */
    public final Store.Account account;
    public final Store store;

    Req(HttpExchange ex, List<String> rest, byte[] raw, Store store) throws Exception {
        this.method = ex.getRequestMethod();
        this.rest = rest;
        this.store = store;
        parseForm(ex.getRequestURI().getRawQuery(), query);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String text = new String(raw, "UTF-8").trim();
        JSONObject json = new JSONObject();
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(raw, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(text, fields);
        } else if (text.startsWith("{")) {
            json = new JSONObject(text);
        }
        this.body = json;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        this.account = auth != null && auth.startsWith("Bearer ") ? store.byAccessToken(auth.substring(7).trim()) : null;
    }

    /** The caller's account; a missing or unknown Bearer answers HTTP 401. */
    public Store.Account auth() throws Exception {
        if (account == null) throw Router.unauthorized();
        return account;
    }

    /** The JSON body's wrapper object (e.g. "user"), or an empty object. */
    public JSONObject obj(String wrapper) {
        JSONObject o = body.optJSONObject(wrapper);
        return o == null ? new JSONObject() : o;
    }

    /** A form/multipart field, else a query parameter, else "". */
    public String param(String name) {
        if (fields.containsKey(name)) return fields.get(name);
        return query.containsKey(name) ? query.get(name) : "";
    }

    /** Path segment i after the prefix, or "". */
    public String seg(int i) {
        return i < rest.size() ? rest.get(i) : "";
    }

    private static void parseForm(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private void parseMultipart(byte[] raw, String boundary) throws Exception {
        byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(raw, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(raw, start, headEnd - start, "UTF-8");
            int dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
            System.arraycopy(raw, headEnd + 4, data, 0, data.length);
            String name = headerParam(head, "name"), filename = headerParam(head, "filename");
            if (filename != null) {
                String ct = head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1");
                files.put(name, new Part(name, filename, ct.equals(head) ? "application/octet-stream" : ct.trim(), data));
            } else if (name != null) {
                fields.put(name, new String(data, "UTF-8"));
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
