/*
 * Binds index titles and group members for a letter-indexed list, with an optional multi-select
 * mode. Title rows show the index letter. A member row shows the nick and, when maxSelect is above
 * 0 and the member is not the current user, a check mark that shows whether its mobile is in
 * selectedMembers. A click first toggles the selection, then refreshes the rows, notifies the
 * title refresher, and finally hands the click to the base delegate.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.luckypacket.GroupMemberListActivity;
import com.ralreno.oncon.data.GroupMemberData;

import java.util.HashMap;

/**
 * 群成员按首字母分组的列表。maxSelect 大于 0 时每行可勾选（最多 maxSelect 人，自己不可选），
 * 选中的成员放在 selectedMembers（以手机号为键）。
 */
public class GroupMemberAdapter extends ItemDelegate<GroupMemberData> {

    public Context context;
    /**
     * 0 or below turns selection off and hides every check mark.
     */
    public int maxSelect = 0;
    /**
     * Keyed by mobile, so a member can be selected only once.
     */
    public HashMap<String, GroupMemberData> selectedMembers = new HashMap<String, GroupMemberData>();
    public GroupMemberListActivity.TitleRefresher selectionListener;

    public GroupMemberAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createTitleViewHolder(ViewGroup parent) {
        return new TitleHolder(LayoutInflater.from(context).inflate(R.layout.im_group_member_title, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new MemberHolder(LayoutInflater.from(context).inflate(R.layout.im_group_member_item, parent, false));
    }

    @Override
    public void bindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        ((TitleHolder) holder).indexView.setText(indexTitle);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, GroupMemberData item) {
        MemberHolder h = (MemberHolder) holder;
        h.nameView.setText(item.getNick());
        // The current user never gets a check mark, even in select mode.
        if (maxSelect > 0 && !isSelf(item)) {
            h.checkView.setVisibility(View.VISIBLE);
            h.checkView.setImageResource(selectedMembers.containsKey(item.getMobile())
                    ? R.drawable.btn_check_on_new : R.drawable.btn_check_off_new);
        } else {
            h.checkView.setVisibility(View.GONE);
        }
    }

    private static boolean isSelf(GroupMemberData item) {
        return item.getMobile().equals(UserSession.getInstance().getNumber());
    }

    /**
     * In select mode a tap ticks or unticks the member (up to maxSelect) before the listeners run.
     */
    @Override
    public void onItemClicked(View v, IndexedItem<GroupMemberData> item, int currentPosition) {
        if (maxSelect > 0 && item.data != null && !isSelf(item.data)) {
            String mobile = item.data.getMobile();
            // Tapping a selected member always removes it. A new member is added only below the
            // limit, so with maxSelect 3 and three already chosen a fourth tap changes nothing.
            if (selectedMembers.containsKey(mobile)) {
                selectedMembers.remove(mobile);
            } else if (selectedMembers.size() < maxSelect) {
                selectedMembers.put(mobile, item.data);
            }
            // Refreshes after every select-mode tap, even when the limit blocked the change.
            refresh();
            if (selectionListener != null) {
                selectionListener.refresh();
            }
        }
        // The base handler runs for every click, in select mode or not.
        super.onItemClicked(v, item, currentPosition);
    }

    public static class TitleHolder extends RecyclerView.ViewHolder {
        public TextView indexView;

        public TitleHolder(View itemView) {
            super(itemView);
            // The title layout's root view is itself the TextView.
            indexView = (TextView) itemView;
        }
    }

    public static class MemberHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView checkView;

        public MemberHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.member_name);
            checkView = (ImageView) itemView.findViewById(R.id.member_check);
        }
    }
}
