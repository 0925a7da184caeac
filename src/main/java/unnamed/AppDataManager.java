/*
 * Reads and writes go through the per-account SQLCipher database that BackgroundTasks opens for
 * the current UserSession. Every such method returns an empty value, null, 0 or false when no
 * database is available or a query fails. Replacements of the app list and of the ads run in
 * transactions. Opening an app first branches on install_status, then on app_type. Downloads, the
 * install-status report and removal run on new threads and report back through the main-thread
 * Handler, broadcasts or listeners. enterCode and empId come from the application settings and are
 * "" when absent.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.appcenter.AppDetailActivity;
import com.ralreno.oncon.activity.appcenter.WebAppActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.oncon.weex.WeexViewActivity;
import com.ryg.dynamicload.internal.DLIntent;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The app center's data and actions: my apps by category (myapp table), ads (app_ad), app notice
 * counts (app_noti), friend-circle notices (fc_noti), opening an app by its type (web page, Weex
 * page, installed APK, plugin), download and install, removal and the install-status report.
 */
public class AppDataManager {
    public static final String TAG = "AppDataManager";

    /** Pages of the app store web site (manage, more apps of a category, add apps). */
    public static String APP_STORE_URL = "http://127.0.0.1:8080/appstore/";
    /** Downloaded APK / plugin files. */
    public static String DOWNLOAD_PATH;

    static {
        MyApplication app = MyApplication.getInstance();
        // Falls back to the java.io.tmpdir directory when there is no application instance yet, so
        // DOWNLOAD_PATH is always set.
        File base = app == null ? new File(System.getProperty("java.io.tmpdir")) : app.getFilesDir();
        // Ends with a separator so that a file name can be appended directly.
        DOWNLOAD_PATH = new File(base, "appdownload").getPath() + File.separator;
    }

    public Context context;
    public AdManager adManager;
    public RemoveAppListener.OnDeleteListener onDeleteListener;
    /**
     * Bound to the main looper, so toasts and listener calls posted from worker threads run on the
     * UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppDataManager(Context context) {
        // A null context falls back to the application instance. start then adds
        // FLAG_ACTIVITY_NEW_TASK, since that is not an Activity.
        this.context = context == null ? MyApplication.getInstance() : context;
    }

    // ---------------------------------------------------------------- storage

    private SQLiteDatabase database() {
        // Looked up on each call by the session's current database name, so every method sees the
        // account that is active at call time.
        return BackgroundTasks.getInstance().getDatabase(UserSession.getInstance().getDatabase());
    }

    public static String enterCode() {
        PreferencesManager p = MyApplication.getInstance().settings;
        // A missing settings object or enterprise code gives "".
        return StringUtil2.nullToEmpty(p == null ? null : p.getEnterCode());
    }

    public static String empId() {
        PreferencesManager p = MyApplication.getInstance().settings;
        return StringUtil2.nullToEmpty(p == null ? null : p.getEmpId());
    }

    /**
     * My apps of an enterprise, grouped by category in priority order. location 1 takes only the
     * pinned apps (myapp.location 1); any other value takes every app.
     */
    public ArrayList<PersonAppCategoryData> getCategories(String enterCode, String empId, int location) {
        // LinkedHashMap keeps categories in first-seen order, which is the SQL sort order, so they
        // come out by category priority.
        LinkedHashMap<String, PersonAppCategoryData> map = new LinkedHashMap<>();
        SQLiteDatabase db = database();
        if (db == null) {
            return new ArrayList<>();
        }
        StringBuilder where = new StringBuilder("enter_code=?");
        List<String> args = new ArrayList<>();
        args.add(StringUtil2.nullToEmpty(enterCode));
        // With an employee id, both that employee's rows and rows with no empid match. A null or
        // empty id leaves the employee filter off.
        if (!TextUtils.isEmpty(empId)) {
            where.append(" AND (empid=? OR empid IS NULL OR empid='')");
            args.add(empId);
        }
        if (location == 1) {
            where.append(" AND location=?");
            args.add("1");
        }
        Cursor c = null;
        try {
            c = db.query("myapp", null, where.toString(), args.toArray(new String[0]), null, null,
                    "CAST(app_class1_priority AS INTEGER), CAST(priority AS INTEGER), _id");
            while (c.moveToNext()) {
                PersonAppData app = readMyApp(c);
                String code = StringUtil2.nullToEmpty(c.getString(c.getColumnIndex("category_code")));
                PersonAppCategoryData category = map.get(code);
                if (category == null) {
                    category = new PersonAppCategoryData();
                    category.categoryId = code;
                    category.categoryName = c.getString(c.getColumnIndex("category_name"));
                    // A category's idx is its position when first seen: 0, 1, 2 and so on.
                    category.idx = map.size();
                    map.put(code, category);
                }
                app.categoryId = code;
                // An app's idx is its position inside its own category.
                app.idx = category.list.size();
                category.list.add(app);
            }
        } catch (Exception e) {
            // A failure part way through is logged, and the categories read so far are still
            // returned.
            Log.e(e);
        } finally {
            close(c);
        }
        return new ArrayList<>(map.values());
    }

    private static PersonAppData readMyApp(Cursor c) {
        PersonAppData app = new PersonAppData();
        app.app_id = str(c, "app_id");
        app.app_type = str(c, "app_type");
        app.app_name = str(c, "app_name");
        app.app_version = str(c, "app_version");
        app.app_logo_url = str(c, "app_logo_url");
        app.app_rel_time = str(c, "app_rel_time");
        app.app_author = str(c, "app_author");
        app.app_remarks = str(c, "app_remarks");
        app.app_install_url = str(c, "app_install_url");
        app.app_load_url = str(c, "app_load_url");
        app.app_packagename = str(c, "app_packagename");
        app.transact_key = str(c, "app_transact_key");
        app.comm_param = str(c, "param");
        app.browser = str(c, "browser");
        // Every myapp row is an app the user has, so install_status is set to "1" regardless of
        // the stored columns.
        app.install_status = "1";
        int loc = c.getColumnIndex("location");
        // Reverses the mapping in saveMyApps: location 1 becomes position "TOP", and anything else
        // becomes null.
        app.position = loc >= 0 && c.getInt(loc) == 1 ? "TOP" : null;
        return app;
    }

    private static String str(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // A missing column (index -1) and an SQL NULL both give null.
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    /** Time stamp as stored in upd_time and the refresh times: "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        // Locale.US keeps the digits ASCII on any device locale. A new SimpleDateFormat is made
        // per call because instances of that class are not thread-safe.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
    }

    private static void close(Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    /** One of my apps by id, or null. */
    public PersonAppData getApp(String appId) {
        SQLiteDatabase db = database();
        if (db == null || appId == null) {
            return null;
        }
        Cursor c = null;
        try {
            // The query limit "1" reads at most one row; the first match decides.
            c = db.query("myapp", null, "app_id=?", new String[]{appId}, null, null, null, "1");
            return c.moveToFirst() ? readMyApp(c) : null;
        } catch (Exception e) {
            Log.e(e);
            return null;
        } finally {
            close(c);
        }
    }

    /** Name of one of my apps by id ("" when unknown). */
    public String getAppData(String appId) {
        PersonAppData app = getApp(appId);
        return app == null ? "" : StringUtil2.nullToEmpty(app.app_name);
    }

    /**
     * Stores the app list of an enterprise as the server sent it: the rows of enterCode/empId are
     * replaced in one transaction.
     */
    public boolean saveMyApps(String enterCode, String empId, List<PersonAppData> apps, List<String[]> categories) {
        SQLiteDatabase db = database();
        if (db == null) {
            return false;
        }
        // One transaction: if any insert throws, endTransaction runs without success being set, so
        // the delete is rolled back too and the old list stays.
        db.beginTransaction();
        try {
            db.delete("myapp", "enter_code=?", new String[]{StringUtil2.nullToEmpty(enterCode)});
            for (PersonAppData app : apps) {
                ContentValues v = new ContentValues();
                v.put("enter_code", StringUtil2.nullToEmpty(enterCode));
                v.put("empid", StringUtil2.nullToEmpty(empId));
                v.put("app_id", app.app_id);
                v.put("app_type", app.app_type);
                v.put("app_name", app.app_name);
                v.put("app_version", app.app_version);
                v.put("app_logo_url", app.app_logo_url);
                v.put("app_rel_time", app.app_rel_time);
                v.put("app_author", app.app_author);
                v.put("app_remarks", app.app_remarks);
                v.put("app_install_url", app.app_install_url);
                v.put("app_load_url", app.app_load_url);
                v.put("app_packagename", app.app_packagename);
                v.put("app_transact_key", app.transact_key);
                v.put("param", app.comm_param);
                v.put("category_code", app.categoryId);
                // categories holds [code, name] pairs. Priority is an index into that list. For
                // example, with [["a", …], ["b", …]] an app in b is stored with "1", and one in an
                // unlisted category with "2".
                v.put("category_name", categoryName(categories, app.categoryId));
                v.put("app_class1_priority", String.valueOf(categoryPriority(categories, app.categoryId)));
                v.put("priority", String.valueOf(app.priority));
                // An empty browser value is stored as "in".
                v.put("browser", TextUtils.isEmpty(app.browser) ? "in" : app.browser);
                // Position "TOP" is stored as 1, anything else as 0, matching the location filter
                // in getCategories.
                v.put("location", "TOP".equals(app.position) ? 1 : 0);
                v.put("upd_time", now());
                db.insert("myapp", null, v);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    private static String categoryName(List<String[]> categories, String code) {
        if (categories != null) {
            for (String[] c : categories) {
                // The first matching code wins. Each pair must have at least two entries, as c[1]
                // is read.
                if (TextUtils.equals(c[0], code)) {
                    return c[1];
                }
            }
        }
        return "";
    }

    private static int categoryPriority(List<String[]> categories, String code) {
        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                if (TextUtils.equals(categories.get(i)[0], code)) {
                    return i;
                }
            }
        }
        // Unknown codes get the list size, so they sort after every listed category. A null list
        // gives 0.
        return categories == null ? 0 : categories.size();
    }

    /** Unread notice counts of apps, by app id (app_noti table). */
    public HashMap<String, PersonAppNotiData> getNotiMap() {
        HashMap<String, PersonAppNotiData> map = new HashMap<>();
        SQLiteDatabase db = database();
        if (db == null) {
            return map;
        }
        Cursor c = null;
        try {
            // Ordered by _id, so if an app id appears twice, the later row overwrites the earlier
            // one in the map.
            c = db.query("app_noti", new String[]{"app_id", "content"}, null, null, null, null, "_id");
            while (c.moveToNext()) {
                PersonAppNotiData d = PersonAppNotiData.parse(c.getString(0), c.getString(1));
                map.put(d.app_id, d);
            }
        } catch (Exception e) {
            Log.e(e);
        } finally {
            close(c);
        }
        return map;
    }

    public HashMap<String, PersonAppNotiData> getAppNotiMap() {
        return getNotiMap();
    }

    /** Stores the latest notice of an app (replacing the previous one). */
    public void saveAppNoti(String appId, String content) {
        SQLiteDatabase db = database();
        if (db == null) {
            return;
        }
        // Delete then insert keeps one row per app. The two steps are not in a transaction.
        db.delete("app_noti", "app_id=?", new String[]{appId});
        ContentValues v = new ContentValues();
        v.put("app_id", appId);
        v.put("content", content);
        db.insert("app_noti", null, v);
    }

    /**
     * An app pushed a notice (IM app-notice message): stores it and tells every listener in
     * MyApplication's "LISTENER_APP_NOTI" list.
     */
    public void onAppNotiArrived(String appId, String content) {
        saveAppNoti(appId, content);
        List<Object> listeners = MyApplication.getInstance().getListeners("LISTENER_APP_NOTI");
        // Iterates over a copy, so a listener that unregisters while being notified does not
        // disturb the loop.
        for (Object l : new ArrayList<>(listeners)) {
            if (l instanceof NotiListener) {
                NotiListener.notifyAppNoti((NotiListener) l, appId, content);
            }
        }
    }

    /** saveAppData as ImData calls it for an app-notice push: value is the app id. */
    public void saveAppData(String appId, String content) {
        onAppNotiArrived(appId, content);
    }

    /** Stores a friend-circle notice (fc_noti) as unread. */
    public void saveNotiEvent(NotiEvent event) {
        SQLiteDatabase db = database();
        if (db == null || event == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("dynamic_id", event.postKey);
        v.put("subtype", event.subtype);
        v.put("post_id", event.postId);
        v.put("post_content", event.content);
        v.put("operator", event.operator);
        v.put("optime", event.optime);
        // Stored as "0", unread; readAllNotiEvents sets "1".
        v.put("states", "0");
        db.insert("fc_noti", null, v);
    }

    /** Marks every friend-circle notice read. */
    public void readAllNotiEvents() {
        SQLiteDatabase db = database();
        if (db == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("states", "1");
        // A null where clause updates every row of fc_noti.
        db.update("fc_noti", v, null, null);
    }

    /** The user read an app's notices: clears its count and tells the listeners. */
    public void clearAppNoti(String appId) {
        SQLiteDatabase db = database();
        if (db != null) {
            // The listeners are notified even when there is no database to delete from.
            db.delete("app_noti", "app_id=?", new String[]{appId});
        }
        List<Object> listeners = MyApplication.getInstance().getListeners("LISTENER_APP_NOTI");
        for (Object l : new ArrayList<>(listeners)) {
            if (l instanceof NotiListener) {
                NotiListener.notifyAppNotiChanged((NotiListener) l, appId);
            }
        }
    }

    /** Unread friend-circle notices (fc_noti rows whose states is not "1" = read). */
    public int getFcNotiCount() {
        SQLiteDatabase db = database();
        if (db == null) {
            return 0;
        }
        Cursor c = null;
        try {
            // NULL states need their own test: in SQL, NULL<>'1' is not true, so without it such
            // rows would not be counted as unread.
            c = db.rawQuery("SELECT COUNT(*) FROM fc_noti WHERE states IS NULL OR states<>?", new String[]{"1"});
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (Exception e) {
            Log.e(e);
            return 0;
        } finally {
            close(c);
        }
    }

    /** The latest unread friend-circle notice, or null when there is none. */
    public NotiEvent loadNotiEvent() {
        SQLiteDatabase db = database();
        if (db == null) {
            return null;
        }
        Cursor c = null;
        try {
            // _id DESC with a limit of 1 picks the most recently inserted unread notice.
            c = db.query("fc_noti", null, "states IS NULL OR states<>?", new String[]{"1"}, null, null, "_id DESC", "1");
            if (!c.moveToFirst()) {
                return null;
            }
            NotiEvent e = new NotiEvent();
            // Null columns become "", so callers get non-null strings.
            e.subtype = StringUtil2.nullToEmpty(str(c, "subtype"));
            e.postId = StringUtil2.nullToEmpty(str(c, "post_id"));
            e.postKey = StringUtil2.nullToEmpty(str(c, "dynamic_id"));
            e.operator = StringUtil2.nullToEmpty(str(c, "operator"));
            e.optime = StringUtil2.nullToEmpty(str(c, "optime"));
            e.setContent(StringUtil2.nullToEmpty(str(c, "post_content")));
            return e;
        } catch (Exception e) {
            Log.e(e);
            return null;
        } finally {
            close(c);
        }
    }

    public AdManager getAdManager() {
        // Created lazily on first use, without synchronisation. As an inner class it uses this
        // manager's database().
        if (adManager == null) {
            adManager = new AdManager();
        }
        return adManager;
    }

    /** Ads of the app center (app_ad table: appad_id, url = picture, messageurl = page). */
    public class AdManager {
        public List<AppAdData> getAds() {
            List<AppAdData> ads = new ArrayList<>();
            SQLiteDatabase db = database();
            if (db == null) {
                return ads;
            }
            Cursor c = null;
            try {
                c = db.query("app_ad", null, null, null, null, null, "_id");
                while (c.moveToNext()) {
                    AppAdData ad = new AppAdData();
                    ad.id = str(c, "appad_id");
                    ad.imageurl = str(c, "url");
                    ad.url = str(c, "messageurl");
                    // sort is rebuilt from row order, starting at 0, since app_ad stores no sort
                    // column.
                    ad.sort = ads.size();
                    ads.add(ad);
                }
            } catch (Exception e) {
                Log.e(e);
            } finally {
                close(c);
            }
            return ads;
        }

        public void saveAds(List<AppAdData> ads) {
            SQLiteDatabase db = database();
            if (db == null) {
                return;
            }
            db.beginTransaction();
            try {
                // All ads are replaced. An exception skips setTransactionSuccessful, so
                // endTransaction rolls back and the old ads remain; the exception still reaches
                // the caller.
                db.delete("app_ad", null, null);
                for (AppAdData ad : ads) {
                    ContentValues v = new ContentValues();
                    v.put("appad_id", ad.id);
                    v.put("url", ad.imageurl);
                    v.put("messageurl", ad.url);
                    v.put("upd_time", now());
                    db.insert("app_ad", null, v);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    // ---------------------------------------------------------------- synthetic categories

    /** "Manage" category, first in the list: one tile opening the manage page. */
    public PersonAppCategoryData getManagerCategory(String enterCode, ArrayList<PersonAppCategoryData> categories) {
        PersonAppCategoryData c = new PersonAppCategoryData();
        c.categoryId = "CategoryId_manager";
        c.categoryName = context.getString(R.string.my_appcenter_item_mng);
        c.idx = 0;
        PersonAppData tile = new PersonAppData();
        tile.app_id = "manager";
        tile.app_name = context.getString(R.string.my_appcenter_item_mng);
        tile.app_type = "web";
        // The tile is a web app whose load URL is the manage page, so openApp shows it in
        // WebAppActivity.
        tile.app_load_url = getUrl();
        tile.categoryId = c.categoryId;
        c.list.add(tile);
        return c;
    }

    /** Pinned apps (position "TOP") of all categories, second in the list. */
    public PersonAppCategoryData getTopCategory(String enterCode, ArrayList<PersonAppCategoryData> categories) {
        PersonAppCategoryData c = new PersonAppCategoryData();
        c.categoryId = "CategoryId_top";
        c.categoryName = context.getString(R.string.appcenter_top_apps);
        // Math.min(1, size + 1) is 1 for any list size, since size + 1 is at least 1.
        c.idx = Math.min(1, categories.size() + 1);
        for (PersonAppCategoryData cat : categories) {
            for (PersonAppData app : cat.list) {
                if ("TOP".equals(app.position)) {
                    c.list.add(app);
                }
            }
        }
        return c;
    }

    /** Store apps not bought yet (all_app.install_status "0"), first in the list. */
    public PersonAppCategoryData getRecommendCategory(String enterCode, ArrayList<PersonAppCategoryData> categories) {
        // Built from the local store table rather than myapp, so these apps keep the status they
        // were stored with.
        PersonAppCategoryData c = storeCategory("CategoryId_recommend", R.string.appcenter_recommend, "0");
        c.idx = 0;
        return c;
    }

    /** Bought apps not installed yet (all_app.install_status "2"), last in the list. */
    public PersonAppCategoryData getUndeployedCategory(String enterCode, ArrayList<PersonAppCategoryData> categories) {
        PersonAppCategoryData c = storeCategory("CategoryId_undeployed", R.string.appcenter_undeployed, "2");
        // Inserted after the recommend category, so the list is one longer by then.
        c.idx = categories.size() + 1;
        return c;
    }

    private PersonAppCategoryData storeCategory(String id, int nameRes, String status) {
        PersonAppCategoryData c = new PersonAppCategoryData();
        c.categoryId = id;
        c.categoryName = context.getString(nameRes);
        LocalAppStore store = new LocalAppStore(UserSession.getInstance().getDatabase());
        // Each store app is tagged with the synthetic category id, and its idx is its position in
        // this category.
        for (PersonAppData app : store.findByStatus(status)) {
            app.categoryId = id;
            app.idx = c.list.size();
            c.list.add(app);
        }
        return c;
    }

    // ---------------------------------------------------------------- URLs

    public String getUrl() {
        // Uri.encode keeps an enterprise code containing characters such as & or a space from
        // breaking the query string.
        return APP_STORE_URL + "manage.html?enter_code=" + Uri.encode(enterCode());
    }

    public String getMoreUrl(PersonAppCategoryData category) {
        return APP_STORE_URL + "more.html?enter_code=" + Uri.encode(enterCode()) + "&category="
                + Uri.encode(category == null ? "" : StringUtil2.nullToEmpty(category.categoryId));
    }

    public String getAddAppUrl(PersonAppCategoryData category) {
        return APP_STORE_URL + "add.html?enter_code=" + Uri.encode(enterCode()) + "&category="
                + Uri.encode(category == null ? "" : StringUtil2.nullToEmpty(category.categoryId));
    }

    public String getImageDir() {
        File dir = new File(context.getCacheDir(), "appimages");
        if (!dir.exists()) {
            // Created on demand; the result of mkdirs is not checked.
            dir.mkdirs();
        }
        return dir.getPath() + File.separator;
    }

    // ---------------------------------------------------------------- packages and versions

    public List<PackageInfo> getInstalledPackages() {
        try {
            return context.getPackageManager().getInstalledPackages(0);
        } catch (Exception e) {
            Log.e(e);
            // Any failure of the package query gives an empty list, so hasNewVersion then returns
            // false.
            return new ArrayList<>();
        }
    }

    /** A native app is newer on the server than the installed package; other types never are. */
    public boolean hasNewVersion(PersonAppData app, List<PackageInfo> packages) {
        // A version is compared only for a native app that has a package name, and only when a
        // package list is given.
        if (!app.isNative() || TextUtils.isEmpty(app.app_packagename) || packages == null) {
            return false;
        }
        for (PackageInfo p : packages) {
            if (app.app_packagename.equals(p.packageName)) {
                // The first matching package decides. It is newer only when the server's
                // app_version is greater than the installed versionName.
                return compareVersion(app.app_version, p.versionName) > 0;
            }
        }
        return false;
    }

    /** Compares dotted versions part by part as numbers: "1.10" > "1.9". */
    public static int compareVersion(String a, String b) {
        // A null version counts as "", which splits into one part worth 0.
        String[] pa = StringUtil2.nullToEmpty(a).split("\\.");
        String[] pb = StringUtil2.nullToEmpty(b).split("\\.");
        // A missing part counts as 0, so "1.0" equals "1". For "1.10" against "1.9", the second
        // parts are 10 and 9, so the result is 1.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? number(pa[i]) : 0;
            long y = i < pb.length ? number(pb[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long number(String s) {
        StringBuilder d = new StringBuilder();
        // Only leading digits count: "2beta" gives 2, and "rc1" gives 0.
        for (char ch : s.toCharArray()) {
            if (Character.isDigit(ch)) {
                d.append(ch);
            } else {
                break;
            }
        }
        try {
            return d.length() == 0 ? 0 : Long.parseLong(d.toString());
        } catch (NumberFormatException e) {
            // A run of digits too long for a long also gives 0.
            return 0;
        }
    }

    /** Native: the package is installed. Plugin: its file was downloaded. Web/Weex: it is one of my apps. */
    public boolean isInstalled(PersonAppData app) {
        if (app.isNative()) {
            try {
                context.getPackageManager().getPackageInfo(app.app_packagename, 0);
                return true;
            } catch (Exception e) {
                // getPackageInfo throws for a package that is not installed, which is what makes
                // this false.
                return false;
            }
        }
        if (app.isPlugin()) {
            return DynamicLoadManager.getInstance(context).hasPlugin(app.app_packagename);
        }
        // Web, Weex and any other type count as installed only while they have a row in myapp.
        return getApp(app.app_id) != null;
    }

    // ---------------------------------------------------------------- opening apps

    public void openApp(PersonAppData app, MemberData member) {
        openApp(app, member, false, null);
    }

    public void openPersonApp(PersonAppData app, MemberData member) {
        openApp(app, member, false, null);
    }

    /**
     * Opens an app by its type. A native or plugin app that is not there yet (or with forceDownload)
     * is downloaded first, with progress to listener, then installed or loaded. member supplies
     * the user parameters appended to a web app's URL.
     */
    public void openApp(final PersonAppData app, MemberData member, boolean forceDownload, DownloadListener listener) {
        if (app == null) {
            return;
        }
        // Status is checked before type, so an app that is not bought or not installed opens its
        // detail page, whatever its type.
        if ("0".equals(app.install_status) || "2".equals(app.install_status)) {
            // Not bought or not installed yet: its store page, where it is bought or installed.
            Intent intent = new Intent(context, AppDetailActivity.class);
            intent.putExtra("data", app);
            start(intent);
            return;
        }
        if ("web".equals(app.app_type)) {
            Intent intent = new Intent(context, WebAppActivity.class);
            intent.putExtra("title", app.app_name);
            intent.putExtra("url", webUrl(app, member));
            intent.putExtra("app", app);
            start(intent);
        } else if ("weex".equals(app.app_type)) {
            Intent intent = new Intent(context, WeexViewActivity.class);
            intent.putExtra("path", app.app_load_url);
            start(intent);
        } else if (app.isNative()) {
            Intent launch = TextUtils.isEmpty(app.app_packagename) ? null
                    : context.getPackageManager().getLaunchIntentForPackage(app.app_packagename);
            // The app is launched only when it is installed, no download is forced and no newer
            // version is flagged. Otherwise it is downloaded, and the installer starts once the
            // download ends.
            if (launch != null && !forceDownload && !app.hasNewVersion) {
                start(launch);
            } else {
                download(app, listener);
            }
        } else if (app.isPlugin()) {
            DynamicLoadManager plugins = DynamicLoadManager.getInstance(context);
            // An already loaded plugin starts through DLIntent with its load URL as the target.
            if (plugins.hasPlugin(app.app_packagename) && !forceDownload) {
                DLIntent intent = new DLIntent(app.app_packagename, app.app_load_url);
                plugins.startActivity(context, intent);
            } else {
                download(app, listener);
            }
        } else if (!TextUtils.isEmpty(app.app_load_url)) {
            // An unknown type with a load URL opens in the plain WebViewActivity. Without a URL
            // nothing happens.
            openUrl(app.app_load_url);
        }
    }

    private String webUrl(PersonAppData app, MemberData member) {
        String url = StringUtil2.nullToEmpty(app.app_load_url);
        if (member == null) {
            return url;
        }
        // Chooses the separator from the existing query: "page?x=1" becomes
        // "page?x=1&mobile=…&enter_code=…&empid=…", while "page" becomes "page?mobile=…".
        String sep = url.contains("?") ? "&" : "?";
        return url + sep + "mobile=" + Uri.encode(StringUtil2.nullToEmpty(member.mobile))
                + "&enter_code=" + Uri.encode(StringUtil2.nullToEmpty(member.enter_code))
                + "&empid=" + Uri.encode(StringUtil2.nullToEmpty(member.empid));
    }

    private void download(final PersonAppData app, final DownloadListener listener) {
        if (TextUtils.isEmpty(app.app_install_url)) {
            toastToMessage(R.string.download_failed);
            return;
        }
        // A second request while this same PersonAppData object is still downloading returns at
        // once, so it does not start a duplicate.
        if (!app.isDownloading.compareAndSet(false, true)) {
            return;
        }
        final InstallQueue queue = getDownloadManager();
        // Recorded before the thread starts, so the queue shows the download immediately.
        queue.record(app.app_install_url);
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = new AppDownloader(context).download(app.app_install_url, new File(DOWNLOAD_PATH), listener);
                    // The flag and the queue entry are cleared before installing, so refreshStatus
                    // stops showing pause once the file is there.
                    app.isDownloading.set(false);
                    queue.remove(app.app_install_url);
                    if (app.isNative()) {
                        installApk(file);
                    } else {
                        PackageInfo info = PackageInfoUtil.getArchiveInfo(context, file.getAbsolutePath());
                        // Uses the package name read from the downloaded archive when it can be
                        // read, and otherwise the app's stored package name.
                        DynamicLoadManager.getInstance(context).loadPlugin(info == null ? app.app_packagename : info.packageName);
                        AppSessionManager.sendAppBroadcast(new Intent("ONCON_MYAPP_CHANGEED"));
                    }
                } catch (Exception e) {
                    Log.e(e);
                    app.isDownloading.set(false);
                    queue.remove(app.app_install_url);
                    // On any failure the flag and queue entry are cleared the same way, and the
                    // listener is told through DownloadListener.progress for this URL.
                    DownloadListener.progress(listener, app.app_install_url, 0, 2);
                }
            }
        }.start();
    }

    public void openUrl(String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        start(intent);
    }

    /** A contact field's detail page: the page URL with the field's base id. */
    public void openDetail(String url, String baseId) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Appends baseid with "&" when the URL already has a query and with "?" otherwise; a null
        // baseId becomes "".
        openUrl(url + (url.contains("?") ? "&" : "?") + "baseid=" + Uri.encode(StringUtil2.nullToEmpty(baseId)));
    }

    public void openLink(String url, String baseId) {
        // baseId is not used here; only a non-empty URL is opened.
        if (!TextUtils.isEmpty(url)) {
            openUrl(url);
        }
    }

    private void start(Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(DeviceInfo.getFileUri(context, file.getAbsolutePath()), "application/vnd.android.package-archive");
        // The read grant lets the package installer open the file URI. NEW_TASK is always added,
        // because this may run from a worker thread with a non-Activity context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(e);
            toastToMessage(R.string.moreapp_install_fail_reinstall);
        }
    }

    /** Downloads in progress, by install URL. */
    public InstallQueue getDownloadManager() {
        // Returns a new InstallQueue on each call, built from this context.
        return new InstallQueue(context);
    }

    /** Drops an earlier download of the app so that the upgrade fetches it again. */
    public void prepareUpgrade(PersonAppData app) {
        if (TextUtils.isEmpty(app.app_install_url)) {
            return;
        }
        // Deletes the earlier file at the name AppDownloader.fileName gives for this install URL,
        // then drops the URL from the queue.
        File old = new File(DOWNLOAD_PATH, AppDownloader.fileName(app.app_install_url));
        if (old.exists()) {
            old.delete();
        }
        getDownloadManager().remove(app.app_install_url);
    }

    /**
     * Shows the app's state on the detail button: buy ("0"), download / upgrade / open ("1"),
     * install ("2"), or pause while its download runs.
     */
    public void refreshStatus(PersonAppData app, Button button, boolean enabled) {
        if (button == null || app == null) {
            return;
        }
        int text;
        // A running download takes precedence over every status, so the button shows pause.
        if (app.isDownloading.get()) {
            text = R.string.moreapp_pause;
        } else if ("0".equals(app.install_status)) {
            text = R.string.appcenter_buy;
        } else if (app.isNative()) {
            if (isInstalled(app)) {
                // Side effect: a native app found installed is marked localInstalled on the passed
                // object.
                app.localInstalled = true;
                text = hasNewVersion(app, getInstalledPackages()) ? R.string.upgrade : R.string.appcenter_open;
            } else {
                text = R.string.download;
            }
        } else if (app.isPlugin()) {
            text = isInstalled(app) ? R.string.appcenter_open : R.string.download;
        } else if ("2".equals(app.install_status)) {
            // Reached only for web, Weex or other types, since native and plugin apps were handled
            // above.
            text = R.string.appcenter_install;
        } else {
            text = R.string.appcenter_open;
        }
        button.setText(text);
        button.setEnabled(enabled);
    }

    // ---------------------------------------------------------------- server calls

    /**
     * Reports a free or bought app as installed for the member (install status "1"). An app that
     * still has to be bought ("0") is not reported: purchase goes through BuyAppAgreeTermActivity.
     */
    public void submitPurchase(final PersonAppData app, MemberData member) {
        // An app that still has to be bought is stopped here with a toast, and no request is sent.
        if ("0".equals(app.install_status)) {
            toastToMessage(R.string.moreapp_buy_fail_rebuy);
            return;
        }
        // The member's values are used when a member is given; otherwise the settings and session
        // values are used.
        final String enter = member == null ? enterCode() : StringUtil2.nullToEmpty(member.enter_code);
        final String emp = member == null ? empId() : StringUtil2.nullToEmpty(member.empid);
        final String mobile = member == null ? UserSession.getInstance().getMobile() : member.mobile;
        new Thread() {
            @Override
            public void run() {
                ApiResult r = new ApiRequest(context).post("update_app_install_status", ApiRequest.params(
                        "enter_code", enter, "empid", emp, "mobile", mobile, "app_id", app.app_id,
                        "app_type", app.app_type, "status", "1"));
                if (r.isSuccess()) {
                    // Updates the caller's object from this worker thread before the broadcast
                    // asks screens to reload.
                    app.install_status = "1";
                    AppSessionManager.sendAppBroadcast(new Intent("ONCON_MYAPP_CHANGEED"));
                } else {
                    toastToMessage(R.string.moreapp_operate_fail);
                }
            }
        }.start();
    }

    /**
     * Removes one of my apps on the server and here; the answer goes to listener and to the
     * delete listener set on this manager, on the main thread.
     */
    public void removeApp(final PersonAppData app, final RemoveAppListener listener) {
        // begin is called before the thread and end in its finally, so the pair matches even when
        // post throws.
        NetworkStateHandler.begin();
        new Thread() {
            @Override
            public void run() {
                ApiResult r;
                try {
                    r = new ApiRequest(context).post("remove_person_app", ApiRequest.params(
                        "enter_code", enterCode(), "empid", empId(), "mobile", UserSession.getInstance().getMobile(),
                        "app_id", app.app_id));
                } finally {
                    NetworkStateHandler.end();
                }
                final boolean ok = r.isSuccess();
                if (ok) {
                    SQLiteDatabase db = database();
                    if (db != null) {
                        // The local row is deleted only after a server success, matched by app id
                        // and the current enterprise code.
                        db.delete("myapp", "app_id=? AND enter_code=?", new String[]{app.app_id, enterCode()});
                    }
                }
                // Both listeners are called on the main thread with the same outcome.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRemoved(ok);
                        }
                        if (onDeleteListener != null) {
                            onDeleteListener.onDelete(ok);
                        }
                    }
                });
            }
        }.start();
    }

    public void toastToMessage(final int resId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted through the main handler so that it can be called from any thread.
                Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
