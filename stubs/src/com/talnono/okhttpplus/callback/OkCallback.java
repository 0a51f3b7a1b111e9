/*
 * Stand-in for com.talnono.okhttpplus, which no registry serves: the outcome of a request, on the
 * main thread. A status other than 2xx, a network error or a body that does not parse is a failure.
 */
package com.talnono.okhttpplus.callback;

import com.talnono.okhttpplus.parser.OkJsonParser;

import java.io.IOException;

public abstract class OkCallback<T> {
    private final OkJsonParser<T> parser;

    public OkCallback(OkJsonParser<T> parser) {
        this.parser = parser;
    }

    public OkJsonParser<T> getParser() {
        return parser;
    }

    public abstract void onSuccess(int code, T t);

    public abstract void onFailure(IOException e);
}
