/*
 * Serves a list of ready-made views as ViewPager pages. Each view is its own page key, and a null
 * list gives zero pages.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * A PagerAdapter over a fixed list of views.
 */
public class ViewListPagerAdapter extends PagerAdapter {
    public List<View> views;

    public ViewListPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view that already has a parent is not added again, which avoids the exception addView
        // throws for such a child. It is still returned as the page key.
        View v = views.get(position);
        if (v.getParent() == null) {
            container.addView(v);
        }
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page from the container, but the view stays in the list and can be added
        // again later.
        container.removeView((View) object);
    }
}
