/*
 * Device record parcelled through its Serializable form, so its Config must stay Serializable;
 * every field is read-only here.
 */
package com.valvirex.android.rest.model;

/**
 * A nemo device.
 */
public class UserDevice extends SerializableParcelable {

    private long id;
    private long userProfileID;
    private String displayName;
    private String nemoNumber;
    private String avatar;
    /**
     * deviceType is a raw int that this class gives no meaning to.
     */
    private int deviceType;
    private Config config;

    public long getId() {
        return id;
    }

    public long getUserProfileID() {
        return userProfileID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getNemoNumber() {
        return nemoNumber;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public Config getConfig() {
        return config;
    }

    public static final Creator<UserDevice> CREATOR = new SerializableCreator<>(UserDevice.class);

    @Override
    public String toString() {
        // Leaves out the avatar, owner id, type and config.
        return "UserDevice{id=" + id + ", displayName=" + displayName + ", nemoNumber=" + nemoNumber + '}';
    }
}
