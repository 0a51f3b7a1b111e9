/*
 * Stand-in for the LeanCloud SDK (com.avos.avoscloud): the error its table server answers with.
 */
package com.avos.avoscloud;

public class AVException extends Exception {
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int INVALID_QUERY = 102;
    public static final int INVALID_REGEX = 139;

    public AVException(int code, String message) {
        super(code + ": " + message);
    }
}
