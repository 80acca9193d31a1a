/*
 * Wrapper whose data list stays null if nothing filled it.
 */
package com.valvirex.android.rest.model;

import java.util.List;

/**
 * The faces of a device.
 */
public class FaceMetaResponse {

    private List<FaceMetaData> data;

    public List<FaceMetaData> getData() {
        return data;
    }
}
