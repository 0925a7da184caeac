/*
 * Shows a full-width popup at the bottom of the screen that lists trial accounts fetched from the
 * server. The constructor builds a title and a list, then starts load(). load() posts
 * query_experience_accounts on a background thread and turns each entry of the reply's "list"
 * array into an ExperienceAccountData. It then replaces both accounts and the adapter rows in one
 * UI-thread step. Tapping a row passes its position to the listener, and that position indexes
 * accounts because both lists are filled in the same order.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.ExperienceAccountData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 体验账号弹窗: 从服务器取体验账号 (query_experience_accounts) 列出, 选中后回调位置.
 */
public class ExperienceAccountDialog extends PopupWindow {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public Activity activity;
    public ListView listView;
    public ArrayAdapter<String> adapter;
    public ArrayList<ExperienceAccountData> accounts = new ArrayList<ExperienceAccountData>();
    public OnItemSelectedListener onItemSelectedListener;

    public ExperienceAccountDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(activity);
        title.setText(R.string.experience_account);
        // Converts 12 dp to pixels with the screen density; at density 2.0 the padding is 24 px on
        // each side.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);
        listView = new ListView(activity);
        adapter = new ArrayAdapter<String>(activity, R.layout.editable_spinner_listitem);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, taps are ignored.
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(position);
                }
            }
        });
        root.addView(listView);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Lets the popup take focus and key input instead of leaving them with the activity
        // underneath.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Loading starts at construction, so the list can still be empty when show is called and
        // fills in once the reply arrives.
        load();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public ArrayList<ExperienceAccountData> getAccounts() {
        return accounts;
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled only on the worker thread and handed to the UI thread afterwards, so
                // accounts and adapter are changed only on the UI thread.
                final ArrayList<ExperienceAccountData> list = new ArrayList<ExperienceAccountData>();
                try {
                    ApiResult r = new ApiRequest(activity).post("query_experience_accounts", new JSONObject());
                    // A failed status or non-object data leaves list empty, and the UI step then
                    // clears any earlier rows.
                    if (r.isSuccess() && r.getData() instanceof JSONObject) {
                        JSONArray array = ((JSONObject) r.getData()).optJSONArray("list");
                        // A missing "list" array gives no rows rather than an exception.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            ExperienceAccountData d = new ExperienceAccountData();
                            d.accountName = o.optString("account");
                            d.accountPassword = o.optString("password");
                            d.capacity = o.optString("name");
                            list.add(d);
                        }
                    }
                } catch (Throwable t) {
                    // On an error part-way through the array, the entries parsed before it are
                    // still shown.
                    Log.error(t);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        accounts.clear();
                        accounts.addAll(list);
                        adapter.clear();
                        for (ExperienceAccountData d : list) {
                            // The row label is the "name" field, or the account when that is
                            // empty; for example account "a1" with name "" shows "a1".
                            adapter.add(d.capacity == null || d.capacity.length() == 0 ? d.accountName : d.capacity);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
