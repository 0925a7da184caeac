package com.ralreno.oncon.data;

/** One tag-length-value entry of a command message. */
public class TlvBean {
    public String tag;
    public String value;

    public TlvBean() {
    }

    public TlvBean(String tag, String value) {
        this.tag = tag;
        this.value = value;
    }
}
