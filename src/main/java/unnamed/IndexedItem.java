/*
 * One row of a grouped list: either a title row for an index letter, or a content row that wraps
 * data together with its position in the source list.
 */
package unnamed;

/**
 * 索引列表中的一行：一个索引标题行，或一条数据（及它在原数据中的位置）
 */
public class IndexedItem<T> {

    /**
     * Row kinds stored in itemType. Title rows leave data null and originalPosition at -1.
     */
    public static final int TYPE_TITLE = Integer.MAX_VALUE - 1;
    public static final int TYPE_CONTENT = Integer.MAX_VALUE;

    public T data;
    public String index = "#";
    public String indexTitle = "#";
    public int itemType = TYPE_CONTENT;
    public int originalPosition = -1;

    public T getData() {
        return data;
    }

    public String getIndex() {
        return index;
    }

    public String getIndexTitle() {
        return indexTitle;
    }

    public int getItemType() {
        return itemType;
    }

    public int getOriginalPosition() {
        return originalPosition;
    }
}
