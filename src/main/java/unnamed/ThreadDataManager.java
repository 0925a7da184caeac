package unnamed;

/**
 * 让 ImData 重新读取会话列表
 */
public class ThreadDataManager {

    public void refresh() {
        ImData.getInstance().refresh();
    }
}
