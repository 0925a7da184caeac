/*
 * Builds the camera's bottom bar in code, with every size taken from the screen width. The bar is
 * a third of that width tall, the capture button is half the bar height, and the return button is
 * half of that. A vertical drag on the capture button becomes a stream of zoom deltas sent to the
 * capture listener, but only while captureEnabled is set and a listener exists. A tap on the
 * return button goes to the return listener. onMeasure ignores the parent and forces the bar to
 * full screen width and layoutHeight.
 */
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.CaptureListener;
import unnamed.ReturnListener;

/**
 * The bottom bar of the camera view: a tip text, a round capture button (a vertical drag on it
 * zooms) and a return button. layoutHeight is the bar's height in px.
 */
public class CaptureLayout extends FrameLayout {
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    public static final int BUTTON_STATE_BOTH = 0x103;

    /**
     * Set in the constructor and read by onMeasure as the exact height, so a new value takes
     * effect at the next measure pass.
     */
    public int layoutHeight;
    public int duration;
    public long minRecordTime;
    public int buttonFeatures = BUTTON_STATE_BOTH;
    public boolean captureEnabled;
    private CaptureListener captureListener;
    private ReturnListener returnListener;
    private final TextView tipView;
    private final View captureButton;
    private final View returnButton;
    private float lastY;

    public CaptureLayout(Context context) {
        super(context);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // For a 1080 px wide screen this gives a 360 px bar, a 180 px capture button, a 90 px
        // return button and a 180 px left margin.
        layoutHeight = width / 3;
        int buttonSize = layoutHeight / 2;

        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        LayoutParams tipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        addView(tipView, tipParams);

        captureButton = new View(context);
        captureButton.setBackgroundColor(Color.WHITE);
        LayoutParams buttonParams = new LayoutParams(buttonSize, buttonSize);
        buttonParams.gravity = Gravity.CENTER;
        addView(captureButton, buttonParams);
        captureButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false on ACTION_DOWN means the view gets no more events from that
                // gesture, so enabling capture in the middle of a drag has no effect until the
                // next touch.
                if (!captureEnabled || captureListener == null) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The delta is positive when the finger moves up: a down at y=100 and a move
                    // to y=80 send onZoom(20), and lastY becomes 80 so the next move is measured
                    // from there.
                    captureListener.onZoom(lastY - event.getY());
                    lastY = event.getY();
                }
                // While enabled, every action is consumed, including ACTION_UP and ACTION_CANCEL,
                // which send no zoom.
                return true;
            }
        });

        returnButton = new View(context);
        returnButton.setBackgroundColor(Color.GRAY);
        LayoutParams returnParams = new LayoutParams(buttonSize / 2, buttonSize / 2);
        returnParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        returnParams.leftMargin = width / 6;
        addView(returnButton, returnParams);
        returnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (returnListener != null) {
                    returnListener.onReturn();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the screen width rather than the width the parent offers, so the bar can be wider
        // than a narrower parent.
        super.onMeasure(MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMinRecordTime(long minRecordTime) {
        this.minRecordTime = minRecordTime;
    }

    public void setButtonFeatures(int state) {
        this.buttonFeatures = state;
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    /**
     * Read by the touch listener at each event.
     */
    public void setCaptureEnabled(boolean enabled) {
        this.captureEnabled = enabled;
    }

    /**
     * Passing null turns zoom off, the same as disabling capture.
     */
    public void setCaptureLisenter(CaptureListener listener) {
        this.captureListener = listener;
    }

    public void setReturnLisenter(ReturnListener listener) {
        this.returnListener = listener;
    }
}
