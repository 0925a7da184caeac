package com.ralreno.oncon.app.luckypacket;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

import unnamed.Coupon;
import unnamed.LuckyPacketPresenter;
import unnamed.PacketListAdapter;

/**
 * 待领取转账: the pending transfers of a chat (extras "type", "onconId", "couponBaseInfos");
 * a tap opens the packet.
 */
public class PacketPoolActivity extends BaseActivity {
    public TitleView titleView;
    public ListView listView;
    public TextView emptyView;
    public PacketListAdapter adapter;
    public LuckyPacketPresenter controller;
    public List<Coupon> coupons = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLightMode = false;
        setContentView(R.layout.app_luckypacket_pool);
        controller = new LuckyPacketPresenter(this);

        titleView = (TitleView) findViewById(R.id.title);
        titleView.setBG(R.color.luckypacket_my_head_bg);
        titleView.setTitle(getString(R.string.luckypacket_pool_title));
        titleView.setRightImgVisible(false);

        Object extra = getIntent().getSerializableExtra("couponBaseInfos");
        if (extra instanceof List) {
            for (Object o : (List<?>) extra) {
                if (o instanceof Coupon) {
                    coupons.add((Coupon) o);
                }
            }
        }
        listView = (ListView) findViewById(R.id.list);
        emptyView = (TextView) findViewById(R.id.tv_no_result);
        listView.setEmptyView(emptyView);
        adapter = new PacketListAdapter(this, coupons, "2");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                controller.queryRecord(coupons.get(position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }
}
