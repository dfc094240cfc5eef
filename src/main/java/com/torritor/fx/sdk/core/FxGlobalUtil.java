/*
 * Keeps the game id, secret and channel read from the manifest, and builds the two switchable
 * environment sets, sdk and platform, each saved under its own preference key. loadSettings must
 * run before the fields are read. Until then, or when the meta-data is absent, they stay null.
 */
package com.torritor.fx.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.torritor.fx.sdk.core.listener.DebugConfig;
import com.torritor.fx.sdk.core.utils.AppUtil;
import com.torritor.sy.sdk.core.SyGlobalUtils;

public final class FxGlobalUtil {

    private static final FxGlobalUtil INSTANCE = new FxGlobalUtil();
    /**
     * Package-private so FxSdkController can read these three fields directly when it builds login
     * info and the SDK info map.
     */
    String gameId;
    String gameSecret;
    String channel;

    public static FxGlobalUtil instance() {
        return INSTANCE;
    }

    /**
     * 从清单meta-data读取SDK配置
     */
    void loadSettings(Context context) {
        gameId = AppUtil.getMetaData(context, "FX_GAME_ID", null);
        gameSecret = AppUtil.getMetaData(context, "FX_GAME_SECRET", null);
        channel = AppUtil.getMetaData(context, "FX_CHANNEL", null);
    }

    /**
     * Builds a new DebugConfig on every call. The selection lives in preferences, so separate
     * instances see the same choice. The release entry comes first, so it is the default while
     * nothing is saved. Needs SyGlobalUtils.init to have run, because the application comes from
     * syUtil.
     */
    public DebugConfig getDebugConfig() {
        return new DebugConfig(SyGlobalUtils.syUtil().application(), "sdk",
                new DebugConfig.Config("release", "正式环境", "https://wxfxapi.example/"),
                new DebugConfig.Config("test", "测试环境", "https://test.wxfxapi.example/"));
    }

    public DebugConfig getPlatformDebugConfig() {
        return new DebugConfig(SyGlobalUtils.syUtil().application(), "platform",
                new DebugConfig.Config("release", "平台正式环境", "https://fxapi.example/"),
                new DebugConfig.Config("test", "平台测试环境", "https://test.fxapi.example/"));
    }

    public void showPlatformTip(Activity activity) {
        UriTipDialog.show(activity, "平台环境", getPlatformDebugConfig());
    }
}
