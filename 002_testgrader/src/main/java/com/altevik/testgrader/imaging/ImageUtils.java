/*
 * Converts images between AWT BufferedImage, SWT ImageData/Image and the OMR ImageSource matrix,
 * and reshapes them by scaling, quarter turns or placement on a filled background. Scanned images
 * are brought to TYPE_3BYTE_BGR by normalizeImage. Their resolution comes either from file
 * metadata or from comparing pixel size with a PaperSize. Results are encoded or written as PNG or
 * JPEG. The only shared state is a lazily created ImageRegistry that caches classpath images by
 * path and is bound to the Display passed on the first call.
 */
package com.altevik.testgrader.imaging;

import com.altevik.testgrader.model.PaperSize;
import com.altevik.testgrader.omr.ImageSource;
import com.altevik.testgrader.ui.MainWindow;
import com.altevik.testgrader.ui.app.AppInfo;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.sanselan.ImageInfo;
import org.apache.sanselan.Sanselan;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageUtils {
    private final static Logger LOG = LoggerFactory.getLogger (ImageUtils.class);
    private ImageUtils () {

    }

    public static BufferedImage scale (BufferedImage src, int type, int w, int h) {
        // the result is always RGB; type is not used
        BufferedImage dest = new BufferedImage (w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = prepareGraphics(dest);
        // Drawing into a w x h rectangle stretches the source to fit without keeping its aspect
        // ratio; e.g. 200x100 scaled to 50x50 is squashed horizontally.
        g2d.drawImage (src, 0, 0, w, h, null);
        g2d.dispose ();
        return dest;
    }

    /**
     * Rotates clockwise on screen by a quarter-turn multiple. A null source or an angle of 0 comes
     * back unchanged, as does any angle whose Java remainder mod 360 is not 90, 180 or 270 (e.g.
     * 45, or -90, whose remainder is -90).
     */
    public static BufferedImage rotate (BufferedImage src, int angle) {

        if (src == null || angle == 0) {
            return src;
        }

        double oX = 0, oY = 0;
        BufferedImage dest;

        int w = src.getWidth (), h = src.getHeight ();

        // Quarter turns swap width and height, and the translation moves the rotated content back
        // into the visible area; e.g. at 90 degrees a point (x,y) lands at (h-y, x), so the w x h
        // source fills the h x w target.
        switch (angle % 360 ) {
            case 90:
                dest = new BufferedImage (h, w, BufferedImage.TYPE_INT_RGB);
                oX = h;
                break;
            case 180:
                dest = new BufferedImage (w, h, BufferedImage.TYPE_INT_RGB);
                oX = w;
                oY = h;
                break;
            case 270:
                dest = new BufferedImage (h, w, BufferedImage.TYPE_INT_RGB);
                oY = w;
                break;
            default:
                return src;
        }

        // Uses the plain Graphics, not prepareGraphics, so no interpolation or quality hints are
        // set for the rotation.
        Graphics2D g2d = (Graphics2D) dest.getGraphics ();
        g2d.translate (oX, oY);
        g2d.rotate (Math.toRadians (angle));
        g2d.drawImage (src, 0, 0, null);
        g2d.dispose ();

        return dest;

    }

    /**
     * Fills a width x height canvas with background, then draws src with its top-left at
     * (dx1,dy1), scaled to dx2 pixels wide and dy2 high, because drawImage's six-argument form
     * takes a size, not a corner. The rest of the canvas keeps the background.
     */
    public static BufferedImage drawOnBackground (BufferedImage src, int dx1, int dy1, int dx2, int dy2, int width, int height, Color background) {
        BufferedImage dest = new BufferedImage (width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = prepareGraphics(dest);

        g2d.setColor(background);
        g2d.fillRect(0, 0, width, height);

        g2d.drawImage (src, dx1, dy1, dx2, dy2, null);
        g2d.dispose ();
        return dest;
    }

    /**
     * AlphaComposite.Src writes source pixels as they are instead of blending them with the
     * destination, and the hints ask for bicubic, quality-oriented, antialiased drawing. Callers
     * dispose the returned Graphics2D.
     */
    private static Graphics2D prepareGraphics(BufferedImage dest) {
        Graphics2D g2d = dest.createGraphics ();
        g2d.setComposite (AlphaComposite.Src);
        g2d.setRenderingHint (RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2d.setRenderingHint (RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return g2d;
    }

    public static Image loadImage(String path) {
        return loadCachedImage(MainWindow.getDisplay(), MainWindow.class, path);
    }

    /**
     * Created on first use with the Display given then; later calls reuse it even when they pass
     * another Display.
     */
    private static ImageRegistry registry;

    /**
     * Entries are keyed by path alone, so the same path requested through two different classes
     * shares one entry. A missing resource gives a null stream, and readImage then throws.
     */
    public static Image loadCachedImage(Display display, Class<?> clazz, String path) {
        if (registry == null) {
            registry = new ImageRegistry(display);
        }
        Image ret = registry.get(path);
        if (ret == null) {
            ret = readImage(display, clazz.getResourceAsStream(path));
            registry.put(path, ret);
        }
        return ret;
    }

    /**
     * The stream is closed even when decoding throws; a failure to close is only logged at debug
     * level.
     */
    private static Image readImage(Display display, InputStream fi) {
        try {
            ImageData data = new ImageData(fi);
            return new Image(display, data);
        } finally {
            try {
                fi.close();
            } catch (IOException e) {
                LOG.debug("Error closing image stream.  {}.", e);
            }
        }
    }

    /**
     * Handles only direct and indexed AWT color models and returns null for anything else, such as
     * the component color model used by TYPE_3BYTE_BGR.
     */
    public static ImageData toImageData (BufferedImage bufferedImage) {
        if (bufferedImage.getColorModel () instanceof DirectColorModel) {
            // direct colors: map each pixel through the RGB masks
            // no need to get the alpha data
            DirectColorModel colorModel = (DirectColorModel) bufferedImage.getColorModel ();
            // The SWT palette reuses the AWT channel masks, so palette.getPixel packs each RGB
            // into the same bit layout; e.g. with masks 0xFF0000, 0xFF00 and 0xFF the color
            // (1,2,3) becomes 0x010203.
            PaletteData palette = new PaletteData (colorModel.getRedMask (),
                    colorModel.getGreenMask (), colorModel.getBlueMask ());
            ImageData data = new ImageData (bufferedImage.getWidth (),
                    bufferedImage.getHeight (), colorModel.getPixelSize (),
                    palette);
            WritableRaster raster = bufferedImage.getRaster ();
            // Only the first three bands are used, so an alpha band is ignored.
            int[] pixelArray = new int[raster.getNumBands ()];
            for (int y = 0; y < data.height; y++) {
                for (int x = 0; x < data.width; x++) {
                    raster.getPixel (x, y, pixelArray);
                    int pixel = palette.getPixel (new RGB (pixelArray[0],
                            pixelArray[1], pixelArray[2]));
                    data.setPixel (x, y, pixel);
                }
            }
            return data;
        } else if (bufferedImage.getColorModel () instanceof IndexColorModel) {
            // indexed colors: copy the palette and the pixel indices
            IndexColorModel colorModel = (IndexColorModel) bufferedImage.getColorModel ();
            int size = colorModel.getMapSize ();
            byte[] reds = new byte[size];
            byte[] greens = new byte[size];
            byte[] blues = new byte[size];
            colorModel.getReds (reds);
            colorModel.getGreens (greens);
            colorModel.getBlues (blues);
            RGB[] rgbs = new RGB[size];
            for (int i = 0; i < rgbs.length; i++) {
                // Masking with 0xFF turns Java's signed bytes into 0..255; e.g. byte -1 becomes
                // 255.
                rgbs[i] = new RGB (reds[i] & 0xFF, greens[i] & 0xFF, blues[i] & 0xFF);
            }
            PaletteData palette = new PaletteData (rgbs);
            ImageData data = new ImageData (bufferedImage.getWidth (),
                    bufferedImage.getHeight (), colorModel.getPixelSize (),
                    palette);
            // IndexColorModel reports -1 when it has no transparent index, which is also SWT's
            // value for no transparent pixel.
            data.transparentPixel = colorModel.getTransparentPixel ();
            WritableRaster raster = bufferedImage.getRaster ();
            int[] pixelArray = new int[1];
            for (int y = 0; y < data.height; y++) {
                for (int x = 0; x < data.width; x++) {
                    raster.getPixel (x, y, pixelArray);
                    data.setPixel (x, y, pixelArray[0]);
                }
            }
            return data;
        }
        return null;
    }

    public static void savePng (ImageSource src, File file) throws IOException {
        //   Write generated image to a file
        ImageIO.write(toBufferedImage(src), "png", file);
    }

    /**
     * The target is always TYPE_3BYTE_BGR and the same size as src, so setRGB drops any alpha in
     * the ARGB values.
     */
    public static BufferedImage toBufferedImage(ImageSource src) {
        // Create buffered image and draw image
        BufferedImage bufferedImage = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
        drawMatrix(src, bufferedImage, 0, 0);
        return bufferedImage;
    }

    /**
     * Copies every pixel of src into bufferedImage, shifted by (x1,y1); a target smaller than
     * x1+width by y1+height makes setRGB throw.
     */
    public static void drawMatrix(ImageSource src, BufferedImage bufferedImage, int x1, int y1) {
        for (int x = 0; x < src.getWidth(); x++) {
            for (int y = 0; y < src.getHeight(); y++) {
                bufferedImage.setRGB(x + x1, y + y1, src.getArgb(x, y));
            }
        }
    }

    @SneakyThrows
    public static Point readDpi(File file) {
        ImageInfo imageInfo = Sanselan.getImageInfo(file);
        if (imageInfo.getPhysicalWidthDpi() > 0 && imageInfo.getPhysicalHeightDpi() > 0 ) {
            return new Point(imageInfo.getPhysicalWidthDpi(), imageInfo.getPhysicalHeightDpi());
        }
        return null;
    }

    public static BufferedImage createWhiteImage() {
        BufferedImage ret = new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
        ret.setRGB(0, 0, Color.WHITE.getRGB());
        return ret;
    }

    public static Point computeDpi(PaperSize definitionSize, BufferedImage bufferedImage) {
        // PaperSize dimensions are treated as thousandths of a point (1/72000 inch); e.g. a width
        // of 612000 is 8.5 inches, so a 2550-pixel-wide image gives 2550/8.5 = 300 dpi. A zero
        // paper dimension divides to infinity, and the rounding and int cast then give -1.
        double widthInch = definitionSize.getSize().width / 1000.0 / 72.0;
        double heightInch = definitionSize.getSize().height / 1000.0 / 72.0;

        int dpiX = (int) Math.round(bufferedImage.getWidth() / widthInch);
        int dpiY = (int) Math.round(bufferedImage.getHeight() / heightInch);
        return new Point (dpiX, dpiY);
    }

    @SneakyThrows
    public static BufferedImage normalizeImage(BufferedImage image, int dpi) {
        // An image already of this type is returned itself, not a copy.
        if (image.getType() == BufferedImage.TYPE_3BYTE_BGR) {
            return image;
        }
        // When AppInfo.isMac() is true, the image is first encoded to JPEG and decoded again
        // before the copy, so it comes back with lossy compression. A null encoding means ImageIO
        // had no writer for the image and becomes an IOException.
        if (AppInfo.isMac()) {
            byte[] imageBytes = encodeImage(image, "JPG");
            if (imageBytes == null) {
                String ret = "Unable to process image file of type " + image.getType() + ".";
                LOG.error(ret);
                throw new IOException(ret);
            } else {
                ByteArrayInputStream bis = new ByteArrayInputStream(imageBytes);
                try {
                    BufferedImage ret = javax.imageio.ImageIO.read(bis);
                    return copyWithType(ret, BufferedImage.TYPE_3BYTE_BGR);
                } finally {
                    IOUtils.closeQuietly(bis);
                }
            }
        } else {
            return copyWithType(image, BufferedImage.TYPE_3BYTE_BGR);
        }
    }

    /**
     * Drawing into a new image of the requested type performs the conversion from the source's
     * color model.
     */
    private static BufferedImage copyWithType(BufferedImage image, int type) {
        BufferedImage ret = new BufferedImage(image.getWidth(), image.getHeight(), type);
        ret.getGraphics().drawImage(image, 0, 0, null);
        return ret;
    }

    public static byte[] toJpegBytes(BufferedImage bufferedImage) {
        return encodeImage(bufferedImage, "JPG");
    }

    @SneakyThrows
    private static byte[] encodeImage(BufferedImage image, String type) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(image, type, bos)) {
                return null;
            }
            return bos.toByteArray();
        } finally {
            IOUtils.closeQuietly(bos);
        }
    }

    public static void saveAsJpeg(BufferedImage bufImage, File outGradedImageFile) {
        writeImage(bufImage, "JPEG", outGradedImageFile);
    }


    public static void saveAsPng(BufferedImage bufImage, File file) {
        writeImage(bufImage, "PNG", file);
    }

    /**
     * Failures are only logged, and saveAsJpeg and saveAsPng return normally either way. The
     * explicit close lets a close error reach the catch, and closeQuietly covers the paths where
     * opening or writing threw first.
     */
    private static void writeImage(BufferedImage bufImage, String type, File file) {
        OutputStream out = null;
        try {
            out = FileUtils.openOutputStream(file);
            ImageIO.write(bufImage, type, out);
            out.close();
        } catch (IOException e) {
            String message = String.format("Failed to save image as jpg file: \"%s\".", file);
            LOG.error(message, e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * A null or zero-sized image is replaced by the shared blank matrix, so callers get a
     * non-empty matrix to read from.
     */
    public static ImageSource orBlank(ImageSource image) {
        if (image == null || image.getHeight() == 0 || image.getWidth() == 0) {
            return Blank.getBlankMatrix();
        }
        return image;
    }
}
