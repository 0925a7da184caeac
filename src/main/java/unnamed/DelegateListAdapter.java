/*
 * Recycler list adapter whose view holders are created and bound by an ItemDelegate; the approve
 * and reject keys and the data list go unchanged to BaseListAdapter.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 将列表项视图的创建与数据绑定委托给 ItemDelegate 的适配器。
 * */
public class DelegateListAdapter<T extends ListItem> extends BaseListAdapter<T> {
    /**
     * Receives every createViewHolder and bindViewHolder call from this adapter.
     */
    public ItemDelegate<T> mDelegate;
    public DelegateListAdapter(ItemDelegate<T> delegate, String approveKey, String rejectKey,
            List<T> datas) {
        super(approveKey, rejectKey, datas);
        this.mDelegate = delegate;
    }

    @Override
    public int getMaxCount() {
        // Reports Integer.MAX_VALUE, so whatever limit the base class applies from this value is
        // never reached in practice.
        return Integer.MAX_VALUE;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return mDelegate.createViewHolder(parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, T item) {
        mDelegate.bindViewHolder(holder, item);
    }
}
