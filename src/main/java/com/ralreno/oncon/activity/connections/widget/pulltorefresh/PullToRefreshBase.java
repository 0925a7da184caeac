package com.ralreno.oncon.activity.connections.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * Pull-to-refresh container (after Chris Banes' PullToRefresh, whose obfuscated member names the
 * callers use): h = Mode, k = OnRefreshListener2 (a = pulled from start, b = pulled from end),
 * a(h) = setRefreshing, b() = isRefreshing, f() = onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Mode: which edges may be pulled.
     */
    public enum h {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        public boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * OnRefreshListener2: a = pull down from the start, b = pull up from the end.
     */
    public interface k<V extends View> {
        void a(PullToRefreshBase<V> refreshView);

        void b(PullToRefreshBase<V> refreshView);
    }

    public T refreshableView;
    public TextView headerView;
    public TextView footerView;
    public h mode = h.PULL_FROM_START;
    public k<T> refreshListener;
    public boolean refreshing = false;
    public float downY;
    public h pulling = null;
    public int touchSlop;
    public int pullThreshold;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = (int) (60 * getResources().getDisplayMetrics().density);

        headerView = buildIndicator(context);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        footerView = buildIndicator(context);
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView buildIndicator(Context context) {
        TextView view = new TextView(context);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        return view;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(h mode) {
        this.mode = mode == null ? h.DISABLED : mode;
    }

    public h getMode() {
        return mode;
    }

    public void setOnRefreshListener(k<T> listener) {
        this.refreshListener = listener;
    }

    /**
     * isRefreshing
     */
    public boolean b() {
        return refreshing;
    }

    /**
     * Starts a refresh from the given edge and tells the listener.
     */
    public void a(h from) {
        if (refreshing) {
            return;
        }
        refreshing = true;
        boolean fromEnd = from == h.PULL_FROM_END;
        TextView indicator = fromEnd ? footerView : headerView;
        indicator.setText(R.string.pull_to_refresh_refreshing);
        indicator.setVisibility(VISIBLE);
        if (refreshListener != null) {
            if (fromEnd) {
                refreshListener.b(this);
            } else {
                refreshListener.a(this);
            }
        }
    }

    /**
     * onRefreshComplete
     */
    public void f() {
        refreshing = false;
        pulling = null;
        headerView.setVisibility(GONE);
        footerView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (refreshing) {
                    break;
                }
                float dy = ev.getY() - downY;
                if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
                    pulling = h.PULL_FROM_START;
                    return true;
                }
                if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    pulling = h.PULL_FROM_END;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pulling == null) {
            return super.onTouchEvent(ev);
        }
        float dy = ev.getY() - downY;
        boolean fromEnd = pulling == h.PULL_FROM_END;
        TextView indicator = fromEnd ? footerView : headerView;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                indicator.setVisibility(VISIBLE);
                indicator.setText(Math.abs(dy) > pullThreshold ? R.string.pull_to_refresh_release
                        : R.string.pull_to_refresh_pull);
                return true;
            case MotionEvent.ACTION_UP:
                h from = pulling;
                pulling = null;
                if (Math.abs(dy) > pullThreshold) {
                    a(from);
                } else {
                    indicator.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = null;
                indicator.setVisibility(GONE);
                return true;
            default:
                return true;
        }
    }
}
