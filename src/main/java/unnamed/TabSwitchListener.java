package unnamed;

import java.util.HashMap;

/**
 * 主界面标签页上的事件：空事件、带 id 的事件、接口结果和直播操作消息。默认不处理。
 */
public interface TabSwitchListener {

    default void onEmptyEvent() {
    }

    default void onIdEvent(String id) {
    }

    default void onApiResult(ApiResult apiResult) {
    }

    default void onLiveOpMessage(HashMap<String, String> content) {
    }
}
