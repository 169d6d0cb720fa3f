/*
 * Cuts the row of hand-entered ID boxes out of a scanned page and packs their contents side by
 * side into one image with a white background. build gets the box frame's lines from Candidate and
 * treats each gap between consecutive horizontal lines as a box. It keeps the boxCount widest
 * gaps, clips each one between the two vertical lines, and passes each clip to
 * BoxEntryLocator.extractEntry to isolate the writing inside. The builder's fields only carry
 * state within that single static call. When trace or debug logging is on, build also appends
 * marks and image copies to the caller's debugItems list.
 */
package com.altevik.testgrader.omr.boxentry;

import com.google.common.collect.Lists;
import com.altevik.testgrader.imaging.ImageUtils;
import com.altevik.testgrader.drawing.ClipRect;
import com.altevik.testgrader.drawing.Drawable;
import com.altevik.testgrader.drawing.ImageGraphic;
import com.altevik.testgrader.drawing.ScaledImage;
import com.altevik.testgrader.model.IdBox;
import com.altevik.testgrader.model.IdBoxes;
import com.altevik.testgrader.model.SheetLocation;
import com.altevik.testgrader.omr.Candidate;
import com.altevik.testgrader.omr.Dpi;
import com.altevik.testgrader.omr.FailedCircleDebug;
import com.altevik.testgrader.omr.ImageSource;
import com.altevik.testgrader.omr.SubImage;
import com.altevik.testgrader.omr.region.PointRegion;
import com.altevik.testgrader.omr.lines.AxisLineUtils;
import com.altevik.testgrader.omr.lines.JaggedAxisLine;
import com.altevik.testgrader.omr.lines.ThickAxisLine;
import com.altevik.testgrader.omr.lines.ThickAxisLineUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoxEntryBuilder
{
    private static final Logger LOG = LoggerFactory.getLogger(BoxEntryBuilder.class);
    private static final Point2D ANCHOR_POINT = new Point2D.Double(4.5D, 10.0D);

    private final ImageSource page;
    private final int boxCount;
    private final PointRegion component;
    private final Point origin;
    private final List<Drawable> debugItems;
    /**
     * These three are filled in by build, not by the constructor, and stay null until then.
     */
    private Candidate lineSet;
    private List<ThickAxisLine> verticalLines;
    private List<ThickAxisLine> horizontalLines;

    /**
     * Returns null when component is null, when there are fewer than boxCount gaps, when there are
     * not exactly two vertical lines, or when every extracted entry is at most one pixel high. The
     * result can hold fewer than boxCount boxes, because cells shorter than 4 pixels after
     * shrinking are dropped.
     */
    public static IdBoxes build(ImageSource page, int boxCount, PointRegion component, Point origin, List<Drawable> debugItems)
    {
        BoxEntryBuilder builder = new BoxEntryBuilder(page, boxCount, component, origin, debugItems);
        if (builder.component == null) {
            return null;
        }
        builder.lineSet = Candidate.create(SheetLocation.ID_BOXES, builder.component, builder.origin, ANCHOR_POINT);
        builder.verticalLines = Lists.newArrayList();
        builder.horizontalLines = Lists.newArrayList();
        ThickAxisLineUtils.partitionByOrientation(builder.lineSet.getGroups(), builder.verticalLines, builder.horizontalLines);
        LOG.debug(builder.verticalLines.toString());
        LOG.debug(builder.horizontalLines.toString());
        if (LOG.isTraceEnabled()) {
            for (ThickAxisLine line : builder.lineSet.getGroups()) {
                builder.debugItems.addAll(AxisLineUtils.projectLines(line.getLines(), FailedCircleDebug.GREEN_MARK));
            }
        }
        // The lines must be in offset order so that each LineDistance pairs neighbours; n
        // horizontal lines yield n-1 gaps.
        Collections.sort(builder.horizontalLines, new ThickAxisLineUtils.ThickLineOffsetOrder());
        List<LineDistance> lineDistances = Lists.newArrayList();
        ThickAxisLine prev = null;
        for (ThickAxisLine line : builder.horizontalLines) {
            if (prev != null) {
                lineDistances.add(new LineDistance(prev, line));
            }
            prev = line;
        }
        // Widest gaps come first, so the subList clear below keeps exactly the boxCount tallest
        // gaps.
        Collections.sort(lineDistances, new Comparator<LineDistance>()
        {
            @Override
            public final int compare(LineDistance l, LineDistance r) {
                return r.span() - l.span();
            }
        });
        if (lineDistances.size() < builder.boxCount) {
            LOG.debug("Failed to find id " + builder.boxCount + "boxes.");
            return null;
        }
        if (builder.verticalLines.size() != 2) {
            LOG.debug("Failed to find id boxes vertical boundary.");
            return null;
        }
        lineDistances.subList(builder.boxCount, lineDistances.size()).clear();
        // Re-sorting the kept gaps by startY puts the boxes back in page order before they are cut
        // out.
        Collections.sort(lineDistances, new Comparator<LineDistance>()
        {
            @Override
            public final int compare(LineDistance l, LineDistance r) {
                return l.startY() - r.startY();
            }
        });
        // The cell's side edges come from the two vertical lines in list order, each wrapped with
        // a different JaggedAxisLine flag.
        JaggedAxisLine top = new JaggedAxisLine((ThickAxisLine) builder.verticalLines.get(0), false);
        JaggedAxisLine bottom = new JaggedAxisLine((ThickAxisLine) builder.verticalLines.get(1), true);
        int gutter = new Dpi(builder.origin.y).toPixels(9.0D);
        Dpi dpi = new Dpi(builder.origin.x);
        // Debug copies are laid out in rows that start boxCount*6+25 horizontal-dpi units in from
        // the page's right edge, with the rows one gutter apart.
        int debugX = builder.page.getWidth() - dpi.toPixels(builder.boxCount * 6 + 25);
        int x1 = debugX;
        int y1 = gutter;
        int x2 = debugX;
        int y2 = 2 * gutter;
        List<ImageSource> images = Lists.newArrayList();
        for (LineDistance line : lineDistances) {
            // Taking the inner of the two edge positions, at the gap's top and at its bottom,
            // keeps a slanted frame line out of the cell.
            int left = Math.max(top.getPositionAtCoordinate(line.startY()), top.getPositionAtCoordinate(line.endY()));
            int right = Math.min(bottom.getPositionAtCoordinate(line.startY()), bottom.getPositionAtCoordinate(line.endY()));
            Rectangle cell = new Rectangle(left, line.startY(), right - left, line.span());
            // Example: left 100, right 160, startY 200 and span 40 give (100,200,60,40).
            // grow(-4,-2) makes that (104,202,52,36), and the width bump brings it to 54, so 4
            // pixels are trimmed on the left and 2 on the right.
            cell.grow(-4, -2);
            cell.width += 2;

            // A gap under 8 pixels tall falls below 4 after shrinking and is skipped, so the boxes
            // after it move left in the result.
            if (cell.height < 4) {
                continue;
            }
            if (LOG.isTraceEnabled()) {
                builder.debugItems.add(new ClipRect(cell).setChild(FailedCircleDebug.BLUE_MARK));
            }
            SubImage container = new SubImage(builder.page, cell);
            if (LOG.isDebugEnabled()) {
                builder.debugItems.add(new ScaledImage(container, x1, y1));
                x1 += cell.width;
            }
            ImageSource img = BoxEntryLocator.extractEntry(container);
            if (LOG.isDebugEnabled()) {
                builder.debugItems.add(new ScaledImage(img, x2, y2));
                x2 += img.getWidth();
            }
            images.add(img);
        }
        // Entries are separated by 0.6 vertical-dpi units. Example: images 20, 25 and 30 wide with
        // a space of 5 give a width of 85.
        int space = new Dpi(builder.origin.y).toPixels(0.6D);
        int width = (images.size() - 1) * space;
        int maxHeight = 0;
        for (ImageSource img : images) {
            width += img.getWidth();
            if (img.getHeight() > maxHeight) {
                maxHeight = img.getHeight();
            }
        }
        // This check also catches an empty image list, where width would be negative.
        if (maxHeight <= 1) {
            return null;
        }
        // A new image starts black, hence the white fill.
        BufferedImage results = new BufferedImage(width, maxHeight, BufferedImage.TYPE_3BYTE_BGR);
        Graphics graphics = results.getGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, results.getWidth(), results.getHeight());
        graphics.dispose();
        List<IdBox> bounds = Lists.newArrayListWithCapacity(builder.boxCount);
        int x = 0;
        for (ImageSource img : images) {
            // Centres each entry vertically: an entry 10 high with a maxHeight of 16 is drawn at y
            // 3.
            int y = (maxHeight - img.getHeight()) / 2;
            ImageUtils.drawMatrix(img, results, x, y);
            // Each IdBox records where its entry was drawn inside results, not where it sat on the
            // page.
            bounds.add(new IdBox(new Rectangle(x, y, img.getWidth(), img.getHeight())));
            x += img.getWidth() + space;
        }
        if (LOG.isDebugEnabled()) {
            builder.debugItems.add(new ImageGraphic(results, debugX, y2 + gutter));
        }
        return new IdBoxes(results, (IdBox[]) bounds.toArray(new IdBox[bounds.size()]));
    }

    private BoxEntryBuilder(ImageSource page, int boxCount, PointRegion component, Point origin, List<Drawable> debugItems)
    {
        this.page = page;
        this.boxCount = boxCount;
        this.component = component;
        this.origin = origin;
        this.debugItems = debugItems;
    }
}
