package unnamed;

import java.util.ArrayList;

/**
 * One page of the "my packets" list with the totals the server reports.
 */
public class PacketPage {
    public ArrayList<Coupon> packets = new ArrayList<>();
    public String count = "0";
    public String money = "0.00";
}
