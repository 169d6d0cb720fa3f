/*
 * Provides one shared 1x1 white image and a SmoothedImageSource built from it, both created once
 * when the class loads. ImageUtils.orBlank returns this matrix in place of a null or empty image.
 */
package com.altevik.testgrader.imaging;

import com.altevik.testgrader.omr.ImageSource;
import com.altevik.testgrader.omr.SmoothedImageSource;

import java.awt.image.BufferedImage;
import java.io.IOException;

public final class Blank {
    private static final Blank INSTANCE = new Blank();

    private final BufferedImage blankImage;
    private final ImageSource blankMatrix;

    public static BufferedImage getBlankImage() {
        return INSTANCE.blankImage;
    }

    public static ImageSource getBlankMatrix() {
        return INSTANCE.blankMatrix;
    }


    private Blank() {
        // The matrix is derived from this very image, so both getters describe the same white
        // pixel.
        this.blankImage = ImageUtils.createWhiteImage();
        this.blankMatrix = createBlankMatrix(this.blankImage);
    }


    private static ImageSource createBlankMatrix(BufferedImage blankImage) {
        try {
            return new SmoothedImageSource(blankImage);
        } catch (IOException e) {
            // cannot happen.
            return null;
        }
    }
}
