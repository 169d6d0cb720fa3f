/*
 * Base placement that carries a PlaceType and reports the subclass's getOffset value, unchanged,
 * as its position.
 */
package com.altevik.testgrader.layout.placement;

public abstract class PlaceMaker implements Placement {

    private final PlaceType type;

    public PlaceMaker(PlaceType type, PlaceMaker prev) {
        this.type = type;
    }

    @Override
    public final PlaceType getType() {
        return type;
    }

    @Override
    public final int getPosition() {
        return getOffset();
    }

    public abstract int getOffset();

    @Override
    public String toString() {
        return "PlaceMaker [_type=" + type + ", _offset=" + 0 + "]";
    }

}
