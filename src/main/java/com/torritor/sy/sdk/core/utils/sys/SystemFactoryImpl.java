/*
 * Implements the SDK's system utilities for an Android app: screen queries, emulator detection,
 * immersive window flags, package-installed checks, APK installation behind a permission check,
 * link launching, reflective system property reads, network checks and process exit. Installation
 * starts with checkInstallPermission, whose callback says whether installApk may go ahead;
 * installApk builds a view intent and hands it to install, which only logs the outcome. The
 * network check writes the volatile isNetwork flag from a background task and reports back on the
 * UI thread, while isNetwork() returns whatever the flag holds when it is called.
 */
package com.torritor.sy.sdk.core.utils.sys;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.utils.emulator.EmulatorCheckUtil;
import com.torritor.sy.sdk.core.utils.emulator.EmulatorUtils;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifecycle;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SystemFactoryImpl implements SystemFactory {

    private static final int BASIC_FLAGS = 7;
    public static final String CHECK_NET_SWITCH = "sy_check_net_switch";
    public static final String TAG = "sy-sys";
    private final UtilFactory utilFactory;
    /**
     * Starts true, so callers see the network as available until the first background check
     * finishes; it is written on the async worker and read on other threads, hence volatile.
     */
    private volatile boolean isNetwork = true;


    public SystemFactoryImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    @Override
    public void constructorInit() {
    }

    /**
     * 退出App
     */
    @Override
    public void exitApp(Context context) {
        //结束 所有Activity栈
        SyGlobalUtils.event().finishAllActivity();
        // Activities are first finished through the event hub, then Exit kills the processes named
        // after this package and ends the VM.
        Exit.exitGameProcess(context);
    }

    @Override
    public boolean isLandscape(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A square display counts as portrait, e.g. 1080x1080 returns false because the comparison
        // is strict.
        return dm.widthPixels > dm.heightPixels;
    }

    @Override
    public int screenWidthPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    @Override
    public boolean isEmulator() {
        //模拟器检测
        try {
            // The system-property check is the primary test and its listener ignores the result,
            // so only the return value counts; if it throws, EmulatorUtils decides instead.
            return EmulatorCheckUtil.getSingleInstance().readSysProperty(SyGlobalUtils.syUtil().application(), result -> {});
        } catch (Exception exception) {
            exception.printStackTrace();
            return EmulatorUtils.isEmulator(SyGlobalUtils.syUtil().application());
        }
    }

    /**
     * 隐藏底部导航栏（沉浸式全屏）
     */
    @Override
    public void miuiBottomBarMake(Activity activity) {
        try {
            // Sticky immersive mode lets the bars reappear on a swipe and hide again, while the
            // LAYOUT_* flags lay content out as if the bars were hidden, so it does not jump when
            // they show.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
            //全面屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On API 28 and up, SHORT_EDGES lets the window extend into the display cutout;
                // the attributes must be set back on the window for the change to apply.
                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                activity.getWindow().setAttributes(attributes);
            }
        } catch (Exception e) {
            // Any failure is logged and the window keeps its previous flags.
            e.printStackTrace();
        }
    }

    @Override
    public boolean checkApplicationIsInstall(Context ctx, String pkg) {
        // Null or empty names are rejected before any PackageManager call.
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }

        // 优化的安装检测
        if (isAppInstalled(ctx, pkg)) {
            return true;
        }

        // 补充的特殊检测（针对鸿蒙等新系统）
        try {
            // Reached only when all four probes in isAppInstalled failed; each of these seven
            // combinations is tried in order and the first non-null PackageInfo counts as
            // installed.
            int[] flagArray = {
                    PackageManager.GET_ACTIVITIES,                // 1
                    PackageManager.GET_SERVICES,                  // 4
                    PackageManager.GET_RECEIVERS,                 // 2
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS,
                    PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES,
            };

            for (int flag : flagArray) {
                try {
                    PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(pkg, flag);
                    if (packageInfo != null) {
                        return true;
                    }
                } catch (PackageManager.NameNotFoundException ex) {
                    // 继续下一个标志检测
                }
            }
        } catch (Exception e) {
            // 忽略特殊检测异常
            Log.w(TAG, "鸿蒙特殊检测异常: " + e.getMessage());
        }

        // False only after the four probes and all seven flag combinations have failed.
        return false;
    }
    /**
     * 检查应用是否安装（支持鸿蒙等新系统）
     * @param context 上下文对象
     * @param packageName 包名
     * @return true表示已安装，false表示未安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // 方法1：使用ApplicationInfo检测（主要方法）
        if (checkByApplicationInfo(context, packageName)) {
            // Probes run from cheapest to most expensive and stop at the first hit, so the full
            // package scan runs only when the other three fail.
            return true;
        }

        // 方法2：使用PackageInfo（备用方法）
        if (checkByPackageInfo(context, packageName)) {
            return true;
        }

        // 方法3：使用Intent和PackageManager（新系统兼容）
        if (checkByLaunchIntent(context, packageName)) {
            return true;
        }

        // 方法4：遍历所有应用（最后的兜底方法）
        if (checkByIteration(context, packageName)) {
            return true;
        }

        return false;
    }

    /**
     * 方法1：使用ApplicationInfo检测
     */
    private static boolean checkByApplicationInfo(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra data; a missing package throws NameNotFoundException, which
            // falls through to false.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            return applicationInfo != null;
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * 方法2：使用PackageInfo检测
     */
    private static boolean checkByPackageInfo(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
            return packageInfo != null;
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * 方法3：使用Intent和PackageManager检测（新系统兼容）
     */
    private static boolean checkByLaunchIntent(Context context, String packageName) {
        try {
            // Returns null for packages with no launcher activity, so this probe alone misses apps
            // without one; the other probes cover them.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            return intent != null;
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * 方法4：遍历所有应用（最后的兜底方法）
     */
    private static boolean checkByIteration(Context context, String packageName) {
        try {
            // Scans every installed package with exact, case-sensitive equality on the package
            // name.
            List<PackageInfo> installedPackages = context.getPackageManager()
                    .getInstalledPackages(PackageManager.GET_ACTIVITIES);
            for (PackageInfo packageInfo : installedPackages) {
                if (packageName.equals(packageInfo.packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "应用遍历异常: " + e.getMessage());
        }
        return false;
    }
    @Override
    public boolean checkApplicationIsInstall(String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages removed while keeping their data, so
            // such a package reports true; unlike the Context overload this does a single lookup
            // against the factory's application.
            utilFactory.application().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void installApk(Activity activity, File file) {
        Intent installApkIntent = new Intent();
        installApkIntent.setAction("android.intent.action.VIEW");
        installApkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installApkIntent.putExtra("name", "");
        Application application = SyGlobalUtils.syUtil().application();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0的安装方式做出改变，需要通过contentProvider，而不是直接执行file://url
            String authority = application.getPackageName() + ".xxxxx.sy.fileprovider";
            Uri dataUri = FileProvider.getUriForFile(application, authority, file);
            Log.d(TAG, "installApk: " + dataUri.toString());
            installApkIntent.setDataAndType(dataUri, "application/vnd.android.package-archive");
            installApkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            String type = "application/vnd.android.package-archive";
            // Below API 24 a plain file URI built from the absolute path is accepted by the
            // installer.
            Uri uri = Uri.parse("file://" + file.getAbsolutePath());
            installApkIntent.setDataAndType(uri, type);
        }

        Log.d(TAG, "installApk: 调起安装 " + file.getAbsolutePath());
        install(activity, installApkIntent);
    }
    /**
     * 安装apk
     *
     * @param activity 当前activity
     * @param intent   数据
     */
    private void install(Activity activity, Intent intent) {
        // The callback only logs the result code and returned data; the caller is never told the
        // outcome.
        ActUtil.startActivityForResult(activity, intent, (resultCode, data) -> {
            String tip = data != null ? data.toString() : "";
            Log.d(TAG, String.format("install apk result : %d %s", resultCode, tip));
        });
    }

    @Override
    public void checkInstallPermission(Activity activity, CheckInstallResult result) {
        // Runs on the UI thread because it may open a settings screen and show a Toast; every path
        // calls result.install exactly once.
        SyGlobalUtils.syUtil().uiThread(() -> {
            //检查是否有安装权限，否则打开设置引导用户设置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Only API 26 and up has the per-app unknown-sources permission, so older versions
                // always report true.
                boolean canInstall = utilFactory.application().getPackageManager().canRequestPackageInstalls();
                if (!canInstall) {
                    Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                    //注意这个是8.0新API
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    ActUtil.startActivityForResult(activity, intent, (resultCode, data) -> {
                        Log.d(TAG, "installApk: " + resultCode);
                        // Checked again after returning from settings, since the user may have
                        // left the permission off.
                        if (activity.getPackageManager().canRequestPackageInstalls()) {
                            result.install(true);
                        } else {
                            Toast.makeText(activity, "需要给予安装权限，才能安装APP", Toast.LENGTH_SHORT).show();
                            result.install(false);
                        }
                    });
                } else {
                    result.install(true);
                }
            } else {
                result.install(true);
            }
        });
    }

    /**
     * 调用另一个应用程序
     */
    @Override
    public void invokeUrlToIntent(String requestLink) {
        try {
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // Application context; a malformed link or one no app handles ends in the catch and is
            // only logged.
            Uri uri = Uri.parse(requestLink);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            utilFactory.application().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "请求链接错误: " + e.getMessage());
        }
    }

    /**
     * 获取系统属性
     */
    @Override
    public String getSystemProperty(String key) {
        String value = null;

        try {
            // 利用Java反射，通过Android的私有api获取key的值
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method method = properties.getMethod("get", String.class);
            Object result = method.invoke(null, key);
            if (null != result) {
                value = (String) result;
            }
        } catch (Exception e) {

        }
        // A missing property and an empty one both return null, never an empty string.
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        return value;
    }

    @Override
    @SyLifecycle(SyLifeType.initActivity)
    public boolean isNetwork() {
        // Starts a fresh asynchronous check but returns the flag from before it, since the check
        // has not finished yet; the very first call returns the initial true.
        checkNetWork(result -> {});
        return isNetwork;
    }

    @Override
    public void checkNetWork(NetWorkListener listener) {
        // Only the meta-data value "false" disables the check; an absent key defaults to "true".
        // When disabled the listener gets true at once on the calling thread and isNetwork is left
        // unchanged.
        if("false".equals(utilFactory.activity().getMetaData(CHECK_NET_SWITCH, "true"))){
            Log.d(TAG, "checkNetWork: 关闭网络检查");
            listener.result(true);
            return;
        }
        Log.d(TAG, "checkNetWork: 检查网络");
        utilFactory.async().submit(() -> {
            try {
                // NetworkUtils.isAvailable does network I/O, which is why it runs on the async
                // executor; if it throws, the previous flag value is kept.
                isNetwork = NetworkUtils.isAvailable();
            } catch (Exception e) {
            }
            Log.d(TAG, "checkNetWork: 网络状态(" + isNetwork + ")");
            // The listener always receives the result on the UI thread, after the flag has been
            // updated.
            utilFactory.async().uiThread(() -> listener.result(isNetwork));
        });
    }

    public static final class Exit {

        private static Iterator<ActivityManager.RunningAppProcessInfo>
        getRunningAppProcessInfos(Context context) {
            // When the market intercept is on, no processes are listed, so exitGameProcess kills
            // nothing by pid and relies on System.exit.
            if (AppMarket.isReadSystemParamsIntercept()) {
                return Collections.emptyIterator();
            }

            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> infos = manager
                    .getRunningAppProcesses();
            if (infos == null || infos.isEmpty()) {
                // Null here means nothing to iterate; getGameProcessId checks for it and returns
                // an empty list.
                return null;
            }
            return infos.iterator();
        }

        private static List<Integer> getGameProcessId(Context context) {

            List<Integer> processList = new ArrayList<>();
            Iterator<ActivityManager.RunningAppProcessInfo> processIt = getRunningAppProcessInfos(context);
            if (processIt != null) {
                String packageName = context.getPackageName();
                while (processIt.hasNext()) {
                    ActivityManager.RunningAppProcessInfo processInfo = processIt.next();
                    // Exact equality means only processes named exactly after the package match,
                    // so a process named with a ":suffix" is not killed here.
                    if (processInfo.processName.equals(packageName)) {
                        processList.add(processInfo.pid);
                    }
                }
            }
            return processList;
        }

        public static void exitGameProcess(Context context) {

            try {
                List<Integer> processIdList = getGameProcessId(context);
                // 结束当前Activity
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
                // Pid 0 is skipped; killing this app's own pid ends the process at once, so the
                // loop and System.exit may never complete.
                for (int pid : processIdList) {
                    if (pid != 0) {
                        Process.killProcess(pid);
                    }
                }
                // Ends the VM if the process is still alive; any exception along the way is
                // swallowed, leaving the app running.
                System.exit(0);
            } catch (Exception ignore) {

            }
        }
    }
}
