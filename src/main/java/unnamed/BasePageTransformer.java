package unnamed;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer that also gets the pager's direction: horizontal pagers call with
 * isVertical false and orientation 0.
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        transformPage(page, position, false, 0);
    }

    public abstract void transformPage(View view, float position, boolean isVertical, int orientation);
}
