/*
 * Lifecycle points that SyGlobalUtils.lifecycle can dispatch; FxSdkController.onCreate sends
 * initActivity.
 */
package com.torritor.sy.sdk.core.utils.lifecycle;

public enum SyLifeType {
    initActivity
}
