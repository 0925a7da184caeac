package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralreno.oncon.data.TitleTopCenterData;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题中间点开的下拉菜单。
 */
public class TitleMenuPopup {
    public Activity activity;
    public PopupWindow popup;
    public ListView listView;
    public List<TitleTopCenterData> items = new ArrayList<TitleTopCenterData>();

    public TitleMenuPopup(Activity activity) {
        this.activity = activity;
        listView = new ListView(activity);
        listView.setBackgroundColor(0xFFFFFFFF);
        int width = (int) (180 * activity.getResources().getDisplayMetrics().density);
        popup = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popup.setOutsideTouchable(true);
    }

    public void setItems(List<TitleTopCenterData> items) {
        this.items = items;
        List<String> names = new ArrayList<String>();
        for (TitleTopCenterData d : items) {
            names.add(d.name);
        }
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        listView.setOnItemClickListener(l);
    }

    public void show(View anchor) {
        popup.showAsDropDown(anchor);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
