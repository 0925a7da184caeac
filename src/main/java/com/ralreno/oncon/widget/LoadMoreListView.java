/*
 * Adds a footer to a ListView and asks a listener for more rows when the list comes to rest with
 * the footer as its last visible item, or for a refresh when it rests at the top. The loading flag
 * blocks new requests until the caller reports back through onLoadResult. That call compares the
 * returned row count with pageSize to decide whether more pages exist and whether the footer's
 * loading image stays visible.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class LoadMoreListView extends ListView implements
        AbsListView.OnScrollListener {

    public View footerView;
    public ImageView loadingImg;
    public TextView noDataView;

    /**
     * Set once a page shorter than pageSize arrives. Cleared again by showLoading or by a full
     * page.
     */
    public boolean noMoreData;
    /**
     * True from a request until onLoadResult. The caller must call onLoadResult after every load
     * or refresh, or no further request is made.
     */
    public boolean loading;
    public boolean loadMoreEnabled = true;

    public int pageSize = 30;//数量
    
    public OnLoadMoreListener listener;

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public LoadMoreListView(Context context) {
        super(context);
        initFooter(context);
    }

    private void initFooter(Context context) {
        footerView = LayoutInflater.from(context)
                .inflate(R.layout.listview_footer, null);
        loadingImg = (ImageView) footerView.findViewById(R.id.load_img);
        noDataView = (TextView) footerView.findViewById(R.id.load_no_data);
        addFooterView(footerView);

        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        checkLoadMore(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    private void checkLoadMore(AbsListView view, int scrollState) {
        try {
            if (!loadMoreEnabled) {
                return;
            }

            // Checked only when scrolling stops, by comparing the last visible position with the
            // footer's position.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() == view
                    .getPositionForView(footerView)
                    && (!loading)) {
                if (!noMoreData) {
                    requestLoadMore();
                }
            }

            // Both checks can pass in one event on a short list. Load more runs first and sets
            // loading, so the refresh check then fails and only load more is sent.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                    && (!loading) && (0 == view.getFirstVisiblePosition())) {
                requestRefresh();
            }

        } catch (Exception ignored) {
        }
    }
    
    

    
    
    /**
     * Without a listener nothing happens and loading stays false.
     */
    public void requestRefresh(){
    	if (listener != null) {
            loading = true;
            listener.onRefresh();
        }
    }
    

    public void requestLoadMore() {
        if (listener != null) {
            loading = true;
            listener.onLoadMore();
        }
    }


    public void onLoadResult(int resultNum) {
        loading = false;
        setViewByResultNum(resultNum);
    }

    /**
     * 禁用加载更多
     */
    public void disableLoadMore() {
        // After this, checkLoadMore returns at once, so scrolling requests neither load more nor
        // refresh.
        loadMoreEnabled = false;
        removeFooterView(footerView);
    }

    public void showLoading() {
        noMoreData = false;
        loadingImg.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
    }
    
    /**
     * With pageSize 30, a result of 0 or 12 rows marks the end and hides the loading image.
     * Exactly 30 keeps paging and shows it. A count above 30 or below 0 changes nothing.
     */
    private void setViewByResultNum(int resultNum) {
        if (resultNum == 0) {
            noMoreData = true;
            loadingImg.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        } else if (resultNum > 0 && resultNum < pageSize) {
            noMoreData = true;
            loadingImg.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        } else if (resultNum == pageSize) {
            noMoreData = false;
            loadingImg.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
        void onRefresh();
    }

}
