/*
 * Serializable value for one group type whose five text fields start as empty strings; two
 * instances are equal when all five fields match.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 群类型。enterType "2"、"3" 的群属于企业，需要选择企业。
 */
public class GroupType implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id = "";
    public String typeId = "";
    public String name = "";
    public String enterType = "";
    public String desc = "";

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GroupType)) {
            return false;
        }
        GroupType other = (GroupType) o;
        return TextUtils.equals(id, other.id) && TextUtils.equals(typeId, other.typeId)
                && TextUtils.equals(name, other.name) && TextUtils.equals(enterType, other.enterType)
                && TextUtils.equals(desc, other.desc);
    }

    @Override
    public int hashCode() {
        // Equal objects join to the same text, so hashCode agrees with equals, e.g. id "1", typeId
        // "1" and the rest empty give "1|1|||".
        return (id + "|" + typeId + "|" + name + "|" + enterType + "|" + desc).hashCode();
    }
}
