// Stand-in for the outside sign-in service: a plain dialog with one account field.
// Its authorize code is a random part and the account, joined by ':'.
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import java.util.UUID;

public final class SignInService {

    public interface Listener {
        void onResult(boolean cancelled, String authorizeCode);
    }

    /** An empty account gives a null authorize code. */
    public static void show(Activity activity, Listener listener) {
        EditText account = new EditText(activity);
        account.setHint("账号");
        new AlertDialog.Builder(activity)
                .setTitle("登录")
                .setView(account)
                .setCancelable(false)
                .setPositiveButton("登录", (dialog, which) -> {
                    String name = account.getText().toString().trim();
                    listener.onResult(false, name.isEmpty() ? null : UUID.randomUUID().toString().replace("-", "") + ":" + name);
                })
                .setNegativeButton("取消", (dialog, which) -> listener.onResult(true, null))
                .show();
    }

    /** The account an authorize code carries, or null. */
    public static String account(String authorizeCode) {
        int separator = authorizeCode.indexOf(':');
        return separator < 0 ? null : authorizeCode.substring(separator + 1);
    }
}
