/*
 * Searchable, selectable list of group members in a RecyclerView. onCreateView must run before
 * bindDatas, which builds a MemberAdapter over the full member list and applies any query that
 * arrived earlier; later queries pass through a 500 ms Handler delay. Tapping a row toggles that
 * member in selectedMembers, keyed by mobile number, and calls selectionListener so the host can
 * refresh. The current user's row hides its checkbox and ignores taps.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.GroupMemberData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.UserSession;

public class SearchGroupMemberListFragment extends Fragment {

    public RecyclerView recyclerView;
    public Context context;
    public TextView emptyView;
    /**
     * Full, unfiltered list; each filter pass starts from it, not from the previous result.
     */
    public List<GroupMemberData> members;
    public MemberAdapter memberAdapter;
    /**
     * A query saved before members arrive, already lowercased.
     */
    public String queryText;
    public Runnable filterTask;
    public Handler handler;
    public GroupMemberListActivity.TitleRefresher selectionListener;
    public HashMap<String, GroupMemberData> selectedMembers = new HashMap<>();

    /**
     * Needs recyclerView from onCreateView. A saved query is filtered at once, without the delay.
     */
    public void bindDatas(List<GroupMemberData> members){
        this.members = members;
        memberAdapter = new MemberAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(memberAdapter);
        if(queryText!=null){
            memberAdapter.getFilter().filter(queryText);
        }
    }

    /**
     * Before data is bound the query is only stored. After that an empty query is ignored, so the
     * list keeps the last filtered result.
     */
    public void bindQueryText(String query) {
        if(members==null){
            queryText = query.toLowerCase();
        }else if(!TextUtils.isEmpty(query)){
            filterDelayed(query);
        }
    }

    /**
     * Each call cancels the pending task, so only the last query given within 500 ms is filtered.
     * The Handler is created on first use, bound to the calling thread's looper, and that thread
     * runs the task.
     */
    public void filterDelayed(final String query) {
        try {
            if (handler != null) {
                handler.removeCallbacks(filterTask);
            } else {
                handler = new Handler();
            }
            filterTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        memberAdapter.getFilter().filter(query.toLowerCase());
                    } catch (Throwable e) {
                        Log.e(e);
                    }
                }
            };
            handler.postDelayed(filterTask, 500);
        } catch (Throwable e) {
            Log.e(e);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_contact, container, false);
        emptyView = view.findViewById(R.id.tv_no_result);
        recyclerView = view.findViewById(R.id.recy);
        return view;
    }

    /**
     * Keeps the caller's map itself, not a copy, so toggles made in this list show up in the map
     * the caller passed in.
     */
    public void setSelectedMembers(HashMap<String, GroupMemberData> members){
          this.selectedMembers = members;
    }




    public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> implements Filterable {
        public List<GroupMemberData> members = new ArrayList<>();

        /**
         * Starts with every member, so the list is full before any filter runs.
         */
        public MemberAdapter() {
            members.clear();
            members.addAll(SearchGroupMemberListFragment.this.members);
        }

        @Override
         public Filter getFilter() {
            return new Filter() {
                @Override
                public FilterResults performFiltering(CharSequence keyword) {

                    final List<GroupMemberData> newMembers = new ArrayList<>();
                    List<GroupMemberData> members = SearchGroupMemberListFragment.this.members;
                    for (GroupMemberData member:members) {
                        if(member.getPinyin().startsWith(keyword.toString())
                                ||member.getNick().contains(keyword)
                                ||member.getMobile().contains(keyword)){
                            newMembers.add(member);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.count = newMembers.size();
                    results.values = newMembers;

                    return results;
                }

                @Override
                public void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the main thread: the adapter's list is replaced, and the no-result
                    // text shows when nothing matched.
                    ArrayList<GroupMemberData> filterList = (ArrayList<GroupMemberData>) results.values;

                    MemberAdapter.this.members.clear();
                    MemberAdapter.this.members.addAll(filterList);
                    if(results.count==0){
                        SearchGroupMemberListFragment.this.emptyView.setVisibility(View.VISIBLE);
                    }

                    else
                        SearchGroupMemberListFragment.this.emptyView.setVisibility(View.INVISIBLE);
                    notifyDataSetChanged();
                }

            };
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        @Override
        public void onBindViewHolder(MemberViewHolder holder, int position) {
            GroupMemberData member = members.get(position);
            holder.nameView.setText(member.getNick());
            holder.headView.setMobile(member.getMobile());
            if(UserSession.getInstance().getMobile().equals(member.getMobile())){  //当前用户不可操作
                holder.checkBox.setVisibility(View.INVISIBLE);
            }else{
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            // Both states are set because a recycled holder may still show another member's check.
            if(selectedMembers.containsKey(member.getMobile()))
                holder.checkBox.setChecked(true);
            else
                holder.checkBox.setChecked(false);

        }

        @Override
        public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final MemberViewHolder holder = new MemberViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.app_luckypacket_member_list_item, parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it indexes the filtered list
                    // currently shown.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return ;
                    GroupMemberData member = MemberAdapter.this.members.get(position);
                    String mobile = member.getMobile();
                    if(UserSession.getInstance().getMobile().equals(mobile))  //当前用户不可操作
                        return ;
                    // Toggled by mobile number; the whole list is then redrawn so every checkbox
                    // matches the map.
                    if (selectedMembers.containsKey(mobile)) {
                        selectedMembers.remove(mobile);
                    } else {
                        selectedMembers.put(mobile, member);
                    }
                    if(SearchGroupMemberListFragment.this.selectionListener!=null)
                        SearchGroupMemberListFragment.this.selectionListener.refresh();
                    memberAdapter.notifyDataSetChanged();
                }
            });
            return holder;
        }

        public  class MemberViewHolder extends  RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView nameView;
            public HeadImageView headView;
            public CheckBox checkBox;
            public MemberViewHolder(View itemView) {
                super(itemView);
                this.nameView = itemView.findViewById(R.id.member_name);
                this.headView = itemView.findViewById(R.id.member_head);
                this.checkBox = itemView.findViewById(R.id.checkbox);
            }
        }

    }
}
