/*
 * Builds a BubbleTableFormat from defaults or from an existing format. Borders, margin and stretch
 * options are kept as nested builders that callers edit through the getters, while lengths and the
 * table count are set directly. build turns each nested builder into its value and passes the rest
 * through unchanged.
 */
package com.altevik.testgrader.newpdf.formats;

import com.altevik.testgrader.newpdf.format.BorderBuilder;
import com.altevik.testgrader.newpdf.format.BorderStyle2;
import com.altevik.testgrader.newpdf.format.Color2;
import com.altevik.testgrader.newpdf.format.Length;
import com.altevik.testgrader.newpdf.format.MarginBuilder;
import com.altevik.testgrader.newpdf.score.ExamUtils;

public class BubbleTableFormatBuilder implements IFormatBuilder {
    private Length spaceBetweenBubbles;
    private MarginBuilder marginAroundBubblesBuilder;

    private BorderBuilder innerLineBuilder;
    private BorderBuilder outerLineBuilder;

    private Length minSpaceBetweenTables;
    //when set to -1 (default), user did not specify num tables in a group (adaptively choose it), otherwise specified a specific num of tables
    private int preferNumTables;
    /**
     * The copy constructor replaces this with the source's options; the default constructor keeps
     * this fresh builder.
     */
    private StretchOptionsBuilder stretchOptionsBuilder = new StretchOptionsBuilder();

    /**
     * Defaults: 7pt between bubbles, a margin of 5.5pt horizontal and 4pt vertical, a 0.5pt dense
     * dotted inner line, a 0.5pt solid outer line, 5.5pt between tables, and -1 so the table count
     * is chosen adaptively.
     */
    public BubbleTableFormatBuilder() {
        super();
        spaceBetweenBubbles = ExamUtils.pointsLength(7d);
        marginAroundBubblesBuilder = new MarginBuilder().horzPt(5.5).vertPt(4.0);
        innerLineBuilder = new BorderBuilder().thicknessPt(.5d).color(Color2.DEFAULT).style(BorderStyle2.DenseDotted);
        outerLineBuilder = new BorderBuilder().thicknessPt(.5d).color(Color2.DEFAULT).style(BorderStyle2.Solid);
        minSpaceBetweenTables = ExamUtils.pointsLength(5.5);
        preferNumTables = -1;
    }

    public BubbleTableFormatBuilder(BubbleTableFormat source) {
        super();
        // Lengths are copied and borders, margin and stretch options become builders, so edits
        // here do not reach the source.
        spaceBetweenBubbles = source.getSpaceBetweenBubbles().copy();
        marginAroundBubblesBuilder = source.getMarginAroundBubbles().toBuilder();
        innerLineBuilder = source.getInnerLine().toBorderBuilder();
        outerLineBuilder = source.getOuterLine().toBorderBuilder();
        minSpaceBetweenTables = source.getMinSpaceBetweenTables().copy();
        preferNumTables = source.getPreferNumTables();
        stretchOptionsBuilder = source.getStretchOption().toBuilder();
    }

    public BubbleTableFormatBuilder spaceBetweenBubbles(Length length) {
        spaceBetweenBubbles = length;
        return this;
    }
    /**
     * Wraps a point value in a Length.
     */
    public BubbleTableFormatBuilder spaceBetweenBubbles(double length) {
        return spaceBetweenBubbles(ExamUtils.pointsLength(length));
    }

    public MarginBuilder getMarginAroundBubblesBuilder() {
        return marginAroundBubblesBuilder;
    }

    public BorderBuilder getInnerLineBuilder() {
        return innerLineBuilder;
    }
    public BorderBuilder getOuterLineBuilder() {
        return outerLineBuilder;
    }

    public BubbleTableFormatBuilder minSpaceBetweenTables(Length length) {
        minSpaceBetweenTables = length;
        return this;
    }

    /**
     * Stored without checks; any value of zero or below later reads as unspecified.
     */
    public BubbleTableFormatBuilder preferNumTables(int val) {
        preferNumTables = val;
        return this;
    }

    public StretchOptionsBuilder getStretchOptionsBuilder() {
        return stretchOptionsBuilder;
    }


    /**
     * The two Length fields are passed as the same objects, not as copies. Formats built from one
     * builder therefore share them, and setOwnerFormat on either format sets the format on those
     * shared Lengths.
     */
    @Override
    public BubbleTableFormat build() {

        return new BubbleTableFormat(spaceBetweenBubbles, marginAroundBubblesBuilder.build(), innerLineBuilder.build(),
                        outerLineBuilder.build(), minSpaceBetweenTables, preferNumTables, stretchOptionsBuilder.build());
    }

    /**
     * Returns a default builder, not a copy.
     */
    @Override
    public IFormatBuilder newBuilder() {
        return new BubbleTableFormatBuilder();
    }


}
