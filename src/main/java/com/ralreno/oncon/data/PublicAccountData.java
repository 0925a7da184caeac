package com.ralreno.oncon.data;

import java.io.Serializable;

/** A public (service) account: id and display name. */
public class PublicAccountData implements Serializable {
    public String id;
    public String name;
}
