package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 只用来点击打开搜索界面的搜索栏：显示提示文字（hintView），输入框（inputView）隐藏。
 */
public class SearchBar4Show extends LinearLayout {

    public EditText inputView;
    public TextView hintView;

    public SearchBar4Show(Context context) {
        super(context);
        init(context);
    }

    public SearchBar4Show(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setPadding(16, 12, 16, 12);
        inputView = new EditText(context);
        inputView.setSingleLine(true);
        addView(inputView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        hintView = new TextView(context);
        hintView.setTextColor(0xFF999999);
        hintView.setVisibility(GONE);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
