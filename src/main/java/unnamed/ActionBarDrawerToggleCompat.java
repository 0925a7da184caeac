/*
 * Sets the action bar's home/up indicator drawable and its content description in one of two ways.
 * If ActionBar exposes setHomeAsUpIndicator and setHomeActionContentDescription, they are found by
 * reflection and invoked. Otherwise the drawable is set directly on an ImageView that sits beside
 * the home view. ToggleHelper picks the path once, in its constructor, and createDrawerToggle and
 * updateDrawerToggle read its fields to follow it. getHomeAsUpIndicator reads the indicator
 * drawable currently set in the activity's theme.
 */
package unnamed;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Method;

public class ActionBarDrawerToggleCompat {
    public static final String TAG = "ActionBarDrawerToggleHC";

    public static final int[] ATTRS = new int[] {
            android.R.attr.homeAsUpIndicator
    };

    public static ToggleHelper createDrawerToggle(Activity activity, Drawable drawable, final int contentDescRes) {
        ToggleHelper toggle = new ToggleHelper(activity);
        // A non-null method means the reflective path was resolved. Any exception from the
        // invocations is swallowed, so the calls stop at the first one that fails.
        if (toggle.setHomeAsUpIndicatorMethod != null) {
            try {
                ActionBar actionBar = activity.getActionBar();
                toggle.setHomeAsUpIndicatorMethod.invoke(actionBar, drawable);
                toggle.setHomeActionContentDescriptionMethod.invoke(actionBar, contentDescRes);
            } catch (Exception e) {
            }
        } else {
            // imageView stays null when the home view or a suitable sibling was not found, and
            // then nothing is changed.
            if (toggle.imageView != null) {
                toggle.imageView.setImageDrawable(drawable);
            }
        }

        return toggle;
    }

    public static ToggleHelper updateDrawerToggle(ToggleHelper toggle, Activity activity, final int contentDescRes) {
        if (toggle == null) {
            toggle = new ToggleHelper(activity);
        }

        if (toggle.setHomeAsUpIndicatorMethod != null) {
            try {
                ActionBar actionBar = activity.getActionBar();
                toggle.setHomeActionContentDescriptionMethod.invoke(actionBar, contentDescRes);
                // On API 19 and below, setting the subtitle to its current value re-applies it
                // after the content description changes.
                if (Build.VERSION.SDK_INT <= 19) {
                    // Re-apply the current subtitle on API 19 and below
                    actionBar.setSubtitle(actionBar.getSubtitle());
                }
            } catch (Exception e) {
            }
        }

        return toggle;
    }

    public static Drawable getHomeAsUpIndicator(Activity activity) {
        // ATTRS holds a single attribute, so index 0 is homeAsUpIndicator. getDrawable gives null
        // if the theme does not set it. The TypedArray must be recycled once it has been read.
        TypedArray typedArray = activity.obtainStyledAttributes(ATTRS);
        Drawable result = typedArray.getDrawable(0);
        typedArray.recycle();
        return result;
    }

    public static class ToggleHelper {
        public Method setHomeAsUpIndicatorMethod; // 用于改变actionbar的左边icon
        public Method setHomeActionContentDescriptionMethod; // 用于设置内容描述

        public ImageView imageView;

        public ToggleHelper(Activity activity) {
            try {
                // Both lookups must succeed to reach the return. A NoSuchMethodException on either
                // one falls through to the ImageView search.
                setHomeAsUpIndicatorMethod = ActionBar.class
                        .getDeclaredMethod("setHomeAsUpIndicator", Drawable.class);
                setHomeActionContentDescriptionMethod = ActionBar.class
                        .getDeclaredMethod("setHomeActionContentDescription", new Class[] {int.class});

                return;
            } catch (NoSuchMethodException e) {
            }

            // Fall back to the ImageView placed next to the home view
            View home = activity.findViewById(android.R.id.home);
            if (home == null) {
                return;
            }

            // Assumes the home view's parent is a ViewGroup.
            ViewGroup parent = (ViewGroup) home.getParent();
            int childCount = parent.getChildCount();
            // Only a layout of exactly two children (home plus one other) is handled. Any other
            // count leaves imageView null.
            if (childCount != 2) {
                return;
            }

            View first = parent.getChildAt(0);
            View second = parent.getChildAt(1);
            // Whichever child is not the home view is taken as the up indicator.
            View up = first.getId() == android.R.id.home ? second : first;

            if (up instanceof ImageView) {
                imageView = (ImageView) up;
            }
        }
    }
}
