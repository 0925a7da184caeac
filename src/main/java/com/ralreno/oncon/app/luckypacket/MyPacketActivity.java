/*
 * Shows the user's lucky-packet records in two tabs, received first and sent second, under a
 * header with the user's avatar, name and bound account. onCreate must run initViews, then
 * setValues, then refreshAccountInfo: setValues uses receivedView built by initViews, and
 * refreshAccountInfo uses the controller created in setValues. The activity registers itself with
 * the application under "LISTENER_LUCKYPACKET" and unregisters in onDestroy. While registered, it
 * receives loaded pages in onPacketsLoaded and passes each one to the tab whose type matches, and
 * it receives account and binding changes that switch the header between the info and bind
 * layouts.
 */
package com.ralreno.oncon.app.luckypacket;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.HeadRoundImageView;
import com.ralreno.oncon.widget.viewpagerindicator.TabPageIndicator;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactNameResolver;
import unnamed.LuckyPacketPresenter;
import unnamed.PacketItem;
import unnamed.PacketListener;
import unnamed.PacketPage;
import unnamed.StringUtil2;
import unnamed.UserSession;
import unnamed.ViewListPagerAdapter;

/**
 * 我的红包：收到的和发出的红包记录
 */
public class MyPacketActivity extends BaseActivity implements PacketListener {
    public TitleView titleView;

    public HeadRoundImageView headImage;
    public TextView nameView;

    public ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    public List<View> pageViews;

    public View infoLayout;
    public TextView accountView;

    public View bindLayout;
    public TextView bindView;

    public MyReceivedPacketView receivedView;
    public MySendPacketView sendView;

    public ContactNameResolver contactResolver;
    public LuckyPacketPresenter controller;

    /**
     * The index order must match pageViews (0 received, 1 sent) because TabPagerAdapter looks
     * titles up by page position; the strings come from the application's resources when the
     * activity instance is created.
     */
    public String[] tabTitles = new String[]{
            MyApplication.getInstance().getResources().getString(
                    R.string.luckypacket_my_received),
            MyApplication.getInstance().getResources().getString(
                    R.string.luckypacket_my_send)};
    public ArrayList<PacketItem> packetList = new ArrayList<PacketItem>();

    private void initViews() {
        // 账户信息区
        infoLayout = findViewById(R.id.info_layout);
        bindLayout = findViewById(R.id.bind_layout);

        titleView = (TitleView) findViewById(R.id.title);
        titleView.setBG(R.color.luckypacket_my_head_bg);
        titleView.setTitle(getResources().getString(R.string.transfer_detail_title));
        titleView.setRightImgVisible(false);//隐藏帮助信息

        nameView = (TextView) findViewById(R.id.name);
        headImage = (HeadRoundImageView) findViewById(R.id.head);
        accountView = (TextView) findViewById(R.id.account);
        bindView = (TextView) findViewById(R.id.bind);

        pageViews = new ArrayList<View>();

        receivedView = new MyReceivedPacketView(this);
        pageViews.add(receivedView);

        sendView = new MySendPacketView(this);
        pageViews.add(sendView);

        pagerAdapter = new TabPagerAdapter(pageViews);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // With only two pages, a limit of 2 keeps both tab views attached, so a list loaded on one
        // tab is still there after switching away and back.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        indicator.setVisibility(View.VISIBLE);
        // Page changes are observed on the indicator, which was just given the pager, rather than
        // directly on viewPager.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {


            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int pos) {
                // 切换到的页面还没有数据时自动刷新
                if (pos == 0) {
                    // A refresh already in progress is left alone so that switching tabs does not
                    // start a second query for the same list.
                    if (receivedView.listView.isRefreshing()) {
                        return;
                    }
                    PacketPage packetPage = receivedView.page;
                    // Only an empty tab is refreshed automatically. For example, on the first
                    // switch to the sent tab, its page is still the fresh PacketPage from
                    // MyPacketView.initViews with no packets, so a pull-from-start refresh begins;
                    // later switches keep the list that is already loaded.
                    if (packetPage == null || packetPage.packets.size() == 0) {
                        receivedView.listView.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    if (sendView.listView.isRefreshing()) {
                        return;
                    }
                    PacketPage packetPage = sendView.page;
                    if (packetPage == null || packetPage.packets.size() == 0) {
                        sendView.listView.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }
        });

        bindView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // controller is assigned later, in setValues, but it is read only when the user
                // clicks, and by then it exists.
                controller.loadMain();
            }
        });
    }

    private void refreshAccountInfo() {
        String account = MyApplication.getInstance().accountInfo.getAlipayUserId();
        // An empty Alipay user id means no account is bound: the bind prompt replaces the account
        // info, and controller.openPacket(null) is called. Otherwise the id is shown in the info
        // layout.
        if (TextUtils.isEmpty(account)) {
            infoLayout.setVisibility(View.GONE);
            bindLayout.setVisibility(View.VISIBLE);

            controller.openPacket(null);
        } else {
            accountView.setText(account);

            infoLayout.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.GONE);
        }
    }

    private void setValues() {
        controller = new LuckyPacketPresenter(this);
        contactResolver = new ContactNameResolver(UserSession.getInstance().getAccount());

        // Only the received tab loads on start; the sent tab loads the first time it is selected,
        // through the page listener above.
        receivedView.listView.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_START);

        headImage.setMobile(UserSession.getInstance().getMobile());
        // The display name is looked up from the formatted mobile number. The header name changes
        // only when the first entry is non-null and non-empty; otherwise the text from the layout
        // stays.
        String[] nameArr = contactResolver.getNames(StringUtil2.formatMobile(UserSession.getInstance().getMobile()));
        if (nameArr[0] != null && !"".equals(nameArr[0])) {
            nameView.setText(nameArr[0]);
        }
    }

    @Override
    public void onAccountChanged() {
        // Uses the same info/bind toggling as refreshAccountInfo but does not call openPacket, so
        // an account change never opens the bind flow again.
        String account = MyApplication.getInstance().accountInfo.getAlipayUserId();
        if (TextUtils.isEmpty(account)) {
            infoLayout.setVisibility(View.GONE);
            bindLayout.setVisibility(View.VISIBLE);
        } else {
            accountView.setText(account);

            infoLayout.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindChanged() {
        String account = MyApplication.getInstance().accountInfo.getAlipayUserId();
        if (TextUtils.isEmpty(account)) {
            infoLayout.setVisibility(View.GONE);
            bindLayout.setVisibility(View.VISIBLE);
        } else {
            accountView.setText(account);

            infoLayout.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; this switch then handles only the two title-bar
        // buttons and ignores other ids.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLightMode = false;
        setContentView(R.layout.app_luckypacket_my);
        initViews();
        setValues();
        refreshAccountInfo();

        // The key and instance must match the removeListener call in onDestroy so that this
        // activity stops receiving callbacks once destroyed.
        MyApplication.getInstance().addListener("LISTENER_LUCKYPACKET", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MyApplication.getInstance().removeListener("LISTENER_LUCKYPACKET", this);
    }

    @Override
    public void onPacketsLoaded(String type, PacketPage page) {
        // Any type other than TYPE_RECEIVED, including null, is sent to the sent tab.
        if (MyPacketView.TYPE_RECEIVED.equals(type)) {
            receivedView.onPacketsLoaded(type, page);
        } else {
            sendView.onPacketsLoaded(type, page);
        }
    }

    /**
     * TabPageIndicator 的页面适配器
     */
    public class TabPagerAdapter extends ViewListPagerAdapter {

        public TabPagerAdapter(List<View> views) {
            super(views);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Valid positions are 0 and 1, matching the two pages passed to the adapter.
            return tabTitles[position];
        }
    }
}
