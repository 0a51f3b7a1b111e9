/*
 * Stand-in for com.talnono.okhttpplus, which no registry serves: parses a JSON body into the type
 * an anonymous subclass names, e.g. new OkJsonParser<Bean>(){}.
 */
package com.talnono.okhttpplus.parser;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class OkJsonParser<T> {
    private static final Gson GSON = new Gson();
    private final Type type;

    public OkJsonParser() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalArgumentException("make an anonymous subclass: new OkJsonParser<Type>(){}");
        }
        type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public T parse(String body) {
        return GSON.fromJson(body, type);
    }
}
