/*
 * Stand-in for FlutterBoost's FlutterFragment (com.idlefish.flutterboost.containers): a Flutter
 * page inside a native screen; it shows the page url and arguments instead of Flutter's rendering.
 */
package com.idlefish.flutterboost.containers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class FlutterFragment extends Fragment {

    private static final String ARG_URL = "url";
    private static final String ARG_PARAMS = "params";

    public String getUrl() {
        return getArguments() == null ? null : getArguments().getString(ARG_URL);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getPageParams() {
        Object params = getArguments() == null ? null : getArguments().getSerializable(ARG_PARAMS);
        return params instanceof BoostFlutterActivity.SerializableMap
                ? ((BoostFlutterActivity.SerializableMap) params).getMap() : new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new PageView(inflater.getContext(), getUrl(), getPageParams());
    }

    public static class NewEngineFragmentBuilder {
        private String url = "";
        private Map<String, Object> params = new HashMap<>();

        public NewEngineFragmentBuilder url(String url) {
            this.url = url;
            return this;
        }

        public NewEngineFragmentBuilder params(Map<String, ?> params) {
            this.params = params == null ? new HashMap<>() : new HashMap<>(params);
            return this;
        }

        public FlutterFragment build() {
            FlutterFragment fragment = new FlutterFragment();
            Bundle args = new Bundle();
            args.putString(ARG_URL, url);
            args.putSerializable(ARG_PARAMS, new BoostFlutterActivity.SerializableMap(params));
            fragment.setArguments(args);
            return fragment;
        }
    }
}
