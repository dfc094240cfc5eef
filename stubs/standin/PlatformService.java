// Stand-in for the platform's data service: keeps and logs each user's last reported role,
// and answers VIP from that role's VIP level.
package standin;

import android.util.Log;

import com.torritor.fx.sdk.core.entity.Report;
import com.torritor.fx.sdk.core.entity.RoleMessage;
import com.torritor.fx.sdk.core.utils.AppUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlatformService {

    public static final String TAG = "platform-standin";
    private static final Map<String, RoleMessage> LAST_ROLE = new ConcurrentHashMap<>();

    public static void report(String userId, Report report, RoleMessage roleMessage) {
        LAST_ROLE.put(userId, roleMessage);
        Log.i(TAG, String.format("report %s user=%s role=%s", report, userId, AppUtil.toJson(roleMessage)));
    }

    public static boolean isVip(String userId) {
        RoleMessage roleMessage = LAST_ROLE.get(userId);
        return roleMessage != null && roleMessage.getVipLevel() > 0;
    }
}
