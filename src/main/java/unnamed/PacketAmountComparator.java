/*
 * Sorts in descending order by swapping the arguments. Null or non-numeric money counts as -1, so
 * "12", "5.20" and "abc" sort as 12, 5.20, abc.
 */
package unnamed;

import java.util.Comparator;

/**
 * Records with the larger amount first; unparsable amounts last.
 */
public class PacketAmountComparator implements Comparator<PacketItem> {
    @Override
    public int compare(PacketItem a, PacketItem b) {
        return Double.compare(parse(b.money), parse(a.money));
    }

    private static double parse(String money) {
        try {
            return Double.parseDouble(money);
        } catch (Exception e) {
            return -1;
        }
    }
}
