package unnamed;

import com.ralreno.oncon.api.util.TimeUtils;

import java.util.Comparator;

/**
 * Newest packet first, by createTime (then expireTime).
 */
public class PacketSortComparator implements Comparator<Coupon> {
    @Override
    public int compare(Coupon a, Coupon b) {
        return Long.compare(timeOf(b), timeOf(a));
    }

    private static long timeOf(Coupon c) {
        String t = c.createTime != null && c.createTime.length() > 0 ? c.createTime : c.expireTime;
        if (t == null || t.length() == 0) {
            return 0;
        }
        try {
            return TimeUtils.getTimeMillis(t);
        } catch (Exception e) {
            return 0;
        }
    }
}
