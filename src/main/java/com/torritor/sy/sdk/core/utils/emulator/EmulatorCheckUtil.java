/*
 * Tests a fixed table of system properties against value fragments to detect an emulator, reading
 * each property through the system factory. The first match is reported to the callback as
 * key=value and ends the scan with true. With no match, the callback gets null and the result is
 * false.
 */
package com.torritor.sy.sdk.core.utils.emulator;

import android.content.Context;

import com.torritor.sy.sdk.core.SyGlobalUtils;

public final class EmulatorCheckUtil {

    private static final EmulatorCheckUtil INSTANCE = new EmulatorCheckUtil();
    // 属性名与表示模拟器的取值片段
    private static final String[][] EMULATOR_PROPERTIES = {
            {"ro.kernel.qemu", "1"},
            {"ro.hardware", "goldfish"},
            {"ro.hardware", "ranchu"},
            {"ro.product.model", "sdk"},
    };

    public interface CheckResult {
        void result(String found);
    }

    public static EmulatorCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    /**
     * 通过系统属性判断是否为模拟器，回调发现的属性（没有时为null）
     */
    public boolean readSysProperty(Context context, CheckResult callback) {
        for (String[] property : EMULATOR_PROPERTIES) {
            String value = SyGlobalUtils.system().getSystemProperty(property[0]);
            // Only the value is lowercased, and fragments match as substrings. For example,
            // ro.hardware=Ranchu64 lowercases to ranchu64, matches ranchu, and is reported as
            // ro.hardware=Ranchu64.
            if (value != null && value.toLowerCase().contains(property[1])) {
                callback.result(property[0] + "=" + value);
                return true;
            }
        }
        callback.result(null);
        return false;
    }
}
