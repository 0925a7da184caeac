package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表的分类（全部、未读、@我、单聊、群聊、免打扰）：id、名称、为空时的提示和未读会话数
 */
public class ThreadCategory {

    public String id = "";
    public String label = "";
    public String desc = "";
    public int count = 0;

    /**
     * The categories ImData reads from resources (value, label, empty description).
     */
    public static List<ThreadCategory> from(List<MsgCategory> msgCategories) {
        List<ThreadCategory> list = new ArrayList<ThreadCategory>();
        if (msgCategories == null) {
            return list;
        }
        for (MsgCategory c : msgCategories) {
            ThreadCategory category = new ThreadCategory();
            category.id = c.value;
            category.label = c.label;
            category.desc = c.emptyDesc;
            list.add(category);
        }
        return list;
    }

    /**
     * Index of the "all" category, 0 when there is none.
     */
    public static int defaultIndex(List<ThreadCategory> categories) {
        for (int i = 0; categories != null && i < categories.size(); i++) {
            if ("all".equals(categories.get(i).id)) {
                return i;
            }
        }
        return 0;
    }
}
