/*
 * A placement whose position is the fixed offset given at construction; the previous maker is
 * passed on to PlaceMaker.
 */
package com.altevik.testgrader.layout.placement;

public final class AbsolutePosPlaceMaker extends PlaceMaker {

    private final int offset;

    public AbsolutePosPlaceMaker(PlaceType type, PlaceMaker previous, int offset) {
        super(type, previous);
        this.offset = offset;
    }

    @Override
    public final int getOffset() {
        return offset;
    }

    @Override
    public final String toString() {
        return "AbsolutePosPlaceMaker [type=" + getType() + ", pos=" + getOffset() + "]";
    }

}
