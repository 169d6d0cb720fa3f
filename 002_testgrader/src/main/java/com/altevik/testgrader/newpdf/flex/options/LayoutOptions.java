/*
 * Holds one immutable set of layout settings for a box: layout kind, element type and box factory,
 * grow and shrink factors, width and height with their size types, minimum and maximum height,
 * direction, two alignments and an overflow flag. LayoutOptionsBuilder fills every field before
 * calling the constructor, with direction, item alignment and overflow already resolved. Getters
 * expose all fields except elemType, which only takes part in equals, hashCode and toString.
 * equals and hashCode cover the same fifteen fields, so instances work as map keys or set members.
 */
package com.altevik.testgrader.newpdf.flex.options;

import com.altevik.testgrader.newpdf.flex.BoxFactory;
import com.altevik.testgrader.newpdf.parse.Flag;

public final class LayoutOptions {

    /**
     * The builder starts this at FLEX.
     */
    private final LayoutType layoutType;

    private final String elemType;
    /**
     * May be null, which is the builder's default; equals and hashCode handle that case.
     */
    private final BoxFactory elemBoxBuilder;
    /**
     * Grow and shrink factors default to 0 in the builder, whose parse hints mark them
     * non-negative.
     */
    private final double flexGrow;

    private final double flexShrink;

    /**
     * Size type of the flex or box
     */
    private final SizeType heightType;

    /**
     * The builder's default is -1 together with FIT_TO_CONTENT in heightType.
     */
    private final double height;

    /**
     * Size type of the flex or box
     */
    private final SizeType widthType;

    /**
     * The builder's default is -1 together with FIT_TO_CONTENT in widthType.
     */
    private final double width;

    /**
     * Filled from the builder's flexMinSize and -1 when that was never set; maxHeight likewise
     * comes from flexMaxSize.
     */
    private final double minHeight;

    private final double maxHeight;

    /**
     * Never null when built through LayoutOptionsBuilder, which substitutes COLUMN.
     */
    private final FlexDirection flexDirection;
    /**
     * Likewise replaced with STRETCH by the builder when null.
     */
    private final Alignment alignItems;
    /**
     * Unlike alignItems, passed through as given, so it can be null.
     */
    private final Alignment alignSelf;
    /**
     * Null when the builder's overflow text was blank or "none".
     */
    private final Flag overflowFlag;

    public LayoutOptions(final LayoutType layoutType, final String elemType,
            final BoxFactory elemBoxBuilder,
            final double flexGrow, final double flexShrink,
            final SizeType heightType,
            final double height,
            final SizeType widthType,
            final double width,
            final double minHeight,
            final double maxHeight,
            final FlexDirection flexDirection,
            final Alignment alignItems,
            final Alignment alignSelf,
            final Flag overflowFlag) {
        super();
        this.layoutType = layoutType;
        this.elemType = elemType;
        this.elemBoxBuilder = elemBoxBuilder;
        this.flexGrow = flexGrow;
        this.flexShrink = flexShrink;
        this.heightType = heightType;
        this.height = height;
        this.widthType = widthType;
        this.width = width;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.flexDirection = flexDirection;
        this.alignItems = alignItems;
        this.alignSelf = alignSelf;
        this.overflowFlag = overflowFlag;
    }

    public final LayoutType getLayoutType() {
        return this.layoutType;
    }

    public final BoxFactory getElemBoxBuilder() {
        return this.elemBoxBuilder;
    }

    public final double getFlexGrow() {
        return this.flexGrow;
    }

    public final double getFlexShrink() {
        return this.flexShrink;
    }

    public final SizeType getHeightType() {
        return this.heightType;
    }

    public final double getHeight() {
        return this.height;
    }

    public final SizeType getWidthType() {
        return this.widthType;
    }

    public final double getWidth() {
        return this.width;
    }

    public final double getMinHeight() {
        return this.minHeight;
    }

    public final double getMaxHeight() {
        return this.maxHeight;
    }

    public final FlexDirection getFlexDirection() {
        return this.flexDirection;
    }

    public final Alignment getAlignItems() {
        return this.alignItems;
    }

    public final Alignment getAlignSelf() {
        return this.alignSelf;
    }

    public final Flag getOverflowFlag() {
        return this.overflowFlag;
    }

    /**
     * Mixes all fifteen fields with the usual multiply-by-31 scheme, mapping null references to 0,
     * so equal objects always give equal hashes.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.alignItems == null) ? 0 : this.alignItems.hashCode());
        result = prime * result + ((this.alignSelf == null) ? 0 : this.alignSelf.hashCode());
        result = prime * result
                + ((this.elemBoxBuilder == null) ? 0 : this.elemBoxBuilder.hashCode());
        result = prime * result + ((this.elemType == null) ? 0 : this.elemType.hashCode());
        result = prime * result
                + ((this.flexDirection == null) ? 0 : this.flexDirection.hashCode());
        // Each double is folded from its 64-bit pattern by xoring the high and low halves, as
        // Double.hashCode does; for 1.0 the bits 0x3FF0000000000000 fold to 0x3FF00000.
        long temp;
        temp = Double.doubleToLongBits(this.flexGrow);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(this.flexShrink);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(this.height);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((this.heightType == null) ? 0 : this.heightType.hashCode());
        result = prime * result + ((this.layoutType == null) ? 0 : this.layoutType.hashCode());
        temp = Double.doubleToLongBits(this.maxHeight);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(this.minHeight);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((this.overflowFlag == null) ? 0 : this.overflowFlag.hashCode());
        temp = Double.doubleToLongBits(this.width);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((this.widthType == null) ? 0 : this.widthType.hashCode());
        return result;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The class is final, so instanceof here admits only LayoutOptions itself.
        if (!(obj instanceof LayoutOptions)) {
            return false;
        }
        final LayoutOptions other = (LayoutOptions) obj;
        if (this.alignItems != other.alignItems) {
            return false;
        }
        if (this.alignSelf != other.alignSelf) {
            return false;
        }
        if (this.elemBoxBuilder == null) {
            if (other.elemBoxBuilder != null) {
                return false;
            }
        } else if (!this.elemBoxBuilder.equals(other.elemBoxBuilder)) {
            return false;
        }
        if (this.elemType == null) {
            if (other.elemType != null) {
                return false;
            }
        } else if (!this.elemType.equals(other.elemType)) {
            return false;
        }
        if (this.flexDirection != other.flexDirection) {
            return false;
        }
        if (Double.doubleToLongBits(this.flexGrow) != Double.doubleToLongBits(other.flexGrow)) {
            return false;
        }
        if (Double.doubleToLongBits(this.flexShrink) != Double.doubleToLongBits(other.flexShrink)) {
            return false;
        }
        if (Double.doubleToLongBits(this.height) != Double.doubleToLongBits(other.height)) {
            return false;
        }
        if (this.heightType != other.heightType) {
            return false;
        }
        if (this.layoutType != other.layoutType) {
            return false;
        }
        if (Double.doubleToLongBits(this.maxHeight) != Double.doubleToLongBits(other.maxHeight)) {
            return false;
        }
        if (Double.doubleToLongBits(this.minHeight) != Double.doubleToLongBits(other.minHeight)) {
            return false;
        }
        if (this.overflowFlag == null) {
            if (other.overflowFlag != null) {
                return false;
            }
        } else if (!this.overflowFlag.equals(other.overflowFlag)) {
            return false;
        }
        if (Double.doubleToLongBits(this.width) != Double.doubleToLongBits(other.width)) {
            return false;
        }
        if (this.widthType != other.widthType) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        // Lists every field, elemType included, in declaration order.
        return "LayoutOptions [layoutType=" + this.layoutType + ", elemType=" + this.elemType
                + ", elemBoxBuilder="
                + this.elemBoxBuilder + ", flexGrow=" + this.flexGrow + ", flexShrink="
                + this.flexShrink + ", heightType=" + this.heightType + ", height=" + this.height
                + ", widthType="
                + this.widthType + ", width=" + this.width + ", minHeight=" + this.minHeight
                + ", maxHeight=" + this.maxHeight + ", flexDirection=" + this.flexDirection
                + ", alignItems=" + this.alignItems + ", alignSelf=" + this.alignSelf
                + ", overflowFlag="
                + this.overflowFlag + "]";
    }

}
