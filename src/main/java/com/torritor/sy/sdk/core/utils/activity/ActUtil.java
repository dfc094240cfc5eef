/*
 * Matches activity results to callbacks by request code. startActivityForResult issues the next
 * code and stores its callback. onActivityResult removes and runs the callback for that code, and
 * ignores codes it never issued.
 */
package com.torritor.sy.sdk.core.utils.activity;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class ActUtil {

    private static final Map<Integer, ActResult> WAITING = new HashMap<>();
    private static int requestCode = 0x5300;

    public interface ActResult {
        void onResult(int resultCode, Intent data);
    }

    public static synchronized void startActivityForResult(Activity activity, Intent intent, ActResult result) {
        // FragmentActivity only takes request codes of 16 bits
        requestCode = (requestCode + 1) & 0xffff;
        // Starting from 0x5300, the first code is 0x5301. After 0xffff the mask wraps to 0, and
        // put replaces any callback still waiting under a reused code.
        WAITING.put(requestCode, result);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 由Activity的onActivityResult传入，交给等待该结果的回调
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActResult result;
        synchronized (ActUtil.class) {
            // Removing the entry means each callback runs at most once.
            result = WAITING.remove(requestCode);
        }
        if (result != null) {
            // Runs outside the lock, so a slow callback does not hold up threads issuing new
            // requests.
            result.onResult(resultCode, data);
        }
    }
}
