/*
 * Drives the SMS-code step of registration: a countdown, then a "resend" link that requests a new
 * code. setValues starts a CountdownRunnable thread that posts one MSG_COUNTDOWN tick per second
 * to smsHandler, which shows the remaining seconds or, at zero, the resend link. Clicking the link
 * sends an SmsCodeRequest, and its result comes back to the handler as message 10. Status "0"
 * starts a new countdown, which replaces activeCountdown so any older thread stops. onDestroy
 * clears pendingFirstLogin, which ends every countdown loop.
 */
package com.ralreno.oncon.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;

import java.lang.ref.WeakReference;

import unnamed.ApiResult;
import unnamed.SmsCodeRequest;
import unnamed.EventIds;
import unnamed.StatisticsUtil;
import unnamed.BaseRequest;
import unnamed.ConfigConstants;

public class RegisterActivity2 extends BaseRegisterActivity2 {
    public static final int  MSG_COUNTDOWN  = 10000;
    public SmsHandler        smsHandler     = new SmsHandler(this);
    /**
     * Written by each CountdownRunnable constructor and read by every countdown thread's loop;
     * volatile so a running thread sees a replacement and stops.
     */
    private volatile CountdownRunnable activeCountdown;

    public static class SmsHandler extends RegisterHandler {

        /**
         * Held weakly so queued messages do not keep a finished activity reachable.
         */
        public WeakReference<RegisterActivity2> activityRef2;

        public SmsHandler( RegisterActivity2 activity ) {
            super(activity);
            activityRef2 = new WeakReference<RegisterActivity2>(activity);
        }

        @Override
        public void handleMessage( Message msg ) {
            super.handleMessage(msg);
            // If the activity has been collected, get() yields null, and the resulting
            // NullPointerException is caught and logged below.
            try {
                RegisterActivity2 activity = activityRef2.get();
                if ( msg.what == MSG_COUNTDOWN ) {
                    // arg1 is the seconds left. For example, a tick of 45 shows the "about 45
                    // seconds" memo and hides the resend link.
                    if ( msg.arg1 > 0 ) {
                        activity.resendMemo.setVisibility(View.VISIBLE);
                        activity.resendMemo.setText(activity.getString(R.string.receive_sms_about_time, msg.arg1));
                        activity.checkCodeLine.setVisibility(View.VISIBLE);
                        activity.resendText.setVisibility(View.GONE);
                    } else {
                        StatisticsUtil.onEvent(activity, EventIds.SMS_COUNTDOWN_END, null, null);
                        // The dialog opens only when the config flag is on, the activity is still
                        // alive, no code has been typed and the dialog is not already showing.
                        if ( ConfigConstants.SHOW_CODE_DIALOG_ON_TIMEOUT && !activity.isFinishing() && !activity.isDestroyed() && activity.checkCodeEdit != null && TextUtils.isEmpty(activity.checkCodeEdit.getText()) && !activity.voiceCodeDialog.isShowing()) {
                            activity.voiceCodeDialog.show();
                        }
                        activity.resendMemo.setVisibility(View.GONE);
                        activity.checkCodeLine.setVisibility(View.GONE);
                        activity.resendText.setVisibility(View.VISIBLE);
                    }
                    // Hidden on every tick, whether or not the countdown has ended.
                    activity.oneKeyRegisterLayout.setVisibility(View.GONE);
                } else if ( msg.what == 10 ) {
                    ApiResult result = (ApiResult) msg.obj;
                    // Status "0" means the new code request succeeded, so a fresh 60-second
                    // countdown starts. Any other status only shows the server message.
                    if ( "0".equals(result.getStatus()) ) {
                        new Thread(activity.new CountdownRunnable()).start();
                    } else {
                        activity.toastToMessage(result.getMessage());
                    }
                }
            } catch ( Exception e ) {
                Log.exception(e);
            }
        }
    }

    /**
     * 倒数线程
     */
    public class CountdownRunnable implements Runnable {

        public CountdownRunnable() {
            activeCountdown = this;
        }

        @Override
        public void run() {
            // Sends 61 ticks, from 60 down to 0, one second apart, and stops early once
            // pendingFirstLogin turns false or a newer countdown has been created.
            int count = 60;
            // Checked before every tick. After onDestroy, or once a newer runnable has replaced
            // activeCountdown, at most one further sleep passes before the thread exits.
            while ( count >= 0 && pendingFirstLogin.get() && activeCountdown == this ) {
                if ( pendingFirstLogin.get() && activeCountdown == this ) {
                    smsHandler.obtainMessage(MSG_COUNTDOWN, count, 0).sendToTarget();
                }
                count--;
                try {
                    Thread.sleep(1000);
                } catch ( InterruptedException e ) {
                }
            }
        }
    }

    public class NoLineURLSpan extends URLSpan {
        public String url;

        public NoLineURLSpan( String url ) {
            super(url);
            this.url = url;
        }

        @Override
        public void onClick( View widget ) {
            try {
                // A click on a view carrying a tag only clears the tag; the request is sent on a
                // later click, once the tag is null.
                if ( widget.getTag() != null ) {
                    widget.setTag(null);
                } else {
                    // url holds the resend text; an empty one sends no request.
                    if ( !TextUtils.isEmpty(this.url) ) {
                        startVerifyCode(RegisterActivity2.this);
                        return;
                    }
                }
            } catch(Throwable e) {
                Log.exception(e);
            }
        }

        @Override
        public void updateDrawState( TextPaint ds ) {
            // Draws the link in the agreement colour without an underline.
            ds.setColor(getResources().getColor(R.color.reg1_agreement));
            ds.setUnderlineText(false);
        }

    }


    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        uiHandler = smsHandler;
        initController();
        initContentView(R.layout.register2);
        initViews();
        setValues();
        setListeners();
    }

    @Override
    public void initContentView( int layoutId ) {
        super.initContentView(layoutId);
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void setValues() {
        super.setValues();
        // The countdown starts as soon as the page is set up. Its first tick, 60, hides the resend
        // link that exitPage has just shown.
        new Thread(new CountdownRunnable()).start();
        exitPage();
    }

    @Override
    public void onClick( View v ) {
        super.onClick(v);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the running countdown at its next loop check, so no more ticks are posted to a
        // destroyed page.
        this.pendingFirstLogin.compareAndSet(true, false);
    }

    public void exitPage() {
        resendText.setVisibility(View.VISIBLE);
        resendText.setText(getString(R.string.resend_text));
        SpannableString spDis = new SpannableString(getString(R.string.resend));
        NoLineURLSpan span = new NoLineURLSpan(getString(R.string.resend));
        // The span covers the full appended "resend" string, so all of that text is clickable.
        spDis.setSpan(span, 0, getString(R.string.resend).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        resendText.append(spDis);
        // Without LinkMovementMethod, touches would not reach NoLineURLSpan.onClick.
        resendText.setMovementMethod(LinkMovementMethod.getInstance());
        resendText.setHighlightColor(Color.TRANSPARENT);
    }

    public static void startVerifyCode( RegisterActivity2 activity ) {
        activity.enterMainPage();
    }

    private void enterMainPage() {
        SmsCodeRequest firstLogin = new SmsCodeRequest(this, new BaseRequest.OnFinishListener() {
            @Override public void finish(ApiResult api) {
                smsHandler.obtainMessage(10, api).sendToTarget();
            }
        });
        // Chinese numbers ("0086") are sent bare. Any other code is prefixed, e.g. "0044" followed
        // by the mobile number.
        firstLogin.send(normalizedCountryCode.equals("0086") ? mobile : normalizedCountryCode + mobile);
    }

}
