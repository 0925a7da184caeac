/*
 * Shows workbench names as centered TextView tabs and tracks a single selectedIndex. The selection
 * starts from the workbench position saved in the settings. A tap stores the new index, redraws
 * every tab so only that one is highlighted, then reports the position to onItemClickListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.activity.appcenter.data.WorkbenchData;
import com.ralreno.oncon.application.MyApplication;

import java.util.List;

/**
 * Horizontal workbench tabs of the apps page. selectedIndex starts at the saved position; a tap
 * selects the tab and tells onItemClickListener.
 */
public class BenchAdapter extends RecyclerView.Adapter<BenchAdapter.BenchHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public Context context;
    public List<WorkbenchData> items;
    public int selectedIndex;
    public OnItemClickListener onItemClickListener;

    public BenchAdapter(Context context, List<WorkbenchData> items) {
        this.context = context;
        this.items = items;
        PreferencesManager p = MyApplication.getInstance().settings;
        // With no settings, or a negative saved position, the first tab is selected; for example,
        // -1 becomes 0.
        selectedIndex = p == null ? 0 : Math.max(0, p.getWorkbenchPos());
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public BenchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView tv = new TextView(context);
        // 12dp is converted to pixels for the side padding, and half of that is used for top and
        // bottom; at density 2 this gives 24px at the sides and 12px vertically.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BenchHolder(tv);
    }

    @Override
    public void onBindViewHolder(@NonNull BenchHolder holder, int position) {
        holder.name.setText(items.get(position).workbenchName);
        // Only the row equal to selectedIndex is marked selected and drawn in the blue accent.
        // Every other row is dark gray.
        boolean selected = position == selectedIndex;
        holder.name.setSelected(selected);
        holder.name.setTextColor(selected ? Color.rgb(0x2f, 0x86, 0xf6) : Color.DKGRAY);
    }

    public class BenchHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public BenchHolder(@NonNull View itemView) {
            super(itemView);
            name = (TextView) itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION while the item is removed or the
                    // adapter has pending updates, so such taps are ignored.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    selectedIndex = pos;
                    // A full refresh redraws both the old and the new selected tab. The listener
                    // runs afterwards, so it already sees the updated selectedIndex.
                    notifyDataSetChanged();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(pos);
                    }
                }
            });
        }
    }
}
