// Stand-in for the outside rewarded-ad service: a plain window naming the ad code and the role.
package standin;

import android.app.Activity;
import android.app.AlertDialog;

public final class AdService {

    public static void show(Activity activity, String adCodeId, String roleName) {
        new AlertDialog.Builder(activity)
                .setTitle("激励广告")
                .setMessage("广告位: " + adCodeId + "\n角色: " + roleName)
                .setPositiveButton("关闭", null)
                .show();
    }
}
