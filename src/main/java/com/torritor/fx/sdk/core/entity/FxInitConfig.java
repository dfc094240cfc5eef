/*
 * Has no fields; init takes it as its config argument.
 */
package com.torritor.fx.sdk.core.entity;

public class FxInitConfig {
}
