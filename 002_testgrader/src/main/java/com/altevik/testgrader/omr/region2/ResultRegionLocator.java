package com.altevik.testgrader.omr.region2;

import com.altevik.testgrader.drawing.ClipRect;
import com.altevik.testgrader.drawing.ColorFill;
import com.altevik.testgrader.drawing.Drawable;
import com.altevik.testgrader.layout.LayoutSnapshot;
import com.altevik.testgrader.omr.CoordinateMapper;
import com.altevik.testgrader.omr.table.Table2;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds how far the page's id table must move so its box lines up with a detected answer table.
 */
public class ResultRegionLocator {
	private static final Logger logger = LoggerFactory.getLogger(ResultRegionLocator.class);

private final LayoutSnapshot pageLayout;
	private final CoordinateMapper scaler;
	private final List<Drawable> overlays;

	public ResultRegionLocator( LayoutSnapshot pageLayout, CoordinateMapper scaler, List<Drawable> overlays )
	{
		this.pageLayout = pageLayout;
		this.scaler = scaler;
		this.overlays = overlays;
	}

	// Compute the offset between the grown answer table bounds and the
	// id table of the page layout.
	public final Offset locate(Table2 t)
	{

		// If there is no answer table, return the identity offset.
		if(t==null) return Offset.DEFAULT;

		// Get bounding box of answer table.
		Rectangle atBB = t.getBounds();

		// Grow the answer table's bounding box by:
		//   x: answer table left/right space + answer table circle radius
		//   y: half of the id table's row height
		final float growX = (
				pageLayout.getAnswerTableLeftRightSpace()
				+ pageLayout.getAnswerTableCircleRadius()
			);
		// The vertical margin is half an id table row, in layout units until it is converted
		// below.
		final float growY = pageLayout.getIdTableCoords().getRowHeight() / 2;

		// Grow the bounding rectangle by the margins converted to pixels.
		final Rectangle growPix = scaler.toPixelRect(new Rectangle2D.Double(0, 0, growX, growY));
		// Only the size of the converted rectangle is read; placing it at the origin turns both
		// margins into pixel lengths.
		final Point growPt = new Point(growPix.width, growPix.height); 
		// grow widens every side, so the box gains twice each margin, e.g. 5 px margins turn a 100
		// px wide box into 110 px.
		atBB.grow(growPt.x,
				growPt.y
			);

		if(logger.isDebugEnabled()) {
			// The orange outline is added to the overlays only while debug logging is on.
			overlays.add( new ClipRect( atBB ).setChild( new ColorFill( Color.ORANGE ) ) );
		}

		// Get a rectangle around the id box and convert to pixels.
		final Rectangle idBox = scaler.toPixelRect( pageLayout.getIdTableCoords().getTopBounds() );

		// Offset that aligns the right and top edges of the id box with the grown table box.
		final int offsetX = (int)(atBB.getMaxX()-idBox.getMaxX());
		// Both boxes have int coordinates, so each difference is whole and the int cast drops
		// nothing.
		final int offsetY = (int)(atBB.getMinY()-idBox.getMinY());

		return new Offset( offsetX, offsetY, 1.0, 1.0 );
	}

}
