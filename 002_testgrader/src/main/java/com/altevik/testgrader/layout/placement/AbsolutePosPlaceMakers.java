/*
 * Turns a map from PlaceType to integer position into fixed placements that can be looked up by
 * type.
 */
package com.altevik.testgrader.layout.placement;

import java.util.EnumMap;
import java.util.Map;

public final class AbsolutePosPlaceMakers implements PlaceMakers {

    private EnumMap<PlaceType, Placement> makers = new EnumMap<PlaceType, Placement>(PlaceType.class);

    public AbsolutePosPlaceMakers(Map<PlaceType, Integer> positions) {
        PlaceMaker prev = null;
        // Makers are created in the map's iteration order, each given the one before it; the
        // EnumMap then holds them in enum order.
        for (Map.Entry<PlaceType, Integer> entry : positions.entrySet()) {
            PlaceMaker maker = new AbsolutePosPlaceMaker(entry.getKey(), prev, entry.getValue());
            makers.put(maker.getType(), maker);
            prev = maker;
        }
    }

    @Override
    public final Placement getPlacement(PlaceType type) {
        // A type absent from the constructor's map returns null.
        return makers.get(type);
    }

    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("AbsolutePosPlaceMakers [\n");
        for (Placement p : makers.values()) {
            buf.append(p.getType());
            buf.append(": ");
            buf.append(p.getPosition());
            buf.append('\n');
        }
        buf.append("]");
        return buf.toString();
    }

}
