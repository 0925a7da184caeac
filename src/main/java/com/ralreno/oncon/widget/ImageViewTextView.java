/*
 * Gives a TextView a pressed look for backgrounds set by resource id. The background becomes a
 * state list that shows the drawable darkened by a translucent overlay while pressed and enabled,
 * and the plain drawable otherwise. Backgrounds set through other calls are not wrapped.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.BitmapUtil;

public class ImageViewTextView extends TextView {
    public Context context;

    public ImageViewTextView(Context context) {
        super(context);
        this.context = context;
    }

    public ImageViewTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ImageViewTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private StateListDrawable createPressedState(Context context, Drawable drawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Paint paint = new Paint();
        paint.setColor(0x40222222);
        Drawable pressedDrawable = BitmapUtil.applyPaint((drawable), paint);

        // Order matters because the first matching entry wins: pressed and enabled, then enabled,
        // then the empty catch-all used when the view is disabled.
        stateListDrawable.addState(new int[]{
                android.R.attr.state_pressed,
                android.R.attr.state_enabled
        }, pressedDrawable);
        stateListDrawable.addState(new int[]{
                android.R.attr.state_enabled
        }, drawable);
        stateListDrawable.addState(new int[]{}, drawable);
        return stateListDrawable;
    }


    @Override
    public void setBackgroundResource(int resid) {
        // The pressed variant comes from BitmapUtil.applyPaint with a dark color at alpha 0x40,
        // about a quarter opaque.
        Drawable drawable = createPressedState(context, getResources().getDrawable(resid));
        setBackgroundDrawable(drawable);
    }

}
