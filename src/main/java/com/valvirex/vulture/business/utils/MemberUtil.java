/*
 * Looks up a per-device boolean flag in shared preferences.
 */
package com.valvirex.vulture.business.utils;

import com.valvirex.vulture.utils.SharePreferencesUtils;

/**
 * Whether a device has the paid membership. Membership comes from the billing service, which is
 * not part of this app: nothing here grants it, so a device is a member only when that service
 * has stored it.
 */
public class MemberUtil {

    public static final String MEMBER_PREFS = "is_member_sp";

    public static boolean isMember(String deviceId) {
        // A null or empty id is never a member. Otherwise the key is "member_" plus the id in the
        // is_member_sp store, and an absent key reads as false.
        return deviceId != null && !deviceId.isEmpty()
                && (Boolean) SharePreferencesUtils.getSharePreferences(MEMBER_PREFS, "member_" + deviceId, false);
    }
}
