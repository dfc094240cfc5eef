/*
 * Shows a dialog with the label and URL of the currently selected environment. The public overload
 * uses the sdk set, and FxGlobalUtil passes the platform set with its own title.
 */
package com.torritor.fx.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;

import com.torritor.fx.sdk.core.listener.DebugConfig;

public final class UriTipDialog {

    public static void show(Activity activity) {
        show(activity, "SDK环境", FxGlobalUtil.instance().getDebugConfig());
    }

    static void show(Activity activity, String title, DebugConfig debugConfig) {
        DebugConfig.Config config = debugConfig.getConfig();
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(config + "\n" + config.getUrl())
                .setPositiveButton("关闭", null)
                .show();
    }
}
