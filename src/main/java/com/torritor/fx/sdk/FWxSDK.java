/*
 * Holds the one shared FxSdkController, created when the class loads, that every call to
 * getInstance returns.
 */
package com.torritor.fx.sdk;

import com.torritor.fx.sdk.core.FxSdkController;

public final class FWxSDK {

    private static final FxSdkController INSTANCE = new FxSdkController();

    public static FxSdkController getInstance() {
        return INSTANCE;
    }
}
