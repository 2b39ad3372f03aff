/*
 * Part of the FlutterBoost stand-in: what a stand-in Flutter page shows instead of Flutter's
 * rendering, the page url, its arguments and the events and results it received.
 */
package com.idlefish.flutterboost.containers;

import android.content.Context;
import android.widget.TextView;

import com.idlefish.flutterboost.FlutterBoost;

import java.util.Map;
import java.util.TreeMap;

class PageView extends TextView implements FlutterBoost.BoostChannel.EventListener {

    private final String url;
    private final Map<String, Object> params;

    PageView(Context context, String url, Map<String, Object> params) {
        super(context);
        this.url = url;
        this.params = params;
        setTag("flutter:" + url);
        setPadding(32, 32, 32, 32);
        setText("Flutter 页面: " + url + "\n参数: " + describe(params));
    }

    static String describe(Map<String, Object> map) {
        return map == null ? "{}" : new TreeMap<>(map).toString();
    }

    void addLine(String line) {
        append("\n" + line);
    }

    @Override
    public void onEvent(String name, Map<String, Object> args) {
        addLine("事件: " + name + " " + describe(args));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FlutterBoost.instance().channel().addEventListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        FlutterBoost.instance().channel().removeEventListener(this);
        super.onDetachedFromWindow();
    }
}
