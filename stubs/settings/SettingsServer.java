// Stand-in for the remote settings server behind MainActivity's baseQuery (not the real server):
// it answers GET /appsdata/africannews/<user id> with the JSON settings that it is given.
// Alone: java -cp target/classes settings.SettingsServer <port> <settings.json>
// The app reaches it through the JVM's proxy settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>
package settings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class SettingsServer {
    public static final String PATH = "/appsdata/africannews/";

    /** Starts serving json on port (0 picks a free one); getAddress().getPort() tells which. */
    public static HttpServer start(int port, String json) throws IOException {
        final byte[] body = json.getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, (HttpExchange exchange) -> {
            String userId = exchange.getRequestURI().getPath().substring(PATH.length());
            boolean ok = exchange.getRequestMethod().equals("GET") && userId.matches("\\d+");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(ok ? 200 : 404, ok ? body.length : -1);
            if (ok) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]),
                new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        System.out.println("Settings served on port " + server.getAddress().getPort());
    }
}
