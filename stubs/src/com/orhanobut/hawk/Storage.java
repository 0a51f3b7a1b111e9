/*
 * Stand-in for the Hawk library (com.orhanobut.hawk), which no registry serves: where Hawk keeps
 * its values.
 */
package com.orhanobut.hawk;

public interface Storage {
    boolean put(String key, String type, String value);

    /**
     * The stored type and value, or null when the key is absent.
     */
    String[] get(String key);

    boolean contains(String key);

    boolean delete(String key);
}
