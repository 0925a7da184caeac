package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;

/** One group of entries on the Me tab. */
public class MoreFragmentAppGroupData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String groupName;
    public ArrayList<PersonAppData> groupDatas;
}
