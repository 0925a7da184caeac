package com.ralreno.oncon.app.search;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.app.im.ui.ContactSearchActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.ChatKind;
import unnamed.SearchParamAdapter;

/**
 * 首页搜索（SEARCH_MODE 1）：搜索会话，同 ContactSearchActivity，加筛选条件（SearchParamAdapter）：
 * "会话" 把搜索限定在当前结果的会话里，"时间" 只留今天有消息的会话；再点一次取消。
 */
public class MainSearchActivity extends ContactSearchActivity implements SearchParamAdapter.OnParamClickListener {
    public static final String KEY_THREAD = "Search_Param_Key_Thread";
    public static final String KEY_TIME = "Search_Param_Key_Time";
    public final HashMap<String, Object> paramValues = new HashMap<String, Object>();
    public SearchParamAdapter paramAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView chips = new RecyclerView(this);
        chips.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        paramAdapter = new SearchParamAdapter(this, Arrays.asList(KEY_THREAD, KEY_TIME), paramValues, this);
        chips.setAdapter(paramAdapter);
        ((ViewGroup) input.getParent()).addView(chips, 2);
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    @Override
    public void onParamClick(String key) {
        if (paramValues.containsKey(key)) {
            paramValues.remove(key);
        } else if (KEY_THREAD.equals(key)) {
            List<String> ids = new ArrayList<String>();
            for (ChatKind kind : results) {
                ids.add(kind.getThreadId());
            }
            paramValues.put(key, ids);
        } else {
            paramValues.put(key, day(System.currentTimeMillis()));
        }
        paramAdapter.notifyDataSetChanged();
        search(input.getText().toString());
    }

    @Override
    protected boolean accepts(ChatKind kind) {
        if (paramValues.get(KEY_THREAD) instanceof List && !((List) paramValues.get(KEY_THREAD)).contains(kind.getThreadId())) {
            return false;
        }
        return !(paramValues.get(KEY_TIME) instanceof String) || (kind.getLatestMessage() != null
                && paramValues.get(KEY_TIME).equals(day(kind.getLatestMessage().time)));
    }
}
