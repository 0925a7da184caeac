/*
 * Serializable holder for the grouped Me-tab app list; the fixed serialVersionUID keeps saved
 * copies loadable.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;

/** Cached Me-tab apps (ObjectLoader key "oncon_me_data"). */
public class MoreCustomBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<MoreFragmentAppGroupData> moreFragmentAppGroupDatas;
}
