// Stand-in for the VPN server-list service that MainActivity.loadServers calls (a public HTTPS
// service, not reachable here): a small HTTP server on 127.0.0.1 serving, in the list's own format,
// the servers of the data file stubs/servers.csv.
package listservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ServerListServer {

    /** The data file, relative to the working directory (the project root under Maven). */
    private static final String DATA_FILE = "stubs/servers.csv";
    private static final String PATH = "/api/iphone/";

    private final HttpServer server;

    private ServerListServer(HttpServer server) {
        this.server = server;
    }

    /** Starts serving on 127.0.0.1 at the given port; 0 picks any free port. */
    public static ServerListServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    if (!"GET".equals(exchange.getRequestMethod()) || !PATH.equals(exchange.getRequestURI().getPath())) {
                        exchange.sendResponseHeaders(404, -1);
                        return;
                    }
                    // Read on each request, so an edited data file is served as it is now.
                    byte[] body;
                    try {
                        body = Files.readAllBytes(Paths.get(DATA_FILE));
                    } catch (IOException e) {
                        exchange.sendResponseHeaders(500, -1);
                        return;
                    }
                    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return new ServerListServer(server);
    }

    /** The list's address, e.g. http://127.0.0.1:54321/api/iphone/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }
}
