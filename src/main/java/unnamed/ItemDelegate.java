/*
 * Turns a list of ListItem rows into a sequence of titles and contents, grouped by the first
 * pinyin letter of each row's index field. setDatas copies the input and builds the rows on a new
 * thread. Then, on the main thread, it stores them, runs changeObserver and calls back. A version
 * counter drops every result except the one from the latest call. Subclasses create and bind the
 * two view kinds, and taps go to both registered listeners together with the row's original
 * position.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 按首字母分组的列表数据：setDatas 按名字拼音排序、分出 A–Z 和 "#" 组，
 * 子类负责创建和绑定标题行和数据行。由 IndexableLayout 显示。
 */
public abstract class ItemDelegate<T extends ListItem> {

    public interface DataCallback<T> {
        void onDataReady(List<IndexedItem<T>> dataList);
    }

    public interface OnItemContentClickListener<T> {
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }

    /**
     * Replaced only on the main thread by setDatas. It keeps the input order, so originalPosition
     * indexes into it.
     */
    public List<T> datas = new ArrayList<T>();
    /**
     * Each group's title row comes right before that group's first content row.
     */
    public List<IndexedItem<T>> indexedItems = new ArrayList<IndexedItem<T>>();
    public OnItemContentClickListener<T> contentClickListener;
    public OnItemClickListener<T> itemClickListener;
    /** Set by the layout showing this delegate; run to redraw the list. */
    public Runnable changeObserver;
    /**
     * Incremented by each setDatas. A background result is applied only if its number is still the
     * current one, so a slower, older build can't overwrite a newer one.
     */
    private final AtomicInteger dataVersion = new AtomicInteger();

    public abstract RecyclerView.ViewHolder createTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    public abstract void bindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, T item);

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        this.contentClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    /**
     * Called by the layout when a data row is tapped.
     */
    public void onItemClicked(View v, IndexedItem<T> item, int currentPosition) {
        // Both listeners get the same arguments. originalPosition is the row's index in the list
        // last given to setDatas.
        if (contentClickListener != null) {
            contentClickListener.onItemClick(v, item.originalPosition, currentPosition, item.data);
        }
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, item.originalPosition, currentPosition, item.data);
        }
    }

    /**
     * Sorts and groups the rows in the background, then on the main thread shows them and
     * hands them to the callback.
     */
    public void setDatas(final List<T> newDatas, final DataCallback<T> callback) {
        // Copied so that later changes by the caller don't reach the background build. A null list
        // becomes empty and produces no rows.
        final List<T> copy = newDatas == null ? new ArrayList<T>() : new ArrayList<T>(newDatas);
        // Taken on the calling thread before the worker starts, so the order of calls decides
        // which result wins.
        final int version = dataVersion.incrementAndGet();
        new Thread() {
            @Override
            public void run() {
                final List<IndexedItem<T>> items = buildItems(copy);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: calls 1 and 2 in that order. If build 1 finishes last, its
                        // version 1 no longer equals 2, and it is dropped.
                        if (version != dataVersion.get()) {
                            return;
                        }
                        datas = copy;
                        indexedItems = items;
                        refresh();
                        if (callback != null) {
                            callback.onDataReady(items);
                        }
                    }
                });
            }
        }.start();
    }

    private List<IndexedItem<T>> buildItems(List<T> list) {
        final List<IndexedItem<T>> contents = new ArrayList<IndexedItem<T>>();
        for (int i = 0; i < list.size(); i++) {
            T data = list.get(i);
            String field = data.getFieldIndexBy();
            String pinyin = TextUtils.isEmpty(field) ? "" : PinyinUtil.getPinyin(field);
            // The computed pinyin is handed back to each data object, so the items passed in are
            // changed as well.
            data.setFieldPinyinIndexBy(pinyin);
            IndexedItem<T> item = new IndexedItem<T>();
            item.data = data;
            item.originalPosition = i;
            // The first pinyin letter is upper-cased with Locale.US. Anything outside A–Z, or an
            // empty field, files under "#". For example, pinyin "li" goes under "L", and a leading
            // digit goes under "#".
            String letter = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase(Locale.US) : "#";
            item.index = letter.matches("[A-Z]") ? letter : "#";
            item.indexTitle = item.index;
            item.itemType = IndexedItem.TYPE_CONTENT;
            contents.add(item);
        }
        // A–Z by pinyin, "#" last.
        Collections.sort(contents, new Comparator<IndexedItem<T>>() {
            @Override
            public int compare(IndexedItem<T> a, IndexedItem<T> b) {
                // Rows under "#" sort after all lettered rows. Otherwise rows compare by their
                // full pinyin string, which is recomputed from the field on every comparison.
                boolean aHash = "#".equals(a.index);
                boolean bHash = "#".equals(b.index);
                if (aHash != bHash) {
                    return aHash ? 1 : -1;
                }
                String pa = PinyinUtil.getPinyin(a.data.getFieldIndexBy());
                String pb = PinyinUtil.getPinyin(b.data.getFieldIndexBy());
                return pa.compareTo(pb);
            }
        });
        List<IndexedItem<T>> result = new ArrayList<IndexedItem<T>>();
        String lastIndex = null;
        for (IndexedItem<T> item : contents) {
            // A title row is added whenever index differs from the previous row's. Indexes L, L, W
            // give title L, L, L, title W, W.
            if (!item.index.equals(lastIndex)) {
                IndexedItem<T> title = new IndexedItem<T>();
                title.index = item.index;
                title.indexTitle = item.indexTitle;
                title.itemType = IndexedItem.TYPE_TITLE;
                result.add(title);
                lastIndex = item.index;
            }
            result.add(item);
        }
        return result;
    }

    /**
     * Redraws the list, e.g. after the selection changed.
     */
    public void refresh() {
        // Without an observer, new data is stored but the list is not redrawn.
        if (changeObserver != null) {
            changeObserver.run();
        }
    }
}
