package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 索引列表顶部的固定区（如 "☆ 全体成员"）：一个索引字母、可选的标题和若干行。
 * 由 IndexableLayout.addHeaderAdapter 加到列表最前面。
 */
public abstract class BaseListAdapter<T extends ListItem> {

    public interface OnItemClickListener<T> {
        void onItemClick(View v, int originalPosition, T entity);
    }

    public String index;
    public String indexTitle;
    public List<T> datas;
    public OnItemClickListener<T> itemClickListener;
    /** Set by the layout the adapter is added to; run to redraw the list. */
    public Runnable changeObserver;

    public BaseListAdapter(String index, String indexTitle, List<T> datas) {
        this.index = index;
        this.indexTitle = indexTitle;
        this.datas = datas == null ? new ArrayList<T>() : datas;
    }

    /**
     * View type of this header's rows; must differ from the other adapters' types.
     */
    public abstract int getMaxCount();

    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, T item);

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    /**
     * The rows this header shows: its title row when it has a title, then one row per item.
     */
    public List<IndexedItem<T>> getItems() {
        List<IndexedItem<T>> items = new ArrayList<IndexedItem<T>>();
        if (indexTitle != null) {
            IndexedItem<T> title = new IndexedItem<T>();
            title.index = index;
            title.indexTitle = indexTitle;
            title.itemType = IndexedItem.TYPE_TITLE;
            items.add(title);
        }
        for (int i = 0; i < datas.size(); i++) {
            IndexedItem<T> item = new IndexedItem<T>();
            item.data = datas.get(i);
            item.index = index;
            item.indexTitle = indexTitle;
            item.itemType = getMaxCount();
            item.originalPosition = i;
            items.add(item);
        }
        return items;
    }

    /**
     * Redraws the list after the data list changed.
     */
    public void refreshData() {
        if (changeObserver != null) {
            changeObserver.run();
        }
    }
}
