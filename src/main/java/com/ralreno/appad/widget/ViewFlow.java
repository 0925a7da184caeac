/*
 * Shows one adapter item at a time as its only child, sized to the whole view. show() rebuilds
 * that child whenever the selection, the adapter or the adapter's data changes, and passes the
 * previous child back as the convertView. A gesture detector sees every touch, both while children
 * handle it and in this view's own touch events. A mostly horizontal fling steps to the next or
 * previous item and wraps around. Auto flow is a runnable on a main-looper handler that advances
 * one item and reposts itself every timeSpan milliseconds. setSelection clamps the position, while
 * fling and auto flow wrap it modulo the count.
 */
package com.ralreno.appad.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Banner that shows one adapter item at a time, full size: a horizontal fling moves to the next
 * or previous item, and auto flow moves on every timeSpan milliseconds, wrapping at the end.
 */
public class ViewFlow extends AdapterView<Adapter> {
    private Adapter adapter;
    private int current;
    /**
     * Read each time a step is posted, so a new value applies from the next scheduled step.
     */
    private long timeSpan = 10000L;
    private boolean autoFlow;
    private View currentView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestures;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Keeps the current position when it is still in range and only falls back to the
            // first item when the list has shrunk past it.
            if (adapter == null || current >= adapter.getCount()) {
                current = 0;
            }
            show();
        }

        @Override
        public void onInvalidated() {
            show();
        }
    };

    private final Runnable flow = new Runnable() {
        @Override
        public void run() {
            // With 3 items and current 2 this selects (2+1)%3 = 0. If the count drops below 2 the
            // runnable stops reposting, and only startAutoFlow starts it again.
            if (autoFlow && adapter != null && adapter.getCount() > 1) {
                setSelection((current + 1) % adapter.getCount());
                handler.postDelayed(this, timeSpan);
            }
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the detector receiving the rest of the gesture,
                // which onFling needs.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings that are more vertical than horizontal, or that happen with fewer than
                // two items, are left unhandled.
                if (adapter == null || adapter.getCount() < 2 || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                int n = adapter.getCount();
                // A negative velocity is a swipe to the left and moves forward. With n=4, a
                // rightward fling from 0 gives (0-1+4)%4 = 3.
                setSelection(velocityX < 0 ? (current + 1) % n : (current - 1 + n) % n);
                return true;
            }
        });
    }

    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    public void startAutoFlow() {
        autoFlow = true;
        // Removing any pending step first means repeated calls leave one pending step and restart
        // the timer.
        handler.removeCallbacks(flow);
        handler.postDelayed(flow, timeSpan);
    }

    public void stopAutoFlow() {
        autoFlow = false;
        handler.removeCallbacks(flow);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            // Detaches the observer from the old adapter so its later changes no longer redraw
            // this view.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        current = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        show();
    }

    @Override
    public View getSelectedView() {
        return currentView;
    }

    @Override
    public int getSelectedItemPosition() {
        return current;
    }

    @Override
    public void setSelection(int position) {
        // Clamps rather than wraps: with 3 items, 5 becomes 2 and -1 becomes 0.
        if (adapter == null || adapter.getCount() == 0) {
            current = 0;
        } else {
            current = Math.max(0, Math.min(position, adapter.getCount() - 1));
        }
        show();
    }

    private void show() {
        View old = currentView;
        removeAllViewsInLayout();
        currentView = null;
        if (adapter != null && adapter.getCount() > 0) {
            // The old child was already removed from the layout, so the adapter may reuse it as
            // the new child.
            currentView = adapter.getView(current, old, this);
            LayoutParams lp = currentView.getLayoutParams();
            if (lp == null) {
                // An adapter view with no layout params fills the whole banner.
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            // addViewInLayout does not request a layout itself, which is why show() calls
            // requestLayout and invalidate afterwards.
            addViewInLayout(currentView, 0, lp, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (currentView != null) {
            // The child is measured at exactly this view's size, whatever its own params say.
            currentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (currentView != null) {
            currentView.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestures.onTouchEvent(ev);
        // Never intercepts, so children keep their clicks while the detector still sees flings
        // made over them.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // autoFlow stays true, but nothing is reposted until startAutoFlow is called again.
        handler.removeCallbacks(flow);
    }
}
