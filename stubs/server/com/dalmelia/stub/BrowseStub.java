/*
 * Stand-in for the app store server's browsing paths: the search by name, an app's detail (by sku or by
 * package name, with whether the asking device has rated it), the category list of apps, the stars a
 * device gives an app, and the apps' reviews (list and submit). It works on the store catalogue that
 * StoreStub reads (stubs/store/catalogue.json); the ratings and reviews it is sent are kept in memory
 * while it runs, and each request it answers is noted in REQUESTS.
 */
package com.dalmelia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BrowseStub {

    /** Stars by "app_mac sku". */
    public static final Map<String, Integer> STARS = new ConcurrentHashMap<>();
    /** The requests answered, oldest first: "path {params}". */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());
    /** Reviews by the app's uuid (its sku), oldest first. */
    public static final Map<String, List<JsonObject>> REMARKS = new ConcurrentHashMap<>();

    private BrowseStub() {
    }

    /** Routes the browsing paths; call it after StoreStub.start() (it answers the search by name too). */
    public static void start() throws IOException {
        route("/api/v3/apps/apps/search", (ex, p) -> answer(ex, 0, StoreStub.search(p)));
        route("/api/appstore/apps/search", (ex, p) -> answer(ex, 0, StoreStub.search(p)));
        route("/api/v3/apps/detail", BrowseStub::detail);
        route("/api/v2/apps/user/star", BrowseStub::star);
        route("/APPStore/getappremark/", BrowseStub::remark);
    }

    private interface Handler {
        void handle(HttpExchange ex, Map<String, String> params) throws IOException;
    }

    /** Routes path to handler with the request's parameters, noting "path {params}" in REQUESTS. */
    private static void route(String path, Handler handler) throws IOException {
        StubServer.route(path, ex -> {
            Map<String, String> p = StubServer.params(ex);
            REQUESTS.add(ex.getRequestURI().getPath() + " " + p);
            handler.handle(ex, p);
        });
    }

    /** The catalogue's app with this sku, or else with this package name; null if none. */
    static JsonObject app(String sku, String packageName) throws IOException {
        for (JsonElement e : StoreStub.catalogue().getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            if (sku != null && !sku.isEmpty() ? sku.equals(app.get("sku").getAsString())
                    : packageName != null && packageName.equals(app.get("package_name").getAsString())) {
                return app;
            }
        }
        return null;
    }

    /** POST sku or package_name (and app_mac): the app, with is_star 1 once that device has rated it. */
    private static void detail(HttpExchange ex, Map<String, String> p) throws IOException {
        JsonObject app = app(p.get("sku"), p.get("package_name"));
        if (app == null) {
            answer(ex, 1, JsonNull.INSTANCE);
            return;
        }
        app.addProperty("is_star", STARS.containsKey(p.get("app_mac") + " " + app.get("sku").getAsString()) ? 1 : 0);
        answer(ex, 0, app);
    }

    /** POST app_mac, sku, star (1 to 5): stores the rating; data tells whether it was taken. */
    private static void star(HttpExchange ex, Map<String, String> p) throws IOException {
        int star;
        try {
            star = Integer.parseInt(p.get("star"));
        } catch (NumberFormatException e) {
            star = 0;
        }
        boolean ok = app(p.get("sku"), null) != null && star >= 1 && star <= 5;
        if (ok) {
            STARS.put(p.get("app_mac") + " " + p.get("sku"), star);
        }
        answer(ex, ok ? 0 : 1, new JsonPrimitive(ok));
    }

    /**
     * GET /APPStore/getappremark/<uuid>: the app's reviews, newest first. POST UUID, mystar, nickname,
     * remark: stores a review (code 0), or code 1 for an unknown app, a star outside 1 to 5 or an empty
     * name or text.
     */
    private static void remark(HttpExchange ex, Map<String, String> p) throws IOException {
        if ("GET".equals(ex.getRequestMethod())) {
            String uuid = ex.getRequestURI().getPath().substring("/APPStore/getappremark/".length());
            JsonArray list = new JsonArray();
            List<JsonObject> kept = REMARKS.getOrDefault(uuid, new ArrayList<>());
            for (int i = kept.size() - 1; i >= 0; i--) {
                list.add(kept.get(i));
            }
            answer(ex, 0, list);
            return;
        }
        String uuid = p.get("UUID");
        String star = p.get("mystar") == null ? "" : p.get("mystar");
        if (app(uuid, null) == null || !star.matches("[1-5]") || blank(p.get("nickname")) || blank(p.get("remark"))) {
            answer(ex, 1, JsonNull.INSTANCE);
            return;
        }
        JsonObject remark = new JsonObject();
        remark.addProperty("nickname", p.get("nickname"));
        remark.addProperty("remark", p.get("remark"));
        remark.addProperty("remartstar", star);
        remark.addProperty("remark_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
        REMARKS.computeIfAbsent(uuid, k -> new ArrayList<>()).add(remark);
        answer(ex, 0, remark);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void answer(HttpExchange ex, int code, JsonElement data) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", code == 0 ? "ok" : "refused");
        reply.add("data", data);
        StubServer.sendJson(ex, reply.toString());
    }
}
