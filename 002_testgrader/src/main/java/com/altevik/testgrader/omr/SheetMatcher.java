/*
 * Pairs regions found on a scanned answer sheet with the locations a layout template expects,
 * keeping each pairing as a Link2 in the shared matches list and publishing a complete set as an
 * ElementIndex in result. match tries stages in order and stops at the first complete one: circle
 * grids, stacked grids merged, rectangular boxes, a GroupBuilder validation pass, then splitting
 * or merging boxes per table. Every stage links through matchRegionWith and addMatch, which map
 * template rectangles to pixels and keep links by overlap area. rematchIdBox, locateIdBoxes and
 * getOverlays read matches, so match or matchFromBoxes must run first.
 */
package com.altevik.testgrader.omr;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.collect.TreeMultimap;
import com.google.common.primitives.Ints;
import com.altevik.testgrader.drawing.ClipRect;
import com.altevik.testgrader.drawing.ColorFill;
import com.altevik.testgrader.drawing.Drawable;
import com.altevik.testgrader.layout.LayoutSnapshot;
import com.altevik.testgrader.model.AnswerSheetSource;
import com.altevik.testgrader.model.SheetLocation;
import com.altevik.testgrader.model.SheetLocationKind;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.omr.region2.Offset;
import com.altevik.testgrader.omr.boxentry.BoxEntryLocator;
import com.altevik.testgrader.omr.circle.CircleList;
import com.altevik.testgrader.omr.region.OverlapPredicate;
import com.altevik.testgrader.omr.region.PointRegion;
import com.altevik.testgrader.omr.grid.Cell2;
import com.altevik.testgrader.omr.grid.CellGrid;
import com.altevik.testgrader.omr.grid.CellIndex;
import com.altevik.testgrader.omr.grid.CircleCellGroup;
import com.altevik.testgrader.omr.grid.GroupBuilder;
import com.altevik.testgrader.omr.lines.AxisLineScanner;
import com.altevik.testgrader.omr.lines.SpanSpec;
import com.altevik.testgrader.omr.lines.ThickAxisLine;
import com.altevik.testgrader.omr.lines.ThickAxisLineUtils;
import com.altevik.testgrader.pdf.tools.RectangleUtils;
import com.altevik.testgrader.i.text.TextUtils;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SheetMatcher
{
  private static final Logger logger = LoggerFactory.getLogger(SheetMatcher.class);
  /**
   * Converts template rectangles to pixel rectangles of the scan; built from the template page
   * size and the image's pixel size.
   */
  private final CoordinateMapper grid;
  private final LayoutSnapshot template;

  /**
   * Starts empty and is replaced each time a stage completes; rematchIdBox and locateIdBoxes add
   * entries to whichever index it holds at that moment.
   */
  private ElementIndex result = new ElementIndex();

  /**
   * Identity-based, so regions are tracked by instance rather than equals; filled by the
   * validation pass, table splitting and duplicate merging.
   */
  private Set<PointRegion> usedBoxes = Sets.newIdentityHashSet();
  /**
   * Candidate pairings of template location and figure; reset by match and matchFromBoxes, and may
   * hold several links for one location until a stage prunes them.
   */
  private List<Link2> matches;
  private final AnswerSheetSource source;
  /**
   * Debug drawables gathered while matching; getOverlays returns them after the red fills for the
   * links.
   */
  private final List<Drawable> overlays = Lists.newArrayList();

  /**
   * Orders figures by how far the top-left corner of their bounds lies from the page origin,
   * falling back to hashCode when distances are equal.
   */
  private static final Comparator<Bounded> distanceOrder = new Ordering<Bounded>()
  {
    @Override
    public int compare(Bounded bounded, Bounded t1)
    {
      Point pa = bounded.getBounds().getLocation();
      Point pb = t1.getBounds().getLocation();
      int c = Double.compare(pa.distance(0, 0), pb.distance(0, 0));
      if (c != 0)
        return c;
      c = Ints.compare(bounded.hashCode(), t1.hashCode());
      return c;
    }
  }.nullsFirst();

  /**
   * Orders links by template location, then by the figure's distance from the origin, then by
   * hashCode; used as the value order in the byFigure multimaps.
   */
  private static final Comparator<Link2> matchOrder = new Ordering<Link2>()
  {
    @Override
    public int compare(Link2 l2, Link2 l1)
    {
      int c = l2.getElement().compareWith(l1.getElement());
      if (c != 0)
        return c;
      Point pa = l2.getFigureRect().getLocation();
      Point pb = l1.getFigureRect().getLocation();
      c = Double.compare(pa.distance(0, 0), pb.distance(0, 0));
      if (c != 0)
        return c;
      c = Ints.compare(l2.hashCode(), l1.hashCode());
      return c;
    }
  }.nullsFirst();

  /**
   * Compares only the figure's distance from the origin, so in byLocation two links for one
   * location whose figures are equally far from the origin count as the same value and only the
   * first is kept.
   */
  private static final Comparator<Link2> locationOrder = new Ordering<Link2>() {

    @Override
    public int compare(Link2 link2, Link2 t1) {
      Point pa = link2.getFigureRect().getLocation();
      Point pb = t1.getFigureRect().getLocation();
      int c = Double.compare(pa.distance(0, 0), pb.distance(0, 0));
      return c;
    }
  }.nullsFirst();

  private static final Comparator<SheetLocation> sheetOrder = Ordering.natural().nullsFirst();

  public SheetMatcher(LayoutSnapshot f, int pixelWidth, int pixelHeight, AnswerSheetSource src)
  {
    template = f;
    grid = new CoordinateMapper(f.getPageSize(), pixelWidth, pixelHeight);
    // In trace mode, marks the page rectangle shrunk by 20 pixels per side with a green overlay.
    if (logger.isTraceEnabled())
    {
      final Rectangle2D bounds = new Rectangle2D.Double(0, 0, f.getPageSize().width / 1000.0, f.getPageSize().height / 1000.0);
      Rectangle rrr = grid.toPixelRect(bounds);
      rrr.grow(-20, -20);
      overlays.add(new ClipRect(rrr).setChild(new ColorFill(Color.GREEN)));
    }
    source = src;
  }

  /**
   * Returns true when some stage links every expected location to a distinct figure, leaving that
   * pairing in result; the circle list c feeds both grid building and the later validation pass.
   */
  public final boolean match(Collection<PointRegion> boxes, CircleList c)
  {
    // Clears links from any earlier run; the name box is linked first and is kept when the box
    // stage prunes the other links.
    matches = Lists.newArrayList();
    matchIdBox(boxes);
    GroupBuilder gb = new GroupBuilder(this);
    List<CircleCellGroup> cc = gb.groupCells(c);
    // figure out which cell grid corresponds with
    // location of each table...
    List<CellGrid> columnar_grid_ranges = Lists.newArrayList();
    for (CircleCellGroup x : cc)
    {
      CellGrid cellGrid = x.toGrid(grid.getInchSizePixels());
      // Groups that cannot form a grid come back null and are skipped.
      if (cellGrid == null)
        continue;
      columnar_grid_ranges.add(cellGrid);
      if (logger.isDebugEnabled())
      {
        List<Drawable> dd = Lists.newArrayList();
        dd.add(new ClipRect(cellGrid.getBounds()));
        ExamUtils.addDrawables(dd, cellGrid);
        overlays.addAll(dd);
      }
    }
    // First attempt: the ID table and answer tables are matched against the circle grids alone;
    // hasCompleteMatch stores result on success.
    matchAnswerTables(columnar_grid_ranges);
    if (hasCompleteMatch())
    {
      logger.debug("Found complete match using circle tables for {}.", source.getShortName());
      return true;
    }
    // attempt to merge any tables that we can...
    final SheetMatcher box = this;
    // Indexes ID-table and answer-table links both ways: byLocation lists the grids per template
    // location, byFigure the locations per grid.
    Multimap<SheetLocation, Link2> byLocation = TreeMultimap.create(sheetOrder, locationOrder);
    TreeMultimap<CellGrid, Link2> byFigure = TreeMultimap.create(distanceOrder, matchOrder);
    for (Link2 m1 : box.matches)
    {
      if (m1.getElement().getKind() == SheetLocationKind.IdTable
          || m1.getElement().getKind() == SheetLocationKind.AnswerTable)
      {
        byLocation.put(m1.getElement(), m1);
        byFigure.put((CellGrid) m1.getFigure(), m1);
      }
    }
    for (SheetLocation m1 : byLocation.keySet())
    {
      Collection<Link2> found = byLocation.get(m1);
      // Only locations claimed by two or more grids are merge targets.
      if (found.size() <= 1)
        continue;
      LinkedList<CellGrid> candidates = Lists.newLinkedList();
      for (Link2 m2 : found)
      {
        CellGrid cellGrid = (CellGrid) m2.getFigure();
        // A grid also linked to another location is never merged here.
        if (byFigure.get(cellGrid).size() == 1)
          candidates.add(cellGrid);
      }
      // Walks the candidates pairwise: the head is removed and compared with the next; after a
      // merge the result replaces the next so it can absorb the following grid, e.g. [A, B, C]
      // becomes [AB, C] and then AB is tried against C.
      while (candidates.size() >= 2)
      {
        CellGrid cellGrid = candidates.removeFirst();
        CellGrid cellGrid2 = candidates.getFirst();
        CellGrid merged = null;
        Rectangle a = cellGrid.getBounds();
        Rectangle b = cellGrid2.getBounds();
        // test to see how well they align horizontally
        double horiz_overlap = ExamUtils.overlapRatio(RectangleUtils.toHorizontalRange(a), RectangleUtils
            .toHorizontalRange(b));
        double vert_overlap = ExamUtils.overlapRatio(RectangleUtils.toVerticalRange(a), RectangleUtils
            .toVerticalRange(b));
        logger.debug("Pct overlap x = {}%, y = {}%.", horiz_overlap * 100, vert_overlap * 100);
        int rx = (int) Math.round(cellGrid.getRadius().x);
        int ry = (int) Math.round(cellGrid.getRadius().y);
        // Grids count as stacked when they share over 40% horizontally and under 10% vertically,
        // e.g. 0.8 and 0.02 qualify, while side-by-side grids fail the vertical test.
        if (horiz_overlap > 0.4 && vert_overlap < 0.10)
        {
          // startAt makes B's columns pair with A's columns in increasing order, each B column
          // used at most once.
          int startAt = 0;
          int bottomMatches = 0;
          for (int col = 0; col < cellGrid.getColumnCount(); col++)
          {
            Cell2 x = null;
            // Finds the lowest non-empty cell in this column of A; columns with none are skipped.
            rows:
            for (int row = cellGrid.getRowCount() - 1; row >= 0; row--)
            {
              Cell2 cell = cellGrid.getCell(row, col);
              if (cell == null || cell.isEmpty())
                continue;
              x = cell;
              break rows;
            }
            if (x == null)
              continue;
            final Cell2 bottomRow = x;
            // strategy is simple; look at bottom cell in grid A,
            // vs. top cell in grid B,
            // and see if they align

            for (int ct = startAt; ct < cellGrid2.getColumnCount(); ct++)
            {
              // Finds the topmost non-empty cell in column ct of B.
              x = null;
              for (int row = 0; row < cellGrid2.getRowCount(); row++)
              {
                Cell2 cell = cellGrid2.getCell(row, ct);
                if (cell == null || cell.isEmpty())
                  continue;
                x = cell;
                break;
              }
              Cell2 topRowBColumn = x;
              if (topRowBColumn == null)
                continue;
              // if the top row of b, lines up with
              // the columns of a,
              // then it's a match...
              Rectangle rr = CellIndex.searchArea(bottomRow, Side.BOTTOM, rx, ry, 24);
              if (rr.contains(topRowBColumn.getLocation()))
              {
                bottomRow.link(Side.BOTTOM, topRowBColumn);
                startAt = ct + 1;
                bottomMatches++;
                break;
              }
            }
          }
          // One aligned column pair is enough to merge; the merged group holds every non-null cell
          // of both grids.
          if (bottomMatches > 0)
          {
            List<Cell2> everything = Lists.newArrayList();
            for (Cell2 c1 : cellGrid)
            {
              if (c1 == null)
                continue;
              everything.add(c1);
            }
            int countA = everything.size();
            for (Cell2 c1 : cellGrid2)
            {
              if (c1 == null)
                continue;
              everything.add(c1);
            }
            // countB is the number of cells the second loop added, used to weight the radii.
            int countB = everything.size() - countA;
            // The merged radius weights each grid's radius by its cell count.
            double radiusX = weightedAverage(cellGrid.getRadius().x, countA, cellGrid2.getRadius().x, countB);
            double radiusY = weightedAverage(cellGrid.getRadius().y, countA, cellGrid2.getRadius().y, countB);

            CircleCellGroup g = new CircleCellGroup(everything, new Point2D.Double(radiusX, radiusY));
            // toGrid may return null here, in which case the pair stays unmerged.
            merged = g.toGrid(grid.getInchSizePixels());
          }
        }
        // With no merge, the head is simply dropped and the former second grid becomes the new
        // head.
        if (merged == null)
          continue;
        // merge...
        candidates.removeFirst();
        candidates.addFirst(merged);
        // Both old links leave byFigure and matches, and the merged grid is linked to the same
        // location using the element rectangle of A's link; addMatch may still reject it by
        // coverage.
        Link2 toRemove = byFigure.removeAll(cellGrid).first();
        box.matches.remove(toRemove);
        Link2 otherLink = byFigure.removeAll(cellGrid2).first();
        box.matches.remove(otherLink);
        final Link2 newLink = addMatch(m1, toRemove.getElementRect(), merged);
        if (newLink != null)
          byFigure.put(merged, newLink);
      }
    }
    // Second attempt succeeds when merging leaves one distinct grid per location.
    if (hasCompleteMatch())
    {
      logger.debug("Found complete match after combining circle tables for {}.", source.getShortName());
      return true;
    }

    // OK, we didn't close the loop...
    // so let's try the boxes and see if we can get away with finding
    // those...
    Iterables.removeIf(box.matches, new Predicate<Link2>()
    {
      @Override
      public boolean apply(Link2 input)
      {
        if (input.getElement() != SheetLocation.STUDENT_NAME)
          return true;
        return false;
      }
    });
    // Third attempt: every link except the name box is dropped and the tables are matched against
    // the rectangular boxes instead of circle grids.
    matchAnswerTables(boxes);
    boolean b = hasCompleteMatch();
    logger.debug("Found complete match: {}.", b);
    if (!b)
      logger.debug("Failed to find complete match for {}.", source.getShortName());
    if (b)
    {
      // Already set by hasCompleteMatch; rebuilt here from the same list.
      result = new ElementIndex(matches);
    }
    else
    {
      // Snapshot of the links, restored if the validation pass does not produce a full match.
      ArrayList<Link2> backup = Lists.newArrayList(matches);
      gb = new GroupBuilder(this);
      // Validation runs on a fresh GroupBuilder over the same circles; on success the name box is
      // matched again and must bring matches to exactly one more link than the snapshot held.
      boolean b2 = gb.validate(c);
      if (b2)
      {
        b2 = matchIdBox(boxes, backup.size() + 1);
        if (b2)
          result = new ElementIndex(box.matches);
      }
      b = b2;
      if (b)
      {
        // Every box is marked used after a validated match.
        usedBoxes.addAll(boxes);
      }
      else
      {
        logger.debug("Circle matcher failed to match completely: {}.", source.getShortName());
        matches = backup;
        // Last resort starts from the restored links and splits or merges boxes per table.
        b = matchSeparateTables();
        logger.debug("Separate tables was {}successful.", TextUtils.notPrefix(b));
      }

      // make sure we included it
      overlays.addAll(gb.getDebugItems());
    }
    return b;
  }

  /**
   * Re-links the name box and reports whether matches now holds exactly expectedCount links.
   */
  private boolean matchIdBox(Collection<PointRegion> boxes, int expectedCount)
  {
    selectIdBox(boxes, Offset.DEFAULT);
    return matches.size() == expectedCount;
  }

  private Link2 matchIdBox(Collection<PointRegion> boxes)
  {
    Link2 l = selectIdBox(boxes, Offset.DEFAULT);
    return l;
  }

  /**
   * Links every box overlapping the template name rectangle shifted by offset, then keeps the one
   * STUDENT_NAME link with the highest element coverage; earlier STUDENT_NAME links in matches
   * take part in the choice, and on a tie the first wins. Returns null when no link passed
   * addMatch.
   */
  private Link2 selectIdBox(Collection<PointRegion> boxes, Offset offset)
  {
    matchRegionWith(SheetLocation.STUDENT_NAME, template.getNameRect(), boxes, offset);
    Link2 e2 = null;
    int count = 0;
    for (Link2 test : matches)
    {
      if (test.getElement() != SheetLocation.STUDENT_NAME)
        continue;
      count++;
      if (e2 == null)
      {
        e2 = test;
        continue;
      }
      if (e2.getPctCoverElement() < test.getPctCoverElement())
        e2 = test;
    }
    // Losing name links are removed only when there was more than one, leaving exactly one.
    if (count > 1)
    {
      final Link2 link2 = e2;
      Iterables.removeIf(matches, new Predicate<Link2>()
      {
        @Override
        public boolean apply(Link2 input)
        {
          if (input.getElement() == SheetLocation.STUDENT_NAME && input != link2)
            return true;
          return false;
        }
      });
    }
    return e2;
  }

  /**
   * Replaces the name box link using a shifted template rectangle and updates result; when nothing
   * matches, result keeps its previous name entry. matches must already be set.
   */
  public final void rematchIdBox(Collection<PointRegion> pts, Offset offset)
  {
    // remove existing idbox
    Iterables.removeIf(matches, LocatedBox.hasType(SheetLocation.STUDENT_NAME));
    // and re-match
    Link2 l2 = selectIdBox(pts, offset);
    if (l2 != null)
    {
      result.put(SheetLocation.STUDENT_NAME, l2.getFigure());
    }
  }

  // returns the average of a and b, weighted by count
  private static double weightedAverage(double a, double countA, double b, int countB)
  {
    // e.g. radius 10 over 30 cells and 14 over 10 cells gives (300 + 140) / 40 = 11; with no cells
    // at all it falls back to the plain mean.
    double total = countA + countB;
    if (total == 0)
      return (a + b) / 2;
    return (a * countA + b * countB) / total;
  }

  /**
   * Besides testing, stores a fresh ElementIndex of matches in result when complete.
   */
  private boolean hasCompleteMatch()
  {
    boolean b = isComplete(expectedCount());
    if (b)
      result = new ElementIndex(matches);
    return b;
  }

  /**
   * Complete means exactly remaining links, no location linked twice and no figure, by identity,
   * used twice; e.g. with two answer tables remaining is 4, and four links covering only three
   * locations fail.
   */
  private boolean isComplete(int remaining)
  {
    Collection<SheetLocation> e = Sets.newTreeSet();
    Set<Bounded> f = Sets.newIdentityHashSet();
    for (Link2 p : matches)
    {
      logger.debug(p.toString());
      e.add(p.getElement());
      f.add(p.getFigure());
    }
    boolean b = matches.size() == e.size() & matches.size() == remaining & matches.size() == f.size();
    return b;
  }

  /**
   * Links the ID table and each answer table i to the figures overlapping its template box; a
   * location can gain several links here, one per overlapping figure that passes addMatch.
   */
  private void matchAnswerTables(Collection<? extends Bounded> f)
  {
    final Rectangle2D nameTableBBox = template.getIdTableBoundingRect();
    matchRegion(SheetLocation.ID_TABLE, nameTableBBox, f);
    List<Rectangle2D> answerTableBBoxes = template.getAnswerTableBBoxes();
    for (int i = 0; i < answerTableBBoxes.size(); i++)
    {
      Rectangle2D e = answerTableBBoxes.get(i);
      logger.debug("Answer Table {}: ", i);
      matchRegion(SheetLocation.ANSWER_TABLES[i], e, f);
    }
  }

  /**
   * Starts a fresh link list without the name box, so completeness is checked against one fewer
   * than expectedCount.
   */
  public final boolean matchFromBoxes(List<CircleCellGroup> f)
  {
    matches = Lists.newArrayList();
    matchAnswerTables(f);
    boolean b2 = isComplete(expectedCount() - 1);
    return b2;
  }

  /**
   * Builds result from location-to-region pairs rather than links, starting from the links left by
   * earlier stages; every figure is cast to PointRegion.
   */
  private boolean matchSeparateTables()
  {
    Multimap<PointRegion, Link2> byFigure = TreeMultimap.<PointRegion, Link2> create(distanceOrder, matchOrder);
    Multimap<SheetLocation, PointRegion> bySheetLocation = TreeMultimap.<SheetLocation, PointRegion> create(sheetOrder, distanceOrder);
    for (Link2 a : matches)
    {
      // Links covering less than 15% of their template element are ignored.
      if (a.getPctCoverElement() < 0.15 * 100)
        continue;
      // Only answer-table links feed the split step, but every kept link enters bySheetLocation.
      if (a.getElement().getKind() == SheetLocationKind.AnswerTable)
      {
        byFigure.put((PointRegion) a.getFigure(), a);
      }
      bySheetLocation.put(a.getElement(), (PointRegion) a.getFigure());
    }
    for (PointRegion unionCase : byFigure.keySet())
    {
      Collection<Link2> links = byFigure.get(unionCase);
      // A region linked to just one answer table needs no split.
      if (links.size() <= 1)
        continue;
      int hDelta = new Dpi(grid.getInchSizePixels().y).toPixels(8.0);
      AxisLineScanner f = new AxisLineScanner(unionCase);
      // Vertical spans found in the shared region are grouped into thick lines with a grouping
      // tolerance of 20.
      List xx = f.scan(SpanSpec.vertical(hDelta).withGap(2));
      List<ThickAxisLine> lines = ThickAxisLineUtils.groupLines(xx, 20);
      logger.debug("Total number of thick lines is {}.", lines.size());
      List<PointRegion> frames = Collections.emptyList();
      // Splitting needs exactly three thick lines per linked table; otherwise frames stays empty
      // and the region is left whole.
      if (lines.size() == links.size() * 3)
      {
        Collections.sort(lines, new ThickAxisLineUtils.ThickLineOffsetOrder());
        List<Integer> positions = Lists.newArrayList();
        // now pull out all the marks for three's...
        for (int i = 3; i < lines.size(); i += 3)
        {
          ThickAxisLine b = lines.get(i - 1);
          ThickAxisLine c = lines.get(i);
          double mean = b.getBounds().getMaxX() + c.getBounds().getX();
          mean /= 2;
          positions.add((int) mean);
        }
        frames = unionCase.splitVertical(positions);
        logger.debug("Got {} split figures.", frames.size());
      }
      // The distinct locations, in natural order, receive the frames in list order in place of the
      // shared region; when the counts differ nothing is reassigned.
      Set<SheetLocation> kk = Sets.newTreeSet();
      for (Link2 p : links)
      {
        kk.add(p.getElement());
      }
      // if the counts are equal, assign the split figures in order
      if (kk.size() == frames.size())
      {
        int index = 0;
        for (SheetLocation ii : kk)
        {
          bySheetLocation.remove(ii, unionCase);
          bySheetLocation.put(ii, frames.get(index++));
          // The undivided region is recorded as used.
          usedBoxes.add(unionCase);
        }
      }
    }
    // merge duplicates...
    for (SheetLocation ii : Lists.newArrayList(bySheetLocation.keySet()))
    {
      // Iterates a copy of the keys because entries are removed and re-added; a location still
      // holding several regions gets one merged region and the parts are marked used.
      Collection<PointRegion> rr = bySheetLocation.get(ii);
      if (rr.size() > 1)
      {
        PointRegion best = PointRegion.merge(rr);
        usedBoxes.addAll(rr);
        bySheetLocation.removeAll(ii);
        bySheetLocation.put(ii, best);
      }
    }
    int expectedCount = expectedCount();
    // After merging each location holds one region, so the entry count must equal expectedCount
    // and no region may be null.
    boolean b = bySheetLocation.size() == expectedCount & bySheetLocation.values().size() == expectedCount
        && !bySheetLocation.containsValue(null);
    if (b)
      result = new ElementIndex((Multimap) bySheetLocation);
    return b;
  }

  public final ElementIndex getResult()
  {
    return result;
  }

  public final Set<PointRegion> getUsedBoxes()
  {
    return usedBoxes;
  }

  /**
   * Red fills mark every linked element rectangle, followed by the debug overlays; needs matches
   * to be set.
   */
  public final List<Drawable> getOverlays()
  {
    List<Drawable> result = Lists.newArrayList();
    for (Link2 l1 : matches)
    {
      Rectangle r = l1.getElementRect();
      r = r.getBounds();
      result.add(new ClipRect(r).setChild(new ColorFill(Color.RED)));
    }
    result.addAll(overlays);
    return result;
  }

  public final CoordinateMapper getGrid()
  {
    return grid;
  }

  /**
   * One name box, one ID table and one slot per answer table, e.g. 2 + 3 = 5 for a three-table
   * layout.
   */
  private int expectedCount()
  {
    return 2 + template.getNumberOfAnswerTables();
  }

  private void matchRegion(SheetLocation loc, Rectangle2D bbox, Collection<? extends Bounded> f)
  {
    matchRegionWith(loc, bbox, f, Offset.DEFAULT);
  }

  private void matchRegionWith(SheetLocation loc, Rectangle2D bbox, Collection<? extends Bounded> f, Offset offset)
  {
    // The template rectangle is converted to pixels before the offset shift is applied.
    Rectangle rrr = offset.translate(grid.toPixelRect(bbox));
    matchBoxesIn(loc, rrr, f);
  }

  private void matchBoxesIn(SheetLocation loc, Rectangle rrr, Collection<? extends Bounded> ff)
  {
    for (Bounded f1 : ff)
    {
      final Rectangle bounds = f1.getBounds();
      // Any intersection qualifies here; addMatch decides by coverage.
      if (rrr.intersects(bounds))
      {
        addMatch(loc, rrr, f1);
      }
    }
  }

  /**
   * Both ratios are percentages of the intersection area. For example, a 100x100 figure and a
   * 200x100 element overlapping by 50x100 give 50% of the figure and 25% of the element. A link is
   * kept when their sum reaches 75.
   */
  private Link2 addMatch(SheetLocation loc, Rectangle rrr, Bounded f1)
  {
    final Rectangle bounds = f1.getBounds();
    Rectangle intersection = rrr.intersection(bounds);
    logger.debug("Intersection is: {}.", intersection);
    double area = intersection.getWidth() * intersection.getHeight();
    double area2 = bounds.getWidth() * bounds.getHeight();
    double area3 = rrr.getWidth() * rrr.getHeight();
    double ratio1 = area * 100 / area2;
    double ratio2 = area * 100 / area3;
    logger.debug("Pct coverage of figure = {}.  Pct coverage of element = {}.", ratio1, ratio2);
    if (ratio1 + ratio2 >= 0.75 * 100)
    {
      // The link takes element coverage before figure coverage, the reverse of the order they are
      // computed in.
      Link2 m = new Link2(loc, rrr, f1, ratio2, ratio1);
      matches.add(m);
      return m;
    }
    return null;
  }

  /**
   * Anchors the ID boxes search on the figure result returns as third, returns early if there is
   * none, and records an ID_BOXES figure in result when one is found.
   */
  public final void locateIdBoxes(Collection<PointRegion> ll, Offset offset)
  {
    Bounded b = result.getThirdFigure();
    if (b == null)
      return;
    Rectangle ccp = b.getBounds();
    Rectangle r = grid.toPixelRect(template.getIdBoxesRect());
    // The template ID boxes rectangle is aligned to the anchor with tolerance 32, then moved to
    // start left of the anchor by one box width plus two right margins, converted to pixels.
    RectangleUtils.alignRect(r, ccp, 32);
    double encodingSize = template.getIdBoxesOptions().getBoxWidth() + 2.0 * template.getIdBoxesOptions().getRightMargin();
    int encodingStart = ccp.x - grid.toPixelX(encodingSize);
    r.x = encodingStart;
    final Rectangle rect = r;
    if (logger.isTraceEnabled())
    {
      overlays.add(new ClipRect(rect).setChild(FailedCircleDebug.PINK_MARK));
    }
    // Regions must meet the 0.3 overlap thresholds of OverlapPredicate against the search
    // rectangle to be considered.
    Collection<PointRegion> xx = Collections2.filter(ll, new OverlapPredicate(rect, 0.3, 0.3));
    matchBoxesIn(SheetLocation.ID_BOXES, rect, xx);
    // ID_BOXES links from earlier calls stay in matches and are counted too; only exactly one link
    // is accepted.
    List<Link2> aa = Lists.newArrayList(Iterables.filter(matches, LocatedBox.hasType(SheetLocation.ID_BOXES)));
    if (aa.size() == 1)
    {
      Link2 box = aa.get(0);
      result.put(SheetLocation.ID_BOXES, box.getFigure());
      if (logger.isTraceEnabled())
      {
        overlays.add(new ClipRect(box.getFigureRect()).setChild(FailedCircleDebug.RED_MARK));
      }
      return;
    }
    // Ambiguous or rejected candidates end the search; only when no region qualified at all are
    // all regions and the rectangle handed to BoxEntryLocator.
    if (!aa.isEmpty() || !xx.isEmpty())
    {
      // don't go any further...
      logger.error("Failed to locate id boxes.");
    }
    else
    {
      BoxEntryLocator loc = new BoxEntryLocator(ll, rect, grid.getInchSizePixels());
      Bounded w = loc.findMatchingComponent();
      if (w != null)
        result.put(SheetLocation.ID_BOXES, w);
    }
  }

}
