/*
 * Send view for a special packet in a group, where receivers are picked from the group rather than
 * typed. Tapping the receiver row asks the presenter to pick members, passing the current
 * selection. onMembersSelected loads the result into selectedMembers and writes the count into
 * receiverCountView, and its AmountWatcher turns that text into receiverCount and a new total.
 */
package com.ralreno.oncon.app.luckypacket;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.GroupMemberData;

import java.util.HashMap;

import unnamed.Coupon;

public class SpecialPacketView extends PacketView {
    public EditText countInput;
    public EditText amountInput;
    public TextView titleView;
    public LinearLayout receiverLayout;
    public TextView receiverCountView;
    public SpecialPacketView(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_luckypacket_send_group_2, this);
        receiverLayout = findViewById(R.id.receiver_layout);
        receiverCountView = findViewById(R.id.number);
        initMoneyInput();
        initMemoInput();
        initSubmitButton();
        // Looked up before bindReceiverCountView, because the watcher keeps the summaryView
        // reference it gets at binding.
        summaryView = findViewById(R.id.sumary);
        if(summaryView!=null)
            summaryView.setText(getResources().getString(R.string.luckypacket_special_sumary_money_persion, "", ""));

        bindReceiverCountView(receiverCountView);
        receiverLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SpecialPacketView.this.packetSender.selectMembers(receiverMobile,selectedMembers);
            }
        });

        sendMode = Coupon.MODE_GROUP;
        packetType = Coupon.TYPE_SPECIAL;
    }

    public void onMembersSelected(int requestCode, int resultCode, Intent data) {
        // The result comes from the "selected" extra. The map is refilled in place rather than
        // replaced, so the object passed to selectMembers stays current.
        HashMap<String, GroupMemberData> members = (HashMap<String, GroupMemberData>)data.getSerializableExtra("selected");
        selectedMembers.clear();
        selectedMembers.putAll(members);
        // Changing this text fires the AmountWatcher, which recomputes receiverCount and the
        // total.
        receiverCountView.setText(getResources().getString(R.string.luckypacket_receiver_count, members.size()));
    }


    public SpecialPacketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecialPacketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SpecialPacketView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
