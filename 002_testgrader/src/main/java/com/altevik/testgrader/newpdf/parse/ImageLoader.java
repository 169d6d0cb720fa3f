package com.altevik.testgrader.newpdf.parse;

import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * {@code ImageLoader} is an image resource loader abstraction.
 */
public interface ImageLoader {
    /**
     * Loads image by specified ImageURL.
     * 
     * @param imageURL
     *      the image location.
     * @return the loaded image.
     */
    public BufferedImage loadImage(String imageURL);

    /**
     * Origin of this source.
     */
    Point getOrigin();
}
