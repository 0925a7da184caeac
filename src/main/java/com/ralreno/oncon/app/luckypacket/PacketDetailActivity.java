/*
 * Shows the detail of one packet or transfer, read as a serializable Coupon from the "data" extra.
 * onCreate must build the views and set nameFormatter and packet before setValues, which reads all
 * three. setValues fills the header, copies the packet's records into the adapter's list sorted by
 * amount, marks the best-luck record once every share is taken, and picks a summary string by
 * mode, type and viewer. Swipe-to-refresh runs PacketDetailLoadTask, which requests the detail for
 * the same packet off the main thread and, on status "0", runs setValues again from packet.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.core.util.network.StringUtils;
import com.ralreno.oncon.widget.HeadRoundImageView;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.ConfigConstants;
import unnamed.ContactManager;
import unnamed.Coupon;
import unnamed.ImData;
import unnamed.LuckyPacketPresenter;
import unnamed.PacketAmountComparator;
import unnamed.PacketDetailAdapter;
import unnamed.PacketItem;
import unnamed.PacketRequest;
import unnamed.UserSession;

/**
 * 红包/转账详情界面
 */
public class PacketDetailActivity extends BaseActivity {

    public TitleView titleView;

    public HeadRoundImageView headImage;
    public TextView msgView;
    public TextView wishingView;
    public TextView moneyView;
    public TextView recordButton;
    public TextView detailView;

    public SwipeRefreshLayout refreshLayout;
    public ListView listView;
    public PacketDetailAdapter adapter;

    /**
     * This is the list the adapter holds; setValues clears and refills it in place, so it must not
     * be reassigned.
     */
    public ArrayList<PacketItem> items = new ArrayList<PacketItem>();

    public ContactManager nameFormatter;
    public LuckyPacketPresenter controller;
    public PacketRequest requester;

    public Coupon packet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLightMode = false;

        setContentView(R.layout.app_luckypacket_detail);

        initViews();

        nameFormatter = ImData.getInstance().getUserManager();
        controller = new LuckyPacketPresenter(this);

        // packet must be non-null here, because setValues reads its fields directly.
        packet = (Coupon) getIntent().getSerializableExtra("data");

        setValues();
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.title);
        titleView.setBG(R.color.luckypacket_my_head_bg);
        titleView.setRightImgVisible(false);
        headImage = (HeadRoundImageView) findViewById(R.id.head);
        msgView = (TextView) findViewById(R.id.msg);
        wishingView = (TextView) findViewById(R.id.wishing);
        moneyView = (TextView) findViewById(R.id.money);
        listView = (ListView) findViewById(R.id.list);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.scrollView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new PacketDetailLoadTask().execute();
            }
        });

        adapter = new PacketDetailAdapter(this, items);
        listView.setAdapter(adapter);

        recordButton = (TextView) findViewById(R.id.view);
        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PacketDetailActivity.this, MyPacketActivity.class);
                intent.putExtra("data", packet);

                startActivity(intent);
            }
        });

        detailView = (TextView) findViewById(R.id.packet_detail);
    }

    private void setValues() {

        // Only transfers change the title and the record button text; other types keep the text
        // from the layout.
        if(Coupon.TYPE_TRANSFER.equals(packet.type)){
            titleView.setTitle(getResources().getString(R.string.transfer));
            recordButton.setText(getResources().getString(R.string.transfer_view_my_record));
        }
        headImage.setMobile(packet.senderMobile);
        msgView.setText(getString(R.string.transfer_send_msg, nameFormatter.getDisplayName(packet.senderMobile)));
        wishingView.setText(packet.wishing);

        // The personal amount is shown, with the yuan suffix, only when myMoney is non-empty;
        // otherwise moneyView keeps the visibility set in the layout.
        if (!TextUtils.isEmpty(packet.myMoney)) {
            moneyView.setVisibility(View.VISIBLE);
            moneyView.setText(packet.myMoney + getString(R.string.luckypacket_yuan));
        }

        // Clearing first means that running setValues again after a refresh replaces the rows
        // instead of duplicating them.
        items.clear();
        items.addAll(packet.records);
        Collections.sort(items, new PacketAmountComparator());
        // markBestLuck iterates packet.records, but items holds references to the same PacketItem
        // objects, so the flag it sets shows up in the sorted list.
        markBestLuck();

        adapter.notifyDataSetChanged();

        // Group packets: a viewer whose mobile (passed through repNull) equals the sender's sees
        // the send summary with received count, total count and money. Other viewers see the
        // all-received text when the count strings are equal, or else the partial one; for
        // example, totalCount "5" and receivedCount "3" give the partial text. Non-group packets
        // use the transfer or the personal summary, chosen by type.
        if (Coupon.MODE_GROUP.equals(packet.mode)) {
            if (StringUtils.repNull(UserSession.getInstance().getMobile()).equals(packet.senderMobile)) {
                detailView.setText(getString(
                        R.string.luckypacket_detail_send, packet.receivedCount, packet.totalCount, packet.totalMoney));
            } else if (packet.totalCount.equals(packet.receivedCount)) {
                detailView.setText(getString(
                        R.string.luckypacket_detail_receive_all, packet.totalCount, packet.totalMoney));
            } else {
                detailView.setText(getString(
                        R.string.luckypacket_detail_receive, packet.totalCount, packet.totalMoney, packet.receivedCount));
            }
        } else if(Coupon.TYPE_TRANSFER.equals(packet.type)){
            detailView.setText(getResources().getString(R.string.transfer_detail_person, packet.totalCount, packet.totalMoney));
        } else {
            detailView.setText(getString(
                    R.string.luckypacket_detail_person, packet.totalCount, packet.totalMoney));
        }
    }

    /**
     * 红包领完后找出手气最佳
     */
    private void markBestLuck() {
        try {
            // A packet with a single share has no best-luck winner. Counts are compared as
            // strings, so this applies only to exactly "1".
            if ("1".equals(packet.totalCount)) {
                return;
            }
            // The winner is chosen only when all shares are claimed. The loop keeps the first
            // record with the strictly highest amount, so ties go to the earlier record: amounts
            // 1.20, 3.50 and 3.50 mark the second record. A non-numeric amount or a null count
            // throws, and the catch below leaves every record unmarked.
            if (packet.totalCount.equals(packet.receivedCount)) {
                PacketItem item = null;
                for (PacketItem tmp : packet.records) {
                    if (item != null) {
                        Double preAmount = Double.parseDouble(item.money);
                        Double curAmount = Double.parseDouble(tmp.money);
                        if (curAmount > preAmount) {
                            item = tmp;
                        }
                    } else {
                        item = tmp;
                    }
                }
                if (item != null) {
                    item.bestLuck = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.common_title_TV_left: {
                finish();
                break;
            }
            case R.id.common_title_TV_right: {
                controller.showHelp();
                break;
            }
        }
    }

    /**
     * The Coupon varargs are not used; the task always requests the detail for the activity's
     * packet field.
     */
    public class PacketDetailLoadTask extends AsyncTask<Coupon, Integer, String> {

        @Override
        public String doInBackground(Coupon... params) {

            try {
                // The requester is created on the first refresh, on the background thread, and
                // then reused for later refreshes.
                if (requester == null) {
                    requester = new PacketRequest(PacketDetailActivity.this);
                }
                return requester.requestDetail(packet).getStatus();
            } catch (Exception e) {
                // A failed request is logged and returns "" below, which onPostExecute treats as
                // failure.
                Log.error(ConfigConstants.LOG_TAG, e.getMessage(), e);
            }
            return "";
        }

        @Override
        public void onPostExecute(String ret) {

            // The spinner is stopped on every result, so a failed refresh does not leave it
            // running.
            refreshLayout.setRefreshing(false);

            if ("0".equals(ret)) {
                // Only status "0" re-renders the screen; any other status, including the ""
                // returned after an exception, shows the fail toast.
                setValues();
            } else {
                toastToMessage(R.string.fail);
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }
}
