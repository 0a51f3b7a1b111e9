/*
 * Groups the message types posted on the app's event bus; most carry the new value of a setting or
 * the id concerned, while DefaultDeviceChangedEvent and OnEasterEggFoundEvent carry nothing and
 * act as plain signals.
 */
package com.brilelia.dkjt.model;

import android.net.Uri;

public class BusEvents {
    public static class GlareSettingChangedEvent {
        public boolean withGlare;

        public GlareSettingChangedEvent(boolean withGlare){
            this.withGlare = withGlare;
        }
    }

    public static class BgColorSettingChangedEvent {
        public BackgroundColor backgroundColor;

        public BgColorSettingChangedEvent(BackgroundColor backgroundColor) {
            this.backgroundColor = backgroundColor;
        }
    }

    public static class ScreenShotUriChangedEvent {
        public Uri screenShotUri;

        public ScreenShotUriChangedEvent(Uri screenShotUri) {
            this.screenShotUri = screenShotUri;
        }
    }

    public static class DefaultDeviceChangedEvent {}

    /**
     * Posted by VirtualDevice.deleteAllScreenRes after a device's download record and cache folder
     * are removed.
     */
    public static class VirtualDeviceDeleteEvent {
        public String virtualDeviceId;

        public VirtualDeviceDeleteEvent(String virtualDeviceId){
            this.virtualDeviceId = virtualDeviceId;
        }
    }

    public static class OnEasterEggFoundEvent {}
}
