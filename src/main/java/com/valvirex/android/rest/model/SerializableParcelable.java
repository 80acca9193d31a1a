/*
 * Lets a model be parcelled by writing itself as a single Serializable. Each subclass pairs this
 * with a SerializableCreator of its own class as its CREATOR.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * A model that is parcelled through its Serializable form.
 */
public abstract class SerializableParcelable implements Parcelable, Serializable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field a subclass holds must itself be Serializable, or writing fails.
        dest.writeSerializable(this);
    }

    /** Reads a model of the type back from its parcel. */
    public static class SerializableCreator<T> implements Creator<T> {

        private final Class<T> type;

        public SerializableCreator(Class<T> type) {
            this.type = type;
        }

        @Override
        public T createFromParcel(Parcel source) {
            // cast throws ClassCastException if the parcel held another type.
            return type.cast(source.readSerializable());
        }

        @SuppressWarnings("unchecked")
        @Override
        public T[] newArray(int size) {
            // Array.newInstance builds an array of the real class, which a generic new T[] cannot
            // do.
            return (T[]) Array.newInstance(type, size);
        }
    }
}
