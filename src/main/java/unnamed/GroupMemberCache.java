/*
 * Reads the phone's contacts to map numbers to names. Each queryFriends call queries the contacts
 * provider anew, and nothing is kept between calls.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ralreno.oncon.data.FriendData;

import java.util.LinkedHashMap;

/**
 * 本机通讯录里的联系人（手机号 → 姓名），用来给群成员显示名字
 */
public class GroupMemberCache {

    private static GroupMemberCache instance;

    public Context context;

    private GroupMemberCache(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized GroupMemberCache getInstance(Context context) {
        if (instance == null) {
            instance = new GroupMemberCache(context);
        }
        return instance;
    }

    /**
     * Phone contacts whose name or number contains the keyword ("" = all), keyed by number
     * without spaces or dashes. No permission or no contacts gives an empty map.
     */
    public LinkedHashMap<String, FriendData> queryFriends(String keyword) {
        LinkedHashMap<String, FriendData> map = new LinkedHashMap<String, FriendData>();
        Cursor cursor = null;
        try {
            // All phone rows are read; filtering by keyword is done below in Java.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(0);
                String name = cursor.getString(1);
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                // Strips spaces and dashes, so "138-0000 0000" becomes "13800000000".
                number = number.replace(" ", "").replace("-", "");
                // The keyword is matched against the stripped number, so a keyword with spaces or
                // dashes never matches by number; name matching is case-sensitive.
                if (!TextUtils.isEmpty(keyword) && !number.contains(keyword)
                        && (name == null || !name.contains(keyword))) {
                    continue;
                }
                FriendData data = new FriendData();
                data.mobile = number;
                data.contactName = name == null ? "" : name;
                // When two rows have the same number, the later name replaces the earlier one and
                // the entry keeps its first position.
                map.put(number, data);
            }
        } catch (Throwable e) {
            // Entries read before an error are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }
}
