/*
 * Serves a single HTTP server shared by the whole test run. url() starts it lazily and returns its
 * base address, and stop() shuts it down so the next url() starts a fresh one, possibly on another
 * port. Each request is appended to REQUESTS, which the tests clear in their tear-down.
 */
package com.calsalia.basiclib.data.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * HTTP server on 127.0.0.1 (free port) answering every request with "pong" and recording the
 * path and the baseUrlKey header it saw ("-" when absent).
 */
final class LoopbackServer {

    /**
     * The handler runs on the server's own thread while the tests read on theirs, so a
     * copy-on-write list keeps those reads consistent.
     */
    static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    private LoopbackServer() {
    }

    static synchronized String url() {
        if (server == null) {
            try {
                // Port 0 lets the system choose a free port, and a backlog of 0 selects the system
                // default.
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    // getFirst returns null when the header is absent, which is recorded as "-".
                    String key = exchange.getRequestHeaders().getFirst("baseUrlKey");
                    REQUESTS.add(exchange.getRequestURI().getPath() + " " + (key == null ? "-" : key));
                    byte[] body = "pong".getBytes(Charset.forName("UTF-8"));
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
            });
            server.start();
        }
        // The returned address has no trailing slash.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static synchronized void stop() {
        if (server != null) {
            // A delay of 0 stops the server at once. Clearing the field makes the next url() call
            // create a new server.
            server.stop(0);
            server = null;
        }
    }
}
