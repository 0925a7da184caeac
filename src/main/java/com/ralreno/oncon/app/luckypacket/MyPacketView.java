/*
 * Abstract base for one tab of paged packet records: a subclass supplies the layout in initLayout,
 * and every constructor calls it before initViews so that the view lookups find the inflated
 * children. initViews creates a presenter, an empty PacketPage whose packets list the adapter
 * shows directly, "--" placeholders for count and money, and pull listeners that request page 1 on
 * pull-down or the next page on pull-up. Results return through onPacketsLoaded, which stops the
 * refresh, replaces or extends the list, updates the totals, sorts and redraws.
 */
package com.ralreno.oncon.app.luckypacket;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshListView;

import java.util.Collections;

import unnamed.LuckyPacketPresenter;
import unnamed.PacketListAdapter;
import unnamed.PacketListener;
import unnamed.PacketPage;
import unnamed.PacketSortComparator;

/**
 * [我的红包]发送/收到 页面
 */
public abstract class MyPacketView extends LinearLayout implements PacketListener {
    /**
     * These type codes go to queryPacketList as the list type and are compared against the type in
     * onPacketsLoaded.
     */
    public static String TYPE_SENT = "1";
    public static String TYPE_RECEIVED = "2";

    public TextView moneyView;
    public TextView countView;
    public PullToRefreshListView listView;

    public PacketSortComparator comparator;
    public PacketListAdapter adapter;

    public LuckyPacketPresenter controller;

    /**
     * When initViews runs from a constructor, type already holds TYPE_SENT. An assignment in a
     * subclass field initializer or constructor body takes effect only after initViews has already
     * built the placeholder text and the adapter.
     */
    public String type = TYPE_SENT;
    /**
     * One-based page number, sent to the presenter as a string.
     */
    public int pageIndex = 1;
    /**
     * Not sent with the query; it is used only to decide whether a page was full and so whether
     * pull-up loading is allowed.
     */
    public int pageSize = 10;

    public PacketPage page;

    public MyPacketView(Context context) {
        super(context);

        initLayout();
        initViews();
    }

    public MyPacketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initLayout();
        initViews();
    }

    public MyPacketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initLayout();
        initViews();
    }

    @TargetApi(21)
    public MyPacketView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initLayout();
        initViews();
    }

    public abstract void initLayout();

    public void initViews() {
        controller = new LuckyPacketPresenter(getContext());
        page = new PacketPage();

        countView = (TextView) findViewById(R.id.count);
        moneyView = (TextView) findViewById(R.id.money);

        if (TYPE_RECEIVED.equals(type)) {
            countView.setText(Html.fromHtml(getResources().getString(R.string.luckypacket_my_received_count, "--")));
        } else {
            countView.setText(Html.fromHtml(getResources().getString(R.string.luckypacket_my_send_count, "--")));
        }
        moneyView.setText("--");

        listView = (PullToRefreshListView) findViewById(R.id.list);

        // The adapter is given page.packets itself, so onPacketsLoaded changes what the list shows
        // by mutating that list in place. page must not be replaced by a new object, or the
        // adapter would keep showing the old list.
        adapter = new PacketListAdapter(getContext(), page.packets, type);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts at page 1, which also tells onPacketsLoaded to discard
                // the old rows.
                pageIndex = 1;
                controller.queryPacketList(type, "" + pageIndex);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The index is advanced before the request, so onPacketsLoaded sees a value other
                // than 1 and appends the results.
                pageIndex++;
                controller.queryPacketList(type, "" + pageIndex);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is used as an index into the same list the adapter
                // displays.
                controller.queryDetail(MyPacketView.this.page.packets.get(position));
            }
        });

        comparator = new PacketSortComparator();
    }

    @Override
    public void onPacketsLoaded(String type, PacketPage packetPage) {
        // 满一页时才允许上拉加载更多
        if (packetPage == null || packetPage.packets.size() < MyPacketView.this.pageSize) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        // The refresh indicator is stopped before the null check, so it also stops when a load
        // fails.
        listView.onRefreshComplete();

        if (packetPage == null) {
            return;
        }

        // For example, after pull-down (pageIndex 1) returns 10 items the list holds exactly those
        // 10, and a following pull-up (pageIndex 2) returning 4 items grows it to 14.
        if (pageIndex == 1) {
            page.packets.clear();
        }
        page.packets.addAll(packetPage.packets);

        // The count and money totals are overwritten with those from the latest page rather than
        // added up across pages.
        page.count = packetPage.count;
        page.money = packetPage.money;

        if (TYPE_RECEIVED.equals(type)) {
            countView.setText(Html.fromHtml(getResources().getString(R.string.luckypacket_my_received_count, page.count)));
            moneyView.setText(page.money);
        } else {
            countView.setText(Html.fromHtml(getResources().getString(R.string.luckypacket_my_send_count, page.count)));
            moneyView.setText(page.money);
        }

        // Sorting runs after merging, so the whole list, including earlier pages, is reordered by
        // the comparator instead of keeping the server's order.
        Collections.sort(page.packets, comparator);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAccountChanged() {
    }

    @Override
    public void onBindChanged() {
    }
}
