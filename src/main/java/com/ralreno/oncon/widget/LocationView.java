/*
 * Renders a location chat message. The text is parsed into a string array: the first entry is
 * shown as the place name, the fourth as the address, and the fifth, when present, is loaded by
 * Glide as the background image. A missing parse result or name shows an error string, and a
 * missing image falls back to a bundled location picture.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.application.MyApplication;

import unnamed.IMessageView;
import unnamed.MessageLayoutUtil;

/**
 * 位置View
 */
public class LocationView extends LinearLayout implements IMessageView{

    public TextView addrView;
    public TextView addressView;
    public ImageView bgView;
    public String messageAttr;

    public LocationView(Context context) {
        super(context);
        initView();
    }

    public LocationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LocationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LocationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.message_location, this);
        addrView = (TextView) findViewById(R.id.message_location_addr);
        addressView = (TextView) findViewById(R.id.message_location_address);
        bgView = (ImageView) findViewById(R.id.message_location_bg);
        
    }


    /**
     * The stored attribute string is only kept here; setMessage neither reads nor writes it.
     */
    public String getMessage_location_attr() {
        return messageAttr;
    }

    public void setMessage_location_attr(String message_location_attr) {
        this.messageAttr = message_location_attr;
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        setGravity(Gravity.CENTER_VERTICAL);

        // Index 0 is read as the name, 3 as the address and 4 as an image source, so any array the
        // parser returns needs at least five entries.
        String[] locs = MessageLayoutUtil.parseLocation(message.textContent);

        if (locs == null || locs[0] == null) {
            addrView.setText(R.string.im_loc_error);
        } else {
            if (message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
                addrView.setText(locs[0]);
            } else {
                addrView.setText(locs[0]);
            }

        }
        // A null parse result gives an empty address.
        addressView.setText(locs == null ? "" : locs[3]);

        // Both branches load through the application context, so the request is not tied to an
        // activity's lifecycle. With an image source, the bundled picture is the placeholder while
        // it loads and centerCrop fills the view.
        if (locs == null || TextUtils.isEmpty(locs[4])) {
            Glide.with(MyApplication.getInstance())
                    .load(R.drawable.location_msg1)
                    .into(bgView);
        } else {
            Glide.with(MyApplication.getInstance())
                    .load(locs[4])
                    .centerCrop()
                    .placeholder(R.drawable.location_msg1)
                    .into(bgView);
        }


    }


}
