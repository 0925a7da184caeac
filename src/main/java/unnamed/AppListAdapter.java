package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The AppCenterFragment list adapter: AppCenterAdapter under the names that fragment uses
 * (dataManager for presenter, refresh for loadMemberInfo) plus the delete result listener.
 */
public class AppListAdapter extends AppCenterAdapter {
    public AppDataManager dataManager;
    public RemoveAppListener.OnDeleteListener deleteListener;

    public AppListAdapter(Context context, List items) {
        super(context, items);
    }

    private void syncManager() {
        if (dataManager != null) {
            presenter = dataManager;
            presenter.onDeleteListener = deleteListener;
        }
    }

    /** Reads the member info again and takes over the data manager and delete listener set. */
    public void refresh() {
        syncManager();
        loadMemberInfo();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        syncManager();
        return super.onCreateViewHolder(parent, viewType);
    }
}
