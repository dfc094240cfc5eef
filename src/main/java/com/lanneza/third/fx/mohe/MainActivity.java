/*
 * Runs a test screen that drives a game SDK controller: onCreate registers lifecycle hooks and
 * starts initialization, initFun binds each button to one controller call (login, pay, event
 * reports, ads, floating window, environment switch), and the Android lifecycle overrides at the
 * end forward their arguments to the same controller. A successful login arrives in loginResult,
 * which signs the authorization data with MD5 and posts it through Retrofit to a verification
 * endpoint. If verification succeeds, the returned account JSON goes back to the SDK through
 * initUserInfo; otherwise the SDK session is logged out. All of this state lives in the single
 * controller held in the instance field.
 */
package com.lanneza.third.fx.mohe;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.torritor.fx.sdk.FWxSDK;
import com.torritor.fx.sdk.core.FxGlobalUtil;
import com.torritor.fx.sdk.core.FxSdkController;
import com.torritor.fx.sdk.core.UriTipDialog;
import com.torritor.fx.sdk.core.api.EntityCallback;
import com.torritor.fx.sdk.core.api.Resp;
import com.torritor.fx.sdk.core.entity.FxAuthInfo;
import com.torritor.fx.sdk.core.entity.FxInitConfig;
import com.torritor.fx.sdk.core.entity.FxResult;
import com.torritor.fx.sdk.core.entity.PayParams;
import com.torritor.fx.sdk.core.entity.Report;
import com.torritor.fx.sdk.core.entity.RequestParams;
import com.torritor.fx.sdk.core.entity.RoleMessage;
import com.torritor.fx.sdk.core.listener.DebugConfig;
import com.torritor.fx.sdk.core.listener.LoginCallback;
import com.torritor.fx.sdk.core.utils.AppUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Implements LoginCallback so that, once initFun registers this activity with setLoginCallback,
 * every login outcome from the SDK is delivered to loginResult.
 */
public class MainActivity extends AppCompatActivity implements LoginCallback {

    public static final String TAG = "sy-wxfx-demo";
    /**
     * Obtained once when the activity object is built; every SDK call and lifecycle forward in
     * this class goes through this same controller.
     */
    private final FxSdkController instance = FWxSDK.getInstance();

    /**
     * Retrofit service definition; the nested classes are Gson models for the content field of the
     * generic Resp wrapper each endpoint returns.
     */
    public interface AccessToken {
        /**
         * Payload of the older token endpoint; SerializedName fixes the JSON keys, so renaming the
         * Java fields does not change parsing.
         */
        class AccountTokenMessage implements Serializable {
            @SerializedName("user_id")
            private String user_id;
            @SerializedName("user_name")
            private String user_name;
            @SerializedName("access_token")
            private String access_token;

            public String getUserId() {
                return user_id;
            }

            /**
             * Setters return this so several can be chained on one object.
             */
            public AccountTokenMessage setUserId(String user_id) {
                this.user_id = user_id;
                return this;
            }

            public String getUserName() {
                return user_name;
            }

            public AccountTokenMessage setUserName(String user_name) {
                this.user_name = user_name;
                return this;
            }

            public String getAccessToken() {
                return access_token;
            }

            public AccountTokenMessage setAccessToken(String access_token) {
                this.access_token = access_token;
                return this;
            }
        }

        /**
         * Form-encoded POST to the older endpoint; it names its fields channel and time, where
         * accessVerifyNew uses channel_id and timestamp.
         */
        @FormUrlEncoded
        @POST("oauth/token")
        Call<Resp<AccountTokenMessage>> accessVerify(
                @Field("xx_game_id") String gameId,
                @Field("authorize_code") String authorizeCode,
                @Field("ip") String ip,
                @Field("ext_info") String ext_info,
                @Field("channel") String channel,
                @Field("time") String time,
                @Field("sign") String sign);

        /**
         * Payload of the endpoint used at login; loginResult serializes the whole object with Gson
         * and hands the string to the SDK, so these SerializedName keys are the JSON keys the SDK
         * receives.
         */
        class AccountTokenMessageNew implements Serializable {
            @SerializedName("user_id")
            private String user_id;
            @SerializedName("user_name")
            private String user_name;
            @SerializedName("fx_user_id")
            private String fx_user_id;
            @SerializedName("unique_flag")
            private String unique_flag;
            @SerializedName("access_token")
            private String access_token;

            public String getUserId() {
                return user_id;
            }

            public AccountTokenMessageNew setUserId(String user_id) {
                this.user_id = user_id;
                return this;
            }

            public String getUserName() {
                return user_name;
            }

            public AccountTokenMessageNew setUserName(String user_name) {
                this.user_name = user_name;
                return this;
            }

            public String getFxUserId() {
                return fx_user_id;
            }

            public AccountTokenMessageNew setFxUserId(String fx_user_id) {
                this.fx_user_id = fx_user_id;
                return this;
            }

            public String getUniqueFlag() {
                return unique_flag;
            }

            public AccountTokenMessageNew setUniqueFlag(String unique_flag) {
                this.unique_flag = unique_flag;
                return this;
            }

            public String getAccessToken() {
                return access_token;
            }

            public AccountTokenMessageNew setAccessToken(String access_token) {
                this.access_token = access_token;
                return this;
            }
        }

        /**
         * Called from loginResult; the sign field must be an MD5 computed over exactly the values
         * passed in the other fields, including device_id.
         */
        @FormUrlEncoded
        @POST("api/v1/user/login/oauth/c")
        Call<Resp<AccountTokenMessageNew>> accessVerifyNew(
                @Field("xx_game_id") String gameId,
                @Field("authorize_code") String authorizeCode,
                @Field("ip") String ip,
                @Field("ext_info") String ext_info,
                @Field("channel_id") String channel,
                @Field("timestamp") String time,
                @Field("sign") String sign,
                @Field("device_id") String device_id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: lifecycle hooks are registered before init, the SDK's own onCreate is
        // forwarded after init is started, and initFun runs last, so the login callback and
        // buttons are wired after the SDK has begun setting up.
        super.onCreate(savedInstanceState);
        Log.w(TAG, "onCreate: ");
        setContentView(R.layout.activity_main);

        //注册生命周期回调
        instance.registerLifecycle(this);

        //初始化SDK
        instance.init(this, new FxInitConfig(), () -> {
            // Runs only when init reports completion; it just logs the SDK info message that comes
            // back.
            instance.getSDkInfo((suc, loadMsg, resp) -> {
                Log.d(TAG, "loadMsg: " + loadMsg.toString());
            });
        });

        //生命周期传递
        instance.onCreate(this, savedInstanceState);
        //游戏初始化实现方法
        initFun();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity by itself; closing is left
        // entirely to the SDK's exitApp.
        instance.exitApp(this);
    }

    //游戏初始化实现方法
    private void initFun() {
        Log.i(TAG, "initFun: ");
        //登录回调
        instance.setLoginCallback(this);

        // Both config buttons open the same dialog and differ only in which DebugConfig they pass;
        // each config object is fetched once here and captured by its listener.
        Button changeSdkConfBtn = findViewById(R.id.change_sdk_config_btn);
        //sdk切换使用 FxGlobalUtil.instance().getDebugConfig()，
        //平台的切换使用FxGlobalUtil.instance().getPlatformDebugConfig();
        DebugConfig sdkDebugConfig = FxGlobalUtil.instance().getDebugConfig();
        changeSdkConfBtn.setText(com.wx.fx.core.R.string.change_sdk_config);
        //切换SDK配置
        changeSdkConfBtn.setOnClickListener(view -> onDebugConfigClick(sdkDebugConfig, view));
        Button changePlatformConfBtn = findViewById(R.id.change_platform_config_btn);
        DebugConfig platformDebugConfig = FxGlobalUtil.instance().getPlatformDebugConfig();
        changePlatformConfBtn.setText(com.wx.fx.core.R.string.change_platform_config);
        //切换平台配置
        changePlatformConfBtn.setOnClickListener(view -> onPlatformDebugConfigClick(platformDebugConfig, view));

        //调试
        findViewById(R.id.sdk_debug_btn).setOnClickListener((v) -> {
            UriTipDialog.show(MainActivity.this);
        });
        //调试
        findViewById(R.id.platform_debug_btn).setOnClickListener((v) ->
                FxGlobalUtil.instance().showPlatformTip(MainActivity.this));
        //登出
        findViewById(R.id.logout_btn).setOnClickListener((v) -> instance.logout(false));
        //登录
        findViewById(R.id.login_btn).setOnClickListener((v) -> instance.login(MainActivity.this));
        //判断是否是vip
        findViewById(R.id.is_vip_btn).setOnClickListener(v -> instance.isVIP(isVip ->
                Toast.makeText(MainActivity.this, String.format("当前账号 %s VIP", isVip ? "是" : "不是"), Toast.LENGTH_SHORT).show()));
        //显示vip客服窗口
        findViewById(R.id.vip_customer_window_btn).setOnClickListener(v -> instance.showVIPCustomerWindow(MainActivity.this));
        //切换账号
        findViewById(R.id.switch_account_btn).setOnClickListener((v) -> instance.switchingAccount(MainActivity.this));
        //充值
        findViewById(R.id.pay_btn).setOnClickListener((v) -> {
            // Builds fresh PayParams on every tap; the result callback only shows and logs the
            // code and message.
            instance.pay(MainActivity.this, makePayInfo(), (resultCode, msg) -> {
                Toast.makeText(MainActivity.this, "demo:" + msg, Toast.LENGTH_SHORT).show();
                Log.d(TAG, String.format("payResult: %s(%s)", resultCode, msg));
            });
        });
        //显示悬浮框
        findViewById(R.id.show_float_btn).setOnClickListener(v -> instance.showFloat(this));
        //删除悬浮框
        findViewById(R.id.dismiss_float_btn).setOnClickListener(v -> instance.dismissFloat());

        //上报全部数据
        findViewById(R.id.report_all_btn).setOnClickListener(v -> reportLong());
        //上报01
        findViewById(R.id.report_select_server_page_btn).setOnClickListener(v -> {
            // The single-stage buttons report with a new RoleMessage each time and do not check
            // login state.
            instance.reportedData(Report.SELECT_SERVER_PAGE, makeRoleMessage());
        });
        //上报02
        findViewById(R.id.report_create_role_page_btn).setOnClickListener(v -> {
            instance.reportedData(Report.CREATE_ROLE_PAGE, makeRoleMessage());
        });
        //上报03
        findViewById(R.id.report_create_role_btn).setOnClickListener(v -> {
            instance.reportedData(Report.CREATE_ROLE, makeRoleMessage());
        });
        //上报04
        findViewById(R.id.report_enter_game_btn).setOnClickListener(v -> {
            instance.reportedData(Report.ENTER_GAME, makeRoleMessage());
        });
        //上报05
        findViewById(R.id.report_upgrade_level_btn).setOnClickListener(v -> {
            instance.reportedData(Report.UPGRADE_LEVEL, makeRoleMessage());
        });
        //观看激励广告
        findViewById(R.id.stimulate_ad_btn).setOnClickListener(v -> instance.showStimulateAd(MainActivity.this, reqParams()));
    }

    /**
     * The View argument is accepted to fit the click-listener shape; only the config is used.
     */
    private void onDebugConfigClick(DebugConfig debugConfig, View view) {
        switchSdkConfig(debugConfig);
    }

    private void onPlatformDebugConfigClick(DebugConfig debugConfig, View view) {
        switchSdkConfig(debugConfig);
    }

    /**
     * Builds the rewarded-ad request: the ad slot ID comes from the manifest meta-data key, the
     * role and server values are fixed test values, and adCodeId is set exactly as read, with no
     * null check.
     */
    private RequestParams reqParams() {
        RequestParams params = new RequestParams();
        String adCodeId = AppUtil.getMetaData(this, "TT_PANGOLIN_AD_CODE", null);
        Log.d(TAG, "广告ID：" + adCodeId);
        //广告位ID
        params.setAdCodeId(adCodeId);
        params.setRoleId("1");                 //角色id
        params.setRoleName("test Role");       //角色名称
        params.setServerId("0");               //区服ID
        params.setServerName("test server");   //区服名称
        return params;
    }

    /**
     * Fixed test role whose VIP level can be overridden from the vip_level_input field: "3" gives
     * level 3, while empty text leaves the default of 1.
     */
    private RoleMessage makeRoleMessage() {
        RoleMessage roleMessage = new RoleMessage();
        roleMessage.setRoleId("1");
        roleMessage.setRoleName("Role Test");
        roleMessage.setServerId("10086");
        roleMessage.setServerName("中国移动");
        roleMessage.setLevel(10);
        roleMessage.setGuild("斧头帮");
        roleMessage.setMoney(BigDecimal.valueOf(0));
        roleMessage.setBattlePower(0);
        roleMessage.setTotalRecharge(BigDecimal.valueOf(0));
        roleMessage.setVipLevel(1);
        // Uses the current time on every call, so each report carries the moment the message was
        // built.
        roleMessage.setServerCreatedTime(new Date(System.currentTimeMillis()));
        roleMessage.setTurnLevel(0);
        Editable powerText = ((EditText) findViewById(R.id.vip_level_input)).getText();
        if (null != powerText) {
            String power = powerText.toString();
            if (!TextUtils.isEmpty(power)) {
                // Integer.parseInt throws NumberFormatException for text such as "abc" or for
                // values beyond int range, and that exception would propagate out of the click
                // handler.
                roleMessage.setVipLevel(Integer.parseInt(power));
            }
        }
        return roleMessage;
    }

    /**
     * Requires a logged-in SDK session; otherwise it shows a "not logged in yet" toast and sends
     * nothing.
     */
    private void reportLong() {
        if (!instance.isLogin()) {
            Toast.makeText(this, "还未登录", Toast.LENGTH_SHORT).show();
            return;
        }
        // One RoleMessage is shared by all five reports, which go out in stage order from server
        // selection to level up.
        RoleMessage roleMessage = makeRoleMessage();
        instance.reportedData(Report.SELECT_SERVER_PAGE, roleMessage);
        instance.reportedData(Report.CREATE_ROLE_PAGE, roleMessage);
        instance.reportedData(Report.CREATE_ROLE, roleMessage);
        instance.reportedData(Report.ENTER_GAME, roleMessage);
        instance.reportedData(Report.UPGRADE_LEVEL, roleMessage);
    }

    /**
     * Shows a dialog with a Spinner of every config in the set, with the active one preselected,
     * and on confirm stores the choice and exits the app so the new environment takes effect on
     * restart.
     */
    private void switchSdkConfig(DebugConfig debugConfig) {
        List<DebugConfig.Config> cfgList = debugConfig.getDebugConfigSet();
        ArrayAdapter<DebugConfig.Config> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cfgList.toArray(new DebugConfig.Config[0]));
        int index = 0;
        // Finds the active config by comparing its getConfig value with each item's; the first
        // match wins, and if nothing matches index stays 0. With items [A, B, C] and B active,
        // index becomes 1.
        for (int i = 0; i < adapter.getCount(); i++) {
            DebugConfig.Config item = adapter.getItem(i);
            if (debugConfig.getConfig().getConfig().equals(item.getConfig())) {
                index = i;
                break;
            }
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = new Spinner(this);
        spinner.setAdapter(adapter);
        spinner.setSelection(index);
        new AlertDialog.Builder(this)
                .setView(spinner)
                .setTitle("环境切换（切换后需要重新启动）")
                .setPositiveButton("确认切换并退出应用", (dialogInterface, i) -> {
                    // The selection is read when confirm is pressed, not when the dialog is built,
                    // so it reflects whatever the user picked in the spinner.
                    DebugConfig.Config selected = adapter.getItem(spinner.getSelectedItemPosition());
                    // Choosing the entry that is already active only shows a "config unchanged"
                    // toast and keeps the app running.
                    if (selected.getConfig().equals(debugConfig.getConfig().getConfig())) {
                        Toast.makeText(this, "配置没有变化", Toast.LENGTH_SHORT).show();
                    } else {
                        debugConfig.setConfig(selected.getConfig());
                        Toast.makeText(this, String.format("修改配置为(%s)，并已清除浏览器缓存， 稍后会退出游戏", selected), Toast.LENGTH_SHORT).show();
                        // The 1000 ms delay gives the toast time to appear before exit; new
                        // Handler() binds to the looper of the thread running this click listener.
                        new Handler().postDelayed(() -> {
                            AppUtil.exitApp(this);
                        }, 1000);
                    }
                }).setNeutralButton("取消", (dialogInterface, i) -> {
        }).create().show();
    }

    /**
     * Fills pay parameters with fixed test values; only the trade number and the amount are
     * computed.
     */
    private PayParams makePayInfo() {
        PayParams payParams = new PayParams();
        // The millisecond timestamp gives each tap its own game-side order number, as long as two
        // taps do not fall in the same millisecond.
        payParams.setCpTradeNo(String.valueOf(System.currentTimeMillis()));  //游戏内的订单id（内部订单号）
        payParams.setServerID("10086");                    //区服ID
        payParams.setServerName("中国移动");              //区服名称
        payParams.setRoleID("1");                  //游戏内角色id
        payParams.setAccessToken("fd30163ckpr1echovbg");
        payParams.setRoleLevel("111");              //游戏角色等级
        payParams.setRoleVipLevel("1");           //游戏vip等级
        payParams.setRoleName("Role Test");              //游戏角色名称
        payParams.setMoney(100);                  //金额
        payParams.setRate(100);                  //游戏内的充值比例
        payParams.setProductDesc("春节优惠包");              //商品描述
        payParams.setProductID("6");            //商品ID
        payParams.setProductName("test_月卡_2");            //商品名称
        payParams.setProductNumber("1");          //商品数量
        payParams.setNotifyUrl("https://fxapi.example/pay/demoNotify");

        EditText editText = findViewById(R.id.money_input);
        // Overwrites the 100 set above: "1" is parsed to 1.0, wrapped in BigDecimal and truncated
        // by intValue to 1, so the order always has an amount of 1.
        payParams.setMoney(BigDecimal.valueOf(Double.parseDouble("1")).intValue());
        return payParams;
    }

    /**
     * Handles the SDK login result. On SUCCESS it verifies the authorization code with the server
     * before the SDK learns who the user is; CANCEL and FAILURE only show a toast.
     */
    @Override
    public void loginResult(FxResult loginResult, FxAuthInfo authInfo, String msg, boolean loadSuc) {
        // authInfo is read in the SUCCESS branch without a null check, so that branch expects the
        // SDK to always supply it on success.
        Log.d(TAG, String.format("登录结果：[%s](%s) %s ", loginResult, msg, AppUtil.toJson(authInfo)));
        switch (loginResult) {
            case SUCCESS: {
                String authorizeCode = authInfo.getAuthorizeCode();
                String gameId = authInfo.getGameId();
                String gameSecret = authInfo.getGameSecret();
                String channel = authInfo.getChannel();
                String extInfo = authInfo.getExtInfo();
                String ip = AppUtil.getLocalIpAddress();
                // Server timestamps are in seconds, so milliseconds are divided down:
                // 1700000000123 becomes 1700000000.
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                //签名：参数按名称排序拼接后再拼接gameSecret，取md5小写
                String md5Sign = AppUtil.md5(
                        "authorize_code=" + authorizeCode + "&" +
                                "channel_id=" + channel + "&" +
                                "device_id=" + "null" + "&" +
                                "ip=" + ip + "&" +
                                "timestamp=" + timestamp + "&" +
                                "xx_game_id=" + gameId +
                                gameSecret
                ).toLowerCase();
                // The secret is logged as *** so it never reaches logcat.
                Log.d(TAG, String.format("sign :\n" +
                        "authorize_code=%s\n" +
                        "channel=%s\n" +
                        "ext_info=%s\n" +
                        "ip=%s\n" +
                        "time=%s\n" +
                        "xx_game_id=%s\n" +
                        "xx_game_secret=%s", authorizeCode, channel, extInfo, ip, timestamp, gameId, "***"));
                // Builds a Retrofit client and queues the call asynchronously, so loginResult
                // returns before verification finishes and the outcome is handled only in the
                // callback below.
                AppUtil
                        .makeRetrofit("https://wxfxapi.example/")
                        .create(AccessToken.class)
                        .accessVerifyNew(gameId, authorizeCode, ip, extInfo, channel, timestamp, md5Sign, "null")
                        .enqueue(new EntityCallback<Resp<AccessToken.AccountTokenMessageNew>>() {
                            @Override
                            public void onResponse(Call<Resp<AccessToken.AccountTokenMessageNew>> call, Resp<AccessToken.AccountTokenMessageNew> resp) throws Exception {
                                Log.w(TAG, "发行Demo二验:\n" + AppUtil.toJson(resp));
                                // A ret of 1 means the server accepted the code; the whole content
                                // object is re-serialized with Gson and passed to initUserInfo so
                                // the SDK can finish logging in.
                                if (1 == resp.getRet()) {
                                    AccessToken.AccountTokenMessageNew contentResp = resp.getContent();
                                    String accessToken = contentResp.getAccessToken();
                                    String outterId = contentResp.getUserId();
                                    String fxUid = contentResp.getFxUserId();
                                    String uniqueFlag = contentResp.getUniqueFlag();
                                    String userName = contentResp.getUserName();
                                    Gson gson = new Gson();
                                    String jsonStr = gson.toJson(contentResp);
                                    instance.initUserInfo(MainActivity.this, jsonStr);
                                } else {
                                    // On any other ret value the server message is shown and the
                                    // SDK session is logged out; runOnUiThread makes sure the
                                    // toast is posted on the main thread whichever thread runs the
                                    // callback.
                                    runOnUiThread(() -> Toast.makeText(MainActivity.this, resp.getMsg(), Toast.LENGTH_SHORT).show());
                                    instance.logout(false);
                                }
                            }

                            @Override
                            public void onFailure(Call<Resp<AccessToken.AccountTokenMessageNew>> call, Throwable t) {
                                // Runs on transport or parsing failure; the base handling runs
                                // first, then the same toast-and-logout path as a rejected code.
                                super.onFailure(call, t);
                                runOnUiThread(() -> Toast.makeText(MainActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show());
                                instance.logout(false);
                            }
                        });
                break;
            }
            case CANCEL:
                Toast.makeText(this, "登录取消", Toast.LENGTH_SHORT).show();
                break;
            case FAILURE:
                Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                break;
            // Any other result value is ignored.
            default:
                break;
        }
    }


    //实现onActivityResult方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each forward runs after the matching super call and passes this activity, so the SDK
        // sees the same events the platform delivers.
        instance.onActivityResult(this, requestCode, resultCode, data);
    }

    //实现onRequestPermissionsResult方法
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        instance.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        instance.onConfigurationChanged(this, newConfig);
    }

    //实现onNewIntent方法
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        instance.onNewIntent(this, intent);
    }
}
