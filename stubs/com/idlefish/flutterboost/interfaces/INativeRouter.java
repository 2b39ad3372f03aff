/*
 * Stand-in for FlutterBoost's INativeRouter (com.idlefish.flutterboost): the host app's answer to
 * a Flutter page that asks for a page by url.
 */
package com.idlefish.flutterboost.interfaces;

import android.content.Context;

import java.util.Map;

public interface INativeRouter {
    void openContainer(Context context, String url, Map<String, Object> urlParams, int requestCode,
                       Map<String, Object> exts);
}
