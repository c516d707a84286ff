/*
 * Stand-in for the robot firmware and media sync servers (api./files./admin./file.vendor.example and
 * update-server.example on port 81, through StubServer). It answers from the files under stubs/update:
 *   stm/<series>/<name>          firmware files; the version is the "_V<digits.dots>" part of the name
 *   media/<model>_<lang>/<n>.json the media json of version n; its "audio" entries name files in media/files
 *   media/files/<name>           the media files the jsons name
 * Paths: GET /api/stm/?series=&verName= (the newest firmware of a series when newer than verName),
 * GET /stmfile/<name> (a firmware or media file's bytes), POST /api/v1/stm/file/sync/version and
 * POST /api/v1/stm/file/sync/json (form params model, lang, version). The names asked for at /stmfile/ are noted
 * in FILE_REQUESTS.
 */
package com.dalmelia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public final class UpdateServer {

    private static final Pattern VERSION = Pattern.compile("_V(\\d+(?:\\.\\d+)*)");
    /** The names asked for at /stmfile/, oldest first. */
    public static final List<String> FILE_REQUESTS = Collections.synchronizedList(new ArrayList<String>());

    private final File root;

    private UpdateServer(File root) {
        this.root = root;
    }

    /** Routes the firmware and sync paths to the data under stubs/update. */
    public static void start() throws IOException {
        start(new File("stubs/update"));
    }

    public static void start(File root) throws IOException {
        final UpdateServer server = new UpdateServer(root);
        StubServer.route("/api/stm/", server::firmware);
        StubServer.route("/stmfile/", server::file);
        StubServer.route("/api/v1/stm/file/sync/", server::sync);
    }

    // ---- firmware ----

    /** {"code":false,"data":{"code":"1",verName,FileLen,FileCrc,FileName}}, or data.code "0" when nothing is newer. */
    private void firmware(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServer.params(exchange);
        String series = params.get("series");
        String current = params.get("verName");
        File newest = null;
        File[] files = series == null ? null : new File(root, "stm/" + series).listFiles();
        if (files != null) {
            for (File f : files) {
                if (version(f.getName()) != null
                        && (newest == null || compare(version(f.getName()), version(newest.getName())) > 0)) {
                    newest = f;
                }
            }
        }
        JsonObject data = new JsonObject();
        if (newest != null && (current == null || compare(version(newest.getName()), current) > 0)) {
            byte[] bytes = Files.readAllBytes(newest.toPath());
            CRC32 crc = new CRC32();
            crc.update(bytes);
            data.addProperty("code", "1");
            data.addProperty("verName", version(newest.getName()));
            data.addProperty("FileLen", String.valueOf(bytes.length));
            data.addProperty("FileCrc", String.valueOf(crc.getValue()));
            data.addProperty("FileName", newest.getName());
        } else {
            data.addProperty("code", "0");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", false);
        answer.add("data", data);
        StubServer.sendJson(exchange, answer.toString());
    }

    /** A firmware file of any series, or a media file, by name. */
    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/stmfile/".length());
        FILE_REQUESTS.add(name);
        File found = null;
        if (!name.isEmpty() && !name.contains("/") && !name.contains("..")) {
            List<File> places = new ArrayList<>();
            File[] series = new File(root, "stm").listFiles();
            if (series != null) {
                for (File s : series) {
                    places.add(new File(s, name));
                }
            }
            places.add(new File(root, "media/files/" + name));
            for (File f : places) {
                if (f.isFile()) {
                    found = f;
                    break;
                }
            }
        }
        if (found == null) {
            StubServer.send(exchange, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServer.send(exchange, 200, "application/octet-stream", Files.readAllBytes(found.toPath()));
    }

    // ---- media sync ----

    private void sync(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = StubServer.params(exchange);
        String model = params.get("model") == null ? "" : params.get("model").toLowerCase();
        String lang = params.get("lang") == null ? "" : params.get("lang").toLowerCase();
        File dir = new File(root, "media/" + model + "_" + lang);
        int newest = newestMedia(dir);
        if (newest < 0 || !("/api/v1/stm/file/sync/version".equals(path) || "/api/v1/stm/file/sync/json".equals(path))) {
            StubServer.send(exchange, 404, "text/plain",
                    ("no media for " + model + "_" + lang).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String json = new String(Files.readAllBytes(new File(dir, newest + ".json").toPath()), StandardCharsets.UTF_8);
        JsonObject answer = new JsonObject();
        answer.addProperty("model", model);
        answer.addProperty("lang", lang);
        if (path.endsWith("/json")) {
            // the newest media json of the model and language
            answer.addProperty("version", String.valueOf(newest));
            answer.addProperty("json_data", json);
        } else {
            // code 1 with the files of the newest version when it is newer than the caller's
            int current = number(params.get("version"));
            answer.addProperty("ver_name", String.valueOf(newest));
            answer.addProperty("json_data", json);
            JsonArray list = new JsonArray();
            if (newest > current) {
                String host = exchange.getRequestHeaders().getFirst("Host");
                for (String name : audioFiles(json)) {
                    list.add("http://" + host + "/stmfile/" + name);
                }
            }
            answer.addProperty("code", list.size() > 0 ? 1 : 0);
            answer.add("sync_list", list);
        }
        StubServer.sendJson(exchange, answer.toString());
    }

    private static int newestMedia(File dir) {
        int newest = -1;
        String[] names = dir.list();
        if (names != null) {
            for (String n : names) {
                if (n.matches("\\d+\\.json")) {
                    newest = Math.max(newest, Integer.parseInt(n.substring(0, n.length() - 5)));
                }
            }
        }
        return newest;
    }

    private static Set<String> audioFiles(String json) {
        Set<String> names = new LinkedHashSet<>();
        JsonElement audio = JsonParser.parseString(json).getAsJsonObject().get("audio");
        if (audio != null) {
            for (JsonElement e : audio.getAsJsonArray()) {
                names.add(e.getAsJsonObject().get("file").getAsString());
            }
        }
        return names;
    }

    private static int number(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- versions ----

    private static String version(String fileName) {
        Matcher m = VERSION.matcher(fileName);
        return m.find() ? m.group(1) : null;
    }

    /** Compares dotted versions part by part as numbers ("01.02" equals "1.2"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
