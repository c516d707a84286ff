/*
 * One shared client sends requests asynchronously, and request is the single path for both get and
 * post. okhttp calls back on its own thread, where the body is read and parsed. Every outcome is
 * then posted to a main-looper handler, so exactly one of onFailure, onError or onSuccess runs on
 * the UI thread for each call.
 */
package com.example.mylibrary.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET and form POST over okhttp3. The JSON body is parsed with Gson into the given class; when the
 * server wraps the result as {"code":..,"data":{..}}, the "data" object is what the class maps.
 * Callbacks run on the main thread.
 */
public class OkHttpUtils {

    private static OkHttpUtils instance;

    private final OkHttpClient client;
    private final Handler handler;

    private OkHttpUtils() {
        // Connecting and reading each give up after 10 seconds, which reaches the caller as
        // onFailure.
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        // Bound to the main looper, so callbacks run on the UI thread whichever thread built the
        // instance.
        handler = new Handler(Looper.getMainLooper());
    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public <T> void get(String url, Class<T> clazz, OkHttpStopCallback<T> callback) {
        request(new Request.Builder().url(url).get().build(), clazz, callback);
    }

    public <T> void post(String url, Map<String, String> params, Class<T> clazz, OkHttpStopCallback<T> callback) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Entries with a null value are left out of the form entirely rather than sent
                // empty.
                if (e.getValue() != null) {
                    body.add(e.getKey(), e.getValue());
                }
            }
        }
        request(new Request.Builder().url(url).post(body.build()).build(), clazz, callback);
    }

    private <T> void request(final Request request, final Class<T> clazz, final OkHttpStopCallback<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                if (!response.isSuccessful()) {
                    // Closed here because the body is never read on this path; the status code can
                    // still be read afterwards.
                    response.close();
                    final IOException e = new IOException("HTTP " + response.code());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(response, response.code(), e);
                        }
                    });
                    return;
                }
                T data;
                try {
                    // string reads the whole body and closes it. Read errors and parse errors both
                    // end in onError, not onFailure.
                    data = parse(response.body().string(), clazz);
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(response, response.code(), e);
                        }
                    });
                    return;
                }
                // Copied into a final local so the posted Runnable can capture it.
                final T result = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response, result);
                    }
                });
            }
        });
    }

    /**
     * Unwraps a JSON object's "data" field only when that field is itself an object. For
     * {"code":0,"data":{"id":5}} the class maps {"id":5}. For {"code":0,"data":[1]}, or a
     * top-level array, the whole body is mapped.
     */
    static <T> T parse(String body, Class<T> clazz) {
        JsonElement json = JsonParser.parseString(body);
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if (object.has("data") && object.get("data").isJsonObject()) {
                json = object.get("data");
            }
        }
        // The chosen element is turned back into text and read again by Gson into clazz. A body
        // that isn't JSON throws earlier, from parseString.
        return JsonUtil.toObject(json.toString(), clazz);
    }
}
