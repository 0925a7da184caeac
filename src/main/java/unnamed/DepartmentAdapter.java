/*
 * Supplies a list view with one row per department, showing the department name and member count.
 * The list passed in is held by reference, so later changes to it appear after the adapter is
 * notified.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.DepartmentData;

import java.util.List;

/**
 * 部门列表：部门名和人数；"zs" 条目显示为"直属成员"。
 */
public class DepartmentAdapter extends BaseAdapter {
    public Context context;
    public List<DepartmentData> items;

    public DepartmentAdapter(Context context, List<DepartmentData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty view rather than throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public DepartmentData getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; recycled views are refilled
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_department, parent, false);
        }
        DepartmentData d = getItem(position);
        TextView name = convertView.findViewById(R.id.dept_item_name);
        TextView count = convertView.findViewById(R.id.dept_item_count);
        // The "zs" placeholder name is replaced with the localized direct-members label.
        name.setText("zs".equals(d.deptname) ? context.getString(R.string.dept_direct_members) : d.deptname);
        // count is a String here; passing an int to setText would instead be read as a string
        // resource id.
        count.setText(d.count);
        return convertView;
    }
}
