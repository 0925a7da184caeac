package unnamed;

/** A list row that can be indexed by its first letter (the index field and its pinyin form). */
public interface ListItem {
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
