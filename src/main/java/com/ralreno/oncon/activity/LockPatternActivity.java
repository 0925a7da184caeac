/*
 * Unlock screen that compares the typed pattern with the one saved in GestureStore. It finishes on
 * a match, after storing the time as last activity in both the application object and settings.
 * The back key does not close it. When no pattern is saved, onCreate starts GestureLockSetActivity
 * and finishes.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import unnamed.GestureStore;

/**
 * 手势解锁: 输入的图案与保存的一致才放行; 没有保存图案时转去设置.
 */
public class LockPatternActivity extends BaseActivity {
    public EditText patternEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This screen must not trigger the lock check on itself.
        isNeeded = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_page);
        ((TextView) findViewById(R.id.simple_title)).setText(R.string.gesture_lock);
        ((TextView) findViewById(R.id.simple_text)).setText(R.string.gesture_lock_draw);
        patternEdit = (EditText) findViewById(R.id.simple_input);
        patternEdit.setVisibility(View.VISIBLE);
        TextView ok = (TextView) findViewById(R.id.simple_button);
        ok.setText(R.string.confirm);
        ok.setVisibility(View.VISIBLE);
        // With no saved pattern there is nothing to unlock against, so the user is sent to set
        // one.
        if (TextUtils.isEmpty(new GestureStore(this).getGesturePattern())) {
            startActivity(new android.content.Intent(this, GestureLockSetActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.simple_button) {
            return;
        }
        String pattern = patternEdit.getText().toString().trim();
        // An exact match on the trimmed text; a null saved pattern never matches.
        if (pattern.equals(new GestureStore(this).getGesturePattern())) {
            long now = System.currentTimeMillis();
            MyApplication.getInstance().lastActiveTime = now;
            // The time goes to both the in-memory field and settings so the two agree.
            MyApplication.getInstance().settings.setLastActiveTime(now);
            finish();
        } else {
            // The field is cleared for a new try.
            patternEdit.setText("");
            toastToMessage(R.string.gesture_lock_wrong);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the lock from being dismissed without the pattern.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 未解锁不能返回
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
