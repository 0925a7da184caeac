/*
 * Adapter over a page of packets for one list type fixed at construction. Type "2" renders
 * received packets, and any other value, including "1", renders sent ones. Each row goes through a
 * ViewHolder cached as the view's tag. Every text is set on every bind, so recycled rows carry
 * nothing over.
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

import java.util.List;

/**
 * Rows of "my packets": received ("2") rows show the sender and my amount, sent ("1") rows the
 * packet title, total amount and how many were opened.
 */
public class PacketListAdapter extends BaseAdapter {
    public Context context;
    public List<Coupon> packets;
    public String type;

    public PacketListAdapter(Context context, List<Coupon> packets, String type) {
        this.context = context;
        this.packets = packets;
        this.type = type;
    }

    /**
     * A null list counts as empty.
     */
    @Override
    public int getCount() {
        return packets == null ? 0 : packets.size();
    }

    @Override
    public Coupon getItem(int position) {
        return packets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.app_luckypacket_list_item, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.item_time);
            holder.moneyView = (TextView) convertView.findViewById(R.id.item_money);
            holder.statusView = (TextView) convertView.findViewById(R.id.item_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Coupon packet = getItem(position);
        String yuan = context.getString(R.string.luckypacket_yuan);
        // For received packets, the sender's mobile is preferred over the sender id for the name
        // lookup, my share is shown, and the packet title goes in the status slot.
        if ("2".equals(type)) {
            String sender = !TextUtils.isEmpty(packet.senderMobile) ? packet.senderMobile : packet.sender;
            holder.titleView.setText(displayName(sender));
            holder.moneyView.setText(nonNull(packet.myMoney) + yuan);
            holder.statusView.setText(nonNull(packet.title));
        } else {
            holder.titleView.setText(nonNull(packet.title));
            // For sent packets, amount wins and totalMoney is used only when amount is empty; the
            // status line formats the opened and total counts into the luckypacket_opened_count
            // string.
            String money = !TextUtils.isEmpty(packet.amount) ? packet.amount : packet.totalMoney;
            holder.moneyView.setText(nonNull(money) + yuan);
            holder.statusView.setText(context.getString(R.string.luckypacket_opened_count,
                    nonNull(packet.receivedCount), nonNull(packet.totalCount)));
        }
        holder.timeView.setText(nonNull(packet.createTime));
        return convertView;
    }

    /**
     * An empty id yields empty text; otherwise the result is the display name, or the id itself
     * when the lookup returns nothing or throws.
     */
    private String displayName(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return "";
        }
        try {
            String name = ImData.getInstance().getUserManager().getDisplayName(mobile);
            return TextUtils.isEmpty(name) ? mobile : name;
        } catch (Throwable e) {
            return mobile;
        }
    }

    /**
     * Turns null into empty text, so concatenating with the currency suffix never prints "null".
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public static class ViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView moneyView;
        public TextView statusView;
    }
}
