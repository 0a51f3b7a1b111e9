/*
 * Holds one Otto Bus, created at class load, and returns it to every caller.
 */
package com.brilelia.dkjt.utils;

import com.squareup.otto.Bus;

/**
 * @ClassName: BusProvider
 */
public final class BusProvider {

    private static final Bus BUS = new Bus();

    public static Bus get() {
        return BUS;
    }

    private BusProvider() {
    }
}
