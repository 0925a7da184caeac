/*
 * A centred grey text view for an empty conversation list; its text can be swapped per category
 * and falls back to the default empty-thread string.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 会话列表为空时的提示文字（随所选分类变化）
 */
public class IMListEmptyView extends TextView {

    public IMListEmptyView(Context context) {
        super(context);
        init();
    }

    public IMListEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        // The 48 px top and bottom padding gives the message room in the middle of an empty list.
        setPadding(0, 48, 0, 48);
        setTextColor(0xFF999999);
        setText(R.string.im_thread_empty);
    }

    public void setEmptyDesc(String desc) {
        // A null or empty description restores the default text instead of leaving the view blank.
        setText(desc == null || desc.length() == 0 ? getContext().getString(R.string.im_thread_empty) : desc);
    }
}
