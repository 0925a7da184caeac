/*
 * Serializable friend-circle notice that NotiDispatcher hands to listeners; text fields start
 * empty and photos starts as an empty list, so a fresh instance holds no nulls.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈动态通知：动态 id、操作人、时间、内容和图片
 */
public class NotiEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    public String subtype = "";
    public String postId = "";
    public String postKey = "";
    public String operator = "";
    public String optime = "";
    public String content = "";
    public List<FcItem> photos = new ArrayList<FcItem>();

    public void setContent(String content) {
        this.content = content;
    }
}
