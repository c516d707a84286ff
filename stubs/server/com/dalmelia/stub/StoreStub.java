/*
 * Stand-in for the app store's server (category lists, robot types with their menus, app search with
 * paging and filters, banners, and the files it links: icons, banners). It answers from the catalogue
 * in stubs/store/catalogue.json and the files under stubs/store/files, through StubServer.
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StoreStub {

    /** The catalogue and files, relative to the project's folder (the working folder of tests and the start). */
    public static final File DIR = new File("stubs/store");

    private StoreStub() {
    }

    /** Routes the store's paths; the catalogue is read again on each request. */
    public static void start() throws IOException {
        StubServer.route("/api/appstore/category/list", ex -> answer(ex, catalogue().getAsJsonArray("categories")));
        StubServer.route("/api/v2/apps/category/list", ex -> answer(ex, catalogue().getAsJsonArray("robot_types")));
        StubServer.route("/api/v3/apps/apps/search", ex -> answer(ex, search(StubServer.params(ex))));
        StubServer.route("/api/v2/apps/banner/list", ex -> answer(ex, banners(StubServer.params(ex))));
        StubServer.route("/file/", StoreStub::file);
    }

    static JsonObject catalogue() throws IOException {
        byte[] bytes = Files.readAllBytes(new File(DIR, "catalogue.json").toPath());
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * The apps that match every filter given: category_id, use_model (the app's comma-separated model ids
     * hold the model id of the menu it names), install_position ("120" is every position) and app_name
     * (part of the name, any case); then page (from 1) of page_num apps.
     */
    static JsonObject search(Map<String, String> p) throws IOException {
        JsonArray matches = new JsonArray();
        List<String> models = given(p, "use_model") ? scanIds(p) : null;
        for (JsonElement e : catalogue().getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            if (given(p, "category_id") && !p.get("category_id").equals(app.get("category_id").getAsString())) {
                continue;
            }
            if (models != null
                    && Collections.disjoint(models, Arrays.asList(app.get("use_model").getAsString().split(",")))) {
                continue;
            }
            if (given(p, "install_position") && !"120".equals(p.get("install_position"))
                    && !p.get("install_position").equals(app.get("install_position").getAsString())) {
                continue;
            }
            if (given(p, "app_name") && !app.get("app_name").getAsString().toLowerCase(Locale.ROOT)
                    .contains(p.get("app_name").toLowerCase(Locale.ROOT))) {
                continue;
            }
            matches.add(app);
        }
        int pageNum = number(p.get("page_num"), 10);
        int page = number(p.get("page"), 1);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageNum; i >= 0 && i < matches.size() && i < page * pageNum; i++) {
            list.add(matches.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", matches.size());
        data.addProperty("page", page);
        data.addProperty("page_num", pageNum);
        data.add("data_list", list);
        return data;
    }

    /**
     * The model (scan) ids of the robot menus that the request's use_model names (a menu's own use_model,
     * within the requested category_id when one is given): an app's use_model lists the model ids it fits.
     */
    private static List<String> scanIds(Map<String, String> p) throws IOException {
        List<String> ids = new ArrayList<>();
        for (JsonElement t : catalogue().getAsJsonArray("robot_types")) {
            for (JsonElement e : t.getAsJsonObject().getAsJsonArray("menu_list")) {
                JsonObject menu = e.getAsJsonObject();
                if (p.get("use_model").equals(menu.get("use_model").getAsString()) && (!given(p, "category_id")
                        || p.get("category_id").equals(menu.get("category_id").getAsString()))) {
                    ids.add(menu.get("use_model_scan").getAsString());
                }
            }
        }
        return ids;
    }

    /** The banners of the given type and position. */
    static JsonArray banners(Map<String, String> p) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : catalogue().getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            if ((!given(p, "type") || p.get("type").equals(b.get("type").getAsString()))
                    && (!given(p, "position") || p.get("position").equals(b.get("position").getAsString()))) {
                list.add(b);
            }
        }
        return list;
    }

    private static boolean given(Map<String, String> p, String key) {
        return p.get(key) != null && !p.get(key).isEmpty();
    }

    private static int number(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException | NullPointerException e) {
            return dflt;
        }
    }

    private static void answer(HttpExchange ex, JsonElement data) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "ok");
        reply.add("data", data);
        StubServer.sendJson(ex, reply.toString());
    }

    /** GET /file/<path>: the file stubs/store/files/<path>, or 404. */
    private static void file(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/file/".length());
        File root = new File(DIR, "files").getCanonicalFile();
        File f = new File(root, path).getCanonicalFile();
        if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = f.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
        StubServer.send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }
}
