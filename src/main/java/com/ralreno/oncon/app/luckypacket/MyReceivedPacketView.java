package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.view.LayoutInflater;

import com.ralreno.oncon.R;

/**
 * [我的红包] received tab.
 */
public class MyReceivedPacketView extends MyPacketView {

    public MyReceivedPacketView(Context context) {
        super(context);
    }

    @Override
    public void initLayout() {
        type = TYPE_RECEIVED;
        LayoutInflater.from(getContext()).inflate(R.layout.app_luckypacket_my_page, this);
    }
}
