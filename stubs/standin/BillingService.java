// Stand-in for the outside billing service: every order stays unpaid unless a test calls setPaid.
package standin;

import android.util.Log;

import com.torritor.fx.sdk.core.entity.PayParams;

public final class BillingService {

    private static volatile boolean paid;

    /** For tests only. */
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    public static boolean pay(PayParams payParams) {
        Log.i("billing-standin", String.format("order %s (%d) paid=%s", payParams.getCpTradeNo(), payParams.getMoney(), paid));
        return paid;
    }
}
