package unnamed;

/** An item with a sort position. */
public interface OrderedItem {
    int getOrder();
}
