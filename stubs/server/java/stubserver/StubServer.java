// Stand-in for the app's REST backend (the real service cannot be had): a loopback HTTP server
// serving /oauth/v2/token, /api/... and /uploads/... from an in-memory Store.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Router router;

    private StubServer(int port) throws IOException {
        store = new Store();
        router = new Router(store);
        CoreApi.register(router, store);
        PatientApi.register(router, store);
        PatientSearchApi.register(router, store);
        PatientLabApi.register(router, store);
        DoctorApi.register(router, store);
        HospitalApi.register(router, store);
        LabApi.register(router, store);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                if (ex.getRequestURI().getPath().startsWith("/uploads/")) serveUpload(ex);
                else router.serve(ex);
            }
        });
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>", the value for the app's Config.BASE_URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    public Router router() {
        return router;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** GET /uploads/<folder>/<file>: a stored upload, or 404. */
    private void serveUpload(HttpExchange ex) throws IOException {
        List<String> p = Router.split(ex.getRequestURI().getPath());
        byte[] data = p.size() == 3 ? store.upload(p.get(1), p.get(2)) : null;
        if (data == null) {
            Router.send(ex, 404, "text/plain", "Not found".getBytes("UTF-8"));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(p.get(2));
        Router.send(ex, 200, type == null ? "application/octet-stream" : type, data);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }
}
