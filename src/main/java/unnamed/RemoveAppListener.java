package unnamed;

import android.view.View;

/**
 * Result of AppDataManager.removeApp. It keeps the long-click listener that asked for the
 * removal, so the request is tied to the list it came from.
 */
public class RemoveAppListener {
    public interface OnDeleteListener {
        void onDelete(boolean success);
    }

    public View.OnLongClickListener source;
    public OnDeleteListener onDeleteListener;

    public RemoveAppListener(View.OnLongClickListener source) {
        this.source = source;
    }

    public void onRemoved(boolean success) {
        if (onDeleteListener != null) {
            onDeleteListener.onDelete(success);
        }
    }
}
