/*
 * Pairs a pixel location with a Table2, either given directly or built from a CellGrid at its
 * bounds' top-left corner, and supplies a Guava predicate that picks Link2 entries by their
 * SheetLocation.
 */
package com.altevik.testgrader.omr;

import com.google.common.base.Predicate;
import com.altevik.testgrader.model.SheetLocation;
import com.altevik.testgrader.omr.grid.CellGrid;
import com.altevik.testgrader.omr.table.Table2;

import java.awt.Point;

public class LocatedBox
{
  private final Point location;
  private final Table2 box;

  public LocatedBox(Point pp, Table2 box2)
  {
    location = pp;
    box = box2;
  }

  public LocatedBox(CellGrid cellGrid)
  {
    this(cellGrid.getBounds().getLocation(), new Table2(cellGrid));
  }

  public final Point getLocation2()
  {
    return location;
  }

  public final Table2 getBox()
  {
    return box;
  }

  public static Predicate<Link2> hasType(final SheetLocation type)
  {
    return new Predicate<Link2>()
    {
      private SheetLocation kind = type;

      @Override
      public boolean apply(Link2 x)
      {
        // Compares by reference, so only the identical SheetLocation instance passes the
        // predicate.
        if (x.getElement() == kind)
          return true;
        return false;
      }
    };
  }
}
