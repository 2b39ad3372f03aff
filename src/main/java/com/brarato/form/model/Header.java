/*
 * A form row drawn from a layout id the caller passes to createInstance. convert runs the base
 * binding first and then the optional Config, so the Config sees, and may overwrite, whatever the
 * base has set.
 */
package com.brarato.form.model;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Collections;
import java.util.Map;

/**
 * A row with a layout of the caller's own, filled by its Config. It sends nothing to the server.
 */
public class Header extends Element<Object> {

    public interface Config {
        void config(BaseViewHolder holder, Header header);
    }

    private Config config;

    private Header(String tag, int itemType, int layout) {
        super(tag, itemType);
        setLayoutId(layout);
        setDecoration(false);
    }

    public static Header createInstance(String tag, int itemType, int layout) {
        return new Header(tag, itemType, layout);
    }

    public Header setConfig(Config config) {
        this.config = config;
        return this;
    }

    @Override
    public void convert(BaseViewHolder helper) {
        super.convert(helper);
        // With no Config set, the row shows only what the base binding filled in.
        if (config != null) {
            config.config(helper, this);
        }
    }

    @Override
    public Map<String, ?> getServerValue() {
        return Collections.emptyMap();
    }
}
