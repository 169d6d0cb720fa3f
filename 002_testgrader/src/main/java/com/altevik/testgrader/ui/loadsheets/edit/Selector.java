package com.altevik.testgrader.ui.loadsheets.edit;

import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.omr.Dpi;
import com.altevik.testgrader.ui.MainWindow;
import com.altevik.testgrader.util.SwtResources;
import com.altevik.testgrader.workers.ScheduledThreadPool;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * A wrapper for a BufferedImage of an answer sheet page to display an
 * appropriately scaled thumbnail image of the page on the screen.
 */
public final class Selector
{
    /**
     * Fields without an access modifier are read directly by PagePreviewLoader on a pool thread.
     * Being final, they keep the values set at construction.
     */
    final BufferedImage image;
    private final int minWidth;
    private final Dimension margin;
    private final double widthInches;
    final Dimension imageSize;

    // ------------------------------------------------------------------------

    /**
     * Creates a {@code Selector} object with {@link #createControl(Composite)}
     * that will display an answer sheet page image.
     *
     * @param image the BufferedImage of an answer sheet page to display
     * @param minWidth the minimum width of the thumbnail render
     * @param widthInches the maximum desired width in inches of the thumbnail
     *        render; if the thumbnail would be wider than this when scaled to
     *        a height of 9.5 inches, then the image is scaled down to fit
     * @param margin a Dimension of the width and height of the border margin in
     *        pixels of white space to draw around the image
     */
    public Selector(BufferedImage image, int minWidth, double widthInches, Dimension margin)
    {
        // A null image is accepted and yields an empty Selector; see isEmpty().
        this.image = image;
        this.minWidth = minWidth;
        this.widthInches = widthInches;
        this.margin = margin;

        Dimension imageSize;
        if (this.image == null)
        {
            imageSize = null;
        }
        else
        {
            // determine desired (unscaled) thumbnail image size
            final Point dpi = MainWindow.getDisplay().getDPI();
            // The thumbnail height limit is always 9.5 inches at the screen's vertical DPI. The
            // width limit comes from the caller.
            final int heightPx = new Dpi(dpi.y).toPixels(9.5);
            final int widthPx = new Dpi(dpi.x).toPixels(widthInches);

            // scale the image down to fit if its calculated width is wider than
            // the desired width
            imageSize = ExamUtils.sizeOf(this.image);
            // Scaling to the height limit first shows which limit binds. A page that would be too
            // wide at 9.5 inches is sized by widthInches instead.
            final Dimension scaledToHeight = ExamUtils.widthForHeight(imageSize, heightPx);
            if (scaledToHeight.width > widthPx)
            {
                // scale the image to fit into the desired width
                imageSize = ExamUtils.heightForWidth(imageSize, widthPx);
            }
            else
            {
                // scale the image to fit into the desired height
                imageSize = scaledToHeight;
            }
        }

        // imageSize is null exactly when image is null. getWidth() and getSize() check isEmpty()
        // before dereferencing it.
        this.imageSize = imageSize;
    }

    // ------------------------------------------------------------------------

    /**
     * Returns {@code true} if this {@code Selector} was constructed with a
     * null answer sheet page image. In this case, {@link #getWidth()} will
     * return the {@code minWidth} passed into the constructor, and
     * {@link #getSize()} will return {@code (-1, -1)}.
     *
     * @return {@code true} if a null image was passed to the constructor
     */
    public boolean isEmpty()
    {
        return (image == null);
    }

    // ------------------------------------------------------------------------

    /**
     * Returns the width in pixels of the scaled, framed thumbnail.
     *
     * Do not use this to determine whether the thumbnail exists or if this was
     * constructed with a null image. Use {@link #isEmpty()} for that instead.
     *
     * @return the width in pixels of the scaled, thumbnail image
     */
    public int getWidth()
    {
        if (isEmpty())
        {
            // An empty selector still reserves minWidth, so layouts keep a slot for it.
            return minWidth;
        }

        // The margin is counted on both sides. Example: 600 px image, 10 px margin, minWidth 700
        // gives max(620, 700) = 700.
        return Math.max(imageSize.width + (2 * margin.width), minWidth);
    }

    // ------------------------------------------------------------------------

    /**
     * Creates and returns the Control that displays the thumbnail image.
     *
     * @param parent the parent Composite
     *
     * @return the new Control
     */
    public Control createControl(Composite parent)
    {
        final Display display = parent.getDisplay();

        final CLabel label = new CLabel(parent, SWT.BORDER);
        // These margins are the same ones counted twice in getWidth() and getSize().
        label.setMargins(margin.width, margin.height, margin.width, margin.height);
        label.setBackground(display.getSystemColor(SWT.COLOR_WHITE));

        // Scale and convert this page's image to SWT in the background
        ScheduledThreadPool.getExecutor().execute(new PagePreviewLoader(this, display, label));
        // The loader sets the image only via asyncExec, so on the UI thread this runs before any
        // image is on the label.
        SwtResources.disposeImageWithLabel(label);

        return label;
    }

    // ------------------------------------------------------------------------

    /**
     * Returns the size in pixels of the question page selector, including the
     * margins around the image.
     *
     * @return the widget size, or (-1, -1) if this Selector is
     * {@linkplain #isEmpty() empty}
     */
    public Dimension getSize()
    {
        if (isEmpty())
        {
            // (-1, -1) is the documented marker for an empty selector.
            return new Dimension(-1, -1);
        }

        return new Dimension(
            getWidth(),
            imageSize.height + (2 * margin.height));
    }
}
