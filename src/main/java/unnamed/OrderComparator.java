/*
 * Sorts OrderedItem values in ascending getOrder() order, using Integer.compare so large values
 * cannot overflow.
 */
package unnamed;

import java.util.Comparator;

public class OrderComparator implements Comparator<OrderedItem> {
    @Override
    public int compare(OrderedItem o1, OrderedItem o2) {
        return Integer.compare(o1.getOrder(), o2.getOrder());
    }

}
