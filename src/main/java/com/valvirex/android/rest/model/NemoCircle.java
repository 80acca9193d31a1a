/*
 * Parcelable by way of its Serializable form, and CREATOR rebuilds a circle from that form.
 */
package com.valvirex.android.rest.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The circle around one nemo: the nemo itself, its member users and the member devices.
 */
public class NemoCircle extends SerializableParcelable {

    private long id;
    private UserDevice nemo;
    /**
     * Both lists start empty, so a new circle returns empty lists, not null.
     */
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
        // Returns the live list, so a change made through it changes the circle.
        return nemos;
    }

    public static final Creator<NemoCircle> CREATOR = new SerializableCreator<>(NemoCircle.class);
}
