package com.ralreno.oncon.activity.appcenter.data;

import java.io.Serializable;

/** 工作台 (workbench tab of the apps page). */
public class WorkbenchData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String workbenchId;
    public String workbenchName;
}
