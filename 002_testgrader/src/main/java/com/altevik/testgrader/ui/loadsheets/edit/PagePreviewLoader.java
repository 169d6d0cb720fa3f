package com.altevik.testgrader.ui.loadsheets.edit;

import com.altevik.testgrader.imaging.ImageUtils;

import java.awt.image.BufferedImage;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * A Runnable implementation to fully scale and render a page preview in the
 * background thread.
 */
final class PagePreviewLoader implements Runnable
{
    /**
     * Requires a non-empty Selector, because run() reads selector.imageSize, which is null when
     * the selector is empty.
     */
    private Selector selector;
    private Display display;
    final CLabel label;

    // ------------------------------------------------------------------------

    /**
     * Creates a PagePreviewLoader.
     *
     * @param label the image label to display the scaled page
     */
    PagePreviewLoader(Selector selector, Display display, CLabel label)
    {
        this.selector = selector;
        this.display = display;
        this.label = label;
    }

    // ------------------------------------------------------------------------

    @Override
    public void run()
    {
        // Synchronous to the background thread
        final ImageData image = ImageUtils.toImageData(
            ImageUtils.scale(
                selector.image,
                BufferedImage.TYPE_INT_RGB,
                selector.imageSize.width,
                selector.imageSize.height));

        // Hand the finished image to the label on the UI thread
        final Image preview = new Image(display, image);
        // SWT widgets may only be touched on the UI thread. asyncExec queues the setImage call
        // there, while the scaling above stays on the pool thread.
        display.asyncExec(() -> {
            if (label.isDisposed())
            {
                preview.dispose();
            }
            else
            {
                label.setImage(preview);
            }
        });
    }
}
