/*
 * Overrides the default group type of the base create-group screen with the first type
 * GroupManagePresenter returns, or null when there is none.
 */
package com.ralreno.oncon.activity;

import java.util.List;

import unnamed.GroupManagePresenter;
import unnamed.GroupType;

/**
 * 旧的建群流程（不先选群类型）：使用本地第一个群类型建群。
 */
public class CreateGroupActivity extends com.ralreno.oncon.app.im.group.CreateGroupActivity {

    @Override
    public GroupType defaultGroupType() {
        List<GroupType> types = new GroupManagePresenter(this).getGroupTypes();
        return types.isEmpty() ? null : types.get(0);
    }
}
