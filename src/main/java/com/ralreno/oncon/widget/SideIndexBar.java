package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表右侧的字母索引条。手指按在某个字母上时回调该字母和它的下标。
 */
public class SideIndexBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s, int position);
    }

    public String[] sections = new String[0];
    public int navigationBarHeight = 0;
    public int touchedIndex = -1;
    public OnTouchingLetterChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideIndexBar(Context context) {
        super(context);
    }

    public SideIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigationBarHeight(int height) {
        this.navigationBarHeight = height;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setSections(String[] sections) {
        this.sections = sections == null ? new String[0] : sections;
        invalidate();
    }

    private float itemHeight() {
        int usable = getHeight() - navigationBarHeight;
        return sections.length == 0 ? 0 : (float) usable / Math.max(sections.length, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = itemHeight();
        paint.setTextSize(Math.min(h * 0.8f, getResources().getDisplayMetrics().scaledDensity * 12));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < sections.length; i++) {
            paint.setColor(i == touchedIndex ? Color.parseColor("#2F7FE6") : Color.GRAY);
            canvas.drawText(sections[i], getWidth() / 2f, h * i + h * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float h = itemHeight();
        if (h <= 0) {
            return false;
        }
        int index = (int) (event.getY() / h);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index >= 0 && index < sections.length && index != touchedIndex) {
                    touchedIndex = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(sections[index], index);
                    }
                    invalidate();
                }
                return true;
            default:
                touchedIndex = -1;
                invalidate();
                return true;
        }
    }
}
