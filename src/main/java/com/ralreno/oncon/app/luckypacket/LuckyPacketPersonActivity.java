/*
 * Screen for sending a packet to one person: it inflates a layout holding one PersonPacketView,
 * gives it the recipient from the "data" intent extra, and maps the title buttons to closing the
 * screen or showing help through LuckyPacketPresenter.
 */
package com.ralreno.oncon.app.luckypacket;

import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import unnamed.LuckyPacketPresenter;

/**
 * 发红包(个人)
 */
public class LuckyPacketPersonActivity extends BaseActivity {
    public TitleView titleView;
    public PersonPacketView packetView;
    public String dataKey;
    public LuckyPacketPresenter sendHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.isLightMode = false;
        setContentView(R.layout.app_luckypacket_send_person);

        // Created before initViews; onClick uses it for the right title button.
        sendHelper = new LuckyPacketPresenter(this);
        initViews();
    }


    private void initViews() {
        titleView = (TitleView) this.findViewById(R.id.title);
        titleView.setBG(R.color.luckypacket_my_head_bg);

        titleView.setRightImgVisible(false);

        packetView = (PersonPacketView) this.findViewById(R.id.packet);
        packetView.receiverMobile = getIntent().getStringExtra("data");

    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();

        } else if (id == R.id.common_title_TV_right) {
            sendHelper.showHelp();

        }

    }
}
