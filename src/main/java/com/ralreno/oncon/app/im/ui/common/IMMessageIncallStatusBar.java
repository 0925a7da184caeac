package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 会话列表顶部的“通话中”提示条
 */
public class IMMessageIncallStatusBar extends TextView {

    public IMMessageIncallStatusBar(Context context) {
        super(context);
        init();
    }

    public IMMessageIncallStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setText(R.string.im_incall_status);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
