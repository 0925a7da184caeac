/*
 * Lets Weex scripts drive navigation in the host app: leaving the current screen, opening person
 * apps, chat lists, the main page, plugin activities, web and Weex pages, and a business card
 * scanner. Most methods take a JSON string, log it, read a few fields and start an Activity with
 * extras. They return nothing; where they catch errors they only log them, except the card scan,
 * which reports through its callback. Several depend on shared app state: the activity stack's top
 * activity, the user session, the chat thread map and static flags in ConfigConstants.
 */
package com.ralreno.oncon.weex.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ryg.dynamicload.internal.DLIntent;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.js.handler.JSHandlerListener;
import com.ralreno.core.util.js.handler.StartScanBusinessCardActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.weex.WeexUtil;
import com.ralreno.oncon.weex.WeexViewActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppDataManager;
import unnamed.AppSessionManager;
import unnamed.ChatKind;
import unnamed.ConfigConstants;
import unnamed.DynamicLoadManager;
import unnamed.JsonObjectUtil;
import unnamed.JsonParseUtil;
import unnamed.MemberDao;
import unnamed.ThreadManager;
import unnamed.UserSession;

// 事件
public class YXEvent extends WXModule {

    @JSMethod(uiThread = true)
    public void goBack(String str) {
        WeexUtil.log(str,"req");
        try {
            // Acts on whatever activity is on top of the app's own stack, which need not be the
            // one hosting this Weex page.
            Activity mainActivity = MyApplication.getApp().activityStack.getTopActivity();
            // The main activity is moved to the background rather than finished, so the task stays
            // alive; any other top activity is closed.
            if (AppSessionManager.isMainActivity(mainActivity)) {
                mainActivity.moveTaskToBack(true);
            } else {
                mainActivity.finish();
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    @JSMethod(uiThread = true)
    public void openApp(String str) {
        WeexUtil.log(str,"req");
        Log.error("tester", "YXEvent");
        // The whole JSON string is handed to PersonAppData; there is no try block, so any failure
        // in this method propagates out of it.
        PersonAppData personAppData = new PersonAppData();
        personAppData.parseFromJsonString(str);
        MemberDao memberDao = new MemberDao(UserSession.getInstance().getDatabase());
        // The member record for the current employee id and account is looked up and passed with
        // the app data to AppDataManager, which is built on the top activity.
        MemberData memberdata = memberDao.getMember(MyApplication.getApp().accountInfo.getEmpId(), UserSession.getInstance().getUserAccount());
        AppDataManager appDataManager = new AppDataManager(MyApplication.getApp().activityStack.getTopActivity());
        appDataManager.openPersonApp(personAppData, memberdata);
    }

    @JSMethod(uiThread = true)
    public void openChattingView(String str) {
        WeexUtil.log(str,"req");
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(str);
            // getString throws JSONException if chattype or chatacct is missing; that skips
            // navigation and is only logged.
            String type = jsonObject.getString("chattype");
            String id = jsonObject.getString("chatacct");
            int unreadcount = 0;
            // The unread count comes from the shared thread map keyed by chatacct and stays 0 when
            // no thread is registered for that id.
            ChatKind chatkDao = (ChatKind) ThreadManager.getInstance().getThreadMap().get(id);
            if (chatkDao != null) {
                unreadcount = chatkDao.unreadCount.get();
            }
            // chattype "2" opens the group message list; any other value, including an unknown
            // one, opens the one-to-one list.
            if ("2".equals(type)) {
                Intent intent = new Intent(mWXSDKInstance.getContext(), IMGroupMessageListActivity.class);
                intent.putExtra("unreadMsgCount", unreadcount);
                intent.putExtra("data", id);
                mWXSDKInstance.getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(mWXSDKInstance.getContext(), IMMessageListActivity.class);
                intent.putExtra("unreadMsgCount", unreadcount);
                intent.putExtra("data", id);
                mWXSDKInstance.getContext().startActivity(intent);
            }

        } catch (Exception e) {
            Log.error(e);
        }
    }

    @JSMethod(uiThread = false)
    public void openMainPage() {
        // The login class is set on the activity stack before the main intent is built and
        // started.
        MyApplication.getApp().activityStack.setLoginClass(MyApplication.getApp().getString(R.string.login_class));
        Intent intent = AppSessionManager.buildMainIntent(mWXSDKInstance.getContext());
        mWXSDKInstance.getContext().startActivity(intent);
    }

    @JSMethod(uiThread = true)
    public void openMyQRCodeView(String str) {
        WeexUtil.log(str,"req");
        // desc stays null if the JSON is invalid or lacks desc, and the QR activity is still
        // launched with that null extra.
        String desc = null;
        try {
            JSONObject json = new JSONObject(str);
            desc = json.getString("desc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            DynamicLoadManager mDynamicLoadManager = DynamicLoadManager.getInstance(mWXSDKInstance.getContext());
            DLIntent intent = new DLIntent(ConfigConstants.PLUGIN_PACKAGE_NAME, "com.ralreno.oncon.activity.MyQRCodeActivity");
            intent.putExtra("desc", desc);
            mDynamicLoadManager.startActivity(mWXSDKInstance.getContext(), intent);
        } catch (Exception e) {
            Log.error(e);
        }
    }

    @JSMethod(uiThread = true)
    public void openViewFromClass(String name) {
        WeexUtil.log(name,"req");
        try {
            DynamicLoadManager mDynamicLoadManager = DynamicLoadManager.getInstance(mWXSDKInstance.getContext());
            // name is used as the activity class name inside the plugin package.
            DLIntent intent = new DLIntent(ConfigConstants.PLUGIN_PACKAGE_NAME, name);
            mDynamicLoadManager.startActivity(mWXSDKInstance.getContext(), intent);
        } catch (Exception e) {
            Log.error(e);
        }
    }

    // 浏览器
    @JSMethod(uiThread = false)
    public void openWebUrl(String str) {
        try {
            Intent intent = new Intent(mWXSDKInstance.getContext(), WebViewActivity.class);
            Bundle bundle = new Bundle();
            org.json.JSONObject jo = JsonObjectUtil.toJsonObject(str);
            // A missing hideTitle or url becomes an empty string rather than an error.
            String hideTitle = "";
            if (jo.has("hideTitle")) {
                hideTitle = jo.getString("hideTitle");
            }
            String url = "";
            if (jo.has("url")) {
                url = jo.getString("url");
            }
            bundle.putString("hideTitle", hideTitle);
            bundle.putString("url", url);
            intent.putExtras(bundle);
            // These static flags are set to false before every launch from here and keep that
            // value for any later reader of ConfigConstants until something resets them.
            ConfigConstants.WEB_TITLE_VISIBLE = false;
            ConfigConstants.WEB_MENU_VISIBLE = false;
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = false)
    public void openWeexUrl(String url) {
        Log.warn("TAG", "打开跳转到新的weex的链接" + url);
        Log.warn("TAG", "调用了这个");
        Intent intent = new Intent(mWXSDKInstance.getContext(), WeexViewActivity.class);
        // The URL is passed unchanged as the path extra, with no checks.
        intent.putExtra("path", url);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    //扫描名片
    @JSMethod(uiThread = false)
    public void startScanBusinessCard(final JSCallback jsCallback) {
        // The listener is held statically by StartScanBusinessCardActivity and must be set before
        // start so the scan result has somewhere to go; a later call replaces it.
        StartScanBusinessCardActivity.setJsHandlerListener(new JSHandlerListener() {
            @Override
            public void dealed(org.json.JSONObject jsonObject) {
                try {
                    // A null result replies with a failure carrying an empty message; a parse
                    // error replies with the exception's message instead.
                    if (jsonObject == null) {
                        jsCallback.invoke(WeexUtil.genFailRes(""));
                    } else {
                        jsCallback.invoke(JsonParseUtil.parseJson(jsonObject.toString()));
                    }
                } catch (Exception e) {
                    try {
                        jsCallback.invoke(WeexUtil.genFailRes(e.getMessage()));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

            }
        });
        StartScanBusinessCardActivity.start(mWXSDKInstance.getContext());
    }
}
