/*
 * Reads the enterprise organization tree from the department and member tables: the child
 * departments of a parent, one department by id, and the direct members of a department. Each
 * query maps cursor columns by position through read or readMember, so a column array and its
 * reader must change together. Both list queries leave out rows whose hide is '1', but the
 * single-department lookup does not. Errors are printed, and the method then returns an empty list
 * or null.
 */
package unnamed;

import android.database.Cursor;

import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.MemberData;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * department 表：按上级部门读取部门树。
 */
public class DepartmentDao {
    /**
     * Order matters: read takes index 0 as deptid through index 8 as power.
     */
    static final String[] COLUMNS = {"deptid", "deptname", "deptab", "enter_code", "parentid", "deptseq",
            "mem_num", "coop", "power"};

    public SQLiteDatabase database;

    public DepartmentDao(String databaseName) {
        database = BackgroundTasks.getInstance().getDatabase(databaseName);
    }

    private static DepartmentData read(Cursor c) {
        DepartmentData d = new DepartmentData();
        d.deptid = c.getString(0);
        d.deptname = c.getString(1);
        d.deptab = c.getString(2);
        d.enter_code = c.getString(3);
        d.parentid = c.getString(4);
        d.deptseq = c.getString(5);
        // mem_num is read as a number and stored as text, the form DepartmentAdapter puts straight
        // into its count view.
        d.count = String.valueOf(c.getInt(6));
        d.coop = c.getString(7);
        d.power = c.getString(8);
        return d;
    }

    /**
     * 某部门下的（未隐藏的）子部门，按 deptseq 排序；根的 id 为 "0"
     */
    public synchronized ArrayList<DepartmentData> getDepartments(String enterCode, String parentId) {
        ArrayList<DepartmentData> list = new ArrayList<DepartmentData>();
        if (database == null) {
            return list;
        }
        Cursor c = null;
        try {
            // hide IS NULL is tested separately because NULL <> '1' is not true in SQL, so rows
            // with no hide value would otherwise be dropped.
            c = database.query("department", COLUMNS, "enter_code=? AND parentid=? AND (hide IS NULL OR hide<>'1')",
                    new String[]{enterCode, parentId}, null, null, "CAST(deptseq AS INTEGER), deptseq");
            while (c.moveToNext()) {
                list.add(read(c));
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

    /**
     * 子部门；没有子部门（叶子部门）时返回 null
     */
    public ArrayList<DepartmentData> getChildDepartments(String enterCode, String deptId) {
        ArrayList<DepartmentData> list = getDepartments(enterCode, deptId);
        // Returning null instead of an empty list marks a leaf department, so callers must
        // null-check. The lock is taken inside getDepartments.
        return list.isEmpty() ? null : list;
    }

    /**
     * Returns the first matching row, or null when there is no match, no database, or an error.
     * Hidden departments are still found.
     */
    public synchronized DepartmentData getDepartment(String enterCode, String deptId) {
        if (database == null) {
            return null;
        }
        Cursor c = null;
        try {
            c = database.query("department", COLUMNS, "enter_code=? AND deptid=?", new String[]{enterCode, deptId},
                    null, null, null);
            if (c.moveToFirst()) {
                return read(c);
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

    /** The member columns readMember reads, in its order. */
    static final String[] MEMBER_COLUMNS = {"name", "mobile", "enter_code", "enter_name", "empid", "enterid",
            "deptid", "deptname", "position", "sex", "office", "email", "fax", "visible"};

    /** One member row queried with MEMBER_COLUMNS. */
    static MemberData readMember(Cursor c) {
        MemberData d = new MemberData();
        d.name = c.getString(0);
        d.mobile = c.getString(1);
        d.enter_code = c.getString(2);
        d.enter_name = c.getString(3);
        d.empid = c.getString(4);
        d.enterid = c.getString(5);
        d.deptid = c.getString(6);
        d.deptname = c.getString(7);
        d.position = c.getString(8);
        d.sex = c.getString(9);
        d.office = c.getString(10);
        d.email = c.getString(11);
        d.fax = c.getString(12);
        d.visible = c.getString(13);
        return d;
    }

    /**
     * 部门的直属成员，按 empseq 排序
     */
    public synchronized ArrayList<MemberData> getMembers(String enterCode, String deptId) {
        ArrayList<MemberData> list = new ArrayList<MemberData>();
        if (database == null) {
            return list;
        }
        Cursor c = null;
        try {
            c = database.query("member", MEMBER_COLUMNS,
                    "enter_code=? AND deptid=? AND (hide IS NULL OR hide<>'1')", new String[]{enterCode, deptId},
                    null, null, "CAST(empseq AS INTEGER), name");
            while (c.moveToNext()) {
                list.add(readMember(c));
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
}
