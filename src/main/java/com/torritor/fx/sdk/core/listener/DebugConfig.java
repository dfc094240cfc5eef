/*
 * Holds a named set of environments and remembers the selected key in the fx_debug_config
 * preferences file under this set's name. Because each set has its own name, the sdk and platform
 * sets keep separate choices. getConfig reads the saved key on every call, and setConfig writes
 * one and clears the WebView cache.
 */
package com.torritor.fx.sdk.core.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.List;

/**
 * 一组可切换的环境，当前环境保存在SharedPreferences中，重启后仍然有效
 */
public class DebugConfig {

    private final Context context;
    private final String name;
    private final List<Config> configSet;

    public DebugConfig(Context context, String name, Config... configs) {
        this.context = context;
        this.name = name;
        // Arrays.asList gives a fixed-size view of the varargs. At least one config is needed,
        // because getConfig falls back to index 0.
        this.configSet = Arrays.asList(configs);
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("fx_debug_config", Context.MODE_PRIVATE);
    }

    public List<Config> getDebugConfigSet() {
        return configSet;
    }

    public Config getConfig() {
        // Null when nothing is saved, so no entry matches and the fallback applies.
        String key = preferences().getString(name, null);
        for (Config config : configSet) {
            if (config.getConfig().equals(key)) {
                return config;
            }
        }
        // Unknown or absent keys fall back to the first entry. For example, a saved key of staging
        // with release and test entries returns release.
        return configSet.get(0);
    }

    /**
     * 保存新的环境并清除浏览器缓存
     */
    public void setConfig(String key) {
        // commit writes synchronously, so the next getConfig already sees the key. The key is not
        // checked against the set, and an unknown one reads back as the first entry.
        preferences().edit().putString(name, key).commit();
        // clearCache(true) also removes disk files, so pages cached from the previous environment
        // are not reused.
        new WebView(context).clearCache(true);
    }

    public static class Config {
        /**
         * The key saved in preferences and matched in getConfig; label is what toString shows.
         */
        private final String config;
        private final String label;
        private final String url;

        public Config(String config, String label, String url) {
            this.config = config;
            this.label = label;
            this.url = url;
        }

        public String getConfig() {
            return config;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
