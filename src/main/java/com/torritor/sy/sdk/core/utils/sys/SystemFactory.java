/*
 * Platform services the SDK reaches through SyGlobalUtils.system(). FxSdkController.init builds
 * the implementation and calls constructorInit on it before publishing it. Public methods of the
 * implementation may carry SyLifecycle markers for lifecycle dispatch. The check and network
 * queries report through the callback interfaces below rather than by return value.
 */
package com.torritor.sy.sdk.core.utils.sys;

import android.app.Activity;
import android.content.Context;

import java.io.File;

public interface SystemFactory {

    void constructorInit();

    void exitApp(Context context);

    boolean isLandscape(Context context);

    int screenWidthPixels(Context context);

    boolean isEmulator();

    void miuiBottomBarMake(Activity activity);

    boolean checkApplicationIsInstall(Context ctx, String pkg);

    boolean checkApplicationIsInstall(String packageName);

    void installApk(Activity activity, File file);

    void checkInstallPermission(Activity activity, CheckInstallResult result);

    void invokeUrlToIntent(String requestLink);

    /**
     * EmulatorCheckUtil treats a null result as the property being absent.
     */
    String getSystemProperty(String key);

    boolean isNetwork();

    void checkNetWork(NetWorkListener listener);

    interface CheckInstallResult {
        void install(boolean allowed);
    }

    interface NetWorkListener {
        void result(boolean available);
    }
}
