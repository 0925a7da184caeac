/*
 * List adapter over a packet's claim records. Each row shows who claimed, when, and how much with
 * the currency suffix, plus a badge only on the record flagged bestLuck. Rows reuse inflated views
 * through the ViewHolder stored as the view's tag.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;

/**
 * Who took how much of a packet; the best-luck record is marked.
 */
public class PacketDetailAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<PacketItem> items;

    public PacketDetailAdapter(Context context, ArrayList<PacketItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public PacketItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up child views only for a new row; recycled rows take the holder from
        // their tag, which avoids repeated lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.app_luckypacket_detail_item, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.item_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.item_time);
            holder.moneyView = (TextView) convertView.findViewById(R.id.item_money);
            holder.bestView = (TextView) convertView.findViewById(R.id.item_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PacketItem item = getItem(position);
        String name = item.name;
        // The name falls back to the user manager's display name for the mobile, and then to the
        // mobile itself; any failure during the lookup keeps the mobile.
        if (TextUtils.isEmpty(name)) {
            name = item.mobile;
            try {
                String display = ImData.getInstance().getUserManager().getDisplayName(item.mobile);
                if (!TextUtils.isEmpty(display)) {
                    name = display;
                }
            } catch (Throwable e) {
                // keep the mobile
            }
        }
        // Null fields print as empty text, and every view is set on each bind, so a recycled row
        // never keeps an older record's values.
        holder.nameView.setText(name == null ? "" : name);
        holder.timeView.setText(item.time == null ? "" : item.time);
        holder.moneyView.setText((item.money == null ? "" : item.money) + context.getString(R.string.luckypacket_yuan));
        // GONE rather than INVISIBLE, so rows without the badge take no space for it.
        holder.bestView.setVisibility(item.bestLuck ? View.VISIBLE : View.GONE);
        return convertView;
    }

    public static class ViewHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView moneyView;
        public TextView bestView;
    }
}
