/*
 * Builds the group lucky-packet form by inflating its layout into this view, wiring the money,
 * memo and submit inputs and linking the receiver count to the number field. It then sets sendMode
 * and packetType to Coupon's group mode and lucky type.
 */
package com.ralreno.oncon.app.luckypacket;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;

import unnamed.Coupon;

/**
 * [群红包]组件
 */
public class LuckyPacketView extends PacketView {

    public EditText numberEdit;
    public EditText amountEdit;
    public EditText wishingEdit;
    public TextView moneyView;

    public LuckyPacketView(Context context) {
        super(context);
    }

    public LuckyPacketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LuckyPacketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public LuckyPacketView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initView() {
        // Passing this as the root attaches the inflated children to this view, so the
        // findViewById call that follows can find R.id.number.
        LayoutInflater.from(getContext()).inflate(R.layout.app_luckypacket_send_group_1, this);

        numberEdit = (EditText) findViewById(R.id.number);

        initMoneyInput();
        initMemoInput();
        initSubmitButton();

        bindReceiverCountView(numberEdit);

        // The mode and type are set after all inputs are wired, as the last steps of initView.
        sendMode = Coupon.MODE_GROUP;
        packetType = Coupon.TYPE_LUCKY;
    }
}
