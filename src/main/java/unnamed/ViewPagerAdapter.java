/*
 * Pages of a ViewPager backed by a list of existing views. A null list gives zero pages, and each
 * page's key object is its own view, so isViewFromObject is an identity check.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 以现成的 View 列表为页面的 PagerAdapter。
 */
public class ViewPagerAdapter extends PagerAdapter {
    public List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Adds the view only when it has no parent. A view still attached elsewhere is returned
        // without being placed in this container.
        View v = views.get(position);
        if (v.getParent() == null) {
            container.addView(v);
        }
        return v;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Detaches the view but keeps it in the list, so instantiateItem can add it again when the
        // page comes back.
        container.removeView((View) object);
    }
}
