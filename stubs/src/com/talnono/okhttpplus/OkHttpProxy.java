/*
 * Stand-in for com.talnono.okhttpplus, which no registry serves: builds form POSTs and hands them
 * on to OkHttp; the callback runs on the main thread.
 */
package com.talnono.okhttpplus;

import android.os.Handler;
import android.os.Looper;

import com.talnono.okhttpplus.callback.OkCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpProxy {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static PostRequestBuilder post() {
        return new PostRequestBuilder();
    }

    public static class PostRequestBuilder {
        private String url;
        private Object tag;
        private final FormBody.Builder form = new FormBody.Builder();

        public PostRequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostRequestBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public PostRequestBuilder addParams(String name, String value) {
            form.add(name, value);
            return this;
        }

        public <T> Call enqueue(final OkCallback<T> callback) {
            Request request = new Request.Builder().url(url).tag(tag).post(form.build()).build();
            final Handler main = new Handler(Looper.getMainLooper());
            Call call = CLIENT.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    final int code = response.code();
                    IOException error = null;
                    T parsed = null;
                    try {
                        String body = response.body().string();
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + code);
                        }
                        parsed = callback.getParser().parse(body);
                    } catch (IOException e) {
                        error = e;
                    } catch (RuntimeException e) {
                        error = new IOException("unparsable answer", e);
                    } finally {
                        response.close();
                    }
                    final IOException failure = error;
                    final T result = parsed;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (failure != null) {
                                callback.onFailure(failure);
                            } else {
                                callback.onSuccess(code, result);
                            }
                        }
                    });
                }
            });
            return call;
        }
    }
}
