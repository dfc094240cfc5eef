/*
 * Entry point a game activity calls. init wires the shared utility and system factories and loads
 * the manifest settings. login turns a sign-in code plus those settings into an auth result.
 * initUserInfo stores the verified user JSON, which isLogin, reporting and the VIP check then rely
 * on. Results go back through callbacks: the login callback must be set beforehand, and the others
 * are passed in. The lifecycle hooks forward to the shared lifecycle and activity-result helpers,
 * and a floating label can be shown once until it is dismissed.
 */
package com.torritor.fx.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torritor.fx.sdk.core.entity.FxAuthInfo;
import com.torritor.fx.sdk.core.entity.FxInitConfig;
import com.torritor.fx.sdk.core.entity.FxResult;
import com.torritor.fx.sdk.core.entity.PayParams;
import com.torritor.fx.sdk.core.entity.Report;
import com.torritor.fx.sdk.core.entity.RequestParams;
import com.torritor.fx.sdk.core.entity.RoleMessage;
import com.torritor.fx.sdk.core.listener.LoginCallback;
import com.torritor.fx.sdk.core.utils.AppUtil;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.torritor.sy.sdk.core.utils.sys.SystemFactory;
import com.torritor.sy.sdk.core.utils.sys.SystemFactoryImpl;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.AdService;
import standin.BillingService;
import standin.PlatformService;
import standin.SignInService;

public class FxSdkController {

    public static final String TAG = "fx-sdk";
    /**
     * Set by setLoginCallback and used by every branch of login, so it must be set before login is
     * called.
     */
    private LoginCallback loginCallback;
    /**
     * User parsed in initUserInfo. Null means logged out, and reporting and the VIP check read its
     * user_id member.
     */
    private JsonObject user;
    /**
     * Non-null while the label is attached, which stops showFloat from adding a second one.
     */
    private TextView floatView;

    public interface InitCallback {
        void onInitFinish();
    }

    public interface SdkInfoCallback {
        /**
         * resp holds the same entries that loadMsg carries as JSON.
         */
        void onResult(boolean suc, String loadMsg, Map<String, String> resp);
    }

    public interface VipCallback {
        void result(boolean isVip);
    }

    public interface PayCallback {
        void payResult(FxResult resultCode, String msg);
    }

    public void registerLifecycle(Activity activity) {
        SyGlobalUtils.event().register(activity);
    }

    /**
     * Order matters: SyGlobalUtils.init must come before anything that reads syUtil or system,
     * such as getDebugConfig or exitApp. constructorInit runs on the system factory before it is
     * published. The callback runs synchronously before init returns, and config is not read.
     */
    public void init(Activity activity, FxInitConfig config, InitCallback callback) {
        UtilFactory utilFactory = new UtilFactory(activity.getApplication());
        SystemFactory systemFactory = new SystemFactoryImpl(utilFactory);
        systemFactory.constructorInit();
        SyGlobalUtils.init(utilFactory, systemFactory);
        FxGlobalUtil.instance().loadSettings(activity);
        callback.onInitFinish();
    }

    public void getSDkInfo(SdkInfoCallback callback) {
        FxGlobalUtil global = FxGlobalUtil.instance();
        Map<String, String> info = new LinkedHashMap<>();
        // The key of the selected environment. With nothing saved this is release, the first entry
        // in the sdk set.
        info.put("environment", global.getDebugConfig().getConfig().getConfig());
        info.put("game_id", global.gameId);
        info.put("channel", global.channel);
        // Always reports success. LinkedHashMap keeps the entries in insertion order: environment,
        // game_id, channel.
        callback.onResult(true, AppUtil.toJson(info), info);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Runs every SystemFactory method marked for initActivity. init must have run first, since
        // that is where the factory instance comes from.
        SyGlobalUtils.lifecycle(SyLifeType.initActivity);
    }

    public void exitApp(Activity activity) {
        AppUtil.exitApp(activity);
    }

    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void login(Activity activity) {
        // A cancelled sign-in reports CANCEL even when a code came back. A null or empty code is a
        // FAILURE. Otherwise the code is combined with the manifest game id, secret and channel.
        // The last argument is true in every branch.
        SignInService.show(activity, (cancelled, authorizeCode) -> {
            if (cancelled) {
                loginCallback.loginResult(FxResult.CANCEL, null, "登录取消", true);
            } else if (TextUtils.isEmpty(authorizeCode)) {
                loginCallback.loginResult(FxResult.FAILURE, null, "账号不能为空", true);
            } else {
                FxGlobalUtil global = FxGlobalUtil.instance();
                FxAuthInfo authInfo = new FxAuthInfo();
                authInfo.setAuthorizeCode(authorizeCode);
                authInfo.setGameId(global.gameId);
                authInfo.setGameSecret(global.gameSecret);
                authInfo.setChannel(global.channel);
                loginCallback.loginResult(FxResult.SUCCESS, authInfo, "登录成功", true);
            }
        });
    }

    /**
     * 保存二验通过的用户信息
     */
    public void initUserInfo(Activity activity, String json) {
        // Replaces any earlier user. The JSON is expected to hold a user_id member for
        // reportedData and isVIP. A null string makes Gson return null, which is the same as
        // logged out.
        user = new Gson().fromJson(json, JsonObject.class);
        Log.d(TAG, "initUserInfo: " + json);
    }

    public boolean isLogin() {
        return user != null;
    }

    public void logout(boolean showTip) {
        Log.d(TAG, "logout: " + showTip);
        // Only the stored user is cleared; showTip is just logged.
        user = null;
    }

    public void switchingAccount(Activity activity) {
        // Clears the user first, so isLogin is false while the new sign-in is shown.
        logout(false);
        login(activity);
    }

    public void reportedData(Report report, RoleMessage roleMessage) {
        // Events sent before initUserInfo are dropped with a warning rather than reported.
        if (user == null) {
            Log.w(TAG, "reportedData: 未登录，不上报 " + report);
            return;
        }
        PlatformService.report(user.get("user_id").getAsString(), report, roleMessage);
    }

    public void isVIP(VipCallback callback) {
        // Short-circuits: with no user, PlatformService is not called and the answer is false. The
        // callback runs synchronously.
        callback.result(user != null && PlatformService.isVip(user.get("user_id").getAsString()));
    }

    public void showVIPCustomerWindow(Activity activity) {
        // isVIP answers synchronously, so the dialog or toast appears during this call.
        isVIP(isVip -> {
            if (isVip) {
                new AlertDialog.Builder(activity).setTitle("VIP客服").setMessage("专属客服为您服务")
                        .setPositiveButton("关闭", null).show();
            } else {
                Toast.makeText(activity, "当前账号不是VIP", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void pay(Activity activity, PayParams payParams, PayCallback callback) {
        boolean paid = BillingService.pay(payParams);
        // A true result maps to SUCCESS and false to FAILURE; payment never reports CANCEL.
        callback.payResult(paid ? FxResult.SUCCESS : FxResult.FAILURE, paid ? "支付成功" : "未支付");
    }

    public void showStimulateAd(Activity activity, RequestParams params) {
        // Only the ad code id and role name are passed on.
        AdService.show(activity, params.getAdCodeId(), params.getRoleName());
    }

    public void showFloat(Activity activity) {
        if (floatView != null) {
            return;
        }
        floatView = new TextView(activity);
        floatView.setText("FX");
        floatView.setTextColor(Color.WHITE);
        floatView.setBackgroundColor(0xCC1565C0);
        // Added on top of the activity's content at the size of its text. dismissFloat later
        // removes it from whatever parent it has.
        activity.addContentView(floatView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void dismissFloat() {
        if (floatView != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
            // Clearing the field lets a later showFloat add a new label.
            floatView = null;
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Hands results to callbacks registered through ActUtil.startActivityForResult. Codes that
        // ActUtil did not issue are ignored there.
        ActUtil.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // This hook and the two after it only log.
        Log.d(TAG, "onRequestPermissionsResult: " + requestCode);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged: " + newConfig);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "onNewIntent: " + intent);
    }
}
