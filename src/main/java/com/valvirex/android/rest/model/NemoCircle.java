package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The circle around one nemo: the nemo itself, its member users and the member devices.
 */
public class NemoCircle implements Parcelable, Serializable {

    private long id;
    private UserDevice nemo;
    private List<UserNemoCircle> users = new ArrayList<>();
    private List<DeviceNemoCircle> nemos = new ArrayList<>();

    public long getId() {
        return id;
    }

    public UserDevice getNemo() {
        return nemo;
    }

    public List<UserNemoCircle> getUsers() {
        return users;
    }

    public List<DeviceNemoCircle> getNemos() {
        return nemos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<NemoCircle> CREATOR = new Creator<NemoCircle>() {
        @Override
        public NemoCircle createFromParcel(Parcel source) {
            return (NemoCircle) source.readSerializable();
        }

        @Override
        public NemoCircle[] newArray(int size) {
            return new NemoCircle[size];
        }
    };
}
