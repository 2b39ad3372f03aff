/*
 * Stand-in for FlutterBoost's container activity (com.idlefish.flutterboost.containers): instead
 * of a Flutter engine it shows which page was opened with which arguments. Like a Flutter page it
 * can ask the host for a native page (openNative) and get that page's result, and close with a
 * result of its own (finishWithResult).
 */
package com.idlefish.flutterboost.containers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.idlefish.flutterboost.FlutterBoost;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BoostFlutterActivity extends Activity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PARAMS = "params";
    public static final String EXTRA_BACKGROUND_MODE = "background_mode";
    /** Request code of the native pages this page opens. */
    public static final int REQUEST_NATIVE = 0x0B05;

    public enum BackgroundMode { opaque, transparent }

    private PageView pageView;
    private String url;
    private Map<String, Object> params;
    private Map<String, Object> nativeResult;

    public static NewEngineIntentBuilder withNewEngine() {
        return new NewEngineIntentBuilder(BoostFlutterActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra(EXTRA_URL);
        Serializable extra = getIntent().getSerializableExtra(EXTRA_PARAMS);
        params = extra instanceof SerializableMap ? ((SerializableMap) extra).getMap() : new HashMap<>();
        pageView = new PageView(this, url, params);
        setContentView(pageView);
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getPageParams() {
        return params;
    }

    /** The text the page shows. */
    public CharSequence getPageText() {
        return pageView.getText();
    }

    /** As a Flutter page would: asks the host for a native page, whose result comes back here. */
    public void openNative(String url, Map<String, Object> arguments) {
        pageView.addLine("打开原生页面: " + url + " " + PageView.describe(arguments));
        FlutterBoost.instance().platform().openContainer(this, url, arguments, REQUEST_NATIVE, null);
    }

    /** What the last native page this page opened handed back (null before, or without a result). */
    public Map<String, Object> getNativeResult() {
        return nativeResult;
    }

    /** As a Flutter page that pops with a result. */
    public void finishWithResult(Map<String, Object> result) {
        Intent data = new Intent();
        data.putExtra(FlutterBoost.RESULT_KEY, result == null ? new HashMap<String, Object>() : new HashMap<>(result));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_NATIVE) return;
        Object result = data == null ? null : data.getSerializableExtra(FlutterBoost.RESULT_KEY);
        nativeResult = result instanceof Map ? (Map<String, Object>) result : null;
        pageView.addLine("原生页面返回: " + (resultCode == RESULT_OK ? "OK " : "取消 ") + PageView.describe(nativeResult));
    }

    /** The arguments of a page, as an Intent extra. */
    public static class SerializableMap implements Serializable {
        private Map<String, Object> map;

        public SerializableMap() {
            this(new HashMap<>());
        }

        public SerializableMap(Map<String, Object> map) {
            this.map = map;
        }

        public Map<String, Object> getMap() {
            return map;
        }

        public void setMap(Map<String, Object> map) {
            this.map = map;
        }
    }

    public static class NewEngineIntentBuilder {
        private final Class<? extends BoostFlutterActivity> activityClass;
        private String url = "";
        private Map<String, Object> params = new HashMap<>();
        private BackgroundMode backgroundMode = BackgroundMode.opaque;

        public NewEngineIntentBuilder(Class<? extends BoostFlutterActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public NewEngineIntentBuilder url(String url) {
            this.url = url;
            return this;
        }

        public NewEngineIntentBuilder params(Map<String, ?> params) {
            this.params = params == null ? new HashMap<>() : new HashMap<>(params);
            return this;
        }

        public NewEngineIntentBuilder backgroundMode(BackgroundMode mode) {
            this.backgroundMode = mode;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_PARAMS, new SerializableMap(params))
                    .putExtra(EXTRA_BACKGROUND_MODE, backgroundMode.name());
        }
    }
}
