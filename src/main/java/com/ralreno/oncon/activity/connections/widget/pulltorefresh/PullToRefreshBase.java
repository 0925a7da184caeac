/*
 * Vertical container that stacks a hidden header indicator, the subclass's scrollable view and a
 * hidden footer indicator, and turns a vertical drag at either edge into a refresh.
 * onInterceptTouchEvent records the down point and claims the gesture once the drag passes the
 * touch slop at an edge that the mode permits and the subclass reports ready. onTouchEvent then
 * updates the indicator text, and a release beyond the threshold calls setRefreshing, which
 * notifies the listener. The caller must call onRefreshComplete to hide the indicators and allow
 * the next pull.
 */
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
 * Pull-to-refresh container (after Chris Banes' PullToRefresh).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Mode: which edges may be pulled.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        public boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * Told when the list is pulled down from the start or up from the end.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public T refreshableView;
    public TextView headerView;
    public TextView footerView;
    /**
     * The default allows only pulling down from the top.
     */
    public Mode mode = Mode.PULL_FROM_START;
    public OnRefreshListener2<T> refreshListener;
    /**
     * True from setRefreshing until onRefreshComplete; while true no new pull is claimed and
     * setRefreshing ignores calls.
     */
    public boolean refreshing = false;
    public float downY;
    /**
     * Edge of the pull in progress, or null when no pull is claimed; while null, onTouchEvent
     * passes events to the normal handling.
     */
    public Mode pulling = null;
    public int touchSlop;
    public int pullThreshold;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Release distance of 60 dp; for example 180 px at density 3.
        pullThreshold = (int) (60 * getResources().getDisplayMetrics().density);

        headerView = buildIndicator(context);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        // A height of 0 with weight 1 lets the content fill whatever space the two indicators
        // leave.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        footerView = buildIndicator(context);
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Indicators start GONE, so they take no space until a pull or a refresh shows them.
     */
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

    public void setMode(Mode mode) {
        // Null becomes DISABLED, so the permits checks in onInterceptTouchEvent never meet a null
        // mode.
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.refreshListener = listener;
    }

    /**
     * isRefreshing
     */
    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Starts a refresh from the given edge and tells the listener.
     */
    public void setRefreshing(Mode from) {
        // A call while already refreshing is ignored, so the listener is told only once per
        // refresh.
        if (refreshing) {
            return;
        }
        refreshing = true;
        // Any mode other than PULL_FROM_END, including BOTH or DISABLED, counts as a refresh from
        // the top.
        boolean fromEnd = from == Mode.PULL_FROM_END;
        TextView indicator = fromEnd ? footerView : headerView;
        indicator.setText(R.string.pull_to_refresh_refreshing);
        indicator.setVisibility(VISIBLE);
        if (refreshListener != null) {
            if (fromEnd) {
                refreshListener.onPullUpToRefresh(this);
            } else {
                refreshListener.onPullDownToRefresh(this);
            }
        }
    }

    /**
     * onRefreshComplete
     */
    public void onRefreshComplete() {
        // Hides both indicators whichever edge refreshed, and drops any pull still in progress.
        refreshing = false;
        pulling = null;
        headerView.setVisibility(GONE);
        footerView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets the anchor and the claimed edge.
                downY = ev.getY();
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (refreshing) {
                    break;
                }
                // Measured from the down point: positive is a downward drag, negative an upward
                // one.
                float dy = ev.getY() - downY;
                // Example: with a slop of 16 px, a drag 20 px down on a list resting at its top
                // claims a pull from the start; returning true takes the rest of the gesture from
                // the child view.
                if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
                    pulling = Mode.PULL_FROM_START;
                    return true;
                }
                // The start check runs first, but the two tests need opposite signs of dy, so a
                // list ready at both edges is resolved by drag direction.
                if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    pulling = Mode.PULL_FROM_END;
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
        // With no claimed pull, touches reaching this view get the default LinearLayout handling.
        if (pulling == null) {
            return super.onTouchEvent(ev);
        }
        float dy = ev.getY() - downY;
        boolean fromEnd = pulling == Mode.PULL_FROM_END;
        TextView indicator = fromEnd ? footerView : headerView;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                indicator.setVisibility(VISIBLE);
                // The text switches from pull to release once the drag passes the threshold in its
                // direction.
                indicator.setText(Math.abs(dy) > pullThreshold ? R.string.pull_to_refresh_release
                        : R.string.pull_to_refresh_pull);
                return true;
            case MotionEvent.ACTION_UP:
                // The edge is saved before pulling is cleared, because setRefreshing needs it.
                Mode from = pulling;
                pulling = null;
                // Example: with a 180 px threshold, releasing after 200 px refreshes, while
                // releasing after 100 px only hides the indicator.
                if (Math.abs(dy) > pullThreshold) {
                    setRefreshing(from);
                } else {
                    indicator.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = null;
                indicator.setVisibility(GONE);
                return true;
            default:
                // Other actions, such as extra pointers, are consumed, so the child sees none of
                // the claimed gesture.
                return true;
        }
    }
}
