// Stand-in for the Linphone SDK (org.linphone.core.Address), which no Maven registry here serves:
// a SIP address "sip:user@domain" split into its parts.
package org.linphone.core;

public class Address {
    private final String username;
    private final String domain;

    public Address(String username, String domain) {
        this.username = username;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    public String asStringUriOnly() {
        return "sip:" + username + (domain == null || domain.isEmpty() ? "" : "@" + domain);
    }

    @Override
    public String toString() {
        return asStringUriOnly();
    }
}
