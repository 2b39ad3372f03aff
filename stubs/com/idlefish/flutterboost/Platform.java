/*
 * Stand-in for FlutterBoost's Platform (com.idlefish.flutterboost): what the host app set up at
 * init, the application and its native router.
 */
package com.idlefish.flutterboost;

import android.app.Application;
import android.content.Context;

import com.idlefish.flutterboost.interfaces.INativeRouter;

import java.util.Map;

public class Platform {
    private final Application application;
    private final INativeRouter router;

    Platform(Application application, INativeRouter router) {
        this.application = application;
        this.router = router;
    }

    public Application getApplication() {
        return application;
    }

    /** A Flutter page asks the host for a page: the host's router decides what opens. */
    public void openContainer(Context context, String url, Map<String, Object> urlParams, int requestCode,
                              Map<String, Object> exts) {
        router.openContainer(context, url, urlParams, requestCode, exts);
    }
}
