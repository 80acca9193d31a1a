/*
 * User record parcelled through its Serializable form; its fields are read-only here and stay zero
 * or null when absent.
 */
package com.valvirex.android.rest.model;

/**
 * A user account as the server returns it.
 */
public class UserProfile extends SerializableParcelable {

    private long id;
    private String displayName;
    private String profilePicture;
    private String cellPhone;
    /**
     * state is a raw int that this class gives no meaning to.
     */
    private int state;

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public int getState() {
        return state;
    }

    public static final Creator<UserProfile> CREATOR = new SerializableCreator<>(UserProfile.class);

    @Override
    public String toString() {
        // Leaves the picture and the cell phone number out of the text.
        return "UserProfile{id=" + id + ", displayName=" + displayName + ", state=" + state + '}';
    }
}
