/*
 * Supplies the Placement for each PlaceType a layout asks about.
 */
package com.altevik.testgrader.layout.placement;

public interface PlaceMakers {

    public Placement getPlacement(PlaceType type);

}
