/*
 * Send view for a one-to-one lucky packet: it inflates its layout, wires money, memo and submit,
 * binds no count field, and then fixes person mode and the lucky type, which the submit click
 * reads later.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;

import unnamed.Coupon;

public class PersonPacketView extends PacketView {

    public PersonPacketView(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_luckypacket_send_person_1, this);
        initMoneyInput();
        initMemoInput();
        initSubmitButton();
        // With no count view the watcher treats the count as 1, and receiverCount starts as "1".
        bindReceiverCountView(null);
        // These are set after initSubmitButton, so the first button label is chosen while
        // packetType is still null.
        sendMode = Coupon.MODE_PERSON;
        packetType = Coupon.TYPE_LUCKY;
    }

    public PersonPacketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonPacketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PersonPacketView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
