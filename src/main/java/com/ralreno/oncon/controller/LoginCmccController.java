/*
 * Drives one-tap phone-number login and registration through the AuthnHelper SDK and hands the
 * resulting token to the app server. loginAuth and registerAuth each build a themed authorization
 * page with getLoginHelper or getRegisterHelper, install it on the single shared helper from
 * getHelper, and then start the SDK flow. The SDK calls back with a JSON result. On code 103000 a
 * new worker thread syncs, posts the token and the encoded full response through
 * ApiRequestFactory, and passes the server reply to DealOneKeyLogin or DealOneKeyRegister. Other
 * codes, except 200020, post message 10 with an error text to the inherited mUIHandler.
 */
package com.ralreno.oncon.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cmic.sso.sdk.AuthThemeConfig;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.BackPressedListener;
import com.cmic.sso.sdk.auth.LoginClickListener;
import com.cmic.sso.sdk.auth.LoginPageInListener;
import com.cmic.sso.sdk.auth.TokenListener;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequestFactory;
import unnamed.Base64Util;
import unnamed.ConfigConstants;
import unnamed.NetIFLogRequest;
import unnamed.OneKeyLoginBase;
import unnamed.StatisticsUtil;
import unnamed.SyncManager;

public class LoginCmccController extends OneKeyLoginBase {
    public static final String TAG = "LoginCmccController";


    /**
     * Created lazily by getHelper and shared by both flows. The back-press listeners below read
     * this field directly, so they depend on getHelper having run before the page opens.
     */
    public AuthnHelper helper;
    /**
     * Replaced by a new thread on every callback that carries code 103000, so the field holds only
     * the most recent one.
     */
    public Thread workthrread;
    /**
     * Records the SDK steps: the page click, the auth start and the failure payload. On the login
     * failure path it is also handed to StatisticsUtil.report.
     */
    public NetIFLogRequest netIFLogRequest = new NetIFLogRequest("http");
    public LoginCmccController(Context mContext) {
        super(mContext);
    }


    /**
     * Lock that guards the first creation of helper in getHelper.
     */
    public static final Object obj = new Object();
    /**
     * 初始化中国移动官方SDK
     */
    private AuthnHelper getHelper() {
        // Double-checked creation: only the first caller that finds helper null builds it and
        // registers the page-in listener. The listener is therefore attached once and stays in
        // place when later calls change the theme.
        if (helper == null) {
            synchronized (obj) {
                if (helper == null) {
                    helper = AuthnHelper.getInstance(MyApplication.getApp());
                    helper.setPageInListener(new LoginPageInListener() {
                        @Override
                        public void onLoginPageInComplete(String result, JSONObject jsonObject) {
                            Log.error(TAG, "onLoginPageInComplete:" + result + ";" + jsonObject);
                            // Sends message 13 to the UI whenever the SDK reports that its page
                            // was entered, without checking the result string.
                            mUIHandler.sendEmptyMessage(13);
                        }
                    });

                }
            }
        }
        return helper;
    }


    /**
     * 初始化中国移动官方SDK
     */
    private AuthnHelper getLoginHelper() {
        // A fresh custom layout is inflated on each call, so each attempt gets its own close and
        // other-login views.
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.cmcc_register_layout, null);

        // Login theme. It differs from the register theme in the button text string and the first
        // privacy prefix string, and further down in the close behaviour and the other-login text.
        AuthThemeConfig.Builder builder = new AuthThemeConfig.Builder()
                .setAuthContentView(relativeLayout)
                .setStatusBar(0xffffffff, true)
                //号码
                .setNumberSize(23)
                .setNumberColor(0xff333333)
                .setNumFieldOffsetY(260)
                .setLogBtnOffsetY(340)
                .setLogBtnText(mContext.getString(R.string.login_by_mobile_onekey))
                .setLogBtnTextColor(0xffffffff)
                .setLogBtnImgPath("btn_login")
                .setLogBtnText(" ", 0xffffffff, 15)
                .setLogBtnMargin(33, 33)
                .setLogBtn(700, 41)
                .setBackPressedListener(new BackPressedListener() {
                    @Override
                    public void onBackPressed() {
                        // Uses the helper field rather than getHelper(). The getHelper() call
                        // below sets the field before the page can receive a back press.
                        helper.quitAuthActivity();
                    }
                })
                .setCheckBoxImgPath("umcsdk_check_image", "umcsdk_uncheck_image", 13, 13).setPrivacyState(false)
                .setPrivacyAlignment(mContext.getString(R.string.login_by_mobile_onekey_privacy_alignment_1)
                        + mContext.getString(R.string.login_by_mobile_onekey_privacy_alignment_2)
                        + "$$《运营商条款》$$"
                        , mContext.getString(R.string.login_by_mobile_onekey_privacy_alignment_3)
                        , mContext.getString(R.string.login_by_mobile_onekey_privacy_alignment_4)
                        , null, null)
                .setPrivacyText(10, 0xff666666, 0xff0085D0, false)
                .setClauseColor(0xff666666, 0xff0085D0)
                .setPrivacyMargin(34,30)
                .setPrivacyOffsetY(490)
                .setLogBtnClickListener(new LoginClickListener() {
                    @Override
                    public void onLoginClickStart(Context context, JSONObject jsonObject) {
                        // Builds the progress dialog from the context the SDK supplies rather than
                        // from mContext, then shows it and logs the click.
                        initProgressDialog(context);
                        showProgressDialog();
                        netIFLogRequest.log("cmpassport_login","","");
                    }

                    @Override
                    public void onLoginClickComplete(Context context, JSONObject jsonObject) {

                    }
                })
                ;

        // Replaces any theme left by an earlier login or register call, because the shared helper
        // keeps only the last config installed.
        getHelper().setAuthThemeConfig(builder.build());
        //自定义控件：关闭
        ImageView close = (ImageView) relativeLayout.findViewById(R.id.close);
        //自定义控件：登录其他账号
        Button otherLogin = (Button) relativeLayout.findViewById(R.id.other_login);

        // Both custom buttons only quit the SDK page. Unlike on the register page, close does not
        // finish the host Activity.
        close.setOnClickListener(view -> {
            getHelper().quitAuthActivity();
        });

        otherLogin.setOnClickListener(view -> {
            getHelper().quitAuthActivity();
        });

        otherLogin.setText(R.string.login_by_other_type);
        // Cannot be null here, because the getHelper() call above creates the helper when it is
        // missing.
        return helper;
    }

    /**
     * 初始化中国移动官方SDK
     */
    private AuthnHelper getRegisterHelper() {
        // Built the same way as in getLoginHelper, but with register strings and a different close
        // action.
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.cmcc_register_layout, null);

        AuthThemeConfig.Builder builder = new AuthThemeConfig.Builder()
                .setAuthContentView(relativeLayout)
                .setStatusBar(0xffffffff, true)
                //号码
                .setNumberSize(23)
                .setNumberColor(0xff333333)
                .setNumFieldOffsetY(260)
                .setLogBtnOffsetY(340)
                .setLogBtnText(mContext.getString(R.string.register_by_mobile_onekey))
                .setLogBtnTextColor(0xffffffff)
                .setLogBtnImgPath("btn_login")
                .setLogBtnText(" ", 0xffffffff, 15)
                .setLogBtnMargin(33, 33)
                .setLogBtn(700, 41)
                .setBackPressedListener(new BackPressedListener() {
                    @Override
                    public void onBackPressed() {
                        helper.quitAuthActivity();
                    }
                })
                .setCheckBoxImgPath("umcsdk_check_image", "umcsdk_uncheck_image", 13, 13).setPrivacyState(false)
                .setPrivacyAlignment(mContext.getString(R.string.register_by_mobile_onekey_privacy_alignment_1)
                        + mContext.getString(R.string.login_by_mobile_onekey_privacy_alignment_2)
                        + "$$《运营商条款》$$"
                        , mContext.getString(R.string.login_by_mobile_onekey_privacy_alignment_3)
                        , mContext.getString(R.string.login_by_mobile_onekey_privacy_alignment_4)
                        , null, null)
                .setPrivacyText(10, 0xff666666, 0xff0085D0, false)
                .setClauseColor(0xff666666, 0xff0085D0)
                .setPrivacyMargin(34,30)
                .setPrivacyOffsetY(490)
                .setLogBtnClickListener(new LoginClickListener() {
                    @Override
                    public void onLoginClickStart(Context context, JSONObject jsonObject) {
                        initProgressDialog(context);
                        showProgressDialog();
                        netIFLogRequest.log("cmpassport_login","","");
                    }

                    @Override
                    public void onLoginClickComplete(Context context, JSONObject jsonObject) {

                    }
                })
                ;

        getHelper().setAuthThemeConfig(builder.build());
        //自定义控件：关闭
        ImageView close = (ImageView) relativeLayout.findViewById(R.id.close);
        //自定义控件：登录其他账号
        Button otherLogin = (Button) relativeLayout.findViewById(R.id.other_login);

        // Closing the register page first finishes the host screen when mContext is an Activity,
        // then quits the SDK page.
        close.setOnClickListener(view -> {
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
            getHelper().quitAuthActivity();
        });

        otherLogin.setOnClickListener(view -> {
            getHelper().quitAuthActivity();
        });

        otherLogin.setText(R.string.register_by_other_type);
        return helper;
    }

    @Override
    public void loginAuth() {

        // The wait dialog is shown before the SDK page opens; registerAuth shows none.
        showProgressDialog(R.string.wait, true);
        netIFLogRequest.log("cmpassport_loginAuth","","");
        // getLoginHelper runs first so that the login theme is on the shared helper before
        // loginAuth starts the flow.
        getLoginHelper().loginAuth(ConfigConstants.APP_ID, ConfigConstants.APP_KEY, new TokenListener() {
            @Override
            public void onGetTokenComplete(int i, JSONObject jsonObject) {
                // optString keeps this log line working when resultCode is absent. The getString
                // calls below then throw, and the catch only prints the stack trace, so no UI
                // message is sent.
                Log.d("yidong" + jsonObject.optString("resultCode"));
                try {
                    // Only 103000 leads to the server request. The network work runs on a new
                    // thread, not inside this callback.
                    if (jsonObject.getString("resultCode").equals("103000")) {
                        workthrread = new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    // Runs on the worker thread before the request, so the request
                                    // starts only after sync returns.
                                    SyncManager.getInstance().sync(false, true);
                                    // Sends the token, the result code and the whole SDK response.
                                    // The response is turned into bytes in the platform default
                                    // charset and passed through Base64Util.encode.
                                    JSONObject ret = new ApiRequestFactory(mContext).requestOneKeyLogin(jsonObject.getString("token"), jsonObject.getString("resultCode"), Base64Util.encode(jsonObject.toString().getBytes()));
                                    // The reply is handled on this worker thread, not on the UI
                                    // thread.
                                    DealOneKeyLogin(ret);
                                } catch (JSONException e1) {
                                    // A missing token key ends the thread here, with only a
                                    // printed stack trace.
                                    e1.printStackTrace();
                                }
                            }
                        };
                        workthrread.start();
                    } else {
                        // A 200020 result ends the flow silently: nothing is logged or reported
                        // and no message is sent.
                        if (!jsonObject.getString("resultCode").equals("200020")) {
                            // The failing response is logged and reported before the UI is told.
                            netIFLogRequest.log("",jsonObject.toString());
                            StatisticsUtil.report(netIFLogRequest);

                            String errorString = mContext.getString(R.string.login_onekey_fail);
                            Message message = mUIHandler.obtainMessage();
                            // Message 10 carries the localized failure text as obj for mUIHandler.
                            message.what = 10;
                            message.obj = errorString;
                            mUIHandler.sendMessage(message);
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        },99);


    }

    @Override
    public void registerAuth() {
        // No wait dialog or start log here, unlike loginAuth. The register theme is installed
        // before the flow begins.
        getRegisterHelper().loginAuth(ConfigConstants.APP_ID, ConfigConstants.APP_KEY, new TokenListener() {
            @Override
            public void onGetTokenComplete(int i, JSONObject jsonObject) {
                Log.d("yidong" + jsonObject.optString("resultCode"));
                try {
                    if (jsonObject.getString("resultCode").equals("103000")) {
                        workthrread = new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    SyncManager.getInstance().sync(false, true);
                                    JSONObject ret = new ApiRequestFactory(mContext).requestOneKeyLogin(jsonObject.getString("token"), jsonObject.getString("resultCode"), Base64Util.encode(jsonObject.toString().getBytes()));
                                    // Sends the same server request as login; only the handler of
                                    // the reply differs.
                                    DealOneKeyRegister(ret);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        };
                        workthrread.start();
                    } else {
                        if (!jsonObject.getString("resultCode").equals("200020")) {
                            // Failures other than 200020 are not logged or reported here, and the
                            // text is a fixed string rather than a resource.
                            Message message = mUIHandler.obtainMessage();
                            message.what = 10;
                            message.obj = "请插入卡、开启数据链接并重试";
                            mUIHandler.sendMessage(message);
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        },99);


    }











}
