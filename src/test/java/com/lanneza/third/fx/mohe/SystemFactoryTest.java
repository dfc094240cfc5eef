/*
 * Calls the SDK's SystemFactory directly, after faking the Android state it reads with Robolectric
 * shadows: the running processes, package meta-data, display qualifiers, system properties, the
 * Build fingerprint and the install-packages permission. Two jobs obey switches in the app's
 * meta-data, which metaData edits in place, so the next call sees the new value. Callback answers
 * are gathered in lists, so both their values and their timing can be checked.
 */
package com.lanneza.third.fx.mohe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.utils.sys.SystemFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SDK core's jobs, on the SystemFactory that the SDK created when MainActivity started. */
public class SystemFactoryTest extends AppTest {

    private SystemFactory system() {
        return SyGlobalUtils.system();
    }

    /**
     * Writes into the package info that the package manager hands out, so the SDK sees the value
     * on its next read without reinstalling. This relies on the app already having a meta-data
     * bundle.
     */
    private void metaData(String key, String value) {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    private static ActivityManager.RunningAppProcessInfo process(String name, int pid) {
        // The package list is left null; only the name and pid matter for the kill check.
        return new ActivityManager.RunningAppProcessInfo(name, pid, null);
    }

    @Test
    public void exitFinishesEveryActivityAndKillsOnlyTheAppsProcess() {
        // A second activity shows that exitApp finishes every open activity, not only the one
        // passed in.
        Activity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        Context app = RuntimeEnvironment.getApplication();
        // Pid 41 carries the app's own process name and 42 another name, so only 41 may be killed.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Arrays.asList(process(app.getPackageName(), 41), process("com.example.other", 42)));
        assertEquals(0, exitStatus(() -> system().exitApp(app)));
        assertTrue(activity.isFinishing() && second.isFinishing());
        assertTrue(ShadowProcess.wasKilled(41));
        assertFalse(ShadowProcess.wasKilled(42));

        // Clears the recorded kills, so the next check sees only the second exitApp.
        ShadowProcess.clearKilledProcesses();
        // With this switch on, exitApp still exits with status 0 but kills no process.
        metaData("sy_read_system_params_intercept", "true");
        assertEquals(0, exitStatus(() -> system().exitApp(app)));
        assertFalse(ShadowProcess.wasKilled(41));
    }

    @Test
    public void orientationAndWidthComeFromTheDisplay() {
        Context app = RuntimeEnvironment.getApplication();
        // 640dp by 360dp is wider than tall, so it counts as landscape; the square 400dp by 400dp
        // screen below does not.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp");
        assertTrue(system().isLandscape(app));
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, system().screenWidthPixels(app));
        RuntimeEnvironment.setQualifiers("w400dp-h400dp");
        assertFalse(system().isLandscape(app));
    }

    @Test
    public void emulatorIsReadFromPropertiesOrElseFromBuild() {
        SystemFactory system = system();
        assertFalse(system.isEmulator());
        // On a fresh SystemFactory, the ro.hardware property alone is enough to report an
        // emulator.
        ShadowSystemProperties.override("ro.hardware", "ranchu");
        assertTrue(system.isEmulator());
        // After init with null as its second argument, the property override still in place no
        // longer counts, and only the Build fingerprint decides.
        SyGlobalUtils.init(SyGlobalUtils.syUtil(), null);
        assertFalse(system.isEmulator());
        ShadowBuild.setFingerprint("generic/sdk_phone/emulator");
        assertTrue(system.isEmulator());
    }

    @Test
    public void bottomBarIsHiddenImmersively() {
        system().miuiBottomBarMake(activity);
        int wanted = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Masking with the wanted flags checks that all three bits are set, whatever other bits
        // the window holds.
        assertEquals(wanted, activity.getWindow().getDecorView().getSystemUiVisibility() & wanted);
    }

    @Test
    public void installedPackagesAreFound() {
        // Both overloads, with and without a Context, answer alike; an empty package name counts
        // as not installed.
        assertTrue(system().checkApplicationIsInstall(activity, activity.getPackageName()));
        assertTrue(system().checkApplicationIsInstall(activity.getPackageName()));
        assertFalse(system().checkApplicationIsInstall(activity, "com.example.absent"));
        assertFalse(system().checkApplicationIsInstall("com.example.absent"));
        assertFalse(system().checkApplicationIsInstall(activity, ""));
    }

    @Test
    public void installApkOpensTheFileThroughTheFileProvider() {
        system().installApk(activity, new File(activity.getCacheDir(), "update.apk"));
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The authority is the package name with a fixed suffix, and a file in getCacheDir maps to
        // the "cache" path segment.
        assertEquals("content://com.lanneza.third.fx.mohe.xxxxx.sy.fileprovider/cache/update.apk", started.getDataString());
        // The installer can open the content URI only because the read grant flag is set.
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void installPermissionIsAskedForAndReadAgainAfterSettings() {
        List<Boolean> answers = new ArrayList<>();
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // While installs are allowed, the callback answers true at once and no activity is
        // started.
        system().checkInstallPermission(activity, answers::add);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        system().checkInstallPermission(activity, answers::add);
        // The first call started nothing, so the next started activity is the settings screen from
        // the second call, and its callback is still waiting.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals(Arrays.asList(true), answers);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // The result code is ignored; the permission is read again when the result arrives, so
        // even RESULT_CANCELED yields true once installs are allowed.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(true, true), answers);
    }

    @Test
    public void urlIsOpenedFromTheApplication() {
        system().invokeUrlToIntent("https://fxapi.example/notice");
        // The view intent is started from the application, not from an activity, so it is recorded
        // on the application's shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://fxapi.example/notice", started.getDataString());
    }

    @Test
    public void systemPropertyIsReadOrNull() {
        ShadowSystemProperties.override("fx.test.key", "on");
        assertEquals("on", system().getSystemProperty("fx.test.key"));
        // An unset key gives null, not an empty string.
        assertNull(system().getSystemProperty("fx.test.unset"));
    }

    @Test
    public void networkCheckCanBeSwitchedOffOrRunsInTheBackground() throws Exception {
        List<Boolean> results = new ArrayList<>();
        metaData("sy_check_net_switch", "false");
        system().checkNetWork(results::add);
        // With the switch off, the callback answers true before checkNetWork returns, without
        // checking the network.
        assertEquals(Arrays.asList(true), results);
        metaData("sy_check_net_switch", "true");
        system().checkNetWork(results::add);
        // With the switch on, the answer arrives later on another thread and equals isNetwork().
        await(() -> results.size() == 2);
        assertEquals(system().isNetwork(), results.get(1));
    }
}
