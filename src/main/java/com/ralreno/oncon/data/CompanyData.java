package com.ralreno.oncon.data;

import java.io.Serializable;

/** 已加入的企业 (companylist table). */
public class CompanyData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String enter_code;
    public String enter_name;
    public String enterid;
    public String empid;
}
