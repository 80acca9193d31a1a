/*
 * Two long counters sent through a Parcel as total and then used, so the write order and the read
 * order must match.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Recording storage of a device, in milliseconds.
 */
public class VodStorageSpace implements Parcelable {

    private long total;
    /**
     * Neither value is checked here, so used may be read as it arrives even if it is above total.
     */
    private long used;

    public long getTotal() {
        return total;
    }

    public long getUsed() {
        return used;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(total);
        dest.writeLong(used);
    }

    public static final Creator<VodStorageSpace> CREATOR = new Creator<VodStorageSpace>() {
        @Override
        public VodStorageSpace createFromParcel(Parcel source) {
            VodStorageSpace storage = new VodStorageSpace();
            // Reads in the same order they were written, total then used; swapping the two reads
            // would swap the values.
            storage.total = source.readLong();
            storage.used = source.readLong();
            return storage;
        }

        @Override
        public VodStorageSpace[] newArray(int size) {
            return new VodStorageSpace[size];
        }
    };
}
