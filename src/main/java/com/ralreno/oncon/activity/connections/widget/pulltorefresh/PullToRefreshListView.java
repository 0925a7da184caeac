/*
 * Fills the pull-to-refresh container with a plain ListView and decides whether each edge is ready
 * from the list's scroll position. setAdapter and setOnItemClickListener only forward to that
 * list.
 */
package com.ralreno.oncon.activity.connections.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that can be pulled from its top (and, in mode BOTH, its bottom) to refresh.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // attrs are not passed on, so XML attributes do not reach the inner list.
        return new ListView(context);
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = refreshableView;
        // An empty list, or one not laid out yet, counts as ready, so it can always be pulled.
        if (list.getAdapter() == null || list.getAdapter().isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        View first = list.getChildAt(0);
        // Ready only when item 0 is shown and its top is not above the top padding, meaning the
        // list is not scrolled at all.
        return list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = refreshableView;
        if (list.getAdapter() == null || list.getAdapter().isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        int last = list.getAdapter().getCount() - 1;
        View lastChild = list.getChildAt(list.getChildCount() - 1);
        // Example: with 20 items, the list is ready when position 19 is visible and the last
        // child's bottom sits within the bottom padding.
        return list.getLastVisiblePosition() >= last
                && lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
