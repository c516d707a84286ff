/*
 * Stand-in for the store's, the user's and the update servers: one HTTP server on this machine's loopback
 * port 81, which the hosts file (stubs/hosts) points every server name the app uses at. Each area adds its
 * paths with route(); the handlers answer from their data under stubs/.
 */
package com.dalmelia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

    public static final int PORT = 81;
    /** The running server is kept in the system properties, so that every class loader of the test JVM
     * (plain JUnit and each Robolectric sandbox) shares the one bound port. */
    private static final String KEY = "stub.http.server";

    private StubServer() {
    }

    /** Starts the server once; later calls return the running one. */
    public static HttpServer start() throws IOException {
        synchronized (System.getProperties()) {
            HttpServer server = (HttpServer) System.getProperties().get(KEY);
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
                System.getProperties().put(KEY, server);
            }
            return server;
        }
    }

    /** Answers every request whose path starts with prefix; a prefix is routed once. */
    public static void route(String prefix, HttpHandler handler) throws IOException {
        HttpServer s = start();
        synchronized (System.getProperties()) {
            try {
                s.removeContext(prefix);
            } catch (IllegalArgumentException notRouted) {
                // first route of this prefix
            }
            s.createContext(prefix, handler);
        }
    }

    /** The query string's and a form body's parameters, decoded. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body(exchange), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
                into.put(key, value);
            }
        }
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
