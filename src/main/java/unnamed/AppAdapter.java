/*
 * Extends AppCenterAdapter with two extra row kinds found by inspecting the items themselves. The
 * string "unknown" becomes a 48 dp bottom spacer. A non-empty list whose first element is a
 * WorkbenchModuleData becomes a vertical block with a title and a four-column app grid per module.
 * The public fields appDataManager, memberData and onDeleteListener are pushed into the base
 * adapter on every create and bind call. A value set after the adapter is attached therefore takes
 * effect on the next row. viewPager and refreshLayout are stored here but not read by this code.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ralreno.oncon.activity.appcenter.data.WorkbenchModuleData;
import com.ralreno.oncon.data.MemberData;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of AppCenterFragment2/3: AppCenterAdapter plus the rows those lists add, the
 * "unknown" end marker (a bottom spacer) and a workbench's module list (a title and an app grid
 * per module). appDataManager, memberData and onDeleteListener are taken over as the presenter,
 * member and delete listener before rows are made.
 */
public class AppAdapter extends AppCenterAdapter {
    public static final int TYPE_FOOTER = 8;
    public static final int TYPE_WORKBENCH = 9;

    public AppDataManager appDataManager;
    public MemberData memberData;
    public RemoveAppListener.OnDeleteListener onDeleteListener;
    public ViewPager viewPager;
    public SwipeRefreshLayout refreshLayout;

    public AppAdapter(Context context, List items) {
        super(context, items);
    }

    private void syncFields() {
        // A null field leaves the base adapter's current value in place. The delete listener is
        // copied only together with a manager, so a listener set without a manager is not passed
        // on.
        if (appDataManager != null) {
            presenter = appDataManager;
            presenter.onDeleteListener = onDeleteListener;
        }
        if (memberData != null) {
            member = memberData;
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object o = items.get(position);
        // Checked before the base type, so these rows never reach AppCenterAdapter's own type
        // logic.
        if ("unknown".equals(o)) {
            return TYPE_FOOTER;
        }
        // Only the first element is inspected. An empty list falls through to the base type, and
        // the whole list is cast to module data when bound.
        if (o instanceof List && !((List) o).isEmpty() && ((List) o).get(0) instanceof WorkbenchModuleData) {
            return TYPE_WORKBENCH;
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        syncFields();
        if (viewType == TYPE_FOOTER) {
            FrameLayout v = new FrameLayout(context);
            // Converts 48 dp to pixels, truncating; for example, at density 3.0 the spacer is 144
            // px high.
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (48 * context.getResources().getDisplayMetrics().density)));
            // The spacer is not a WorkbenchHolder, so binding its position goes to the base
            // adapter's onBindViewHolder.
            return new BaseHolder(v);
        }
        if (viewType == TYPE_WORKBENCH) {
            LinearLayout v = new LinearLayout(context);
            v.setOrientation(LinearLayout.VERTICAL);
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new WorkbenchHolder(v);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Synced again because the fields may have changed since this holder was created.
        syncFields();
        if (holder instanceof WorkbenchHolder) {
            ((WorkbenchHolder) holder).bind((List<WorkbenchModuleData>) items.get(position));
            return;
        }
        super.onBindViewHolder(holder, position);
    }

    /** Modules of the selected workbench, each a title over a 4-column grid of its apps. */
    public class WorkbenchHolder extends BaseHolder {
        public LinearLayout container;

        public WorkbenchHolder(LinearLayout itemView) {
            super(itemView);
            container = itemView;
        }

        public void bind(List<WorkbenchModuleData> modules) {
            // Views are rebuilt from scratch on each bind, so a recycled holder shows only its new
            // position's modules. Each bind creates fresh grids and inner adapters.
            container.removeAllViews();
            // 12 dp of padding around each title, with half of it below.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            for (WorkbenchModuleData m : modules) {
                TextView title = new TextView(context);
                title.setText(m.moduleName);
                title.setPadding(pad, pad, pad, pad / 2);
                container.addView(title);
                RecyclerView grid = new RecyclerView(context);
                grid.setLayoutManager(new GridLayoutManager(context, 4));
                // Copies the module's apps into a new list, so the inner adapter does not share
                // the module's own list object.
                List<Object> apps = new ArrayList<Object>(m.apps);
                AppCenterAdapter inner = new AppCenterAdapter(context, apps);
                // Inner grids take the outer adapter's presenter, member and enabled flag at bind
                // time. Later changes reach them only when the row is bound again.
                inner.presenter = presenter;
                inner.member = member;
                inner.enabled = enabled;
                grid.setAdapter(inner);
                container.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
