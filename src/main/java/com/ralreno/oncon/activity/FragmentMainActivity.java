/*
 * Main screen with a bottom bar of three tabs built in code from the parallel TAB_NAMES,
 * TAB_TITLES and TAB_FRAGMENTS arrays. selectTab highlights a tab, creates its fragment by
 * reflection on first use and swaps it into main_content. handleIntent runs on create and on each
 * new intent: it picks the tab named by selectedBar and opens WebViewActivity for openUrl or
 * schemeUrl. The url extras are removed after use, so handling the same intent again does not
 * reopen the page.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;

/**
 * 主界面: 底部标签切换消息、应用、我; 每个标签的内容是按类名创建的 Fragment.
 * 启动参数: selectedBar (标签名 message/app/me), openUrl / schemeUrl (打开网页).
 */
public class FragmentMainActivity extends FragmentBaseActivity {
    public static final String[] TAB_NAMES = {"message", "app", "me"};
    public static final int[] TAB_TITLES = {R.string.main_tab_message, R.string.main_tab_apps, R.string.main_tab_me};
    /**
     * Indexed together with TAB_NAMES and TAB_TITLES, so adding a tab needs an entry in each
     * array; the classes are created with Class.newInstance and so need a public no-argument
     * constructor.
     */
    public static final String[] TAB_FRAGMENTS = {"unnamed.IMThreadListFragment", "unnamed.AppCenterFragment2", "unnamed.MoreFragment"};

    public TextView[] tabViews = new TextView[TAB_NAMES.length];
    /**
     * Each tab's fragment is created once and reused on later selections.
     */
    public Fragment[] fragments = new Fragment[TAB_NAMES.length];
    /**
     * -1 means no tab is shown yet, so the first selectTab call is never skipped.
     */
    public int currentTab = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);
        LinearLayout bar = (LinearLayout) findViewById(R.id.main_bottom_bar);
        for (int i = 0; i < TAB_NAMES.length; i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(TAB_TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            // Zero width with weight 1 splits the bar equally among the tabs.
            bar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            tabViews[i] = tab;
        }
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls return the newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A missing or unknown selectedBar keeps the current tab, or tab 0 on first start.
        int tab = currentTab < 0 ? 0 : currentTab;
        String selected = intent.getStringExtra("selectedBar");
        for (int i = 0; i < TAB_NAMES.length; i++) {
            if (TAB_NAMES[i].equals(selected)) {
                tab = i;
            }
        }
        selectTab(tab);
        String url = intent.getStringExtra("openUrl");
        // openUrl wins when both extras are present.
        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra("schemeUrl");
        }
        if (!TextUtils.isEmpty(url)) {
            intent.removeExtra("openUrl");
            intent.removeExtra("schemeUrl");
            Intent web = new Intent(this, WebViewActivity.class);
            web.putExtra("url", url);
            startActivity(web);
        }
    }

    public void selectTab(int index) {
        // Tapping the shown tab again does nothing, so its fragment is not replaced.
        if (index == currentTab) {
            return;
        }
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
            tabViews[i].setTextColor(i == index ? 0xFF0085D0 : 0xFF666666);
        }
        if (fragments[index] == null) {
            try {
                // If creation fails, the error is logged and the slot stays null, so the next
                // selection tries again.
                fragments[index] = (Fragment) Class.forName(TAB_FRAGMENTS[index]).newInstance();
            } catch (Throwable t) {
                Log.error(t);
            }
        }
        currentTab = index;
        if (fragments[index] != null) {
            try {
                // Allowing state loss keeps a switch made after the state is saved, such as from
                // onNewIntent, from throwing; that change may be lost if the screen is restored.
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragments[index]).commitAllowingStateLoss();
            } catch (Throwable t) {
                Log.error(t);
            }
        }
    }
}
