/*
 * Identifies a group avatar by group id and member mobiles. The mobiles are copied into the
 * model's own list, so later changes to the caller's list do not affect it, and each construction
 * calls HeadImageModel.register.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Glide 的模型：群组头像（由成员头像拼成），加载器在 HeadImageModel 中注册。
 */
public class GroupHeadModel {
    public String groupId;
    public List<String> mobiles = new ArrayList<>();

    public GroupHeadModel(String groupId, List<String> mobiles) {
        this.groupId = groupId;
        if (mobiles != null) {
            this.mobiles.addAll(mobiles);
        }
        HeadImageModel.register();
    }
}
