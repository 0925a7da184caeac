/*
 * The conversation list with a fixed header holding a search bar and a category bar. setCategorys
 * feeds the same categories to the header bar and to the floating bar, if one has been attached
 * through setMsgCatFloatV. Taps on the floating bar are forwarded to the header bar, and
 * refreshHeader copies the header's selection back to the floating bar. onScroll shows the
 * floating bar once the header has left the top. A pull past the top calls the refresh listener
 * once, and another pull only triggers again after the caller calls stopRefresh.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.app.im.ui.common.IMMessageIncallStatusBar;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.SearchBar4Show;

import java.util.List;

import unnamed.ChatKind;
import unnamed.ThreadCategory;

/**
 * 会话列表。第 0 行是表头（搜索栏和分类栏），所以会话的下标比列表位置小 1。
 * 表头的分类栏滚出屏幕后显示悬浮分类栏（setMsgCatFloatV），两者选中项同步。
 * 在顶部继续下拉会触发 OnRefreshListener。
 */
public class IMListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public SearchBar4Show searchBar;
    /**
     * The header's category bar; headerCategoryView and categoryView are set to this same instance
     * in init.
     */
    public IMListMsgCatView listCategoryView;
    public IMListMsgCatView headerCategoryView;
    public IMListMsgCatView categoryView;
    public IMListMsgCatView floatCategoryView;
    public CustomWebTitleView titleView;
    public LinearLayout warningLayout;
    public IMMessageIncallStatusBar incallStatusBar;
    public List<ChatKind> data;
    public OnRefreshListener refreshListener;
    /**
     * Set when a pull starts a refresh and cleared only by stopRefresh, so repeated over-scroll
     * events during one pull call the listener once.
     */
    public boolean refreshing = false;

    public IMListView(Context context) {
        super(context);
        init(context);
    }

    public IMListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        searchBar = new SearchBar4Show(context);
        header.addView(searchBar);
        listCategoryView = new IMListMsgCatView(context);
        header.addView(listCategoryView);
        headerCategoryView = listCategoryView;
        categoryView = listCategoryView;
        // Not selectable, so taps and long presses on the header are not list items.
        addHeaderView(header, null, false);
        // The list is its own scroll listener, which drives the floating bar's visibility.
        setOnScrollListener(this);
    }

    public void setData(List<ChatKind> data) {
        this.data = data;
    }

    public void setCategorys(List<ThreadCategory> categories) {
        // The header bar keeps its own list reference; the floating bar, when present, is given
        // the same list so both show identical entries.
        listCategoryView.setCategories(categories);
        if (floatCategoryView != null) {
            floatCategoryView.setCategories(categories);
        }
    }

    /**
     * The floating bar shows the same categories; a tap on it selects in the list's bar.
     */
    public void setMsgCatFloatV(IMListMsgCatView floatView) {
        this.floatCategoryView = floatView;
        // The floating bar starts from the header bar's current list object, so counts changed in
        // that list show in both bars after a refresh.
        floatView.setCategories(listCategoryView.categories);
        floatView.onCategorySelectListener = new unnamed.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The floating bar's own select has already moved its highlight; this call moves
                // the header bar's selection and fires the header bar's listener, so category
                // handling runs from one place.
                listCategoryView.select(position);
            }
        };
    }

    /** Redraws both category bars (counts and selection). */
    public void refreshHeader() {
        listCategoryView.refresh();
        if (floatCategoryView != null) {
            // The selection is copied one way, from the header bar to the floating bar, so the
            // header bar's selectedIndex is the value that counts.
            floatCategoryView.selectedIndex = listCategoryView.selectedIndex;
            floatCategoryView.refresh();
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void stopRefresh() {
        // This must be called when the refresh work ends, or no further pull will reach the
        // listener.
        refreshing = false;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Pulling down past the top starts a refresh.
        if (isTouchEvent && deltaY < 0 && scrollY <= 0 && !refreshing && refreshListener != null) {
            // The flag is set before the callback, so a listener that ends at once by calling
            // stopRefresh leaves the list ready for the next pull.
            refreshing = true;
            refreshListener.onRefresh();
        }
        // The normal over-scroll handling always runs, whether or not a refresh was started.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (floatCategoryView != null) {
            // Position 0 is the header, so any first visible position above 0 means the header's
            // category bar is off screen and the floating copy is shown.
            floatCategoryView.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
