package unnamed;

import java.io.Serializable;

/**
 * 红包领取记录
 */
public class PacketItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mobile;
    public String name;
    public String money;
    public String time;
    public boolean bestLuck = false;
}
