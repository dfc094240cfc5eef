/*
 * Process-wide holder for the factories set by init and for the activity tracker. init must run
 * before syUtil, system or lifecycle are used, since these return or read the stored factories.
 * lifecycle dispatches by reflection to marked methods of the system factory. ActivityEvent keeps
 * a list of live activities, fed by the application's lifecycle callbacks and by explicit register
 * calls.
 */
package com.torritor.sy.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifecycle;
import com.torritor.sy.sdk.core.utils.sys.SystemFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class SyGlobalUtils {

    public static final String TAG = "sy-global";
    private static final ActivityEvent EVENT = new ActivityEvent();
    /**
     * Static; null until init runs, which FxSdkController.init does.
     */
    private static UtilFactory utilFactory;
    private static SystemFactory systemFactory;

    public static void init(UtilFactory util, SystemFactory system) {
        utilFactory = util;
        systemFactory = system;
    }

    public static ActivityEvent event() {
        return EVENT;
    }

    public static UtilFactory syUtil() {
        return utilFactory;
    }

    public static SystemFactory system() {
        return systemFactory;
    }

    /**
     * 调用SystemFactory中标记了该生命周期的方法
     */
    public static void lifecycle(SyLifeType type) {
        // getMethods returns the public methods of the runtime class, inherited ones included, in
        // no fixed order. Only those carry a marker that can be seen here, which SyLifecycle's
        // runtime retention makes readable.
        for (Method method : systemFactory.getClass().getMethods()) {
            SyLifecycle syLifecycle = method.getAnnotation(SyLifecycle.class);
            if (syLifecycle != null && syLifecycle.value() == type) {
                try {
                    // Invoked with no arguments, so a marked method that takes parameters fails at
                    // this point. Each failure is logged and the loop goes on with the remaining
                    // methods.
                    method.invoke(systemFactory);
                } catch (Exception e) {
                    Log.e(TAG, "lifecycle " + type + ": " + method.getName(), e);
                }
            }
        }
    }

    /**
     * 记录应用中存活的Activity
     */
    public static final class ActivityEvent implements Application.ActivityLifecycleCallbacks {
        /**
         * Touched only inside this object's synchronized methods.
         */
        private final List<Activity> activities = new ArrayList<>();
        private Application application;

        /**
         * Registers the callbacks once per Application instance. It then adds the calling activity
         * itself, which was created before registration and would otherwise be missed.
         */
        public synchronized void register(Activity activity) {
            if (application != activity.getApplication()) {
                application = activity.getApplication();
                application.registerActivityLifecycleCallbacks(this);
            }
            onActivityCreated(activity, null);
        }

        public synchronized void finishAllActivity() {
            // Loops over a copy, so a removal that reaches the list during the loop cannot break
            // the iteration.
            for (Activity activity : new ArrayList<>(activities)) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            // Cleared at once instead of waiting for onActivityDestroyed, which then has nothing
            // left to remove.
            activities.clear();
        }

        @Override
        public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The contains check stops an activity from being listed twice when both register and
            // the framework report it.
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        }

        @Override
        public synchronized void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
