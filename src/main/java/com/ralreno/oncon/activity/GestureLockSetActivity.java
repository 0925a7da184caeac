/*
 * Lets the user type a gesture pattern as digits 1 to 9, saves it through GestureStore, and sets
 * the lock mode to 0 in the gesture_lock preferences. The static getGestureMode and setGestureMode
 * read and write that mode, which is MODE_OFF when unset. After saving, the screen may start the
 * class named in extra nextActivity, then it finishes.
 */
package com.ralreno.oncon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import unnamed.GestureStore;

/**
 * 设置手势密码 (图案以 1-9 的数字序列表示). 保存后手势锁模式为 0 (开启);
 * 有 nextActivity 时保存后打开它.
 */
public class GestureLockSetActivity extends BaseActivity {
    public static final String PREFS = "gesture_lock";
    public static final String KEY_MODE = "mode";
    /** 未开启 */
    public static final int MODE_OFF = -1;

    public EditText patternEdit;

    /**
     * Returns MODE_OFF (-1) until a mode has been stored.
     */
    public static int getGestureMode() {
        return MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_MODE, MODE_OFF);
    }

    public static void setGestureMode(int mode) {
        // apply writes to disk in the background, but the new value can be read back at once.
        MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_MODE, mode).apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screen that sets the lock does not check the lock itself.
        isNeeded = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_page);
        ((TextView) findViewById(R.id.simple_title)).setText(R.string.gesture_lock);
        ((TextView) findViewById(R.id.simple_text)).setText(R.string.gesture_lock_hint);
        patternEdit = (EditText) findViewById(R.id.simple_input);
        patternEdit.setVisibility(View.VISIBLE);
        TextView save = (TextView) findViewById(R.id.simple_button);
        save.setText(R.string.save);
        save.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.simple_button) {
            return;
        }
        String pattern = patternEdit.getText().toString().trim();
        // Needs at least four digits, each from 1 to 9: "1234" and "1111" pass, while "123" and
        // "1230" are rejected.
        if (pattern.length() < 4 || !pattern.matches("[1-9]+")) {
            toastToMessage(R.string.gesture_lock_hint);
            return;
        }
        new GestureStore(this).setGesturePattern(pattern);
        // Mode 0 is written only after the pattern is stored.
        setGestureMode(0);
        // Records now as the last active time in the application object.
        MyApplication.getInstance().lastActiveTime = System.currentTimeMillis();
        toastToMessage(R.string.gesture_lock_saved);
        String next = getIntent().getStringExtra("nextActivity");
        if (!TextUtils.isEmpty(next)) {
            try {
                // The class is found by name; an unknown name is logged, and the screen still
                // finishes.
                startActivity(new Intent(this, Class.forName(next)));
            } catch (ClassNotFoundException e) {
                Log.error(e);
            }
        }
        finish();
    }
}
