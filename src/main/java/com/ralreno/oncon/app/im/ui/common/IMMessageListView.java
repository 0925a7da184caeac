package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 聊天消息列表
 */
public class IMMessageListView extends ListView {

    public IMMessageListView(Context context) {
        super(context);
    }

    public IMMessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMMessageListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
