/*
 * Reads the sy_read_system_params_intercept manifest switch. Only the exact text true turns it on,
 * so TRUE or a missing key count as off. SyGlobalUtils.init must have run first.
 */
package com.torritor.sy.sdk.core.plugin;

import com.torritor.sy.sdk.core.SyGlobalUtils;

public class AppMarket {

    public static final String READ_SYSTEM_PARAMS_SWITCH = "sy_read_system_params_intercept";

    /**
     * 是否禁止读取系统数据（如运行中的进程），由清单的meta-data开关决定
     */
    public static boolean isReadSystemParamsIntercept() {
        return "true".equals(SyGlobalUtils.syUtil().activity().getMetaData(READ_SYSTEM_PARAMS_SWITCH, "false"));
    }
}
