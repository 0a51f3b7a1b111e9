/*
 * Stand-in for the Hawk library (com.orhanobut.hawk): configures Hawk; build() makes it ready.
 */
package com.orhanobut.hawk;

import android.content.Context;

public class HawkBuilder {
    public enum EncryptionMethod {
        NO_ENCRYPTION
    }

    private final Context context;
    private Storage storage;
    private LogLevel logLevel = LogLevel.NONE;

    HawkBuilder(Context context) {
        this.context = context;
    }

    public static Storage newSqliteStorage(Context context) {
        return new SqliteStorage(context);
    }

    /**
     * Only NO_ENCRYPTION is offered: values are stored as plain JSON.
     */
    public HawkBuilder setEncryptionMethod(EncryptionMethod method) {
        return this;
    }

    public HawkBuilder setStorage(Storage storage) {
        this.storage = storage;
        return this;
    }

    public HawkBuilder setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public void build() {
        Hawk.ready(storage != null ? storage : newSqliteStorage(context), logLevel);
    }
}
