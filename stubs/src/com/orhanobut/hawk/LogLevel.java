/*
 * Stand-in for the Hawk library (com.orhanobut.hawk): how much it logs.
 */
package com.orhanobut.hawk;

public enum LogLevel {
    NONE, FULL
}
