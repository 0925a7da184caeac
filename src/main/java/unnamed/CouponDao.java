/*
 * Stores coupon records (id, sender, type) in the luckypacket_pay table of an SQLCipher database
 * fetched by name from BackgroundTasks at construction. Every operation returns quietly if that
 * database is null. Insert and load catch and print any failure instead of throwing, while clear
 * lets exceptions propagate. Load fills the passed coupon in place.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

public class CouponDao {

    public SQLiteDatabase database;

    public CouponDao(String databaseName) {
        database = BackgroundTasks.getInstance().getDatabase(databaseName);
    }

    /**
     * Only insert is synchronized; load and clear do not take this lock.
     */
    public synchronized void insertCoupon(Coupon coupon) {
        if (database == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("couponid", coupon.couponId);
            values.put("sender", coupon.sender);
            values.put("coupontype", coupon.couponType);
            // The returned row id is discarded, so the caller is not told whether the insert
            // succeeded.
            database.insert("luckypacket_pay", null, values);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void loadCoupon(Coupon coupon) {
        if (database == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = database.query("luckypacket_pay", null, "couponid=?", new String[]{coupon.couponId}, null, null, null);
            // Only the first matching row is read; if none matches, the coupon keeps its existing
            // fields.
            if (cursor != null && cursor.moveToFirst()) {
                coupon.couponId = cursor.getString(cursor.getColumnIndex("couponid"));
                coupon.sender = cursor.getString(cursor.getColumnIndex("sender"));
                coupon.couponType = cursor.getString(cursor.getColumnIndex("coupontype"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when reading a column throws.
            closeCursor(cursor);
        }
    }

    public void clearCoupons() {
        if (database == null) {
            return;
        }
        // A null where clause deletes every row in the table.
        database.delete("luckypacket_pay", null, null);
    }

    private void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
