/*
 * Stand-in for the store's file server and its download counter: the apps' packages at their catalogue
 * apk_url (http://file.store.example:81/file/apk/<package>.apk or .zip, more than four "/"-separated parts),
 * and the download-count report POST /api/appstore/apps/download (package_name). It works on the store
 * catalogue stubs/store/catalogue.json: an .apk is built for the app with aapt (its package name, version
 * code, version name and name as label), a .zip (robot package) holds a Config.ini with the same facts;
 * a report adds one to the app's count, which starts at the catalogue's down_count. Through StubServer.
 */
package com.dalmelia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class DownloadStub {

    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /** Download counts by package; the catalogue's down_count until the first report. */
    private static final Map<String, Integer> counts = new ConcurrentHashMap<>();
    /** The packages reported, in order. */
    public static final List<String> reports = new ArrayList<>();

    private DownloadStub() {
    }

    /** Routes the package files and the download report. */
    public static void start() throws IOException {
        StubServer.route("/file/apk/", DownloadStub::file);
        StubServer.route("/api/appstore/apps/download", DownloadStub::report);
    }

    /** The catalogue entry whose apk_url has this path, or null. */
    static JsonObject appAt(String path) throws IOException {
        for (JsonElement e : StoreStub.catalogue().getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            if (app.get("apk_url").getAsString().endsWith(path)) {
                return app;
            }
        }
        return null;
    }

    /** GET /file/apk/<name>: the package of the catalogue app with that url, or 404. */
    private static void file(HttpExchange ex) throws IOException {
        JsonObject app = appAt(ex.getRequestURI().getPath());
        if (app == null) {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        boolean zip = app.get("apk_url").getAsString().endsWith(".zip");
        StubServer.send(ex, 200, zip ? "application/zip" : "application/vnd.android.package-archive",
                zip ? robotPackage(app) : apk(app));
    }

    /** An apk with the app's package name, version code and name, and its name as label. */
    static byte[] apk(JsonObject app) throws IOException {
        File dir = Files.createTempDirectory("downloadstub").toFile();
        try {
            File manifest = new File(dir, "AndroidManifest.xml");
            try (Writer w = Files.newBufferedWriter(manifest.toPath(), StandardCharsets.UTF_8)) {
                w.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                        + xml(app.get("package_name").getAsString()) + "\" android:versionCode=\""
                        + app.get("version_code").getAsInt() + "\" android:versionName=\""
                        + xml(app.get("version").getAsString()) + "\"><application android:label=\""
                        + xml(app.get("app_name").getAsString()) + "\"/></manifest>");
            }
            File apk = new File(dir, "app.apk");
            Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I", FRAMEWORK,
                    "-F", apk.getPath()).redirectErrorStream(true).start();
            byte[] log = readAll(p);
            if (p.waitFor() != 0) {
                throw new IOException("aapt: " + new String(log, StandardCharsets.UTF_8));
            }
            return Files.readAllBytes(apk.toPath());
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
    }

    /** A robot package: a zip holding Config.ini with the app's name, package and version. */
    static byte[] robotPackage(JsonObject app) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("Config.ini"));
            zip.write(("name=" + app.get("app_name").getAsString() + "\npackage="
                    + app.get("package_name").getAsString() + "\nversion=" + app.get("version").getAsString()
                    + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** POST package_name: one more download of a catalogue app; {"code":0,"data":{"down_count":n}}. */
    private static void report(HttpExchange ex) throws IOException {
        String pkg = StubServer.params(ex).get("package_name");
        JsonObject app = null;
        for (JsonElement e : StoreStub.catalogue().getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get("package_name").getAsString().equals(pkg)) {
                app = e.getAsJsonObject();
            }
        }
        JsonObject reply = new JsonObject();
        if (app == null) {
            reply.addProperty("code", 1);
            reply.addProperty("msg", "no such app");
        } else {
            int start = app.get("down_count").getAsInt();
            int n = counts.merge(pkg, start + 1, (old, one) -> old + 1);
            synchronized (reports) {
                reports.add(pkg);
            }
            JsonObject data = new JsonObject();
            data.addProperty("package_name", pkg);
            data.addProperty("down_count", n);
            reply.addProperty("code", 0);
            reply.addProperty("msg", "ok");
            reply.add("data", data);
        }
        StubServer.sendJson(ex, reply.toString());
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static byte[] readAll(Process p) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = p.getInputStream().read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
