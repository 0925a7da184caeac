/*
 * Screen for sending a packet to a group, with two swipeable tabs that are views built in code.
 * The "data" intent extra is the group id: it is handed to both views as receiverMobile and used
 * to look up groupInfo, whose member count is shown at once and again after MembersQueryTask has
 * run its server query. Member choices from another screen arrive through onActivityResult and are
 * passed only to the special view. The title buttons close the screen or show help through
 * LuckyPacketPresenter.
 */
package com.ralreno.oncon.app.luckypacket;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.viewpagerindicator.TabPageIndicator;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

import unnamed.GroupEntity;
import unnamed.ImData;
import unnamed.ImManager;
import unnamed.LuckyPacketPresenter;
import unnamed.ViewListPagerAdapter;

/**
 * 发红包(群)
 */
public class LuckyPacketGroupActivity extends BaseActivity {

    public TitleView titleView;
    public ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    public List<View> pages;
    /**
     * Order must match pages: index 0 titles luckyView and index 1 titles specialView, because
     * getPageTitle reads this array by page position. The strings are resolved from application
     * resources when the activity object is constructed.
     */
    public String tabTitles[] = {
            MyApplication.getInstance().getResources().getString(R.string.luckypacket_lucky), // 拼手气红包
            MyApplication.getInstance().getResources().getString(R.string.luckypacket_special) // 专属红包
    };

    public LuckyPacketView luckyView;
    public SpecialPacketView specialView;
    public String groupId = "";
    public GroupEntity groupInfo;
    public LuckyPacketPresenter sendHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.isLightMode = false;
        setContentView(R.layout.app_luckypacket_send_group);

        sendHelper = new LuckyPacketPresenter(this);
        initViews();
        setValues();
    }

    private void initViews() {
        titleView = (TitleView) this.findViewById(R.id.title);
        titleView.setBG(R.color.luckypacket_my_head_bg);

        titleView.setRightImgVisible(false);

        pages = new ArrayList<View>();

        luckyView = new LuckyPacketView(this);
        // The same "data" extra that setValues reads as groupId.
        luckyView.receiverMobile = getIntent().getStringExtra("data");
        pages.add(luckyView);

        specialView = new SpecialPacketView(this);
        specialView.receiverMobile = getIntent().getStringExtra("data");
        pages.add(specialView);

        pagerAdapter = new TabPagerAdapter(pages);
        viewPager = (ViewPager) this.findViewById(R.id.pager);
        // With two pages, a limit of 2 keeps both views held by the pager when either tab is
        // showing.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        TabPageIndicator tabPageIndicator = (TabPageIndicator) this.findViewById(R.id.indicator);
        tabPageIndicator.setViewPager(viewPager);
        tabPageIndicator.setVisibility(View.VISIBLE);

        // The listener is set on the indicator rather than the pager, and all its callbacks are
        // empty.
        tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
            }
        });
    }

    private void setValues() {
        groupId = getIntent().getStringExtra("data");
        groupInfo = ImData.getInstance().getGroupInfo(groupId);
        // The count is shown from local group data first, so both views have a value before the
        // server query returns.
        String count = groupInfo.getCount() + "";
        luckyView.setMemberCount(count);
        specialView.setMemberCount(count);

        new MembersQueryTask().execute();

    }

    public class TabPagerAdapter extends ViewListPagerAdapter {
        public TabPagerAdapter(List<View> views) {
            super(views);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    public class MembersQueryTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... params) {
            try {
                // Failures are only logged; onPostExecute still runs and reads the count again.
                ImManager.getInstance().getConnection().chatroom_members_query(groupId);
            } catch (Exception e) {
                Log.error(e);
            }
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            hideProgressDialog();
            String count = groupInfo.getCount() + "";
            luckyView.setMemberCount(count);
            specialView.setMemberCount(count);
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only a successful result for the presenter's select request code reaches specialView;
        // other results are dropped.
        if (requestCode == LuckyPacketPresenter.requestCodeSelect) {
            if (resultCode == Activity.RESULT_OK) {
                specialView.onMembersSelected(requestCode, resultCode, data);
            }
        }
    }


    @Override
    public void onClick(View v) {

        // The parent's handling runs before the title checks.
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();

        } else if (id == R.id.common_title_TV_right) {
            sendHelper.showHelp();

        }

    }
}
