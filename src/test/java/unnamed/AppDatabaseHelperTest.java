/*
 * Checks AppDatabaseHelper's SQLCipher database for an account. A new file opens at schema version
 * 50 with the expected tables and keeps a row across a close and reopen; a hand-built version-35
 * file is upgraded to 50, gaining tables and columns while its rows keep their data and get values
 * in the new columns. column() and has() read table and column names back from SQLite's catalog.
 */
package unnamed;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.ralreno.oncon.application.MyApplication;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseHelperTest {

    private static List<String> column(SQLiteDatabase db, String sql) {
        List<String> list = new ArrayList<>();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            list.add(c.getString(c.getColumnCount() > 1 ? 1 : 0));
        }
        c.close();
        return list;
    }

    /**
     * A null table checks table names; a table name checks its columns; true only when every given
     * name is present.
     */
    private static boolean has(SQLiteDatabase db, String table, String... names) {
        return column(db, table == null ? "SELECT name FROM sqlite_master WHERE type='table'"
                : "PRAGMA table_info(" + table + ")").containsAll(Arrays.asList(names));
    }

    @Test
    public void newFileIsCreatedAtVersion50AndReopensWithItsData() {
        AppDatabaseHelper helper = new AppDatabaseHelper(MyApplication.getInstance(), "13708000201");
        SQLiteDatabase db = helper.getWritableDatabase();
        // A helper on this name reports version 50 at once.
        assertEquals(50, db.getVersion());
        assertTrue(has(db, null, "member", "department", "nickname", "myapp", "all_app_detail", "app_form_bg",
                "luckypacket_pay", "app_noti"));
        // status is left out, so the "c|1" read after reopening shows both that it defaults to 1
        // and that the row survived the close.
        db.execSQL("INSERT INTO app_form_bg(appid,fncode,itemid,content) VALUES('a','f','i1','c')");
        helper.close();

        db = new AppDatabaseHelper(MyApplication.getInstance(), "13708000201").getWritableDatabase();
        assertEquals(Arrays.asList("c|1"), column(db, "SELECT content||'|'||status FROM app_form_bg"));
        db.close();
    }

    @Test
    public void olderDatabaseIsUpgradedToTheCurrentSchemaKeepingItsRows() {
        // a version-35 database with tables and columns that version had
        String name = "13708000202";
        // Opened with the helper's own databaseKey so the helper can open this file itself
        // afterwards.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                MyApplication.getInstance().getDatabasePath(name).getPath(), AppDatabaseHelper.databaseKey, null);
        for (String sql : new String[]{
                "CREATE TABLE member (_id INTEGER primary key, name TEXT, mobile TEXT, empid TEXT, enter_code TEXT)",
                "CREATE TABLE department (_id INTEGER primary key, deptid TEXT, deptname TEXT)",
                "CREATE TABLE myapp (_id INTEGER primary key, enter_code TEXT, app_id TEXT, app_name TEXT)",
                "CREATE TABLE nickname (_id INTEGER primary key, mobile TEXT, name TEXT, upd_time TEXT)",
                "INSERT INTO myapp(enter_code, app_id, app_name) VALUES('ENT001','A1','Attendance')",
                "INSERT INTO department(deptid, deptname) VALUES('D01','Development')"}) {
            old.execSQL(sql);
        }
        // Version 35 sends the helper down its upgrade path rather than its create path.
        old.setVersion(35);
        old.close();

        SQLiteDatabase db = new AppDatabaseHelper(MyApplication.getInstance(), name).getWritableDatabase();
        assertEquals(50, db.getVersion());
        assertTrue(has(db, "myapp", "location", "browser", "base_app_id"));
        assertTrue(has(db, "nickname", "enter_code", "enter_name"));
        assertTrue(has(db, null, "app_form_bg", "luckypacket_pay", "recent_app", "my_commonly_app"));
        // The old myapp row keeps its name and gains browser "in" and location "0".
        assertEquals(Arrays.asList("Attendance|in|0"),
                column(db, "SELECT app_name||'|'||browser||'|'||location FROM myapp"));
        // The old department row gains coop "0" and power "M".
        assertEquals(Arrays.asList("0|M"), column(db, "SELECT coop||'|'||power FROM department"));
        db.close();
    }
}
