/*
 * Stand-in for com.talnono.gson, which no registry serves: hands on to Gson.
 */
package com.talnono.gson;

import com.google.gson.Gson;

public class GsonBuilder {
    private final com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();

    public Gson create() {
        return builder.create();
    }
}
