/*
 * SyGlobalUtils.lifecycle reads this marker at runtime. It invokes, with no arguments, each public
 * method of the system factory whose marker value equals the type being dispatched.
 */
package com.torritor.sy.sdk.core.utils.lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记在SDK生命周期到达时调用的SystemFactory方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SyLifecycle {
    SyLifeType value();
}
