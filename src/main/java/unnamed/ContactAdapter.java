/*
 * Shows a list of {id, name} pairs as rows with a check icon and a name. The rows are grouped by
 * the first pinyin letter of the name, with names that start with no letter last. The list is
 * sorted in place on construction and on every full notifyDataSetChanged, so the caller's own list
 * is reordered too. The selected map belongs to the caller: the adapter only reads it to draw
 * check marks, and any toggling is left to onItemClickListener. getSections and scrollToLetter
 * feed an index bar with the groups and a jump target.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 可勾选的联系人名单（每项 {id, 名字}），按名字拼音排序，提供首字母分组。
 * 勾选状态看 selected（以 id 为键），点击一行切换勾选并回调 onItemClickListener。
 */
public class ContactAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<String[]> list;
    /**
     * Keyed by item id (item[0]). Only containsKey is used here, so the map values are ignored.
     */
    public Map<String, String[]> selected;
    /**
     * May stay null. scrollToLetter then does nothing.
     */
    public ListView listView;
    /**
     * Called with the row position on each click. It may be null.
     */
    public OnItemClickListener onItemClickListener;

    public ContactAdapter(Context context, ArrayList<String[]> list, Map<String, String[]> selected) {
        this.context = context;
        this.list = list;
        this.selected = selected;
        // Sorting here reorders the list object the caller passed in.
        sort();
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Takes the first pinyin character and uppercases it. An empty pinyin, or a first character
     * outside A–Z, gives "#". For example, pinyin "zhang" gives "Z".
     */
    private static String letterOf(String[] item) {
        String pinyin = PinyinUtil.getPinyin(item[1] == null ? "" : item[1]);
        // Locale.US keeps the uppercasing free of locale-specific case rules, such as the Turkish
        // dotless i.
        String letter = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase(Locale.US) : "#";
        return letter.matches("[A-Z]") ? letter : "#";
    }

    private void sort() {
        Collections.sort(list, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                String la = letterOf(a);
                String lb = letterOf(b);
                // Across groups, "#" sorts after every letter and the letters sort alphabetically.
                // For example, comparing "#" with "A" returns 1.
                if (!la.equals(lb)) {
                    if ("#".equals(la)) {
                        return 1;
                    }
                    if ("#".equals(lb)) {
                        return -1;
                    }
                    return la.compareTo(lb);
                }
                // Within one letter group, rows are ordered by the full pinyin string using
                // case-sensitive String.compareTo. Collections.sort is stable, so rows with equal
                // pinyin keep their previous order.
                return PinyinUtil.getPinyin(a[1] == null ? "" : a[1]).compareTo(PinyinUtil.getPinyin(b[1] == null ? "" : b[1]));
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is re-sorted before notifying, so added items land in their group. The click
        // handler calls the parent method instead, to skip this step.
        sort();
        super.notifyDataSetChanged();
    }

    /**
     * The first letters present, in list order.
     */
    public String[] getSections() {
        // Because the list is sorted, the sections come out as letters in order with "#" last. The
        // contains check removes duplicates. For example, pinyins "an", "ba", "bo" give ["A",
        // "B"].
        List<String> sections = new ArrayList<String>();
        for (String[] item : list) {
            String letter = letterOf(item);
            if (!sections.contains(letter)) {
                sections.add(letter);
            }
        }
        return sections.toArray(new String[0]);
    }

    public void scrollToLetter(String letter) {
        if (listView == null) {
            return;
        }
        // Jumps to the first row of that letter. A letter with no rows leaves the scroll position
        // unchanged.
        for (int i = 0; i < list.size(); i++) {
            if (letterOf(list.get(i)).equals(letter)) {
                listView.setSelection(i);
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is re-sorted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // Only a LinearLayout built below is reused. Child 0 is the check image and child 1 is the
        // name, and the binding lines depend on that order.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(24, 20, 24, 20);
            ImageView check = new ImageView(context);
            row.addView(check, new LinearLayout.LayoutParams(48, 48));
            TextView name = new TextView(context);
            name.setPadding(24, 0, 0, 0);
            name.setTextSize(16);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // item[0] is the selection key and item[1] is the shown name.
        final String[] item = list.get(position);
        ((ImageView) row.getChildAt(0)).setImageResource(selected.containsKey(item[0])
                ? R.drawable.btn_check_on_new : R.drawable.btn_check_off_new);
        ((TextView) row.getChildAt(1)).setText(item[1]);
        // The listener is set again on every bind, so it captures the position this row currently
        // shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
                // Calls BaseAdapter's notifyDataSetChanged directly, bypassing the override. The
                // check marks are redrawn but the list is not re-sorted, so the clicked row stays
                // in place.
                ContactAdapter.super.notifyDataSetChanged();
            }
        });
        return row;
    }
}
