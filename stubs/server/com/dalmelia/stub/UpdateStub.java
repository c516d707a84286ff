/*
 * Stand-in for the update server: the updateandnews paths in the forms the app asks them (a form POST of
 * package_name and version_code from AppUpdate, at /api/appstore/updateandnews for this app and at
 * /api/appstore/apps/updateandnews for other packages; a GET with the same query from the store's lists).
 * It answers from its catalogue stubs/update/updates.json (package, latest version code, forced or not,
 * notes, apk url) and, for the store's apps, from the store catalogue stubs/store/catalogue.json when that
 * is there; it serves the apks under stubs/update/files at /update/. Through StubServer.
 */
package com.dalmelia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public final class UpdateStub {

    /** The catalogue and files, relative to the project's folder (the working folder of tests and the start). */
    public static final File DIR = new File("stubs/update");
    private static final File STORE_CATALOGUE = new File("stubs/store/catalogue.json");

    private UpdateStub() {
    }

    /** Routes the update paths; the catalogues are read again on each request. */
    public static void start() throws IOException {
        StubServer.route("/api/appstore/updateandnews", UpdateStub::updateandnews);
        StubServer.route("/api/appstore/apps/updateandnews", UpdateStub::updateandnews);
        StubServer.route("/update/", UpdateStub::file);
    }

    /**
     * {"status":1,"data":{"code":1,"apk_url","force_update","update_detail"}} when the catalogue has a
     * higher version code than the one asked about; code 0 (and nothing else) when it has not or does not
     * know the package.
     */
    private static void updateandnews(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        JsonObject app = find(p.get("package_name"));
        JsonObject data = new JsonObject();
        int asked;
        try {
            asked = Integer.parseInt(p.get("version_code"));
        } catch (NumberFormatException e) {
            asked = 0;
        }
        if (app != null && app.get("version_code").getAsInt() > asked) {
            data.addProperty("code", 1);
            data.addProperty("apk_url", app.get("apk_url").getAsString());
            data.addProperty("force_update", app.has("force_update") ? app.get("force_update").getAsInt() : 0);
            data.addProperty("update_detail", app.has("update_detail") ? app.get("update_detail").getAsString() : "");
        } else {
            data.addProperty("code", 0);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.add("data", data);
        StubServer.sendJson(ex, reply.toString());
    }

    /** The package's entry in the update catalogue, else in the store catalogue, else null. */
    private static JsonObject find(String packageName) throws IOException {
        for (File f : new File[] {new File(DIR, "updates.json"), STORE_CATALOGUE}) {
            if (!f.isFile()) {
                continue;
            }
            JsonObject catalogue = JsonParser.parseString(
                    new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : catalogue.getAsJsonArray("apps")) {
                JsonObject app = e.getAsJsonObject();
                if (app.get("package_name").getAsString().equals(packageName)) {
                    return app;
                }
            }
        }
        return null;
    }

    /** GET /update/<path>: the file stubs/update/files/<path>, or 404. */
    private static void file(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/update/".length());
        File root = new File(DIR, "files").getCanonicalFile();
        File f = new File(root, path).getCanonicalFile();
        if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        StubServer.send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()));
    }
}
