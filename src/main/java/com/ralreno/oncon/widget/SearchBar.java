package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 搜索栏：输入框和清除按钮。输入变化、点键盘“搜索”和清除时通知监听者。
 * editText 与 searchEdit 是同一个输入框。
 */
public class SearchBar extends LinearLayout {

    public interface OnSearchListener {
        void clear();

        void search();
    }

    public interface OnTextChangeListener {
        void textChanged();
    }

    public interface OnTextChangedListener {
        void textChanged();
    }

    public EditText editText;
    public EditText searchEdit;
    public TextView clearView;
    public OnSearchListener searchListener;
    public OnTextChangeListener textChangeListener;
    public OnTextChangedListener textChangedListener;

    public SearchBar(Context context) {
        super(context);
        init(context);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(16, 8, 16, 8);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setHint(R.string.app_search_main_memo);
        searchEdit = editText;
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        clearView = new TextView(context);
        clearView.setText("\u00D7");
        clearView.setTextSize(20);
        clearView.setPadding(16, 0, 16, 0);
        clearView.setVisibility(GONE);
        addView(clearView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                if (searchListener != null) {
                    searchListener.clear();
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && searchListener != null) {
                    searchListener.search();
                    return true;
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearView.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                if (textChangeListener != null) {
                    textChangeListener.textChanged();
                }
                if (textChangedListener != null) {
                    textChangedListener.textChanged();
                }
            }
        });
    }
}
