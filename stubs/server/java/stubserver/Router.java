// Stand-in for the app's backend request routing: maps method + path prefix to a handler that
// answers JSON, builds the Req (query, JSON/form/multipart body, Bearer account) and writes replies.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Router {

    /** Answers one call; the returned object is sent with HTTP 200. */
    public interface Handler {
        JSONObject handle(Req req) throws Exception;
    }

    /** Thrown by a handler to answer with another HTTP status. */
    public static class HttpError extends Exception {
        private static final long serialVersionUID = 1L;
        public final int status;
        public final JSONObject body;

        public HttpError(int status, JSONObject body) {
            super("HTTP " + status);
            this.status = status;
            this.body = body;
        }
    }

    private static class Route {
        final String method;
        final List<String> segments;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.segments = split(path);
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<Route>();
    private final Store store;

    public Router(Store store) {
        this.store = store;
    }

    /** GET /api/{prefix}[/more/segments]; the segments after the prefix are in Req.rest. */
    public void get(String prefix, Handler h) {
        route("GET", "/api/" + prefix, h);
    }

    /** POST /api/{prefix}[/more/segments]. */
    public void post(String prefix, Handler h) {
        route("POST", "/api/" + prefix, h);
    }

    /** Any path from the server root; method "*" matches every method. The longest matching prefix wins. */
    public void route(String method, String path, Handler h) {
        routes.add(new Route(method, path, h));
    }

    /** {"status":"success","data":data} */
    public static JSONObject ok(Object data) throws Exception {
        return reply("success", data);
    }

    /** {"status":"error","data":data} */
    public static JSONObject error(Object data) throws Exception {
        return reply("error", data);
    }

    public static JSONObject reply(String status, Object data) throws Exception {
        JSONObject o = new JSONObject();
        o.put("status", status);
        o.put("data", data);
        return o;
    }

    /** HTTP 401 as an OAuth server answers a missing or unknown Bearer. */
    public static HttpError unauthorized() throws Exception {
        JSONObject o = new JSONObject();
        o.put("error", "invalid_grant");
        o.put("error_description", "The access token provided is invalid.");
        return new HttpError(401, o);
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<String>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    /** Serves one exchange: finds the route, runs it under the store's lock, writes the JSON reply. */
    public void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String text;
        try {
            List<String> path = new ArrayList<String>();
            for (String s : split(ex.getRequestURI().getRawPath())) path.add(java.net.URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
            Route best = null;
            for (Route r : routes) {
                if (!r.method.equals("*") && !r.method.equals(ex.getRequestMethod())) continue;
                if (path.size() < r.segments.size() || !path.subList(0, r.segments.size()).equals(r.segments)) continue;
                if (best == null || r.segments.size() > best.segments.size()) best = r;
            }
            byte[] body = readAll(ex.getRequestBody());
            if (best == null) {
                status = 404;
                text = error("No such call: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath()).toString();
            } else {
                synchronized (store) {
                    Req req = new Req(ex, path.subList(best.segments.size(), path.size()), body, store);
                    text = best.handler.handle(req).toString();
                }
            }
        } catch (HttpError e) {
            status = e.status;
            text = e.body.toString();
        } catch (Exception e) {
            status = e instanceof org.json.JSONException ? 400 : 500;
            JSONObject o = new JSONObject();
            try {
                o.put("status", "error");
                o.put("data", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
            text = o.toString();
            if (status == 500) e.printStackTrace();
        }
        send(ex, status, "application/json; charset=utf-8", text.getBytes("UTF-8"));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
