/*
 * Application-scoped helpers, created in FxSdkController.init and published through
 * SyGlobalUtils.syUtil. They provide the Application, manifest meta-data lookup, and an async
 * helper with one background thread and a main-thread handler. ActivityUtil is an inner class so
 * that its lookups go through this factory's application.
 */
package com.torritor.sy.sdk.core.factory;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class UtilFactory {

    private final Application application;
    private final ActivityUtil activityUtil = new ActivityUtil();
    private final AsyncUtil asyncUtil = new AsyncUtil();

    public UtilFactory(Application application) {
        this.application = application;
    }

    public Application application() {
        return application;
    }

    public ActivityUtil activity() {
        return activityUtil;
    }

    public AsyncUtil async() {
        return asyncUtil;
    }

    public void uiThread(Runnable runnable) {
        asyncUtil.uiThread(runnable);
    }

    /**
     * 读取应用清单中的meta-data，没有时返回默认值
     */
    public static String getMetaData(Context context, String key, String defValue) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // Values of any type come back as text through String.valueOf. For example, an integer
            // meta-data value of 42 returns "42", and a boolean true returns "true".
            return value == null ? defValue : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return defValue;
        }
    }

    public class ActivityUtil {
        public String getMetaData(String key, String defValue) {
            return UtilFactory.getMetaData(application, key, defValue);
        }
    }

    public static class AsyncUtil {
        /**
         * One worker thread runs submitted tasks one at a time, in the order they were submitted.
         * Each AsyncUtil, and so each UtilFactory, gets its own thread.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        /**
         * Bound to the main looper, so posted runnables run on the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        public Future<?> submit(Runnable runnable) {
            return executor.submit(runnable);
        }

        public void uiThread(Runnable runnable) {
            // On the main thread the runnable runs at once, before uiThread returns. From any
            // other thread it is queued and runs later.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }
    }
}
