package com.tallerel.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stand-in for the SDK's server, not the server itself: it runs on 127.0.0.1 for the tests,
 * records every request it gets (the stats events among them), answers /redpoints with the JSON
 * it is given (500 while that is null), /stats with an empty 200, and serves stubs/avatar.png
 * as /avatar.png; other paths get 404.
 */
public class SdkServerStub {

    private final HttpServer server;
    public volatile String redPoints = "[]";
    /**
     * Path and query of each request, added once it is answered.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public SdkServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String json = redPoints;
            if (path.equals("/redpoints") && json != null) {
                reply(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/stats")) {
                reply(exchange, 200, new byte[0]);
            } else if (path.equals("/avatar.png")) {
                reply(exchange, 200, Files.readAllBytes(Paths.get("stubs/avatar.png")));
            } else {
                reply(exchange, path.equals("/redpoints") ? 500 : 404, new byte[0]);
            }
            requests.add(exchange.getRequestURI().toString());
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
