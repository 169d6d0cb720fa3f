package com.altevik.testgrader.omr;

import com.altevik.testgrader.model.SheetLocation;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * A link between a {@link SheetLocation} (the element) and the shape that bounds it
 * (the figure), with how much each covers the other.
 */
public final class Link2
{
    private final SheetLocation element;
    private final Rectangle elementRect;
    private final Bounded figure;
    private final double pctCoverElement;
    private final double pctCoverFigure;

    /**
     * @param element the element that's bound by the figure
     * @param elementRect the bounds of the element
     * @param figure the shape that bounds the element
     * @param pctCoverElement how much of the element is covered by the figure
     * @param pctCoverFigure how much the element covers the figure
     */
    public Link2(SheetLocation element, Rectangle elementRect, Bounded figure, double pctCoverElement, double pctCoverFigure) {
        this.element = element;
        this.elementRect = elementRect;
        this.figure = figure;
        this.pctCoverElement = pctCoverElement;
        this.pctCoverFigure = pctCoverFigure;
    }

    public final SheetLocation getElement() {
        return element;
    }

    public final Rectangle getElementRect() {
        return elementRect;
    }

    public final Bounded getFigure() {
        return figure;
    }

    /**
     * Asks the figure on every call rather than storing its bounds.
     */
    public final Rectangle getFigureRect() {
        return figure.getBounds();
    }

    public final double getPctCoverElement()
    {
        return pctCoverElement;
    }

    @Override
    public final String toString()
    {
        // Rectangle is a Rectangle2D. The %.0f format prints its double getters as whole numbers.
        Rectangle2D elRect = elementRect;
        StringBuilder sb = new StringBuilder();
        sb.append("Link [id=");               sb.append(element);
        sb.append(", elRect=");             sb.append(String.format("[x=%.0f,y=%.0f,w=%.0f,h=%.0f]", elRect.getX(), elRect.getY(), elRect.getWidth(), elRect.getHeight()));
        sb.append(", figRect=");            sb.append(figure.getBounds());
        sb.append(", pctCoverElement=");    sb.append(pctCoverElement);
        sb.append(", pctCoverFigure=");     sb.append(pctCoverFigure);
        sb.append("]");
        return sb.toString();
    }
}
