package com.valvirex.android.rest.model;

/**
 * The welcome (splash) operation; image1 is the local path of its picture.
 */
public class WelcomeOperation {

    private String image1;

    public void setImage1(String image1) {
        this.image1 = image1;
    }
}
