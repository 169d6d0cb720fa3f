/*
 * A PlaceType paired with an integer position, which TableLayoutMaker divides by 1000.
 */
package com.altevik.testgrader.layout.placement;

public interface Placement {

    public PlaceType getType();

    public int getPosition();

}
