package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;

/** 应用分类 (一级标题) with its apps in display order. idx is its position among categories. */
public class PersonAppCategoryData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String categoryId;
    public String categoryName;
    public String memo;
    public int idx;
    public ArrayList<PersonAppData> list = new ArrayList<>();
}
