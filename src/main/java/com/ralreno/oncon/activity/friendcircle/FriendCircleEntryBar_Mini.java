/*
 * A tappable horizontal bar: a fixed title label followed by a single-line grey notice text that
 * stretches over the remaining width. Both constructors build the same children through init, and
 * updateNoti swaps the notice text in or hides it. The bar is its own click listener, so a tap
 * anywhere starts FriendCircleActivity until release detaches that listener.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 会话列表顶部的朋友圈入口：有新动态时显示动态摘要，点击打开朋友圈。
 */
public class FriendCircleEntryBar_Mini extends LinearLayout implements View.OnClickListener {

    public TextView titleView;
    public TextView notiView;

    public FriendCircleEntryBar_Mini(Context context) {
        super(context);
        init(context);
    }

    public FriendCircleEntryBar_Mini(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(24, 12, 24, 12);
        titleView = new TextView(context);
        titleView.setText(R.string.fc_entry);
        addView(titleView);
        notiView = new TextView(context);
        notiView.setSingleLine(true);
        notiView.setPadding(24, 0, 0, 0);
        notiView.setTextColor(0xFF999999);
        // Width 0 with weight 1 gives the notice whatever width the title leaves, so long text
        // stays on one line inside that space instead of widening the bar.
        addView(notiView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        setOnClickListener(this);
    }

    /**
     * Shows the latest friend-circle notice text; empty text hides it.
     */
    public void updateNoti(boolean animate, String content) {
        notiView.setText(content == null ? "" : content);
        // Null and "" both end as an empty view set to GONE, so only the title shows.
        notiView.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        getContext().startActivity(new Intent(getContext(), FriendCircleActivity.class));
    }

    public void release() {
        setOnClickListener(null);
    }
}
