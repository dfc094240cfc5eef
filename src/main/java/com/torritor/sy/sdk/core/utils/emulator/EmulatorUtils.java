/*
 * Decides from build constants alone whether the device looks like an emulator; any one test
 * matching is enough. All tests are case-sensitive prefix or substring checks. For example, a
 * model of "Android SDK built for x86" matches, but "emulator" in the model does not, since the
 * model test needs a capital E.
 */
package com.torritor.sy.sdk.core.utils.emulator;

import android.content.Context;
import android.os.Build;

public final class EmulatorUtils {

    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }
}
