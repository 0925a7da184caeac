/*
 * Reads enterprise directory members from the member table of a database fetched by name: counts
 * per department, single-member lookups that fill a MemberData, and mobile-to-name maps. Every
 * query goes through rawQuery with bound arguments, turns null arguments into "", closes its
 * cursor in finally, and logs and swallows any Throwable, so callers get 0, null or an empty map
 * rather than an exception. Several public methods are plain aliases of others.
 */
package unnamed;

import android.database.Cursor;

import com.ralreno.oncon.data.MemberData;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.LinkedHashMap;

/**
 * 企业通讯录成员表（member）的查询
 */
public class MemberDao {

    public SQLiteDatabase database;

    public MemberDao(String databaseName) {
        // The database may be null, and then every query returns an empty result.
        database = BackgroundTasks.getInstance().getDatabase(databaseName);
    }

    /**
     * 部门下直属成员人数
     */
    public int getMemberCount(String enterCode, String deptId) {
        if (database == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            // A row whose hide is NULL does not pass hide<>'1' either, because an SQL comparison
            // with NULL is not true.
            cursor = database.rawQuery("SELECT COUNT(*) FROM member WHERE enter_code=? AND deptid=? AND hide<>'1'",
                    new String[]{nonNull(enterCode), nonNull(deptId)});
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return 0;
    }

    /**
     * 按企业编码和手机号查成员，没有时返回 null
     */
    public MemberData findMember(String enterCode, String mobile) {
        // Only the first matching row is read, so when rows share a code and mobile, the
        // database's row order decides which member comes back.
        return queryOne("SELECT * FROM member WHERE enter_code=? AND mobile=? LIMIT 1",
                new String[]{nonNull(enterCode), nonNull(mobile)});
    }

    public MemberData queryMember(String enterCode, String mobile) {
        return findMember(enterCode, mobile);
    }

    /**
     * 按员工号或手机号查成员，没有时返回 null
     */
    public MemberData getMember(String empId, String mobile) {
        // The empid<>'' guard stops an empty or null empId from matching every member with a blank
        // empid. The lookup then rests on mobile alone, and a null mobile matches only rows whose
        // mobile is ''.
        return queryOne("SELECT * FROM member WHERE (empid=? AND empid<>'') OR mobile=? LIMIT 1",
                new String[]{nonNull(empId), nonNull(mobile)});
    }

    /**
     * 所有企业成员：手机号 → 姓名
     */
    public LinkedHashMap<String, String> queryAllNames() {
        return queryNames("SELECT mobile, name FROM member", null);
    }

    /**
     * 某企业的成员：手机号 → 姓名
     */
    public LinkedHashMap<String, String> queryEnterpriseNames(String enterCode) {
        return queryNames("SELECT mobile, name FROM member WHERE enter_code=?", new String[]{nonNull(enterCode)});
    }

    public LinkedHashMap<String, String> queryNameMap() {
        return queryAllNames();
    }

    public LinkedHashMap<String, String> queryRemarkMap(String enterCode) {
        return queryEnterpriseNames(enterCode);
    }

    /**
     * Expects the query's first column to be the mobile and its second the name. Rows with a null
     * mobile or a null or empty name are skipped. A repeated mobile keeps its first position but
     * takes the later row's name, because putting an existing key again does not reorder a
     * LinkedHashMap.
     */
    private LinkedHashMap<String, String> queryNames(String sql, String[] args) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        if (database == null) {
            return map;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                String mobile = cursor.getString(0);
                String name = cursor.getString(1);
                if (mobile != null && name != null && name.length() > 0) {
                    map.put(mobile, name);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return map;
    }

    /**
     * Builds the MemberData from the first row only; through getString, missing columns and null
     * values become "", so every field filled here is non-null.
     */
    private MemberData queryOne(String sql, String[] args) {
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                MemberData data = new MemberData();
                data.name = getString(cursor, "name");
                data.sex = getString(cursor, "sex");
                data.position = getString(cursor, "position");
                data.mobile = getString(cursor, "mobile");
                data.office = getString(cursor, "office");
                data.email = getString(cursor, "email");
                data.fax = getString(cursor, "fax");
                data.empid = getString(cursor, "empid");
                data.enter_code = getString(cursor, "enter_code");
                data.enter_name = getString(cursor, "enter_name");
                data.deptid = getString(cursor, "deptid");
                data.deptname = getString(cursor, "deptname");
                data.enterid = getString(cursor, "enterid");
                data.visible = getString(cursor, "visible");
                return data;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return null;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for a column the query did not select.
        if (index < 0) {
            return "";
        }
        String value = cursor.getString(index);
        return value == null ? "" : value;
    }

    /**
     * Null arguments are sent as "" instead, which matches only empty-text values.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
