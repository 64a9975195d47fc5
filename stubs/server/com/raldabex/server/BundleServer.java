/*
 * Stand-in for the app's bundle server (BuildConfig.BUILDRUN_SERVER_BASE_PATH), which can't be had
 * here. It serves, on loopback, the fetch payload built from the folder it is given: every
 * {code}-{version}.zip there is a mobile bundle offered for download, and settings.json adds the
 * other bundles, the real names of the main, login and start bundles and the groups.
 */
package com.raldabex.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.raldabex.BuildConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class BundleServer {
    private final File dataDir;
    private final HttpServer server;

    public BundleServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/base/v1/bundles/fetch", this::fetch);
        server.createContext("/files/", this::file);
        server.start();
    }

    public String getBasePath() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void fetch(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        if (query == null || !Arrays.asList(query.split("&")).containsAll(List.of("platform=android", "token=" + BuildConfig.BUILDRUN_APP_TOKEN))) {
            send(exchange, 401, new byte[0]);
            return;
        }
        JsonObject payload = new Gson().fromJson(Files.readString(new File(dataDir, "settings.json").toPath()), JsonObject.class);
        JsonArray bundles = payload.getAsJsonArray("bundles");
        for (String name : dataDir.list((dir, fileName) -> fileName.matches("[^-]+-.+\\.zip"))) {
            JsonObject bundle = new JsonObject();
            bundle.addProperty("code", name.substring(0, name.indexOf('-')));
            bundle.addProperty("currentVersion", name.substring(name.indexOf('-') + 1, name.length() - 4));
            bundle.addProperty("type", "mobile");
            bundle.addProperty("downloadUrl", getBasePath() + "/files/" + name);
            bundles.add(bundle);
        }
        send(exchange, 200, payload.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(dataDir, exchange.getRequestURI().getPath().substring("/files/".length()));
        boolean served = file.getName().endsWith(".zip") && file.getParentFile().equals(dataDir) && file.isFile();
        send(exchange, served ? 200 : 404, served ? Files.readAllBytes(file.toPath()) : new byte[0]);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
