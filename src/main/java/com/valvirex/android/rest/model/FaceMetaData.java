/*
 * Face record that is passed as a Parcel, so writeToParcel and CREATOR must handle the same four
 * fields in the same order. Only enabled can change after creation.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One face known to a device's kid guard.
 */
public class FaceMetaData implements Parcelable {

    private long id;
    private String displayName;
    private String url;
    private boolean enabled;

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(displayName);
        dest.writeString(url);
        // enabled travels as the int 1 or 0, and any nonzero value reads back as true.
        dest.writeInt(enabled ? 1 : 0);
    }

    public static final Creator<FaceMetaData> CREATOR = new Creator<FaceMetaData>() {
        @Override
        public FaceMetaData createFromParcel(Parcel source) {
            FaceMetaData face = new FaceMetaData();
            // Reads follow the write order of id, displayName, url, enabled; swapping two of them
            // would mix up the fields.
            face.id = source.readLong();
            face.displayName = source.readString();
            face.url = source.readString();
            face.enabled = source.readInt() != 0;
            return face;
        }

        @Override
        public FaceMetaData[] newArray(int size) {
            return new FaceMetaData[size];
        }
    };

    @Override
    public String toString() {
        // Leaves url out of the text.
        return "FaceMetaData{id=" + id + ", displayName=" + displayName + ", enabled=" + enabled + '}';
    }
}
