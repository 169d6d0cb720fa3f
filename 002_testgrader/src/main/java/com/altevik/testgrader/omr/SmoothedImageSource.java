/*
 * Serves ImageSource reads from a normalized copy of the given image, with pixel reads going
 * through a PixelSampler built on that copy.
 */
package com.altevik.testgrader.omr;

import com.altevik.testgrader.imaging.ImageUtils;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;

public final class SmoothedImageSource implements ImageSource
{
    private final BufferedImage image;
    private final PixelSampler sampler;

    public SmoothedImageSource(BufferedImage image) throws IOException
    {
        // Width, height and sampling all use the normalized image, so the sampler is built from
        // this.image rather than from the argument. PixelSampler requires that image to be
        // byte-backed.
        this.image = ImageUtils.normalizeImage(image, 5);
        sampler = new PixelSampler(this.image);
    }

    @Override
    public final int getWidth()
    {
        return image.getWidth();
    }

    @Override
    public final int getHeight()
    {
        return image.getHeight();
    }

    @Override
    public final int getArgb(int x, int y)
    {
        return sampler.getArgb(x, y);
    }

    @Override
    public final double getGray(int x, int y) {
        return sampler.getGray(x, y);
    }

    @Override
    public final Point getPoint(int x, int y)
    {
        // Coordinates pass through unchanged as a new Point.
        return new Point(x, y);
    }
}
