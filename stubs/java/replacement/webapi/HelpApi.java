package replacement.webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The help file of the replacement web API server: GET Help/<name> answers the file of that name
 * from the help folder beside the seed (stubs/data/help), which the app's options menu downloads
 * from its helpDownloadLink setting and opens.
 */
final class HelpApi {

    static void register(HttpServer http, Path folder) {
        http.createContext("/Help/", ex -> file(ex, folder));
    }

    private static void file(HttpExchange ex, Path folder) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/Help/".length());
        Path file = folder.resolve(name).normalize();
        boolean found = "GET".equals(ex.getRequestMethod()) && file.getParent().equals(folder.normalize()) && Files.isRegularFile(file);
        byte[] out = found ? Files.readAllBytes(file) : ("No help file " + name).getBytes();
        ex.getResponseHeaders().set("Content-Type", found && name.endsWith(".pdf") ? "application/pdf" : "text/plain");
        ex.sendResponseHeaders(found ? 200 : 404, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
