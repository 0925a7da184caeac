package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.FriendData;

import java.util.LinkedHashMap;

/**
 * Local friends by mobile, for the packet member picker. The same lookup as the IM member list's
 * GroupMemberCache.queryFriends, which it hands on to.
 */
public class FriendRepository {
    private static FriendRepository instance;

    public Context context;

    private FriendRepository(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized FriendRepository getInstance(Context context) {
        if (instance == null) {
            instance = new FriendRepository(context);
        }
        return instance;
    }

    /**
     * Friends whose name or mobile contains filter ("" = all), keyed by mobile. Never null.
     */
    public LinkedHashMap<String, FriendData> queryFriendMap(String filter) {
        LinkedHashMap<String, FriendData> map = GroupMemberCache.getInstance(context).queryFriends(filter);
        return map == null ? new LinkedHashMap<String, FriendData>() : map;
    }
}
