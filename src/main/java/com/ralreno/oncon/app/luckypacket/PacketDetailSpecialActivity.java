/*
 * Shows the detail of a special packet read as a Coupon from the "data" extra. The screen shows an
 * award image and a congratulation when the packet reports isAwarded, the sender, a comma-joined
 * receiver list with its count, the amount per person, and the records sorted by amount. onCreate
 * must create the views, nameFormatter and packet before setValues runs. Swipe-to-refresh runs
 * PacketDetailSpecialLoadTask, which requests the detail off the main thread and, on status "0",
 * calls setValues again.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import java.text.DecimalFormat;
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
 * 特殊红包的详情界面
 */
public class PacketDetailSpecialActivity extends BaseActivity {

    public TitleView titleView;

    public ImageView awardImage;
    public TextView senderView;
    public TextView msgView;
    public TextView receiversView;
    public TextView wishingView;
    public TextView moneyView;
    public TextView recordButton;

    public SwipeRefreshLayout refreshLayout;
    public ListView listView;
    public PacketDetailAdapter adapter;

    /**
     * Backing list held by the adapter; setValues clears and refills it in place.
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

        setContentView(R.layout.app_luckypacket_detail_special);

        initViews();

        nameFormatter = ImData.getInstance().getUserManager();
        controller = new LuckyPacketPresenter(this);

        // packet must be non-null, because setValues reads its fields directly.
        packet = (Coupon) getIntent().getSerializableExtra("data");

        setValues();
    }

    private void initViews() {
        awardImage = (ImageView) findViewById(R.id.award);
        titleView = (TitleView) findViewById(R.id.title);
        titleView.setBG(R.color.luckypacket_my_head_bg);
        titleView.setRightImgVisible(false);
        senderView = (TextView) findViewById(R.id.sender);
        msgView = (TextView) findViewById(R.id.msg);
        wishingView = (TextView) findViewById(R.id.wishing);
        moneyView = (TextView) findViewById(R.id.money);
        receiversView = (TextView) findViewById(R.id.receivers);
        listView = (ListView) findViewById(R.id.list);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.scrollView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new PacketDetailSpecialLoadTask().execute();
            }
        });

        adapter = new PacketDetailAdapter(this, items);
        listView.setAdapter(adapter);

        recordButton = (TextView) findViewById(R.id.view);
        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PacketDetailSpecialActivity.this, MyPacketActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setValues() {
        if (packet.isAwarded()) {
            awardImage.setVisibility(View.VISIBLE);
            msgView.setVisibility(View.VISIBLE);
            // The current user's mobile number is passed to getDisplayName to get the name shown
            // in the congratulation.
            String myName = UserSession.getInstance().getMobile();
            msgView.setText(getString(R.string.luckypacket_congratulation, nameFormatter.getDisplayName(myName)));
        }

        senderView.setText(getString(R.string.luckypacket_sender, nameFormatter.getDisplayName(packet.senderMobile)));

        ArrayList<String> receivers = packet.receivers;
        // Receiver names are joined with a comma placed between entries only, so three receivers
        // give "A,B,C" followed by the count 3. A null or empty list leaves the row in its layout
        // state.
        if (receivers != null && receivers.size() > 0) {
            StringBuffer filter = new StringBuffer();
            for (int i = 0; i < packet.receivers.size(); i++) {
                String r = packet.receivers.get(i);
                String name = nameFormatter.getDisplayName(r);
                filter.append(name);
                if (i != packet.receivers.size() - 1) {
                    filter.append(",");
                }
            }
            receiversView.setVisibility(View.VISIBLE);
            receiversView.setText(getString(R.string.luckypacket_special_receivers, filter.toString(), packet.receivers.size()));
        }

        wishingView.setText(packet.wishing);

        try {
            // Both values are parsed as floats. A null or non-numeric value throws, the catch
            // below handles it, and moneyView keeps its previous text.
            float count = Float.parseFloat(packet.totalCount);
            float total = Float.parseFloat(packet.totalMoney);

            if(count == 1){
                // For one share the float total is shown as is, so 8 appears as "8.0" followed by
                // the yuan suffix.
                moneyView.setText(total + getString(R.string.luckypacket_yuan));
            } else {
                // For several shares the per-person average is rounded to two decimals, so a total
                // of 10 over a count of 3 shows "3.33" followed by the per-person suffix.
                DecimalFormat formatter = new DecimalFormat("0.00");
                String average = formatter.format(total / count);
                moneyView.setText(average + getString(R.string.luckypacket_yuan_person));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Clearing first keeps a refresh from duplicating rows. Unlike the regular detail screen,
        // no best-luck record is marked here.
        items.clear();
        items.addAll(packet.records);
        Collections.sort(items, new PacketAmountComparator());

        adapter.notifyDataSetChanged();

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
    public class PacketDetailSpecialLoadTask extends AsyncTask<Coupon, Integer, String> {

        @Override
        public String doInBackground(Coupon... params) {

            try {
                // The requester is created on the first refresh, on the background thread, and
                // then reused for later refreshes.
                if (requester == null) {
                    requester = new PacketRequest(PacketDetailSpecialActivity.this);
                }
                // The request's status string is returned. An exception is logged and "" is
                // returned instead, which onPostExecute treats as failure.
                return requester.requestDetail(packet).getStatus();
            } catch (Exception e) {
                Log.error(ConfigConstants.LOG_TAG, e.getMessage(), e);
            }
            return "";
        }

        @Override
        public void onPostExecute(String ret) {

            // The spinner is stopped before the status is checked, so it stops after both success
            // and failure.
            refreshLayout.setRefreshing(false);

            // Only status "0" re-renders the screen from packet; any other result shows the fail
            // toast.
            if ("0".equals(ret)) {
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
