/*
 * Decides how a phone number is displayed and whether it is a known contact, reading tables from
 * the database named by the user session through one shared instance. Each name lookup normalizes
 * the number and tries, in order, the linkman remark, the cached enterprise member rows, the
 * nickname table, and finally the input itself. Member rows are cached per number in enterMembers
 * and reloaded on demand after refreshContacts clears them. Staff details come from a server
 * request on a new thread, and the result is posted to the main thread.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonBaseInfoData;
import com.ralreno.oncon.data.PersonInfoData;
import com.ralreno.oncon.data.enterprisecontact.StaffInfo;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人名称与资料：按 置顶联系人备注（linkman）→ 企业通讯录（member）→ 昵称缓存（nickname）→ 号码 的顺序取显示名，
 * 员工资料从服务器查询。
 */
public class ContactManager {
    /**
     * 系统消息账号
     */
    public static final String SYSTEM_ACCOUNT = "901";
    /**
     * TYPE_STAFF_INFO and VERSION go both into the request JSON and into the postJson arguments.
     */
    public static final String TYPE_STAFF_INFO = "m1_query_staff_info";
    public static final String VERSION = "1.0";

    /**
     * Read and written only inside static synchronized methods or a synchronized
     * (ContactManager.class) block, which use the same lock.
     */
    private static ContactManager instance;

    public Context context;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posts it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 号码 → 此人在各企业中的成员记录，首次取某号码时从 member 表读取
     */
    public final Map<String, List<MemberData>> enterMembers = new HashMap<String, List<MemberData>>() {
        // get loads on a miss. A missing number triggers queryMembers, and the result is cached,
        // including an empty list, so a number with no member rows is not queried again. If the
        // query fails (no database or an error), a new empty list is returned and nothing is
        // cached, so the next call retries. Because get is synchronized on the map itself, it
        // shares a monitor with the clear in refreshContacts.
        @Override
        public synchronized List<MemberData> get(Object key) {
            List<MemberData> list = super.get(key);
            if (list == null && key instanceof String) {
                list = queryMembers((String) key);
                if (list == null) {
                    return new ArrayList<MemberData>();
                }
                put((String) key, list);
            }
            return list;
        }
    };

    public interface StaffInfoListener {
        /**
         * 在主线程回调，查询失败时 staffInfo 为 null
         */
        void onStaffInfo(StaffInfo staffInfo);
    }

    private ContactManager(Context context) {
        // Prefers the application context, so the long-lived instance does not hold on to an
        // Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The first caller's context is kept. Contexts passed in later calls are ignored while the
     * instance lives.
     */
    public static synchronized ContactManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactManager(context);
        }
        return instance;
    }

    public static synchronized boolean hasInstance() {
        return instance != null;
    }

    /**
     * Clears the member cache, then drops the shared reference only if it still points to this
     * instance. The next getInstance then builds a fresh one.
     */
    public synchronized void onDestroy() {
        refreshContacts();
        synchronized (ContactManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * 企业通讯录同步后调用：丢弃缓存的成员记录，之后从 member 表重新读取
     */
    public void refreshContacts() {
        // Uses the same monitor as the map's synchronized get, so a clear cannot interleave with a
        // load-and-put.
        synchronized (enterMembers) {
            enterMembers.clear();
        }
    }

    /**
     * 是否为已知联系人：置顶联系人或企业通讯录成员；withNickname 时昵称缓存中有的也算
     */
    public static boolean exists(String mobile, boolean withNickname) {
        // A null or empty number returns false without touching the database.
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        ContactManager cm = getInstance(com.ralreno.oncon.application.MyApplication.getInstance());
        String m = StringUtil2.normalizeMobile(mobile);
        // queryRemark returns "" for a linkman row whose remark is null, so any linkman row counts
        // even without a remark. enterMembers.get never returns null for a String key.
        if (cm.queryRemark(m) != null || !cm.enterMembers.get(m).isEmpty()) {
            return true;
        }
        // The nickname table is consulted last, and only when withNickname is true.
        return withNickname && !TextUtils.isEmpty(cm.queryNickname(m));
    }

    public static boolean isContact(String mobile, boolean withNickname) {
        return exists(mobile, withNickname);
    }

    private SQLiteDatabase db() {
        // Returns null when the session has no database name. Each query method below treats that
        // as having no data.
        String name = UserSession.getInstance().getDatabase();
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return BackgroundTasks.getInstance().getDatabase(name);
    }

    /**
     * null (no database or a query error) and an empty list (no rows) mean different things. The
     * enterMembers cache stores only the empty list.
     */
    private List<MemberData> queryMembers(String mobile) {
        List<MemberData> list = new ArrayList<MemberData>();
        SQLiteDatabase db = db();
        if (db == null) {
            return null;
        }
        Cursor c = null;
        try {
            c = db.query("member", DepartmentDao.MEMBER_COLUMNS,
                    "mobile=?", new String[]{mobile}, null, null, null);
            while (c.moveToNext()) {
                list.add(DepartmentDao.readMember(c));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * There are three outcomes: null for no row, no database or an error; "" for a row with a null
     * remark; otherwise the remark text.
     */
    private String queryRemark(String mobile) {
        SQLiteDatabase db = db();
        if (db == null) {
            return null;
        }
        Cursor c = null;
        try {
            c = db.query("linkman", new String[]{"friendremark"}, "friendmobile=?", new String[]{mobile}, null, null, null);
            if (c.moveToFirst()) {
                return c.getString(0) == null ? "" : c.getString(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    private String queryNickname(String mobile) {
        String dbName = UserSession.getInstance().getDatabase();
        if (TextUtils.isEmpty(dbName)) {
            return "";
        }
        // A new resolver is built on each call. A number with no row yields "" rather than null.
        return new ContactNameResolver(dbName).getNicknameInfo(mobile)[0];
    }

    /**
     * 显示名：备注 → 企业成员名 → 昵称 → 号码
     */
    public String getDisplayName(String mobile) {
        // A null or empty number gives "".
        if (TextUtils.isEmpty(mobile)) {
            return "";
        }
        // The lookups use the normalized number, but the final fallback returns the input
        // unchanged, so the caller gets back exactly what it passed.
        String m = StringUtil2.normalizeMobile(mobile);
        String remark = queryRemark(m);
        if (!TextUtils.isEmpty(remark)) {
            return remark;
        }
        // The first member row with a non-empty name wins, in the order the query returned them.
        for (MemberData d : enterMembers.get(m)) {
            if (!TextUtils.isEmpty(d.name)) {
                return d.name;
            }
        }
        String nick = queryNickname(m);
        if (!TextUtils.isEmpty(nick)) {
            return nick;
        }
        return mobile;
    }

    public String getContactName(String mobile) {
        return getDisplayName(mobile);
    }

    public String getName(String mobile) {
        return getDisplayName(mobile);
    }

    public String getUserName(String mobile) {
        return getDisplayName(mobile);
    }

    /**
     * 自己的昵称：昵称缓存中的名字，没有时为账号
     */
    public String getNickname(String account) {
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        // The lookup uses the mobile extracted from the account, but the fallback is the full
        // account as passed.
        String nick = queryNickname(StringUtil2.getMobile(account));
        return TextUtils.isEmpty(nick) ? account : nick;
    }

    public PersonBaseInfoData getPerson(String mobile) {
        PersonInfoData d = new PersonInfoData();
        d.mobile = mobile;
        // Only mobile and name are set. Every other field keeps its default.
        d.name = getDisplayName(mobile);
        return d;
    }

    /**
     * 群聊中发送者的资料，从不为 null
     */
    public PersonBaseInfoData getPersonInfo(String mobile, String chatId) {
        // chatId is not used. The result is the same as getPerson(mobile).
        return getPerson(mobile);
    }

    /**
     * 企业号（公众号，public_account 表中有记录）
     */
    public boolean isEnterpriseNumber(String mobile) {
        SQLiteDatabase db = db();
        // No database or an empty number gives false, and a query error gives false too.
        if (db == null || TextUtils.isEmpty(mobile)) {
            return false;
        }
        Cursor c = null;
        try {
            c = db.query("public_account", new String[]{"id"}, "id=?", new String[]{mobile}, null, null, null);
            // moveToFirst is true only when at least one row has that id.
            return c.moveToFirst();
        } catch (Throwable e) {
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 在后台向服务器查询员工资料，结果在主线程交给 listener
     */
    public void loadStaffInfo(final MemberData member, final StaffInfoListener listener) {
        // Each call starts its own thread. A null member throws inside the try, so the listener
        // receives null, just as it does for a failed request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StaffInfo info = null;
                try {
                    NetworkInterface ni = new NetworkInterface(context);
                    JSONObject json = ni.buildSessionMobileJson(VERSION, TYPE_STAFF_INFO);
                    json.put("enter_code", member.enter_code);
                    json.put("empid", member.empid);
                    json.put("staff_mobile", member.mobile);
                    String res = ni.postJson(ApiClient.commonHttps, TYPE_STAFF_INFO, VERSION, json);
                    ApiResult result = ni.parseResponse(res);
                    // info is set only when the result reports success and carries a JSON object.
                    // Any other response, or any exception from the request or the parsing, leaves
                    // it null.
                    if (result.isSuccess() && result.getObject() instanceof JSONObject) {
                        info = StaffInfo.parse((JSONObject) result.getObject());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                final StaffInfo out = info;
                // With a null listener the request still runs, but its result is discarded.
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStaffInfo(out);
                        }
                    });
                }
            }
        }).start();
    }
}
