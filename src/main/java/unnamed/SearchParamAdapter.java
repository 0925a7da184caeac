/*
 * Shows search parameters as rows in a RecyclerView. Each key in the key list becomes one row
 * inflated from a layout and labelled from string resources. The value map decides each row's
 * label suffix and its selected state. Tapping a row hands that row's key back through the
 * listener. The adapter keeps the caller's list and map as given, so changes to them appear on the
 * next bind.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;

import java.util.HashMap;
import java.util.List;

public class SearchParamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Sets the order and number of rows; a null list gives an empty adapter.
     */
    public List<String> paramKeys;
    /**
     * Uses the same strings as paramKeys: a List value adds its size to the label, a String value
     * replaces the time label, and a key being present at all marks its row selected.
     */
    public HashMap<String, Object> paramValues;
    /**
     * May be null, in which case taps do nothing.
     */
    public OnParamClickListener listener;

    public SearchParamAdapter(Context context, List<String> keyList,
                              HashMap<String, Object> paramValues, OnParamClickListener listener) {
        this.context = context;
        this.paramKeys = keyList;
        this.paramValues = paramValues;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return paramKeys != null ? paramKeys.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ParamViewHolder) holder).bind(paramKeys.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself, while the parent
        // still supplies layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.app_search_main_param_item, parent, false);
        return new ParamViewHolder(v);
    }

    public class ParamViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        /**
         * Reassigned on every bind so a recycled holder reports the key of the row it currently
         * shows.
         */
        public String selectedKey;

        public ParamViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.param_item);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the tap happens, so replacing the adapter's
                    // listener field also affects rows that already exist.
                    OnParamClickListener clickListener = SearchParamAdapter.this.listener;
                    if (clickListener != null) {
                        clickListener.onParamClick(selectedKey);
                    }
                }
            });
        }

        // Shows the parameter's label; list values add their count, a time value replaces the label.
        public void bind(String key) {
            selectedKey = key;
            // For example, a List of three entries shows the label followed by "(3)", while an
            // empty list or a non-List value leaves the plain label.
            if ("Search_Param_Key_SendPerson".equals(key)) {
                textView.setText(R.string.app_search_main_param_sendperson);
                if (SearchParamAdapter.this.paramValues.get(key) instanceof List &&
                        ((List) SearchParamAdapter.this.paramValues.get(key)).size() > 0) {
                    textView.append("(" + ((List) SearchParamAdapter.this.paramValues.get(key)).size() + ")");
                }
            }
            else if ("Search_Param_Key_Thread".equals(key)) {
                textView.setText(R.string.app_search_main_param_thread);
                if (SearchParamAdapter.this.paramValues.get(key) instanceof List &&
                        ((List) SearchParamAdapter.this.paramValues.get(key)).size() > 0) {
                    textView.append("(" + ((List) SearchParamAdapter.this.paramValues.get(key)).size() + ")");
                }
            }
            else if ("Search_Param_Key_Time".equals(key)) {
                // A String value X is shown as "(X)" in place of the time label.
                if (SearchParamAdapter.this.paramValues.get(key) instanceof String) {
                    textView.setText("(" + (String) SearchParamAdapter.this.paramValues.get(key) + ")");
                }
                else {
                    textView.setText(R.string.app_search_main_param_time);
                }
            }
            else if ("Search_Param_Key_GroupMember".equals(key)) {
                textView.setText(R.string.app_search_main_param_groupmember);
                if (SearchParamAdapter.this.paramValues.get(key) instanceof List &&
                        ((List) SearchParamAdapter.this.paramValues.get(key)).size() > 0) {
                    textView.append("(" + ((List) SearchParamAdapter.this.paramValues.get(key)).size() + ")");
                }
            }

            // Only the key's presence counts, so a key mapped to an empty list or to null still
            // shows as selected.
            textView.setSelected(SearchParamAdapter.this.paramValues != null &&
                    SearchParamAdapter.this.paramValues.containsKey(key));
        }
    }

    public interface OnParamClickListener {
        /**
         * Receives the key bound to the tapped row.
         */
        void onParamClick(String key);
    }
}
