/*
 * Process-wide slot for one FYPlatformListener: getInstence creates the holder lazily, setListener
 * replaces whatever was held and getListener returns it.
 */
package com.brivania.platform.control;

import com.brivania.platform.callback.FYPlatformListener;

/**
 * Keeps the game's FYPlatformListener set by FYPlatform.fyInit; null before that.
 */
public class FYListenerHolder {

    private static FYListenerHolder instance;

    private FYPlatformListener listener;

    private FYListenerHolder() {
    }

    public static FYListenerHolder getInstence() {
        if (instance == null) {
            instance = new FYListenerHolder();
        }
        return instance;
    }

    /**
     * Passing null clears the slot, and getListener then returns null again.
     */
    public void setListener(FYPlatformListener listener) {
        this.listener = listener;
    }

    public FYPlatformListener getListener() {
        return listener;
    }
}
