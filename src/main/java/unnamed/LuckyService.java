package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Packets already settled for this user (grabbed or expired), on the table
 * luckypacket_expired(couponid unique, coupontype, sender, detail).
 */
public class LuckyService {

    public SQLiteDatabase database;

    public LuckyService(String databaseName) {
        // The database may be null, and then every method returns without doing anything.
        database = BackgroundTasks.getInstance().getDatabase(databaseName);
    }

    public synchronized void save(Coupon coupon) {
        if (database == null || coupon == null || coupon.couponId == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("couponid", coupon.couponId);
            values.put("sender", coupon.sender);
            values.put("coupontype", coupon.couponType);
            values.put("expire_time", coupon.expireTime);
            database.insert("luckypacket_expired", null, values);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stored row into the coupon; leaves it unchanged when there is none.
     */
    public void load(Coupon coupon) {
        if (database == null || coupon == null || coupon.couponId == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = database.query("luckypacket_expired", null, "couponid=?", new String[]{coupon.couponId},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                coupon.sender = cursor.getString(cursor.getColumnIndex("sender"));
                coupon.couponType = cursor.getString(cursor.getColumnIndex("coupontype"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
