package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.PersonAppData;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Store apps kept in the account database: all_app (the app) and all_app_detail (description,
 * size, level, price, screenshots as space-separated URLs).
 */
public class LocalAppStore {
    public SQLiteDatabase database;

    public LocalAppStore(String databaseName) {
        database = BackgroundTasks.getInstance().getDatabase(databaseName);
    }

    public PersonAppData findApp(String appId) {
        List<PersonAppData> list = query("a.app_id=?", new String[]{appId});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<PersonAppData> findByStatus(String installStatus) {
        return query("a.install_status=?", new String[]{installStatus});
    }

    private List<PersonAppData> query(String where, String[] args) {
        List<PersonAppData> list = new ArrayList<>();
        if (database == null) {
            return list;
        }
        Cursor c = null;
        try {
            c = database.rawQuery("SELECT a.app_id, a.app_type, a.app_name, a.app_version, a.update_time, a.app_logo,"
                    + " a.app_author, a.app_desc_url, a.install_url, a.load_url, a.packagename, a.install_status,"
                    + " a.app_class1_name, a.app_class1_code, d.app_size, d.app_desc, d.app_level, d.screenimgurl,"
                    + " d.price, d.pricetype, d.duration"
                    + " FROM all_app a LEFT JOIN all_app_detail d ON a.app_id = d.app_id WHERE " + where
                    + " ORDER BY a._id", args);
            while (c.moveToNext()) {
                PersonAppData app = new PersonAppData();
                app.app_id = c.getString(0);
                app.app_type = c.getString(1);
                app.app_name = c.getString(2);
                app.app_version = c.getString(3);
                app.update_time = c.getString(4);
                app.app_logo_url = c.getString(5);
                app.developername = c.getString(6);
                app.app_desc_url = c.getString(7);
                app.app_install_url = c.getString(8);
                app.app_load_url = c.getString(9);
                app.app_packagename = c.getString(10);
                app.install_status = c.getString(11);
                app.app_class = c.getString(12);
                app.categoryId = c.getString(13);
                app.app_size = c.getString(14);
                app.app_desc = c.getString(15);
                app.app_level = c.getString(16);
                String imgs = c.getString(17);
                if (imgs != null && imgs.trim().length() > 0) {
                    app.screenImgs = new ArrayList<>();
                    for (String u : imgs.trim().split("\\s+")) {
                        app.screenImgs.add(new String[]{u, u});
                    }
                }
                app.price = c.getString(18);
                app.pricetype = c.getString(19);
                app.duration = c.getString(20);
                list.add(app);
            }
        } catch (Exception e) {
            Log.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /** Stores (replaces) one store app and its detail. */
    public static void saveApp(SQLiteDatabase db, PersonAppData app) {
        if (db == null || app == null || app.app_id == null) {
            return;
        }
        db.beginTransaction();
        try {
            db.delete("all_app", "app_id=?", new String[]{app.app_id});
            db.delete("all_app_detail", "app_id=?", new String[]{app.app_id});
            ContentValues a = new ContentValues();
            a.put("app_id", app.app_id);
            a.put("app_type", app.app_type);
            a.put("app_name", app.app_name);
            a.put("app_version", app.app_version);
            a.put("update_time", app.update_time);
            a.put("app_logo", app.app_logo_url);
            a.put("app_author", app.developername);
            a.put("app_desc_url", app.app_desc_url);
            a.put("install_url", app.app_install_url);
            a.put("load_url", app.app_load_url);
            a.put("packagename", app.app_packagename);
            a.put("install_status", app.install_status);
            a.put("app_class1_name", app.app_class);
            a.put("app_class1_code", app.categoryId);
            db.insert("all_app", null, a);
            ContentValues d = new ContentValues();
            d.put("app_id", app.app_id);
            d.put("app_size", app.app_size);
            d.put("app_desc", app.app_desc);
            d.put("app_level", app.app_level);
            if (app.screenImgs != null) {
                StringBuilder sb = new StringBuilder();
                for (String[] img : app.screenImgs) {
                    sb.append(sb.length() == 0 ? "" : " ").append(img[1]);
                }
                d.put("screenimgurl", sb.toString());
            }
            d.put("price", app.price);
            d.put("pricetype", app.pricetype);
            d.put("duration", app.duration);
            db.insert("all_app_detail", null, d);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(e);
        } finally {
            db.endTransaction();
        }
    }
}
