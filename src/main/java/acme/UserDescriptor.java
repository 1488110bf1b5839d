/*
 * Holds one user's name, enabled and LDAP flags and e-mail address in public fields, set by the
 * constructor and rendered by toString.
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * One user row (function 1020): name, enabled and LDAP flags, e-mail address.
 */
public class UserDescriptor extends CDescriptor {

    public String name;
    public boolean enabled;
    public boolean ldap;
    public String email;

    public UserDescriptor(String pName, boolean pEnabled, boolean pLdap, String pEmail) {
        this.name = pName;
        this.enabled = pEnabled;
        this.ldap = pLdap;
        this.email = pEmail;
    }

    public String toString() {
        // Only a disabled flag or an LDAP flag adds a word: a disabled LDAP user x with e-mail e
        // gives (x disabled ldap e), and an enabled non-LDAP one gives (x e).
        return "(" + name + (enabled ? "" : " disabled") + (ldap ? " ldap" : "") + " " + email + ")";
    }
}
