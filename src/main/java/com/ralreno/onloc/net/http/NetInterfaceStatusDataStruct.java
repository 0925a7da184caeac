/*
 * Plain holder for a location-server reply. A fresh instance reads as failed, with status "0", an
 * empty message and a null data object, until the setters fill it.
 */
package com.ralreno.onloc.net.http;

/** Reply of a location-server call: status ("1" success), message and the data part. */
public class NetInterfaceStatusDataStruct {

    private String status = "0";
    private String message = "";
    private Object obj;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
