/*
 * Stand-in for the face detection behind the backend server, which is not rebuilt: an upload counts
 * as a face when it is a picture (it decodes as an image) of at least 64 x 64 pixels.
 */
package com.valvirex.backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class FaceDetector {

    private static final int MIN_SIZE = 64;

    private FaceDetector() {
    }

    public static boolean hasFace(byte[] upload) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(upload));
            return image != null && image.getWidth() >= MIN_SIZE && image.getHeight() >= MIN_SIZE;
        } catch (IOException e) {
            return false;
        }
    }
}
