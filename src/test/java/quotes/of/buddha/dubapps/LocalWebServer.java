package quotes.of.buddha.dubapps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The local web server of the tests, on the port that the app's strings name: it serves the
 * sample files of stubs/web, and answers set by a test in their place.
 */
public class LocalWebServer extends ExternalResource {
    public static final int PORT = 8765;
    /**
     * BASE has no trailing slash, so callers append paths that start with "/".
     */
    public static final String BASE = "http://localhost:" + PORT;
    /**
     * A relative path, resolved against the working directory of the test run.
     */
    static final Path ROOT = Paths.get("stubs", "web");

    /**
     * Keyed by the decoded request path without its query; each value is the pair {content type,
     * body}.
     */
    private final Map<String, String[]> answers = new HashMap<>();
    private HttpServer server;

    /** Serves the body with the content type at the path, in place of any file; a null body, no content. */
    public void answer(String path, String contentType, String body) {
        // A later call for the same path replaces the earlier answer.
        answers.put(path, new String[]{contentType, body});
    }

    @Override
    protected void before() throws IOException {
        // Binds only the loopback address, and a backlog of 0 takes the system default; if the
        // port is taken, create throws and the test fails before it runs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String[] answer = answers.get(path);
                byte[] body;
                String type;
                // A null body gives 204 with a length of -1, meaning no body, and the content type
                // is ignored.
                if (answer != null && answer[1] == null) {
                    exchange.sendResponseHeaders(204, -1);
                    exchange.close();
                    return;
                } else if (answer != null) {
                    type = answer[0];
                    body = answer[1].getBytes("UTF-8");
                } else {
                    // Dropping the leading slash keeps the resolve relative; normalize collapses
                    // "..", so "/../x" becomes "stubs/x", which fails the startsWith check and
                    // gets 404, as do directories.
                    Path file = ROOT.resolve(path.substring(1)).normalize();
                    if (!file.startsWith(ROOT) || !Files.isRegularFile(file)) {
                        exchange.sendResponseHeaders(404, -1);
                        exchange.close();
                        return;
                    }
                    body = Files.readAllBytes(file);
                    type = contentType(file.toString());
                }
                exchange.getResponseHeaders().set("Content-Type", type);
                // HttpServer takes a length of 0 to mean chunked encoding, so an empty body is
                // sent chunked rather than with a zero length.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    /**
     * Matches case-sensitively on the end of the whole path, so "episode1.wav" gives audio/wav
     * while ".WAV" falls through to application/octet-stream.
     */
    private static String contentType(String name) {
        if (name.endsWith(".wav")) {
            return "audio/wav";
        } else if (name.endsWith(".xml")) {
            return "application/xml";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".html")) {
            return "text/html";
        }
        return "application/octet-stream";
    }
}
