/*
 * Plain holder of string filter fields, all null until set.
 */
package unnamed;

/**
 * Filter for PacketRequest.queryCoupons.
 */
public class CouponQuery {
    public String userId;
    public String platCode;
    public String status;
    public String onconId;
    public String groupId;
}
