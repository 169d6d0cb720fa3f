/*
 * Maps sheet locations to the shapes that bound them. The map is filled from links, from a
 * multimap or by put, and is read back by fixed location or by kind. Entries live in a TreeMap, so
 * keys stay sorted and a repeated key keeps only the last shape put.
 */
package com.altevik.testgrader.omr;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.altevik.testgrader.model.SheetLocation;
import com.altevik.testgrader.model.SheetLocationKind;
import com.altevik.testgrader.omr.region.PointRegion;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class ElementIndex {
    /**
     * A TreeMap built without a comparator requires SheetLocation to be Comparable.
     * getAnswerTables returns shapes in this key order.
     */
    private Map<SheetLocation, Bounded> byElement = Maps.newTreeMap();

    public ElementIndex() {
    }

    public ElementIndex(Collection<Link2> links) {
        for (Link2 link : links) {
            this.put(link.getElement(), link.getFigure());
        }
    }

    /**
     * When the multimap holds several regions for one location, only the last one iterated
     * survives.
     */
    public ElementIndex(Multimap<SheetLocation, PointRegion> mmap) {
        for (Map.Entry<SheetLocation, PointRegion> entry : mmap.entries()) {
            this.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * @param el the element that's bound by the figure
     * @param bounder the shape that bounds the element
     */
    public final void put(SheetLocation el, Bounded bounder) {
        byElement.put(el, bounder);
    }

    /**
     * Returns null when nothing is stored under that location. Throws ClassCastException if the
     * stored shape is not a PointRegion; getSecondFigure behaves the same way.
     */
    public final PointRegion getFirstFigure() {
        return (PointRegion) byElement.get(SheetLocation.STUDENT_NAME);
    }

    public final PointRegion getSecondFigure() {
        return (PointRegion) byElement.get(SheetLocation.ID_BOXES);
    }

    public final Bounded getThirdFigure() {
        return byElement.get(SheetLocation.ID_TABLE);
    }

    /**
     * Builds a new list on each call. The list is empty when no answer-table location is present.
     */
    public final Collection<Bounded> getAnswerTables() {
        List<Bounded> bounders = Lists.newArrayList();
        for (Map.Entry<SheetLocation, Bounded> entry : byElement.entrySet()) {
            SheetLocation location = entry.getKey();
            if (location.getKind() == SheetLocationKind.AnswerTable) {
                bounders.add(entry.getValue());
            }
        }
        return bounders;
    }
}
