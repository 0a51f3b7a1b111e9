package com.brilelia.dkjt.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * @ClassName: ActivityResultBus
 */
public class ActivityResultBus extends Bus {

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private static ActivityResultBus instance = null;

    /**
     * {@link ActivityResultBus} is singleton.
     *
     * @return The single {@link ActivityResultBus} instance
     */
    public static synchronized ActivityResultBus get() {
        // Created lazily on first call and then reused; synchronized so threads share one.
        if (instance == null) {
            instance = new ActivityResultBus();
        }
        return instance;
    }

    /**
     * Posts on the main thread's next loop pass, so subscribers get the event on the main thread
     * even when this is called from another thread.
     */
    public void postQueue(final Object obj) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivityResultBus.get().post(obj);
            }
        });
    }

}
