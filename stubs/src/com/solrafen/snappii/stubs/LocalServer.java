/*
 * The constructor registers the three contexts, and start() must follow before any request is
 * served; getReceived() gathers search and processor requests in arrival order across handler
 * threads.
 */
package com.solrafen.snappii.stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Replacement, on loopback, for the outside servers the app talks to:
 * - /files/...: a web server for RSS feeds and images, serving the folder stubs/www;
 * - /search?type=business|web&q=...: the web search, answering from stubs/www/search-data.json
 *   (places match every word of the query; pages also match the "site:" domain);
 * - /processor/...: the app's processor server; it records each request body and answers
 *   {"data":"ok"}.
 */
public class LocalServer {
    private final HttpServer server;
    private final File root;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public LocalServer(int port, File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/files/", this::files);
        server.createContext("/search", this::search);
        server.createContext("/processor", this::processor);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The paths and bodies the processor received, as "path body", and the searches, as
     * "/search type query".
     */
    public List<String> getReceived() {
        return received;
    }

    private void files(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Only .xml and .png files get their own content type; every other file is sent as
        // application/octet-stream.
        String type = file.getName().endsWith(".xml") ? "application/rss+xml" : file.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private void search(HttpExchange exchange) throws IOException {
        String type = "business";
        String query = "";
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            if (kv[0].equals("type")) {
                type = value;
            } else if (kv[0].equals("q")) {
                query = value;
            }
        }
        received.add("/search " + type + " " + query);
        // search-data.json is read and parsed again on each search.
        Map<String, List<Map<String, String>>> data = new Gson().fromJson(
                new String(Files.readAllBytes(new File(root, "search-data.json").toPath()), StandardCharsets.UTF_8),
                new TypeToken<Map<String, List<Map<String, String>>>>() { }.getType());
        String site = null;
        List<String> words = new ArrayList<>();
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (word.startsWith("site:")) {
                site = word.substring(5);
            } else if (!word.isEmpty()) {
                words.add(word);
            }
        }
        List<Map<String, String>> results = new ArrayList<>();
        // Results are every matching entry in file order, unranked and unpaged.
        for (Map<String, String> entry : data.get("business".equals(type) ? "places" : "pages")) {
            String text = entry.values().toString().toLowerCase(Locale.ROOT);
            boolean match = site == null || entry.get("url").toLowerCase(Locale.ROOT).contains(site);
            for (String word : words) {
                match &= text.contains(word);
            }
            if (match) {
                results.add(entry);
            }
        }
        send(exchange, 200, "application/json", new Gson().toJson(results).getBytes(StandardCharsets.UTF_8));
    }

    private void processor(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        received.add(exchange.getRequestURI().getPath() + " " + new String(body, StandardCharsets.UTF_8));
        send(exchange, 200, "application/json", "{\"data\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
