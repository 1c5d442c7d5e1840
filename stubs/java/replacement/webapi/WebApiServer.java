package replacement.webapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the app's web API server, which can't be had: a small working server for the
 * POST routes of webapi/WebApiService, on loopback at the port that the manifest's
 * domain_WebApiUrl names, over in-memory data read at start from stubs/data/webapi-seed.json
 * (see Store). Answers are computed from the request and the data; they carry exactly the fields
 * the app's response classes can read (enums as numbers, dates ISO-8601).
 *
 * Start: WebApiServer.main([port [seed file]]) (default 18089, stubs/data/webapi-seed.json from the
 * project directory), or start(port)/stop() from tests. Each start reads the seed again. Beside
 * the routes, GET Help/<name> answers the app's help file from the help folder next to the seed (HelpApi).
 *
 * Routes live in one class per area (DeviceApi, AuthApi, SyncApi, ContractorApi, AssetApi,
 * AttachmentApi, BomApi, LocationApi, TaskApi, SequenceApi, TicketApi, ShiftApi, SparePartApi).
 * To add a route: in its area's class add
 *     routes.put("Area/Name", XxxApi::name);
 * to its register() (a new area class gets one, called from the constructor below), and write
 *     static Object name(Call c) throws ApiError
 * that checks the sender with c.device(), reads c.body / c.queryLong("..."), works on c.store, and
 * returns c.ok() with the response's fields added, c.list(...) or c.instance(...) (a Call.Raw for
 * raw bodies); a refusal is thrown as ApiError.error(exitCode, message) or
 * ApiError.actionRequired(...). A route that changes several records wraps the changes in
 * c.store.atomically(...).
 */
public final class WebApiServer {

    public static final int DEFAULT_PORT = 18089;
    public static final Path DEFAULT_SEED = Paths.get("stubs", "data", "webapi-seed.json");

    interface Route {
        Object handle(Call c) throws ApiError;
    }

    private static WebApiServer running;

    private final HttpServer http;
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();

    private WebApiServer(int port, Path seed) throws IOException {
        store = new Store(seed);
        DeviceApi.register(routes);
        AuthApi.register(routes);
        SyncApi.register(routes);
        ContractorApi.register(routes);
        AssetApi.register(routes);
        AttachmentApi.register(routes);
        TaskApi.register(routes);
        SparePartApi.register(routes);
        BomApi.register(routes);
        ShiftApi.register(routes);
        LocationApi.register(routes);
        SequenceApi.register(routes);
        TicketApi.register(routes);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // No executor: requests run one at a time on the server's thread, so the data needs no locks.
        http.createContext("/", this::exchange);
        HelpApi.register(http, seed.toAbsolutePath().resolveSibling("help"));
        http.start();
    }

    public static synchronized WebApiServer start(int port) throws IOException {
        return start(port, DEFAULT_SEED);
    }

    public static synchronized WebApiServer start(int port, Path seed) throws IOException {
        stop();
        running = new WebApiServer(port, seed);
        return running;
    }

    /** Starts on the port of the app's base URL (domain_WebApiUrl), e.g. "http://localhost:18089/". */
    public static WebApiServer startFor(String baseUrl) throws IOException {
        int port = URI.create(baseUrl).getPort();
        return start(port < 0 ? 80 : port);
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path seed = args.length > 1 ? Paths.get(args[1]) : DEFAULT_SEED;
        start(port, seed);
        System.out.println("Web API replacement listening on http://localhost:" + port + "/ (data from " + seed + ")");
    }

    private void exchange(HttpExchange ex) throws IOException {
        String route = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Route r = routes.get(route);
        int status = 200;
        String type = "application/json; charset=utf-8";
        Object answer;
        try {
            if (r == null || !"POST".equals(ex.getRequestMethod())) {
                status = 404;
                answer = Store.object().put("Message", "No route " + ex.getRequestMethod() + " " + route);
            } else {
                byte[] raw = ex.getRequestBody().readAllBytes();
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                JsonNode body = raw.length > 0 && (contentType == null || contentType.contains("json"))
                        ? Store.JSON.readTree(raw) : Store.object();
                try {
                    answer = r.handle(new Call(route, store, body, query(ex.getRequestURI()), raw, contentType));
                } catch (ApiError e) {
                    answer = e.toJson();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = Store.object().put("Message", e.toString());
        }
        byte[] out;
        if (answer instanceof Call.Raw) {
            type = ((Call.Raw) answer).contentType();
            out = ((Call.Raw) answer).bytes();
        } else {
            out = Store.JSON.writeValueAsBytes(answer);
            JsonNode a = (JsonNode) answer;
            System.out.println("webapi " + route + " -> " + status + (a.has("outcome") ? " outcome " + a.get("outcome") + " exitCode " + a.get("exitCode") : ""));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> q = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
