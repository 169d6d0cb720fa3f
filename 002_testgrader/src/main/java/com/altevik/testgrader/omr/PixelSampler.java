/*
 * Reads pixels directly from a byte-backed BufferedImage's interleaved data. Each pixel is laid
 * out as blue, green, red, or as alpha, blue, green, red when the image has alpha.
 */
package com.altevik.testgrader.omr;

import com.altevik.testgrader.imaging.GrayLookup;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

public final class PixelSampler
{
    private final byte[] pixels;
    private final int width;

    private final boolean hasAlpha;
    private final int bytesPerPixel;

    public PixelSampler(BufferedImage bufImage)
    {
        // Throws ClassCastException unless the raster uses a DataBufferByte. Index math uses width
        // alone, so each row is taken to be width times bytesPerPixel bytes.
        pixels = ((DataBufferByte) bufImage.getRaster().getDataBuffer()).getData();
        width = bufImage.getWidth();
        hasAlpha = bufImage.getAlphaRaster() != null;
        bytesPerPixel = hasAlpha ? 4 : 3;
    }

    public final int getArgb(int x, int y)
    {
        // For example, x=2, y=1, width 10 and no alpha give index (10+2)*3 = 36. There is no
        // bounds check.
        int i = (y * width + x) * bytesPerPixel;
        // This is 0xFF000000, fully opaque, used when the image has no alpha channel; with alpha
        // it is replaced by the stored byte.
        int argb = -16777216;
        if (hasAlpha) {
            argb = (pixels[i++] & 0xFF) << 24; // alpha
        }
        argb |= (pixels[i+2] & 0xFF) << 16; // red
        argb |= (pixels[i+1] & 0xFF) << 8; // green
        argb |= pixels[i] & 0xFF; // blue
        return argb;
    }

    public final double getGray(int x, int y)
    {
        int i = (y * width + x) * bytesPerPixel; // pos of the first color byte for this pixel
        if (hasAlpha) i++; // skip past alpha

        return GrayLookup.grayValue(pixels[i+2] & 0xFF, pixels[i+1] & 0xFF, pixels[i] & 0xFF); // red, green, blue
    }

}
