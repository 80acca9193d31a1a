package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A nemo device. Parcelled through its Serializable form.
 */
public class UserDevice implements Parcelable, Serializable {

    private long id;
    private long userProfileID;
    private String displayName;
    private String nemoNumber;
    private String avatar;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<UserDevice> CREATOR = new Creator<UserDevice>() {
        @Override
        public UserDevice createFromParcel(Parcel source) {
            return (UserDevice) source.readSerializable();
        }

        @Override
        public UserDevice[] newArray(int size) {
            return new UserDevice[size];
        }
    };

    @Override
    public String toString() {
        return "UserDevice{id=" + id + ", displayName=" + displayName + ", nemoNumber=" + nemoNumber + '}';
    }
}
