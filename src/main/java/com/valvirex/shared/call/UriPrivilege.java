/*
 * ORs the given flags together: 1 and 4 give 5, and no flags at all give 0.
 */
package com.valvirex.shared.call;

/**
 * Privilege flags of a device query; getPrivilege joins them.
 */
public class UriPrivilege {

    public static int getPrivilege(int... flags) {
        int privilege = 0;
        for (int flag : flags) {
            privilege |= flag;
        }
        return privilege;
    }
}
