/*
 * Makes an image act as a button by swapping bitmap images for a state list whose pressed state is
 * the same image painted over with a translucent dark color. setImageResource wraps the resource
 * and passes the result to setImageDrawable. That call leaves it alone, because a
 * StateListDrawable is not a BitmapDrawable.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import unnamed.BitmapUtil;

public class ImageViewButton extends ImageView {
    public ImageViewButton(Context context) {
        super(context);
    }

    public ImageViewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private StateListDrawable createPressedState(Drawable drawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Paint paint = new Paint();
        // ARGB color with alpha 0x40, so the overlay is about a quarter opaque.
        paint.setColor(0x40222222);
        Drawable pressedDrawable = BitmapUtil.applyPaint(drawable, paint);
        // StateListDrawable picks the first matching state set, so the pressed entry must come
        // before the plain enabled one. The empty set at the end matches a disabled view.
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
    public void setImageDrawable(@Nullable Drawable drawable) {

        // Other drawable types pass through unchanged and get no pressed look. setImageResource
        // still wraps any type.
        if (drawable instanceof BitmapDrawable) {
           drawable = createPressedState( drawable);
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        Drawable drawable = createPressedState(getResources().getDrawable(resId));
        setImageDrawable(drawable);
    }
}
