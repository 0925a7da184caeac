package com.ralreno.oncon.activity.appcenter.data;

import com.ralreno.oncon.data.PersonAppData;

import java.io.Serializable;
import java.util.ArrayList;

/** 工作台模块: a titled block of apps inside a workbench. */
public class WorkbenchModuleData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String moduleId;
    public String moduleName;
    public ArrayList<PersonAppData> apps = new ArrayList<>();
}
