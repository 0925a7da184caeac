/*
 * Holds the fields read from an identity card and converts them to and from JSON. parseFromJSON
 * fills every field, using an empty string for any absent key. toJSON writes the same key names
 * back, and toJSON4JS maps a subset onto a second key set.
 */
package com.ralreno.oncon.data;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

public class IDCard {
    public String name;
    public String gender;
    public String ethnicGroup;
    public String dateOfBirth;
    public String address;
    public String citizenIDNo;
    public String issuingAuthority;
    public String validPeriod;

    public IDCard(){

    }

    /**
     * If a failure happens part way, earlier fields stay set and later ones keep their old values.
     * The failure is only logged.
     */
    public void parseFromJSON(JSONObject jb){
        try{
            name = jb.has("name")?jb.getString("name"):"";
            gender = jb.has("gender")?jb.getString("gender"):"";
            ethnicGroup = jb.has("ethnicGroup")?jb.getString("ethnicGroup"):"";
            dateOfBirth = jb.has("dateOfBirth")?jb.getString("dateOfBirth"):"";
            address = jb.has("address")?jb.getString("address"):"";
            citizenIDNo = jb.has("citizenIDNo")?jb.getString("citizenIDNo"):"";
            issuingAuthority = jb.has("issuingAuthority")?jb.getString("issuingAuthority"):"";
            validPeriod = jb.has("validPeriod")?jb.getString("validPeriod"):"";
        }catch (Throwable e){
            Log.error(e);
        }
    }

    /**
     * Null fields are left out, since JSONObject.put with a null value removes the key.
     */
    public JSONObject toJSON(){
        JSONObject jb = new JSONObject();
        try {
            jb.put("name",name);
            jb.put("gender",gender);
            jb.put("ethnicGroup",ethnicGroup);
            jb.put("dateOfBirth",dateOfBirth);
            jb.put("address",address);
            jb.put("citizenIDNo",citizenIDNo);
            jb.put("issuingAuthority",issuingAuthority);
            jb.put("validPeriod",validPeriod);
        } catch (Throwable e) {
            Log.error(e);
        }
        return jb;
    }

//    {
//        "idNum":人员号码,
//            "idName":人员姓名,
//            "idAddress":人员地址,
//            "idNation":"",
//            "idSex":人员性别,
//            status:"1"
//    }
    public JSONObject toJSON4JS(){
        JSONObject jb = new JSONObject();
        try {
            jb.put("idNum",citizenIDNo);
            jb.put("idName",name);
            jb.put("idAddress",address);
            jb.put("idNation","");
            jb.put("idSex",gender);
            jb.put("status","1");
        } catch (Throwable e) {
            Log.error(e);
        }
        return jb;
    }
}
