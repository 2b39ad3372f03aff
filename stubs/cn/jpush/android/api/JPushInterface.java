/*
 * Stand-in for the JPush SDK (cn.jpush.android.api), a push service that can't be had here and
 * must not reach the internet: init registers this install under a local id, which
 * getRegistrationID hands out; no push ever arrives.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    private static final String PREFS = "jpush_stand_in";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains("rid")) {
            prefs.edit().putString("rid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /** The id init registered, or "" before init. */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("rid", "");
    }
}
