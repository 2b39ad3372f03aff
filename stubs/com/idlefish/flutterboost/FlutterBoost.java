/*
 * Stand-in for FlutterBoost (com.idlefish.flutterboost), the Flutter page host, which can't run
 * here (no Flutter engine) and no registry serves. It keeps what the host app registers at init
 * and carries native-to-Flutter events to the stand-in Flutter pages that are open.
 */
package com.idlefish.flutterboost;

import android.app.Application;

import com.idlefish.flutterboost.interfaces.INativeRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterBoost {

    /** The key under which a page hands its result back (a HashMap), either way. */
    public static final String RESULT_KEY = "_flutter_result_";

    private static final FlutterBoost INSTANCE = new FlutterBoost();

    private Platform platform;
    private final BoostChannel channel = new BoostChannel();

    public static FlutterBoost instance() {
        return INSTANCE;
    }

    public void init(Platform platform) {
        this.platform = platform;
    }

    public Platform platform() {
        if (platform == null) throw new IllegalStateException("FlutterBoost.instance().init() was not called");
        return platform;
    }

    public boolean isInitialized() {
        return platform != null;
    }

    public BoostChannel channel() {
        return channel;
    }

    public static class ConfigBuilder {
        private final Application application;
        private final INativeRouter router;

        public ConfigBuilder(Application application, INativeRouter router) {
            this.application = application;
            this.router = router;
        }

        public Platform build() {
            return new Platform(application, router);
        }
    }

    /** Native-to-Flutter events by name, with their arguments. */
    public static class BoostChannel {

        public interface EventListener {
            void onEvent(String name, Map<String, Object> args);
        }

        private final List<EventListener> listeners = new ArrayList<>();

        public void sendEvent(String name, Map<String, Object> args) {
            Map<String, Object> copy = args == null ? new HashMap<>() : new HashMap<>(args);
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onEvent(name, copy);
            }
        }

        public void addEventListener(EventListener listener) {
            listeners.add(listener);
        }

        public void removeEventListener(EventListener listener) {
            listeners.remove(listener);
        }
    }
}
