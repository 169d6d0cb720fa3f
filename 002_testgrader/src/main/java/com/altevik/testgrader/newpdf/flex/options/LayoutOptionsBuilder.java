/*
 * Collects layout settings through chained setters and turns them into an immutable LayoutOptions.
 * The constructor sets every default, and each setter overwrites one field and returns the same
 * builder. build copies the current state, filling a null direction with COLUMN and a null item
 * alignment with STRETCH, and turns blank or "none" overflow text into a null flag. ParseAs
 * annotations attach a number mode or an updater class to individual setters for whatever code
 * reads them. newBuilder hands out a fresh builder with defaults rather than a copy.
 */
package com.altevik.testgrader.newpdf.flex.options;

import com.altevik.testgrader.newpdf.flex.BoxFactory;
import com.altevik.testgrader.newpdf.flex.options.property.LPElemTypePropertyUpdater;
import com.altevik.testgrader.newpdf.flex.options.property.LPHeightPropertyUpdater;
import com.altevik.testgrader.newpdf.flex.options.property.LPWidthPropertyUpdater;
import com.altevik.testgrader.newpdf.format.Length;
import com.altevik.testgrader.newpdf.formats.NumberParseMode;
import com.altevik.testgrader.newpdf.formats.ObjectBuilder;
import com.altevik.testgrader.newpdf.formats.ParseAs;
import com.altevik.testgrader.newpdf.parse.Flag;

import org.apache.commons.lang3.StringUtils;

public final class LayoutOptionsBuilder implements ObjectBuilder<LayoutOptions> {

    private LayoutType layoutType;
    private String elemType;
    private BoxFactory elemBoxBuilder;
    private double flexGrow;
    private double flexShrink;
    private SizeType heightType;
    private SizeType widthType;
    /**
     * Stored as plain numbers from Length.getValue and handed to LayoutOptions as minHeight and
     * maxHeight.
     */
    private double flexMinSize;
    private double flexMaxSize;
    private double height;
    private double width;
    private FlexDirection flexDirection;
    private Alignment alignItems;
    private Alignment alignSelf;
    /**
     * Kept as raw text and converted to a Flag only in build.
     */
    private String overflowFlag;

    public LayoutOptionsBuilder() {
        this.layoutType = LayoutType.FLEX;
        // Left null so build falls back to COLUMN; setting null later has the same effect.
        this.flexDirection = null;
        this.flexGrow = 0;
        this.flexShrink = 0;
        this.flexMinSize = -1;
        this.flexMaxSize = -1;
        this.alignItems = Alignment.STRETCH;
        this.height = -1;
        this.heightType = SizeType.FIT_TO_CONTENT;
        this.width = -1;
        this.widthType = SizeType.FIT_TO_CONTENT;
        // No default for alignSelf; build passes it through even when null.
        this.alignSelf = null;
        this.elemType = "";
        this.elemBoxBuilder = null;
        // Empty text means no overflow flag after build.
        this.overflowFlag = "";
    }

    public final LayoutOptionsBuilder layoutType(final LayoutType layoutType) {
        this.layoutType = layoutType;
        return this;
    }

    @ParseAs(updater = LPElemTypePropertyUpdater.class)
    public final LayoutOptionsBuilder elemType(final String elemType) {
        this.elemType = elemType;
        return this;
    }

    public final LayoutOptionsBuilder elemBoxBuilder(final BoxFactory elemBoxBuilder) {
        this.elemBoxBuilder = elemBoxBuilder;
        return this;
    }

    @ParseAs(mode = NumberParseMode.NON_NEGATIVE)
    public final LayoutOptionsBuilder flexGrow(final double flexGrow) {
        this.flexGrow = flexGrow;
        return this;
    }

    @ParseAs(mode = NumberParseMode.NON_NEGATIVE)
    public final LayoutOptionsBuilder flexShrink(final double flexShrink) {
        this.flexShrink = flexShrink;
        return this;
    }

    public final LayoutOptionsBuilder heightType(final SizeType heightType) {
        this.heightType = heightType;
        return this;
    }

    @ParseAs(updater = LPHeightPropertyUpdater.class)
    public final LayoutOptionsBuilder height(final double height) {
        this.height = height;
        return this;
    }

    public final LayoutOptionsBuilder widthType(final SizeType widthType) {
        this.widthType = widthType;
        return this;
    }

    @ParseAs(updater = LPWidthPropertyUpdater.class)
    public final LayoutOptionsBuilder width(final double width) {
        this.width = width;
        return this;
    }

    /**
     * Only the number from getValue is kept, and it ends up in LayoutOptions.minHeight.
     */
    @ParseAs(mode = NumberParseMode.NON_NEGATIVE)
    public final LayoutOptionsBuilder flexMinSize(final Length length) {
        this.flexMinSize = length.getValue();
        return this;
    }

    @ParseAs(mode = NumberParseMode.NON_NEGATIVE)
    public final LayoutOptionsBuilder flexMaxSize(final Length length) {
        this.flexMaxSize = length.getValue();
        return this;
    }

    public final LayoutOptionsBuilder flexDirection(final FlexDirection flexDirection) {
        this.flexDirection = flexDirection;
        return this;
    }

    public final LayoutOptionsBuilder alignItems(final Alignment alignItems) {
        this.alignItems = alignItems;
        return this;
    }

    public final LayoutOptionsBuilder alignSelf(final Alignment alignSelf) {
        this.alignSelf = alignSelf;
        return this;
    }

    /**
     * Alias of overflowFlag, so either name sets the same field.
     */
    public final LayoutOptionsBuilder overflow(final String flag) {
        return overflowFlag(flag);
    }

    public final LayoutOptionsBuilder overflowFlag(final String overflowFlag) {
        this.overflowFlag = overflowFlag;
        return this;
    }

    @Override
    public final LayoutOptions build() {
        return new LayoutOptions(
                this.layoutType,
                this.elemType,
                this.elemBoxBuilder,
                this.flexGrow,
                this.flexShrink,
                this.heightType,
                this.height,
                this.widthType,
                this.width,
                this.flexMinSize,
                this.flexMaxSize,
                getFlexDirection(),
                getFlexAlignOrDefault(this.alignItems),
                this.alignSelf,
                getOverflowFlag());
    }

    @Override
    public final ObjectBuilder<LayoutOptions> newBuilder() {
        return new LayoutOptionsBuilder();
    }

    private FlexDirection getFlexDirection() {
        if (flexDirection != null) {
            return flexDirection;
        }
        return FlexDirection.COLUMN;
    }

    /**
     * alignItems starts as STRETCH, so this fallback only matters after alignItems(null).
     */
    private static Alignment getFlexAlignOrDefault(final Alignment alignment) {
        if (alignment != null) {
            return alignment;
        }
        return Alignment.STRETCH;
    }

    /**
     * Example: " None " trims to "none" and yields null, while "hidden" becomes new
     * Flag("hidden"); the Flag receives the untrimmed text.
     */
    private Flag getOverflowFlag() {
        if (StringUtils.isBlank(this.overflowFlag)
                || "none".equalsIgnoreCase(this.overflowFlag.trim())) {
            return null;
        }
        return new Flag(overflowFlag);
    }
}
