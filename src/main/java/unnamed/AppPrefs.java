/*
 * Reads and writes the companylist table of an account database obtained from BackgroundTasks;
 * both methods return without touching anything when that database could not be opened.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.CompanyData;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** The enterprises the account belongs to (companylist table of the account database). */
public class AppPrefs {
    /**
     * Null when BackgroundTasks could not open the database.
     */
    public SQLiteDatabase database;

    public AppPrefs(String databaseName) {
        database = BackgroundTasks.getInstance().getDatabase(databaseName);
    }

    public List<CompanyData> getCompanies() {
        List<CompanyData> list = new ArrayList<>();
        if (database == null) {
            return list;
        }
        Cursor c = null;
        try {
            // Ordered by _id, so rows come back in the order saveCompanies inserted them.
            c = database.query("companylist", new String[]{"enter_code", "enter_name"}, null, null, null, null, "_id");
            while (c.moveToNext()) {
                CompanyData d = new CompanyData();
                d.enter_code = c.getString(0);
                d.enter_name = c.getString(1);
                list.add(d);
            }
        } catch (Exception e) {
            // A query failure is logged and the rows read so far are returned.
            Log.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /** Replaces the stored list. */
    public void saveCompanies(List<CompanyData> companies) {
        if (database == null) {
            return;
        }
        // Delete and inserts share one transaction: if anything throws, endTransaction without
        // success rolls back and the old list stays. An empty list leaves the table empty.
        database.beginTransaction();
        try {
            database.delete("companylist", null, null);
            for (CompanyData d : companies) {
                ContentValues v = new ContentValues();
                v.put("enter_code", d.enter_code);
                v.put("enter_name", d.enter_name);
                v.put("upd_time", AppDataManager.now());
                database.insert("companylist", null, v);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
