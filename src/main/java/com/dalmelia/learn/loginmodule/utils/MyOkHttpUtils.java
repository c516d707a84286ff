/*
 * One lazily created shared client with 10-second connect and read timeouts serves every request.
 * postByQueue builds a form POST and getByEnqueue a GET, and both go through enqueue, which parses
 * a successful reply into the given class with Gson. deliver then switches to the activity's UI
 * thread and calls exactly one of getText or fail, so callbacks can touch views directly.
 */
package com.dalmelia.learn.loginmodule.utils;

import android.app.Activity;

import com.google.gson.Gson;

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
 * Queued form POSTs and GETs whose JSON replies are read into a bean; the result comes back on the UI thread.
 */
public class MyOkHttpUtils {

    /**
     * Set once, under the class lock in getInstance.
     */
    private static MyOkHttpUtils sInstance;
    private final OkHttpClient mClient;
    private final Gson mGson = new Gson();

    private MyOkHttpUtils() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    /**
     * synchronized so that two threads can't each create a client.
     */
    public static synchronized MyOkHttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new MyOkHttpUtils();
        }
        return sInstance;
    }

    public interface GetTextCallback<T> {
        void getText(T result);

        void fail();
    }

    public <T> void postByQueue(Activity activity, String url, Map<String, String> params, Class<T> clazz, GetTextCallback<T> callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with a null key or value are left out, e.g. a map with token=null posts no
            // token field at all.
            if (entry.getKey() != null && entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        enqueue(activity, new Request.Builder().url(url).post(body.build()).build(), clazz, callback);
    }

    public <T> void getByEnqueue(Activity activity, String url, Class<T> clazz, GetTextCallback<T> callback) {
        enqueue(activity, new Request.Builder().url(url).get().build(), clazz, callback);
    }

    private <T> void enqueue(final Activity activity, Request request, final Class<T> clazz, final GetTextCallback<T> callback) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(activity, callback, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                T result = null;
                try {
                    // Non-2xx statuses skip parsing and end as fail, the same as network errors.
                    if (response.isSuccessful()) {
                        // Gson returns null for an empty body, which also leads to fail.
                        result = mGson.fromJson(response.body().string(), clazz);
                    }
                } catch (Exception e) {
                    // Malformed JSON or a read error counts as failure rather than escaping from
                    // the OkHttp callback thread.
                    result = null;
                } finally {
                    // Closed in every case, so the connection is released even when parsing
                    // throws.
                    response.close();
                }
                deliver(activity, callback, result);
            }
        });
    }

    private <T> void deliver(Activity activity, final GetTextCallback<T> callback, final T result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null stands for every kind of failure, so a callback cannot tell a timeout from
                // a bad status or bad JSON.
                if (result == null) {
                    callback.fail();
                } else {
                    callback.getText(result);
                }
            }
        });
    }
}
