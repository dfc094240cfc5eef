/*
 * Drives MainActivity through its buttons under Robolectric and checks what each one leaves
 * behind: a toast, the latest alert dialog, log lines under a tag, or the SDK's login state. Every
 * click or dialog press is followed by idling the main looper, so that work posted by a listener
 * has run before the assertions. signIn chains the login button, the account field of the dialog
 * it opens and that dialog's positive button. Verification of a login has not finished when signIn
 * returns, so tests hand a condition to await instead of asserting at once. The base URL system
 * property and the billing answer are global state that some tests change.
 */
package com.lanneza.third.fx.mohe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torritor.fx.sdk.core.FxGlobalUtil;
import com.torritor.fx.sdk.core.utils.AppUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.stream.Collectors;

import standin.BillingService;
import standin.VerifyServer;

public class MainActivityTest extends AppTest {

    /**
     * performClick runs the listener at once, but dialogs and toasts it posts only appear after
     * the main looper is idled.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the dialog shown last is reachable, so each helper acts on whatever the previous click
     * opened.
     */
    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Reads the platform message view, so it suits dialogs built with a plain message, such as the
     * ad, VIP and environment windows.
     */
    private String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * button is one of the DialogInterface.BUTTON_* constants.
     */
    private void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Expects the login button to open a dialog holding an EditText. An empty account makes the
     * sign-in fail before any verification, as emptyAccountFailsAndCancelIsReported shows.
     */
    private void signIn(String account) {
        click(R.id.login_btn);
        find(dialog().getWindow().getDecorView(), EditText.class).setText(account);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Joins every message logged under the tag with newlines, so a contains check matches any line
     * logged so far.
     */
    private String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void startBindsEveryButtonAndInitialisesTheSdk() {
        // The config label comes from a string resource, while the pay label is compared with a
        // literal.
        assertEquals(activity.getString(R.string.change_sdk_config),
                ((Button) activity.findViewById(R.id.change_sdk_config_btn)).getText().toString());
        assertEquals("充值", ((Button) activity.findViewById(R.id.pay_btn)).getText().toString());
        assertTrue(activity.findViewById(R.id.stimulate_ad_btn).hasOnClickListeners());
        // The game_id in the activity's JSON log and the network check under the sy-sys tag show
        // that the SDK was initialised during startup.
        assertTrue(logs(MainActivity.TAG).contains("\"game_id\":\"10001\""));
        assertTrue(logs("sy-sys").contains("checkNetWork: 检查网络"));
    }

    @Test
    public void loginIsVerifiedAndLogoutForgetsTheUser() throws Exception {
        signIn("alice");
        await(sdk::isLogin);
        assertTrue(logs(MainActivity.TAG).contains("\"user_name\":\"alice\""));
        // No await here, so logout must take effect on the main looper during the click.
        click(R.id.logout_btn);
        assertFalse(sdk.isLogin());
    }

    @Test
    public void emptyAccountFailsAndCancelIsReported() {
        signIn("");
        // This toast is asserted without await, so an empty account fails without waiting on the
        // verify server.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        click(R.id.login_btn);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
        assertFalse(sdk.isLogin());
    }

    @Test
    public void failedVerificationLogsOut() throws Exception {
        signIn("alice");
        await(sdk::isLogin);
        // This server signs with a different secret than the SDK, so its MD5 check fails and it
        // answers 签名错误, which the app shows as a toast.
        VerifyServer rejecting = VerifyServer.start("another secret");
        System.setProperty(AppUtil.BASE_URL_PROPERTY, rejecting.url());
        signIn("alice");
        await(() -> "签名错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sdk.isLogin());
        rejecting.stop();
        // The "absent/" prefix sends the login to a path that has no context on the running
        // server, which answers 404; the app then shows the HTTP status as a toast.
        System.setProperty(AppUtil.BASE_URL_PROPERTY, server.url() + "absent/");
        signIn("alice");
        await(() -> "HTTP 404 Not Found".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing listens on port 1 of the loopback, so the request fails before any answer, and
        // only the fx-api log records the failure.
        System.setProperty(AppUtil.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
        signIn("alice");
        await(() -> logs("fx-api").contains("onFailure: http://127.0.0.1:1/"));
        assertFalse(sdk.isLogin());
    }

    @Test
    public void switchingAccountLogsInTheNewUser() throws Exception {
        signIn("alice");
        await(sdk::isLogin);
        // Switching logs out at once and opens the next sign-in dialog itself, so the account is
        // typed straight into that dialog rather than through signIn.
        click(R.id.switch_account_btn);
        assertFalse(sdk.isLogin());
        find(dialog().getWindow().getDecorView(), EditText.class).setText("bob");
        press(DialogInterface.BUTTON_POSITIVE);
        await(sdk::isLogin);
        assertTrue(logs(MainActivity.TAG).contains("\"user_name\":\"bob\""));
    }

    @Test
    public void reportsNeedALoginAndReachThePlatform() throws Exception {
        // Before a login, the report-all button answers with a toast, and the select-server-page
        // report sends nothing to the platform log.
        click(R.id.report_all_btn);
        assertEquals("还未登录", ShadowToast.getTextOfLatestToast());
        click(R.id.report_select_server_page_btn);
        assertTrue(logs("platform-standin").isEmpty());
        signIn("carol");
        await(sdk::isLogin);
        ((EditText) activity.findViewById(R.id.vip_level_input)).setText("7");
        click(R.id.report_all_btn);
        assertTrue(logs("platform-standin").contains("report UPGRADE_LEVEL"));
        assertTrue(logs("platform-standin").contains("\"vipLevel\":7"));
    }

    @Test
    public void vipFollowsTheLastReportedLevel() throws Exception {
        signIn("dave");
        await(sdk::isLogin);
        ((EditText) activity.findViewById(R.id.vip_level_input)).setText("0");
        click(R.id.report_enter_game_btn);
        click(R.id.is_vip_btn);
        assertEquals("当前账号 不是 VIP", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.vip_level_input)).setText("2");
        click(R.id.report_enter_game_btn);
        click(R.id.is_vip_btn);
        assertEquals("当前账号 是 VIP", ShadowToast.getTextOfLatestToast());
        click(R.id.vip_customer_window_btn);
        assertEquals("专属客服为您服务", dialogMessage());
    }

    @Test
    public void payAnswersWhatBillingSays() {
        click(R.id.pay_btn);
        assertEquals("demo:未支付", ShadowToast.getTextOfLatestToast());
        // The billing answer is static, so the finally block restores unpaid for the tests that
        // follow.
        BillingService.setPaid(true);
        try {
            click(R.id.pay_btn);
            assertEquals("demo:支付成功", ShadowToast.getTextOfLatestToast());
        } finally {
            BillingService.setPaid(false);
        }
    }

    @Test
    public void rewardedAdNamesAdCodeAndRole() {
        click(R.id.stimulate_ad_btn);
        // The ad code and the role name come from the activity, and the ad window shows them
        // joined by a newline.
        assertEquals("广告位: 945000001\n角色: test Role", dialogMessage());
    }

    @Test
    public void floatIsShownOnceAndDismissed() {
        click(R.id.show_float_btn);
        click(R.id.show_float_btn);
        // The content view's first child is the activity's own layout, so 2 children means exactly
        // one float, even after two clicks.
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        click(R.id.dismiss_float_btn);
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void environmentSwitchStoresTheChoiceAndExits() {
        click(R.id.change_sdk_config_btn);
        // Confirming the SDK dialog with no change only shows a toast; the app exits only once a
        // setting has changed.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("配置没有变化", ShadowToast.getTextOfLatestToast());
        click(R.id.change_platform_config_btn);
        ((Spinner) find(dialog().getWindow().getDecorView(), Spinner.class)).setSelection(1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("test", FxGlobalUtil.instance().getPlatformDebugConfig().getConfig().getConfig());
        assertEquals("release", FxGlobalUtil.instance().getDebugConfig().getConfig().getConfig());
        // The exit is posted with a delay, so the looper is run one second ahead inside
        // exitStatus, which must report status 0.
        assertEquals(0, exitStatus(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tipsShowTheCurrentEnvironments() {
        click(R.id.sdk_debug_btn);
        // Each tip shows the environment's name, then its base URL on the next line.
        assertEquals("正式环境\nhttps://wxfxapi.example/", dialogMessage());
        click(R.id.platform_debug_btn);
        assertEquals("平台正式环境\nhttps://fxapi.example/", dialogMessage());
    }

    @Test
    public void backKeyExitsTheApp() {
        // Back does more than finish the activity: it goes through the same exit with status 0.
        assertEquals(0, exitStatus(activity::onBackPressed));
        assertTrue(activity.isFinishing());
    }
}
