package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralreno.oncon.data.LinkManFriend;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 置顶联系人：服务器为准，本地存于 linkman 表（primarykey 为服务器 id）。
 * 增删和刷新在后台线程执行，回调和监听通知都在主线程。
 */
public class LinkManFriendManager {
    public static final String VERSION = "1.0";
    public static final String TYPE_QUERY = "m1_linkman_query";
    public static final String TYPE_ADD = "m1_linkman_add";
    public static final String TYPE_DELETE = "m1_linkman_delete";
    public static final String TYPE_UPDATE = "m1_linkman_update";

    private static final List<FriendListener> listeners = new ArrayList<FriendListener>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Context context;

    public interface FriendListener {
        void onFriendAdded(LinkManFriend u);

        void onFriendUpdated(LinkManFriend u);

        void onFriendRemoved(LinkManFriend u);

        void onFriendsLoaded(List<LinkManFriend> friends);
    }

    public interface AddCallback {
        void onResult(boolean b);
    }

    public interface RemoveCallback {
        void onResult(boolean b);
    }

    public LinkManFriendManager(Context context) {
        this.context = context;
    }

    public static void addListener(FriendListener l) {
        synchronized (listeners) {
            if (l != null && !listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    public static void removeListener(FriendListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    private static List<FriendListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<FriendListener>(listeners);
        }
    }

    private SQLiteDatabase db() {
        String name = UserSession.getInstance().getDatabase();
        return TextUtils.isEmpty(name) ? null : BackgroundTasks.getInstance().getDatabase(name);
    }

    /**
     * 本地全部置顶联系人，按拼音排序
     */
    public synchronized List<LinkManFriend> queryAll() {
        List<LinkManFriend> list = new ArrayList<LinkManFriend>();
        SQLiteDatabase db = db();
        if (db == null) {
            return list;
        }
        Cursor c = null;
        try {
            c = db.query("linkman", new String[]{"primarykey", "onconuuid", "friendmobile", "friendremark", "pinyin"},
                    null, null, null, null, "pinyin");
            while (c.moveToNext()) {
                LinkManFriend f = new LinkManFriend();
                f.id = c.getString(0);
                f.onconUUID = c.getString(1);
                f.mobile = c.getString(2);
                f.remark = c.getString(3);
                f.pinyin = c.getString(4);
                list.add(f);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    public LinkManFriend getFriendByMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return null;
        }
        for (LinkManFriend f : queryAll()) {
            if (mobile.equalsIgnoreCase(f.mobile)) {
                return f;
            }
        }
        return null;
    }

    private synchronized void saveLocal(LinkManFriend f) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        f.genPinyin();
        ContentValues v = new ContentValues();
        v.put("primarykey", f.id);
        v.put("onconuuid", f.onconUUID);
        v.put("friendmobile", f.mobile);
        v.put("friendremark", f.remark);
        v.put("pinyin", f.pinyin);
        v.put("createtime", DateUtil.getDateTime("-", ":"));
        if (db.update("linkman", v, "primarykey=?", new String[]{String.valueOf(f.id)}) == 0) {
            db.insert("linkman", null, v);
        }
    }

    private synchronized void deleteLocal(String id) {
        SQLiteDatabase db = db();
        if (db != null) {
            db.delete("linkman", "primarykey=?", new String[]{id});
        }
    }

    private ApiResult post(String type, JSONObject params) throws Exception {
        NetworkInterface ni = new NetworkInterface(context);
        JSONObject json = ni.buildSessionMobileJson(VERSION, type);
        if (params != null) {
            JSONArray names = params.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                json.put(names.getString(i), params.get(names.getString(i)));
            }
        }
        return ni.parseResponse(ni.postJson(ApiClient.commonHttps, type, VERSION, json));
    }

    private static LinkManFriend parseFriend(JSONObject o) {
        LinkManFriend f = new LinkManFriend();
        f.id = o.optString("id");
        f.mobile = o.optString("mobile");
        f.remark = o.optString("remark");
        f.onconUUID = o.optString("onconuuid");
        return f;
    }

    /**
     * 重新加载：fromServer 时先从服务器取回列表替换本地表，然后把本地列表通知给监听者
     */
    public void refreshFriends(final boolean fromServer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (fromServer) {
                    try {
                        ApiResult r = post(TYPE_QUERY, null);
                        if (r.isSuccess() && r.getObject() instanceof JSONObject) {
                            JSONArray arr = ((JSONObject) r.getObject()).optJSONArray("list");
                            List<LinkManFriend> server = new ArrayList<LinkManFriend>();
                            for (int i = 0; arr != null && i < arr.length(); i++) {
                                server.add(parseFriend(arr.getJSONObject(i)));
                            }
                            replaceLocal(server);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                final List<LinkManFriend> all = queryAll();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (FriendListener l : copyListeners()) {
                            l.onFriendsLoaded(all);
                        }
                    }
                });
            }
        }).start();
    }

    public void refresh(boolean fromServer) {
        refreshFriends(fromServer);
    }

    private synchronized void replaceLocal(List<LinkManFriend> friends) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        db.delete("linkman", null, null);
        for (LinkManFriend f : friends) {
            saveLocal(f);
        }
    }

    /**
     * 在服务器添加置顶联系人，成功后存入本地并通知 onFriendAdded
     */
    public void addFriend(final String mobile, final String name, final AddCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LinkManFriend added = null;
                try {
                    JSONObject p = new JSONObject();
                    p.put("friendmobile", mobile);
                    p.put("remark", name == null ? "" : name);
                    ApiResult r = post(TYPE_ADD, p);
                    if (r.isSuccess() && r.getObject() instanceof JSONObject) {
                        added = new LinkManFriend();
                        added.id = ((JSONObject) r.getObject()).optString("id");
                        added.mobile = mobile;
                        added.remark = name;
                        saveLocal(added);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                final LinkManFriend f = added;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (f != null) {
                            for (FriendListener l : copyListeners()) {
                                l.onFriendAdded(f);
                            }
                        }
                        if (callback != null) {
                            callback.onResult(f != null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 在服务器删除置顶联系人，成功后删本地记录并通知 onFriendRemoved
     */
    public void removeFriend(final String id, final RemoveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LinkManFriend removed = null;
                try {
                    for (LinkManFriend f : queryAll()) {
                        if (TextUtils.equals(f.id, id)) {
                            removed = f;
                        }
                    }
                    JSONObject p = new JSONObject();
                    p.put("id", id);
                    ApiResult r = post(TYPE_DELETE, p);
                    if (r.isSuccess()) {
                        deleteLocal(id);
                        if (removed == null) {
                            removed = new LinkManFriend();
                            removed.id = id;
                            removed.mobile = "";
                        }
                    } else {
                        removed = null;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    removed = null;
                }
                final LinkManFriend f = removed;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (f != null) {
                            for (FriendListener l : copyListeners()) {
                                l.onFriendRemoved(f);
                            }
                        }
                        if (callback != null) {
                            callback.onResult(f != null);
                        }
                    }
                });
            }
        }).start();
    }
    /**
     * 在服务器修改备注，成功后更新本地并通知 onFriendUpdated
     */
    public void updateRemark(final LinkManFriend friend, final String remark, final AddCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    JSONObject p = new JSONObject();
                    p.put("id", friend.id);
                    p.put("remark", remark == null ? "" : remark);
                    ok = post(TYPE_UPDATE, p).isSuccess();
                    if (ok) {
                        friend.remark = remark;
                        saveLocal(friend);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    ok = false;
                }
                final boolean result = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            for (FriendListener l : copyListeners()) {
                                l.onFriendUpdated(friend);
                            }
                        }
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        }).start();
    }
}
