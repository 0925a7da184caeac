package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 部门与群聊的对应（deproom_relation 表的一行）。
 */
public class DepRoomRelationData implements Serializable {
    public String depid;
    public String roomid;
    public String thdroomid;
    public String udp_time;
}
