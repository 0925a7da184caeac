/*
 * Hosts IMThreadListFragment on its own in a FrameLayout built in code.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.IMThreadListFragment;

/**
 * 单独打开的“消息”页：承载会话列表（IMThreadListFragment）。标题栏左键关闭本界面。
 */
public class IMListFragmentActivity extends FragmentBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // A fragment transaction needs a container with an id, so one is generated.
        container.setId(View.generateViewId());
        setContentView(container);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), new IMThreadListFragment())
                    .commit();
        }
    }
}
