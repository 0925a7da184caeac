/*
 * Base class for the app's screens. onCreate records the screen width and creates the progress
 * dialog and share API. onPostCreate and onResume apply window flags from isHideStatusBar,
 * isHideNavBar and isLightMode, and onResume asks AppSessionManager to check the gesture lock
 * unless isNeeded is false. Subclasses set these fields before calling super.onCreate and override
 * onClick and finishNoti. The dialog and toast helpers post through runOnUiThread, so background
 * threads may call them.
 */
package com.ralreno.oncon.activity;

import androidx.fragment.app.FragmentActivity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralreno.oncon.application.MyApplication;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Locale;

import unnamed.AppSessionManager;
import unnamed.ConfigConstants;
import unnamed.NotiListener;

/**
 * 界面基类: 进度框、提示、状态栏样式、手势锁检查、第三方授权.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener, NotiListener {

    /** 屏幕宽度(像素) */
    public static int screenWidth;

    /**
     * Created in onCreate and recreated on demand by showProgressDialog if it is null.
     */
    public ProgressDialog progressDialog;
    /** 第三方登录/分享 */
    public UMShareAPI mShareAPI;
    /** 恢复时是否检查手势锁(启动页、登录页置为 false) */
    public boolean isNeeded = true;
    /** 全屏, 隐藏状态栏 */
    public boolean isHideStatusBar = false;
    /** 隐藏导航栏 */
    public boolean isHideNavBar = false;
    /** 浅色状态栏(深色文字) */
    public boolean isLightMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // A static field, so each created screen overwrites it and the most recently created one
        // wins.
        screenWidth = dm.widthPixels;
        progressDialog = new ProgressDialog(this);
        mShareAPI = UMShareAPI.get(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Applied once the screen is set up; onResume applies it again so returning to the screen
        // restores the style.
        applyWindowStyle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyWindowStyle();
        // Lock and login screens set this to false so they do not trigger the check on themselves.
        if (isNeeded) {
            AppSessionManager.checkGestureLock(this, true);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the screen is torn down so its window is not leaked.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 按 isHideStatusBar / isHideNavBar / isLightMode 设置窗口.
     */
    public void applyWindowStyle() {
        // Starts from the current visibility flags so bits set elsewhere are kept.
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        if (isHideStatusBar) {
            // FLAG_FULLSCREEN is only ever added here, never cleared.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (isHideNavBar) {
            // Sticky immersive mode lets the navigation bar reappear briefly on a swipe and then
            // hide again.
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        // The light status bar flag exists only from API 23 (M).
        if (ConfigConstants.IMMERSIVE_STATUS_BAR && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isLightMode) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // Cleared explicitly so a dark-style screen does not keep a light bit left on the
                // decor view.
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * 设置界面布局.
     */
    public void initContentView(int layoutResID) {
        setContentView(layoutResID);
    }

    /**
     * 点击事件, 由子类处理.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * 本地广播通知, 由子类处理.
     */
    public void finishNoti(String action) {
    }

    /**
     * The runnable skips screens that are finishing, recreates the dialog if it is null, and then
     * sets the message text from the resource id.
     */
    public void showProgressDialog(final int messageResId, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                }
                progressDialog.setMessage(getString(messageResId));
                progressDialog.setCancelable(cancelable);
                progressDialog.setCanceledOnTouchOutside(false);
                // Shown only when not already visible, so repeated calls just update the message
                // and cancelable flag.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * The toast is built inside the runnable, so callers on any thread are fine.
     */
    public void toastToMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Resolves the resource to text on the calling thread, then uses the String overload.
     */
    public void toastToMessage(int messageResId) {
        toastToMessage(getString(messageResId));
    }

    /**
     * 删除新浪微博授权.
     */
    public void removeWeiboAuthors() {
        // Removes the Sina Weibo authorization through UMShareAPI without a result listener.
        mShareAPI.deleteOauth(this, SHARE_MEDIA.SINA, null);
    }

    /**
     * 当前界面语言, 形如 zh_CN.
     */
    public static String getLang() {
        Configuration config = MyApplication.getInstance().getResources().getConfiguration();
        // From API 24 (N) the first locale in the list is used; older versions read the single
        // config.locale.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
        // Joins language and country with "_", so zh and CN give "zh_CN"; a locale with no country
        // gives "zh_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
