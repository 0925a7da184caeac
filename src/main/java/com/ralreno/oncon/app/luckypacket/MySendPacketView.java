package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.view.LayoutInflater;

import com.ralreno.oncon.R;

/**
 * [我的红包] sent tab.
 */
public class MySendPacketView extends MyPacketView {

    public MySendPacketView(Context context) {
        super(context);
    }

    @Override
    public void initLayout() {
        type = TYPE_SENT;
        LayoutInflater.from(getContext()).inflate(R.layout.app_luckypacket_my_page, this);
    }
}
