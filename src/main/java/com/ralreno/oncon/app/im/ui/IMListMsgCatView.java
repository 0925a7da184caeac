/*
 * A horizontal bar of conversation categories, drawn by the inner adapter as plain text views
 * above a thin coloured strip. Callers set the category list, then call refresh after changing
 * counts or selectedIndex. A tap on an item goes through select, which stores the index, redraws
 * every item so the highlight moves, and then passes the position to onCategorySelectListener.
 * IMListView uses two of these and keeps their selections in step.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.OnItemClickListener;
import unnamed.ThreadCategory;

/**
 * 会话分类栏：横向滚动的分类（名称和未读数），选中项高亮。indicator 是“全部”分类下的小标记。
 */
public class IMListMsgCatView extends LinearLayout {

    public RecyclerView recyclerView;
    public View indicator;
    /**
     * This is a list index into categories; bind compares each row with it to pick the highlight
     * colour.
     */
    public int selectedIndex = 0;
    /**
     * The adapter reads this list directly, so after replacing or changing it, refresh must run
     * before the rows show the change.
     */
    public List<ThreadCategory> categories = new ArrayList<ThreadCategory>();
    public OnItemClickListener onCategorySelectListener;
    /**
     * The adapter is created with the view and bound to the RecyclerView in init, so refresh
     * always targets it.
     */
    public final CategoryAdapter adapter = new CategoryAdapter();

    public IMListMsgCatView(Context context) {
        super(context);
        init(context);
    }

    public IMListMsgCatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        indicator = new View(context);
        // The strip is a full-width 2 px line under the row, in the same blue used for the
        // selected item.
        indicator.setBackgroundColor(Color.parseColor("#2F7FE6"));
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, 2));
    }

    public void setCategories(List<ThreadCategory> categories) {
        // A null list becomes an empty one, so getItemCount and bind never see null.
        this.categories = categories == null ? new ArrayList<ThreadCategory>() : categories;
        refresh();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /** Selects the category and tells the listener. */
    public void select(int position) {
        // The position is not range-checked; an index past the end simply highlights nothing.
        selectedIndex = position;
        refresh();
        if (onCategorySelectListener != null) {
            onCategorySelectListener.onItemClick(position);
        }
    }

    public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView tv = new TextView(parent.getContext());
            tv.setPadding(28, 18, 28, 18);
            tv.setTextSize(14);
            return new RecyclerView.ViewHolder(tv) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            ThreadCategory category = categories.get(position);
            TextView tv = (TextView) holder.itemView;
            // A positive count is appended after a space, e.g. label "Work" with count 3 shows
            // "Work 3"; a count of 0 or less shows only the label.
            tv.setText(category.count > 0 ? category.label + " " + category.count : category.label);
            tv.setTextColor(position == selectedIndex ? Color.parseColor("#2F7FE6") : Color.DKGRAY);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click selects the position this row was bound with; rows are rebound on
                    // each refresh, so the stored position stays current.
                    select(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }
}
