/*
 * Mutable holder of one picture string, which setImage1 overwrites in place.
 */
package com.valvirex.android.rest.model;

/**
 * The welcome (splash) operation; image1 is its picture: the server's URL, then the local path
 * once the picture is downloaded.
 */
public class WelcomeOperation {

    private String image1;

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }
}
