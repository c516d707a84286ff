/*
 * Base class for request callbacks. Subclasses must handle success; failures and error answers are
 * only logged under the OkHttpUtils tag unless overridden.
 */
package com.example.mylibrary.utils;

import android.util.Log;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Result of an {@link OkHttpUtils} call, delivered on the main thread.
 * onSuccess gets the body parsed into T; onFailure a request that could not be sent or read;
 * onError an answer that is not 2xx or not the expected JSON.
 */
public abstract class OkHttpStopCallback<T> {

    private static final String TAG = "OkHttpUtils";

    public abstract void onSuccess(Response response, T t);

    public void onFailure(Request request, Exception e) {
        Log.e(TAG, "request failed: " + request.url() + " " + e);
    }

    /**
     * For a non-2xx answer, OkHttpUtils has already closed the response when this runs, so only
     * its code and request remain usable.
     */
    public void onError(Response response, int code, Exception e) {
        Log.e(TAG, "bad response " + code + ": " + response.request().url() + " " + e);
    }
}
