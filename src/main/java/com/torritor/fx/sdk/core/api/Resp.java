/*
 * Envelope of an API reply: a return code, a message and typed content. It has no setters, so only
 * deserialization fills it.
 */
package com.torritor.fx.sdk.core.api;

public class Resp<T> {
    private int ret;
    private String msg;
    private T content;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public T getContent() {
        return content;
    }
}
