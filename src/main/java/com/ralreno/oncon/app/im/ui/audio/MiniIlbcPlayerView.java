package com.ralreno.oncon.app.im.ui.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 语音消息的迷你播放条
 */
public class MiniIlbcPlayerView extends TextView {

    public MiniIlbcPlayerView(Context context) {
        super(context);
    }

    public MiniIlbcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
