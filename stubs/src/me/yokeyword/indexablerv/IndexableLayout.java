// Stand-in for IndexableRecyclerView's me.yokeyword.indexablerv.IndexableLayout (not served by any
// registry): a FrameLayout with a RecyclerView that shows the header adapters' rows, then the
// delegate's rows grouped by letter, with an A–Z side bar that scrolls to a letter's title.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseListAdapter;
import unnamed.IndexedItem;
import unnamed.ItemDelegate;

/**
 * Keeps rows and rowOwners as parallel lists: header adapters' items first, then the delegate's,
 * each paired with its owning header adapter or null. Any change the delegate or a header adapter
 * reports rebuilds both lists, refreshes the RecyclerView and redraws the letter bar.
 */
public class IndexableLayout extends FrameLayout {

    public RecyclerView recyclerView;
    public LinearLayout indexBar;
    public TextView overlay;
    public ItemDelegate delegate;
    public List<BaseListAdapter> headerAdapters = new ArrayList<BaseListAdapter>();
    public List<IndexedItem> rows = new ArrayList<IndexedItem>();
    /** Which rows are headers' rows: the adapter of each such row, null for delegate rows. */
    public List<BaseListAdapter> rowOwners = new ArrayList<BaseListAdapter>();
    public int compareMode = 0;
    public final RowAdapter rowAdapter = new RowAdapter();

    public IndexableLayout(Context context) {
        super(context);
        init(context);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndexableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indexBar = new LinearLayout(context);
        indexBar.setOrientation(LinearLayout.VERTICAL);
        LayoutParams barParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        barParams.gravity = Gravity.END;
        addView(indexBar, barParams);

        overlay = new TextView(context);
        overlay.setTextSize(36);
        overlay.setTextColor(Color.WHITE);
        overlay.setGravity(Gravity.CENTER);
        overlay.setVisibility(View.GONE);
        LayoutParams overlayParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        overlayParams.gravity = Gravity.CENTER;
        addView(overlay, overlayParams);

        recyclerView.setAdapter(rowAdapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(ItemDelegate delegate) {
        this.delegate = delegate;
        delegate.changeObserver = new Runnable() {
            @Override
            public void run() {
                rebuild();
            }
        };
        rebuild();
    }

    public void addHeaderAdapter(BaseListAdapter adapter) {
        headerAdapters.add(adapter);
        adapter.changeObserver = new Runnable() {
            @Override
            public void run() {
                rebuild();
            }
        };
        rebuild();
    }

    /** Background colour of the letter overlay (Material style). */
    public void setOverlayStyle_MaterialDesign(int color) {
        overlay.setBackgroundColor(color);
    }

    /** How rows are compared while sorting (kept for the delegate; 0 = by pinyin). */
    public void setCompareMode(int mode) {
        // The mode is only stored here and no code in this stub reads it, whereas the library uses
        // it to choose how rows are sorted.
        this.compareMode = mode;
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        rows.clear();
        rowOwners.clear();
        List<String> letters = new ArrayList<String>();
        for (BaseListAdapter header : headerAdapters) {
            List<IndexedItem> items = header.getItems();
            for (IndexedItem item : items) {
                rows.add(item);
                rowOwners.add(header);
            }
            if (!items.isEmpty() && header.index != null && !letters.contains(header.index)) {
                letters.add(header.index);
            }
        }
        if (delegate != null) {
            for (Object o : delegate.indexedItems) {
                IndexedItem item = (IndexedItem) o;
                rows.add(item);
                rowOwners.add(null);
                if (item.itemType == IndexedItem.TYPE_TITLE && !letters.contains(item.index)) {
                    letters.add(item.index);
                }
            }
        }
        rowAdapter.notifyDataSetChanged();
        buildIndexBar(letters);
    }

    private void buildIndexBar(final List<String> letters) {
        indexBar.removeAllViews();
        for (final String letter : letters) {
            TextView tv = new TextView(getContext());
            tv.setText(letter);
            tv.setTextSize(11);
            tv.setPadding(8, 0, 8, 0);
            // Each letter view reacts only to its own touch-down, so, unlike the library's index
            // bar, sliding a finger along the bar does not step through the letters.
            tv.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        scrollToLetter(letter);
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        overlay.setVisibility(View.GONE);
                    }
                    return true;
                }
            });
            indexBar.addView(tv);
        }
    }

    public void scrollToLetter(String letter) {
        for (int i = 0; i < rows.size(); i++) {
            if (letter.equals(rows.get(i).index)) {
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lm).scrollToPositionWithOffset(i, 0);
                } else {
                    recyclerView.scrollToPosition(i);
                }
                overlay.setText(letter);
                overlay.setVisibility(View.VISIBLE);
                return;
            }
        }
    }

    /** Shows the merged rows through the header adapters and the delegate. */
    public class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TITLE_OF_DELEGATE = Integer.MAX_VALUE - 1;

        @Override
        public int getItemViewType(int position) {
            IndexedItem item = rows.get(position);
            BaseListAdapter owner = rowOwners.get(position);
            if (item.itemType == IndexedItem.TYPE_TITLE) {
                return TITLE_OF_DELEGATE;
            }
            return owner == null ? IndexedItem.TYPE_CONTENT : owner.getMaxCount() - 2 - headerAdapters.indexOf(owner);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TITLE_OF_DELEGATE) {
                return delegate != null ? delegate.createTitleViewHolder(parent) : new PlainHolder(new TextView(parent.getContext()));
            }
            if (viewType == IndexedItem.TYPE_CONTENT) {
                return delegate.createViewHolder(parent);
            }
            for (BaseListAdapter header : headerAdapters) {
                if (header.getMaxCount() - 2 - headerAdapters.indexOf(header) == viewType) {
                    return header.createViewHolder(parent);
                }
            }
            return new PlainHolder(new TextView(parent.getContext()));
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final IndexedItem item = rows.get(position);
            final BaseListAdapter owner = rowOwners.get(position);
            if (item.itemType == IndexedItem.TYPE_TITLE) {
                if (delegate != null) {
                    delegate.bindTitleViewHolder(holder, item.indexTitle);
                } else if (holder.itemView instanceof TextView) {
                    ((TextView) holder.itemView).setText(item.indexTitle);
                }
                holder.itemView.setOnClickListener(null);
                return;
            }
            if (owner == null) {
                delegate.bindViewHolder(holder, (unnamed.ListItem) item.data);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delegate.onItemClicked(v, item, holder.getAdapterPosition());
                    }
                });
            } else {
                owner.bindViewHolder(holder, (unnamed.ListItem) item.data);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (owner.itemClickListener != null) {
                            owner.itemClickListener.onItemClick(v, item.originalPosition, (unnamed.ListItem) item.data);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    static class PlainHolder extends RecyclerView.ViewHolder {
        PlainHolder(View v) {
            super(v);
        }
    }
}
