/*
 * Lets subclasses receive the parsed body directly. A non-2xx status or a null body becomes an
 * IOException whose message carries the code and reason, such as HTTP 500 followed by the server's
 * message. That exception reaches onFailure through the same path as anything the subclass throws.
 */
package com.torritor.fx.sdk.core.api;

import android.util.Log;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 把解析好的响应体交给onResponse；HTTP错误、空响应体和onResponse抛出的异常都交给onFailure
 */
public abstract class EntityCallback<T> implements Callback<T> {

    private static final String TAG = "fx-api";

    public abstract void onResponse(Call<T> call, T body) throws Exception;

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            onResponse(call, response.body());
        } catch (Exception e) {
            onFailure(call, e);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Only logs, with the request URL. Subclasses override this to react to failures.
        Log.e(TAG, "onFailure: " + call.request().url(), t);
    }
}
