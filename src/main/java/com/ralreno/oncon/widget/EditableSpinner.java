/*
 * An AutoCompleteTextView that offers suggestions after a single typed character. Its helpers read
 * the trimmed text and set text with the cursor at its end.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 可输入的下拉框: 输入账号, 或从登录过的账号里选.
 */
public class EditableSpinner extends AutoCompleteTextView {

    public EditableSpinner(Context context) {
        super(context);
        setThreshold(1);
    }

    public EditableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
    }

    public EditableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setThreshold(1);
    }

    /**
     * Never null: absent text reads as "", and surrounding spaces are removed.
     */
    public String getValue() {
        return getText() == null ? "" : getText().toString().trim();
    }

    public void setValue(String value) {
        setText(value);
        if (value != null) {
            setSelection(getText().length());
        }
    }
}
