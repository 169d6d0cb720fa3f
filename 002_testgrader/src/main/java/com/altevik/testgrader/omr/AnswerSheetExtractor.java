/*
 * Reads one scanned answer sheet: it collects ink regions of at least 40 points, fits circles to
 * the mid-sized ones, and matches the large regions and circles against the detected layout. On a
 * match it builds the ID table and the answer tables from circle grids, then finds the
 * student-name box and, if the layout asks for them, the ID boxes. Without a match it falls back
 * to sorting large regions by their thick border lines and rebuilding each table from its grid
 * lines. Every table then lands in the shared tables list, where fill measurement and per-row
 * best-fill marking follow. Call setSource before process, and read the getters only after it.
 */
package com.altevik.testgrader.omr;

import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.google.common.collect.Sets;
import com.google.common.collect.TreeMultiset;
import com.google.common.primitives.Ints;
import com.altevik.testgrader.scan.ScanSetting;
import com.altevik.testgrader.imaging.Blank;
import com.altevik.testgrader.imaging.ImageUtils;
import com.altevik.testgrader.drawing.ClipRect;
import com.altevik.testgrader.drawing.ColorFill;
import com.altevik.testgrader.drawing.DotGraphic;
import com.altevik.testgrader.drawing.Drawable;
import com.altevik.testgrader.drawing.PointMarkers;
import com.altevik.testgrader.drawing.RectOutline;
import com.altevik.testgrader.drawing.ScaleTransform;
import com.altevik.testgrader.drawing.ScaledDots;
import com.altevik.testgrader.drawing.ScaledImage;
import com.altevik.testgrader.drawing.Segment;
import com.altevik.testgrader.drawing.StrokeStyle;
import com.altevik.testgrader.layout.LayoutSnapshot;
import com.altevik.testgrader.layout.TableLayouts;
import com.altevik.testgrader.model.AnswerKeyBuilder;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.AnswerSheetError;
import com.altevik.testgrader.model.AnswerSheetSource;
import com.altevik.testgrader.model.IdBoxes;
import com.altevik.testgrader.model.SheetLocation;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.omr.boxentry.BoxEntryBuilder;
import com.altevik.testgrader.omr.region.ForegroundImage;
import com.altevik.testgrader.omr.region.MaskImage;
import com.altevik.testgrader.omr.region.MaxSizePredicate;
import com.altevik.testgrader.omr.region.MinAreaPredicate;
import com.altevik.testgrader.omr.region.MinPointCountPredicate;
import com.altevik.testgrader.omr.region.MinSizePredicate;
import com.altevik.testgrader.omr.region.PointRegion;
import com.altevik.testgrader.omr.region.RegionFinder;
import com.altevik.testgrader.omr.circle.Circle;
import com.altevik.testgrader.omr.circle.CircleFitter;
import com.altevik.testgrader.omr.circle.CircleList;
import com.altevik.testgrader.omr.circle.CircleRecognizer;
import com.altevik.testgrader.omr.circle.SampledCircle;
import com.altevik.testgrader.omr.region2.Offset;
import com.altevik.testgrader.omr.region2.ResultRegionLocator;
import com.altevik.testgrader.omr.grid.CellGrid;
import com.altevik.testgrader.omr.validation.AnswerTableValidator;
import com.altevik.testgrader.omr.lines.AxisLineScanner;
import com.altevik.testgrader.omr.lines.AxisLine;
import com.altevik.testgrader.omr.lines.AxisLineUtils;
import com.altevik.testgrader.omr.lines.JaggedAxisLine;
import com.altevik.testgrader.omr.lines.SpanSpec;
import com.altevik.testgrader.omr.lines.ThickAxisLine;
import com.altevik.testgrader.omr.lines.ThickAxisLineUtils;
import com.altevik.testgrader.omr.table.Cell2;
import com.altevik.testgrader.omr.table.CellScanner;
import com.altevik.testgrader.omr.table.Table2;
import com.altevik.testgrader.omr.table.TableFinder;
import com.altevik.testgrader.strip.NameTrimmer;
import com.altevik.testgrader.ui.app.time.ClockCheck;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnswerSheetExtractor {
    /**
     * Debug-level logging also decides whether debug drawables are collected at all; trace level
     * adds extra shapes and the values in debugValues.
     */
    private static final Logger                                        logger             = LoggerFactory.getLogger(AnswerSheetExtractor.class);

    /**
     * Offset passed to Candidate.create for the student-name candidate and for every fallback
     * candidate.
     */
    private static final Point2D                                       defaultOffset      = new Point2D.Double(8.0, 8.0);

    /**
     * Solid red stroke of width 0, used only for the X marks drawn over grid-line crossings in
     * processTable.
     */
    private static final StrokeStyle                                   redMarkerStyle     = new StrokeStyle().setSolid()
                                                                                              .setChild(new ColorFill(
                                                                                                         Color.RED))
                                                                                              .setWidth(0.0);

    /**
     * Expected sheet definition: ID rows and characters, choices per question, paper size and
     * whether ID boxes are used.
     */
    private final AnswerSheetDefinition                                layout;

    private final ImageSource                                          imageSource;

    /**
     * Every region with at least 40 points, found at the start of process; null until process
     * runs, and reused by buildTable and processTable.
     */
    private List<PointRegion>                                          figures;

    /**
     * Every table built on either path, in build order; sortTables reorders it in place, and the
     * reporting and marking methods read it.
     */
    private final List<LocatedBox>                                     tables             = Lists.newLinkedList();

    /**
     * Passed to every size predicate and circle fitter, stored under ScanSetting.DPI, and its y
     * value builds the Dpi used for pixel conversions.
     */
    private final Point                                                origin;

    /**
     * Used in log and error messages and handed to SheetMatcher when process starts, so it has to
     * be set beforehand.
     */
    private AnswerSheetSource                                          source;

    /**
     * Student-name image; it stays null unless extractStudentName reaches its cropping step, and
     * it becomes a blank image when the crop is under 8 pixels on a side.
     */
    private BufferedImage                                              image;

    /**
     * Set only on the matched path, and only when the layout uses ID boxes and name processing
     * throws nothing first.
     */
    private IdBoxes                                                    nameEntry;

    /**
     * Overlay drawables in the order they were added; the field itself is also given to
     * ResultRegionLocator and BoxEntryBuilder, which receive it as an argument.
     */
    private final List<Drawable>                                       debugShapes        = Lists.newLinkedList();

    /**
     * Filled only at trace level in extractStudentName, with the resolution and the cropped name
     * image.
     */
    private final Map<ScanSetting, Object>                             debugValues        = Maps.newHashMap();

    /**
     * Layout detected from the definition and the image; it supplies the number of answer tables,
     * the rows in each and the form bar-code value.
     */
    private final LayoutSnapshot                                       tableLayout;

    /**
     * Shared error list; the layout detection in the constructor, the extra-choice check in
     * process and validateTables all add to it.
     */
    private final List<AnswerSheetError>                               errors             = new ArrayList<>();

    /**
     * Sorted by SheetLocation and filled only on the matched path; validateTables reads it to
     * check the ID and answer table sizes.
     */
    private final java.util.Map<SheetLocation, LocatedBox>             tablesByType       = Maps.newTreeMap();

    /**
     * The errors list is created by its field initializer before this body runs, so layout
     * detection can already append to it.
     */
    public AnswerSheetExtractor(AnswerSheetDefinition layout, ImageSource inputImage, Point origin) {
        this.layout = layout;
        this.imageSource = inputImage;
        this.origin = origin;
        this.tableLayout = TableLayouts.detectLayout(layout, inputImage, origin, errors);
        // The first debug shape scales from paper size to image pixels, so later shapes given in
        // image pixels are mapped onto the paper.
        this.addDebugShape(new ScaleTransform(layout.getPaperSize().getSize(), new Dimension(inputImage.getWidth(),
                inputImage.getHeight())));
    }

    /**
     * Runs the whole extraction: region finding and circle fitting, the matched or fallback table
     * building, then fill statistics and marking, which depend on the tables built earlier.
     */
    public final void process() {

        // Regions with fewer than 40 points are dropped as noise before any other filter sees
        // them.
        final MinPointCountPredicate minPointCountPredicate = new MinPointCountPredicate(40);
        this.figures = new RegionFinder(imageSource).addFilter(minPointCountPredicate).findRegions();
        // Large regions with area of at least 6 on the origin-based scale are the candidates for
        // tables and the name box.
        final Collection<PointRegion> largeFigures = Collections2.filter(figures, new MinAreaPredicate(this.origin, 6));

        final SheetMatcher matcher = new SheetMatcher(this.tableLayout, this.imageSource.getWidth(), this.imageSource.getHeight(), this.source);
        final CircleList circles = new CircleList(this.imageSource);
        final CircleFitter fitter = new CircleFitter(this.origin);
        // Circle candidates need area of at least 0.03 and a size between 2.1 and 7.5 in both
        // directions, all on the scale set by origin.
        final Collection<PointRegion> circleFigures = Collections2.filter(this.figures,
                Predicates.and(new MinAreaPredicate(this.origin, 0.03), new MinSizePredicate(this.origin, 2.1, 2.1), new MaxSizePredicate(this.origin, 7.5, 7.5)));

        for (final PointRegion m : circleFigures) {
            // The fitter returns null for regions it cannot fit, and those are simply skipped.
            final Circle fitted = fitter.fit(m);
            if (fitted != null) {
                circles.addCircle(fitted);
            }
        }

        // Refitting runs only after all circles are in the list, so the pass can see the whole set
        // together.
        circles.refitAll(fitter);

        final boolean matched = matcher.match((Collection) largeFigures, circles);
        if (!matched) {
            logger.debug("Could not match {}.", this.source);
        } else {
            // The match result's third figure is taken as the ID table outline and is built with
            // the layout's ID rows and ID character count.
            final Bounded nameTableOutline = matcher.getResult().getThirdFigure();
            // Boxes already used by the matcher are passed on, so buildTable's fallback fitting
            // does not reuse them.
            final LocatedBox nameTable = this.buildTable(nameTableOutline, this.figures, this.layout.getNumberOfIdRows(), this.layout.getIdCharCount(), matcher.getUsedBoxes(), SheetLocation.ID_TABLE);
            tablesByType.put(SheetLocation.ID_TABLE, nameTable);

            final Collection<? extends Bounded> answerTables = matcher.getResult().getAnswerTables();
            final int questionColumns = this.layout.getNumberOfChoices();
            final List<AnswerSheetError> issues = this.errors;
            if (!(null == answerTables || answerTables.isEmpty())) {
                // The array has room for every table, but the loop stops at the first non-grid, so
                // allGrids must be true before grids[0] is read.
                final CellGrid[] grids = new CellGrid[answerTables.size()];
                int count = 0;
                boolean allGrids = true;
                for (final Bounded b : answerTables) {
                    if (!(b instanceof CellGrid)) {
                        allGrids = false;
                        break;
                    }
                    grids[count++] = (CellGrid) b;
                }

                // Report extra choice columns unless the outer columns are mostly empty
                if (allGrids && grids[0].getColumnCount() - questionColumns > 0) {
                    final int baseline = grids[0].getColumnCount();
                    boolean sameColumnCount = true;
                    for (final CellGrid grid : grids) {
                        if (grid.getColumnCount() != baseline) {
                            sameColumnCount = false;
                            break;
                        }
                    }

                    if (sameColumnCount) {
                        int emptyCount = 0;
                        for (final CellGrid grid : grids) {
                            final CellGrid.SliceStat[] stats = grid.countEmptyPerColumn();
                            // Each grid adds the larger empty count of its first and last column;
                            // example: three grids adding 2 each give 6, which is within ceil(5 ×
                            // 1.5) = 8, so the fatal error is added.
                            emptyCount += Math.max(stats[0].getEmptyCount(), stats[(baseline - 1)].getEmptyCount());
                        }

                        if (emptyCount <= (int) Math.ceil(baseline * 1.5)) {
                            final String msg = String.format("Expecting %d choices per question, but got %d choices per question.", new Object[] { questionColumns,
                                                                                                                                                    baseline });

                            issues.add(new ClockCheck().setType(AnswerSheetError.ErrorType.AnswerTables)
                                    .setSeverity(AnswerSheetError.ErrorSeverity.Fatal).setMessage("IMPORTANT! " + msg).build());
                        }
                    }
                }
            }

            int tableIndex = 0;
            // Answer tables are taken in matcher order; the i-th one gets the i-th row count from
            // the layout and the location ANSWER_TABLES[i].
            for (final Bounded answerTable : answerTables) {
                final int index = tableIndex++;
                final int row = this.tableLayout.getRowsPerAnswerTable()[index];
                final LocatedBox table = this.buildTable(answerTable, this.figures, row, this.layout.getNumberOfChoices(), matcher.getUsedBoxes(),
                        SheetLocation.ANSWER_TABLES[index]);

                tablesByType.put(SheetLocation.ANSWER_TABLES[index], table);

            }

            // Name and ID-box extraction needs the ID table's position, so it is skipped when the
            // ID table is missing.
            LocatedBox idTableBox= tablesByType.get(SheetLocation.ID_TABLE);
            if (null != idTableBox) {
                // A RuntimeException anywhere in this block is only logged, so validation and the
                // fill statistics that follow still run.
                try {

                    final ResultRegionLocator locator = new ResultRegionLocator(this.tableLayout, matcher.getGrid(), this.debugShapes);
                    // The offset found from the ID table's box drives both the name-region rematch
                    // and the ID-box search below.
                    final Offset offset = locator.locate(idTableBox.getBox());
                    matcher.rematchIdBox(largeFigures, offset);
                    final PointRegion nameRegion = matcher.getResult().getFirstFigure();
                    final Candidate nameCandidate = Candidate.create(SheetLocation.STUDENT_NAME, nameRegion, this.origin, defaultOffset);

                    final List<ThickAxisLine> verticalLines = Lists.newLinkedList();
                    final List<ThickAxisLine> horizontalLines = Lists.newLinkedList();

                    // Fills the two empty lists from the candidate's line groups;
                    // extractStudentName then adds vertical lines to the first list.
                    ThickAxisLineUtils.partitionByOrientation(nameCandidate.getGroups(), verticalLines, horizontalLines);

                    this.extractStudentName(nameCandidate, verticalLines, horizontalLines);

                    if (this.layout.isUseIdBoxes()) {
                        matcher.locateIdBoxes(this.figures, offset);
                        final PointRegion idBoxesRegion = matcher.getResult().getSecondFigure();
                        this.nameEntry = BoxEntryBuilder.build(this.imageSource, this.layout.getNumberOfIdRows(), idBoxesRegion, this.origin, this.debugShapes);
                    }
                } catch (RuntimeException ex) {
                    logger.debug("Failed to process student name image.  {}.", ex);
                }
            }
            // The boolean result is ignored; mismatches still reach the errors list through
            // addError and the answer-table validator.
            validateTables();
        }
        // Matcher overlays are added on both paths, so debug output also shows failed matches.
        addDebugShapes(matcher.getOverlays());
        if (logger.isTraceEnabled()) {
            logger.trace("There are {} large figures.", largeFigures.size());
            for (final PointRegion m2 : largeFigures) {
                addDebugShape(new ClipRect(m2.getBounds()).setChild(FailedCircleDebug.BLUE_MARK));
            }
        }

        if (!matched) {
            // Fallback path: large regions become candidates, and assignTables sorts them into
            // name, ID and answer-table locations by the thick lines each one has.
            final Map<SheetLocation, Candidate> candidates = this.assignTables(this.buildLargeFigures((Collection) largeFigures));

            final Candidate nameCandidate2 = candidates.get(SheetLocation.STUDENT_NAME);
            if (null == nameCandidate2) {
                logger.debug("Failed to extract student name image. No FigureWithThickAxisLines object found.");
            } else {
                this.extractStudentName(nameCandidate2, nameCandidate2.getFirstLines(), nameCandidate2.getSecondLines());
            }

            processTable(candidates.get(SheetLocation.ID_TABLE));

            // Only as many answer tables as the layout declares are looked up; a missing one is
            // logged and its processing skipped.
            for (int questionCount = this.tableLayout.getNumberOfAnswerTables(), k = 0; k < questionCount; k++) {
                final SheetLocation location = SheetLocation.ANSWER_TABLES[k];
                final Candidate table = candidates.get(location);
                if (null == table) {
                    logger.error("Unable to identify answer table: {}.", location);
                } else {
                    processTable(table);
                }
            }
        }

        // computeStatistics must come first because it sorts the tables and stores each circle's
        // Measurement as the cell tag that the marking methods read.
        computeStatistics();
        // The first table in sorted order is marked here and the rest by markFilledCircles, so
        // each table is marked once.
        markBestFillPerRow(getFirstTable());
        markFilledCircles();
        addFilledDebugMarks(this.debugShapes);
    }

    /**
     * Shapes are kept only when debug logging is on, so ordinary runs keep no drawables.
     */
    private void addDebugShape(Drawable d) {
        if (logger.isDebugEnabled()) {
            this.debugShapes.add(d);
        }
    }

    private void addDebugShapes(Collection<Drawable> lines) {
        if (logger.isDebugEnabled()) {
            this.debugShapes.addAll(lines);
        }
    }

    /**
     * Checks the built tables against the expected sizes: ID table errors go to the errors list,
     * while row and column mismatches in answer tables are only logged. Column mismatches are also
     * passed to the validator, which writes its findings to the errors list. Returns true only
     * when nothing mismatched or was missing.
     */
    private boolean validateTables() {
        boolean hasError = false;
        LocatedBox idTable =  tablesByType.get(SheetLocation.ID_TABLE);
        if (null == idTable) {
            this.addError("Id table is missing.");
            hasError = true;
        } else {
            Table2 idTable2 = idTable.getBox();

            if (this.layout.getIdCharCount() != idTable2.getColumnCount()) {
                String msg = String.format("Expecting %d id columns, but got %d id columns.",
                        new Object[] { this.layout.getIdCharCount(), idTable2.getColumnCount() });
                addError(msg);
                hasError = true;
            }

            if (this.layout.getNumberOfIdRows() != idTable2.getRowCount()) {
                String msg = String.format("Expecting %d id rows, but got %d id rows.",
                        new Object[] { this.layout.getNumberOfIdRows(), idTable2.getRowCount() });
                addError(msg);
                hasError = true;
            }
        }

        final AnswerTableValidator validator = new AnswerTableValidator();

        for (int i = 0; i < this.tableLayout.getNumberOfAnswerTables(); i++) {

            LocatedBox table =  tablesByType.get(SheetLocation.ANSWER_TABLES[i]);
            // A missing answer table is logged at error level and sets the result to false, but
            // adds no entry to the errors list here.
            if (table == null) {
                logger.error("Answer table {} is missing for {}!", i + 1, this.source);
                hasError = true;


            } else {
                Table2 table2 = table.getBox();
                String msg;
                int questionRows = this.tableLayout.getRowsPerAnswerTable()[i];
                if (questionRows != table2.getRowCount()) {
                    msg = String.format("For answer table %d: Expecting %d rows, but got %d rows. (%s).", (i + 1),
                            questionRows, table2.getRowCount(), this.source);
                    logger.debug(msg);
                    hasError = true;
                }

                int questionColumns = this.layout.getNumberOfChoices();
                if (questionColumns != table2.getColumnCount()) {
                    msg = String.format("For answer table %d: expecting %d cols, but got %d cols. (%s).", (i + 1),
                            questionColumns, table2.getColumnCount(), this.source);
                    logger.debug(msg);
                    hasError = true;
                    // Only column mismatches go to the validator; row mismatches are logged and
                    // nothing more.
                    validator.addTable(i, table2.getColumnCount(), questionColumns);
                }
            }
        }

        validator.validate(this.errors);

        return (hasError == false);
    }

    /**
     * Every message becomes a fatal error of type Id prefixed with "IMPORTANT! ", and the plain
     * message is logged with the source.
     */
    private void addError(String string) {
        this.errors.add(new ClockCheck().setType(AnswerSheetError.ErrorType.Id).setSeverity(AnswerSheetError.ErrorSeverity.Fatal)
                .setMessage("IMPORTANT! " + string).build());

        logger.debug(string + " " + this.source);

    }

    /**
     * Reduces each candidate's thick lines to its outer borders, then classifies it. Two vertical
     * and two horizontal lines make a table, zero vertical and two horizontal lines make the name
     * box, and anything else is only drawn for debugging. Tables nearest the image's top-left
     * corner come first.
     */
    private Map<SheetLocation, Candidate>
            assignTables(LinkedList<Candidate> figuresWithThickAxisLines) {
        final Map<SheetLocation, Candidate> map = Maps.newTreeMap();



        final LinkedList<Candidate> potentialTables = Lists.newLinkedList();
        for (final Candidate fig : figuresWithThickAxisLines) {
            final List<ThickAxisLine> vertLines = Lists.newLinkedList();
            final List<ThickAxisLine> horzLines = Lists.newLinkedList();

            ThickAxisLineUtils.partitionByOrientation(fig.getGroups(), vertLines, horzLines);
            logger.debug("There are {} horz lines and {} vert lines.", horzLines.size(), vertLines.size());
            // With exactly three lines, sorting by offset and removing the first drops the one
            // with the smallest offset and keeps the other two.
            if (vertLines.size() == 3) {
                Collections.sort(vertLines, new ThickAxisLineUtils.ThickLineOffsetOrder());
                vertLines.remove(0);
            } else if (vertLines.size() > 3) {
                trimToOuterLines(vertLines);
            }

            if (horzLines.size() == 3) {
                Collections.sort(horzLines, new ThickAxisLineUtils.ThickLineOffsetOrder());
                horzLines.remove(0);
            } else if (horzLines.size() > 3) {
                trimToOuterLines(horzLines);
            }

            // Still more than three horizontal lines means trimToOuterLines kept them all, so
            // nearby lines are merged: lines are walked in offset order and merged with the
            // running pivot when the gap from its bottom to the next line's top is under minGap
            // pixels.
            if (horzLines.size() > 3) {
                Collections.sort(horzLines, new ThickAxisLineUtils.ThickLineOffsetOrder());
                final int minGap = new Dpi(this.origin.y).toPixels(1500);
                // An identity set holds the merged groups; example: if minGap were 50, lines
                // spanning y 100–104, 110–114 and 2000–2004 would give two groups, because the gap
                // of 6 merges and the gap of 1886 splits.
                final Set<ThickAxisLine> set = Sets.newIdentityHashSet();
                final Iterator<ThickAxisLine> iterator = horzLines.iterator();
                ThickAxisLine pivot = iterator.next();
                Rectangle bounds = pivot.getBounds();

                while (iterator.hasNext()) {

                    final ThickAxisLine line = iterator.next();
                    final Rectangle box = line.getBounds();
                    final int gap = (int) (box.getMinY() - bounds.getMaxY());
                    if (gap >= minGap) {
                        set.add(pivot);
                        pivot = line;
                        bounds = box;
                    } else {
                        pivot = pivot.merge(line);
                        bounds = pivot.getBounds();
                    }
                }
                set.add(pivot);
                // The list is replaced only when merging shrank it, and then it is trimmed again
                // to its outer lines.
                if (horzLines.size() != set.size()) {
                    horzLines.clear();
                    horzLines.addAll(set);
                    trimToOuterLines(horzLines);
                }
            }
            fig.setLines(vertLines, horzLines);
            logger.debug("There are {} horz lines and {} vert lines.", horzLines.size(), vertLines.size());
            if (vertLines.size() == 2 && horzLines.size() == 2) {
                potentialTables.add(fig);

            } else if (vertLines.size() == 0 && horzLines.size() == 2) {
                // When several candidates have no vertical lines and two horizontal ones, the last
                // one seen becomes the student name.
                map.put(SheetLocation.STUDENT_NAME, fig);
            } else if (logger.isDebugEnabled()) {
                for (final ThickAxisLine glines : fig.getGroups()) {
                    addDebugShapes(
                            AxisLineUtils.projectLines(glines.getLines(), FailedCircleDebug.GREEN_MARK));
                }
            }
        }
        Collections.sort(potentialTables, new Comparator<Object>() {
            @Override
            public final int compare(Object o1, Object o2) {
                final Candidate m1 = (Candidate) o1;
                final Candidate m2 = (Candidate) o2;
                final Rectangle box1 = m1.getRegion().getBounds();
                final Rectangle box2 = m2.getRegion().getBounds();
                final Point p1 = box1.getLocation();
                final Point p2 = box2.getLocation();
                // Orders by squared distance of each bounding box's top-left corner from (0, 0);
                // example: (100, 200) gives 50000 and sorts before (300, 50) at 92500.
                return Ints.compare(p1.x * p1.x + p1.y * p1.y, p2.x * p2.x + p2.y * p2.y);
            }
        });

        // The table nearest the top-left corner becomes the ID table, and the rest fill
        // ANSWER_TABLES in the same order, starting at index 0.
        map.put(SheetLocation.ID_TABLE, potentialTables.getFirst());
        for (int k = 1; k < potentialTables.size(); ++k) {
            map.put(SheetLocation.ANSWER_TABLES[k - 1], potentialTables.get(k));
        }
        return map;
    }

    /**
     * Rebuilds one fallback table from its border lines. It gathers the candidate's points inside
     * the grid, finds the regions in that mask and moves them to global coordinates, fits circles
     * to every qualifying region overlapping the grid, and retries failed fits with the circle
     * recognizer. The finished table goes into tables but not into tablesByType.
     */
    private void processTable(final Candidate table) {
        final List<ThickAxisLine> vertLines2 = table.getFirstLines();
        final List<ThickAxisLine> horzLines2 = table.getSecondLines();

        // Uses the first two vertical and first two horizontal lines, as left by assignTables.
        final GridLines gridLines = new GridLines(vertLines2.get(0), horzLines2.get(0), vertLines2.get(1),
                horzLines2.get(1));

        if (logger.isDebugEnabled()) {
            for (final JaggedAxisLine jaggedLine : gridLines.getLines()) {
                addDebugShapes(AxisLineUtils.projectLines(jaggedLine.toAxisLines(), FailedCircleDebug.GREEN_MARK));
            }

            for (final Point pt : gridLines.getCrossings()) {
                // Each crossing gets a 4×4 box, a 10×10 box grown 3 more on each side, and two
                // diagonals across the larger box forming an X.
                final Rectangle s = new Rectangle(pt.x, pt.y, 0, 0);
                s.grow(2, 2);
                addDebugShape(new ClipRect(s).setChild(FailedCircleDebug.RED_MARK));
                final Rectangle outer = new Rectangle(s);
                outer.grow(3, 3);
                addDebugShape(new ClipRect(outer).setChild(FailedCircleDebug.RED_MARK));
                addDebugShape(new Segment(new Point(outer.x, outer.y),
                        new Point(outer.x + outer.width, outer.y + outer.height)).setChild(redMarkerStyle));
                addDebugShape(new Segment(new Point(outer.x, outer.y + outer.height),
                        new Point(outer.x + outer.width, outer.y)).setChild(redMarkerStyle));
            }
        }

        final MinAreaPredicate bigDotFilter = new MinAreaPredicate(this.origin, 0.03);
        final CircleList placedCircles = new CircleList(this.imageSource);
        final CircleFitter fitter2 = new CircleFitter(this.origin);
        final List<PointRegion> failedFigures = Lists.newLinkedList();
        final List<Point> insidePoints = Lists.newArrayList();
        for (final Coordinate coord : table.getRegion()) {
            final Point pt = new Point(coord.getX(), coord.getY());
            // Only the candidate's own points inside the grid go into the mask, so regions
            // touching the border lines are found separately from the frame.
            if (gridLines.containsPoint(pt)) {
                insidePoints.add(pt);
            }
        }

        logger.debug("Found {} inside points for large figure.", insidePoints.size());
        final PointRegion pointFigure = new PointRegion(insidePoints);
        final MaskImage box = new MaskImage(pointFigure);
        final List<PointRegion> insideFigures = new RegionFinder(box).addFilter(ExamUtils.regionFilter(this.origin))
                .findRegions();
        logger.debug("Found {} inside figures.", insideFigures.size());
        final List<PointRegion> allFigures = Lists.newArrayList(this.figures);
        if (!insideFigures.isEmpty()) {
            for (final PointRegion fig : insideFigures) {
                // Regions found in the mask are in mask coordinates and must be converted with
                // toGlobal before they join the sheet-wide figures.
                final PointRegion m = box.toGlobal(fig);
                allFigures.add(m);
            }
        }

        for (final PointRegion fig : allFigures) {
            // The table region itself is skipped by reference; other regions need the minimum dot
            // area and an overlap with the grid area, tested with a fraction of 0.2.
            if (fig != table.getRegion() && bigDotFilter.meetsMinArea(fig)
                    && gridLines.intersectsArea(fig, 0.2)) {
                final Circle fitted = fitter2.fit(fig);
                if (fitted == null) {
                    failedFigures.add(fig);
                } else {
                    placedCircles.addCircle(fitted);
                }
            }
        }

        logger.debug("There are {} non-cirlces, and {} failed circles.", failedFigures.size(),
                placedCircles.getPlaceholders().size());

        if (!failedFigures.isEmpty()) {
            for (final PointRegion failedFigure : failedFigures) {
                logger.trace("Failed figure bounds are {}.", failedFigure.getBounds());
                final ForegroundImage localBox = new ForegroundImage(failedFigure, this.imageSource);
                // Regions the fitter rejected are searched again for circles within their
                // foreground crop, with a threshold of 0.9.
                final List<Circle> crossCircles = CircleRecognizer.recognize(localBox, this.origin, 0.9);
                for (final Circle c1 : crossCircles) {
                    final PointRegion mx = c1.getFigure();
                    // The recognizer works in crop coordinates, so each center is mapped back to
                    // the image before the circle is placed.
                    final Point center = localBox.getPoint(c1.getCenterX(), c1.getCenterY());
                    final Circle placed = new Circle(center.x, center.y, c1.getRadiusX(), c1.getRadiusY(), mx);
                    placedCircles.addCircle(placed);
                    logger.debug("Added crossed extracted circle {}.", placed);
                }
            }
        }

        final List<Circle> circles = placedCircles.refit(fitter2);
        final TableFinder tableFinder = new TableFinder(gridLines, placedCircles);
        final List<PointRegion> suspectedCircles = Lists.newLinkedList();

        if (!tableFinder.isEmpty()) {
            if (logger.isDebugEnabled()) {
                addDebugShapes(toDebugShapes(tableFinder.getCellBounds()));
            }
            // Empty cells are filled using the table region, the failed figures and the fitted
            // circles, and any suspected circles found are collected.
            tableFinder.fillEmptyCells(table.getRegion(), failedFigures, fitter2, circles, suspectedCircles);
            // If the table is still empty after filling and trace is off, the suspected circles
            // are dropped so they are not drawn below.
            if (!logger.isTraceEnabled() && tableFinder.isEmpty()) {
                suspectedCircles.clear();
            }
        }

        if (logger.isDebugEnabled()) {
            for (final Circle circle : circles) {
                addDebugShape(new PointMarkers((SampledCircle) circle, false));
            }
        }

        // Precedence makes this (debug and a non-empty table) or trace, so at trace level
        // suspected circles are drawn even for an empty table.
        if (logger.isDebugEnabled() && !tableFinder.isEmpty() || logger.isTraceEnabled()) {
            for (final PointRegion dot : suspectedCircles) {
                addDebugShape(new DotGraphic(dot));
            }
        }

        if (logger.isTraceEnabled()) {
            for (final PointRegion fig2 : failedFigures) {
                final ScaledDots plot = new ScaledDots(this.imageSource, fig2);
                if (logger.isDebugEnabled()) {
                    // Plots go to the head of the list, ahead of every shape added earlier.
                    this.debugShapes.add(0, plot);
                }
            }
        }

        // The table is stored at the top-left of the grid's outer rectangle, which later decides
        // its place in sortTables.
        this.tables.add(new LocatedBox(gridLines.getOuterRect().getLocation(), tableFinder.getTable()));

    }

    /**
     * Builds a table of the expected size from a matched outline. A CellGrid is first cut down to
     * size; a uniform grid is used as it is, and otherwise TableGrid completes the cells. When
     * that fails, or the outline is not a grid, circles are fitted to unused regions inside the
     * bounds. Each result is added to tables and also returned.
     */
    private LocatedBox buildTable(final Bounded bounds, final List<PointRegion> actualFigures,
            final int rowCount2, final int columnCount2, final java.util.Set<PointRegion> usedDots,
            final SheetLocation type) {

        if (bounds instanceof CellGrid) {
            LocatedBox bStart = null;
            {
                final CellGrid grid = (CellGrid) bounds;
                LocatedBox b = null;

                // Each trimming call runs only if the count is still too high and earlier operands
                // failed; example: expecting 10 rows with 12 present, trimColumns(2, columns) is
                // tried first and removeRow(2) only if it returns false.
                if ((grid.getRowCount() <= rowCount2 || grid.trimColumns(grid.getRowCount() - rowCount2, columnCount2)
                        || grid.removeRow(grid.getRowCount() - rowCount2))
                        && (grid.getColumnCount() <= columnCount2 || grid.removeColumn(grid.getColumnCount() - columnCount2))) {

                    // Counts are read again after trimming; only an exact match on both goes to
                    // the uniform-grid test.
                    if (grid.getRowCount() == rowCount2 && grid.getColumnCount() == columnCount2) {
                        b = null;
                        boolean gridIsFull = true;
                        if (grid.getColumnCount() == 0) {
                            gridIsFull = true;
                        } else {
                            boolean gridIsFull2 = true;
                            // A row passes only if every cell has the same isEmptyAt value as
                            // column 0; example: a row of filled, filled, empty, filled fails, and
                            // the whole grid goes to TableGrid.
                            for (int i = 0; i < grid.getRowCount(); ++i) {
                                boolean dark = grid.isEmptyAt(i, 0);
                                for (int j = 1; j < grid.getColumnCount(); ++j) {
                                    if (grid.isEmptyAt(i, j) != dark) {
                                        gridIsFull2 = false;
                                        break;
                                    }
                                }
                                if (!gridIsFull2) {
                                    break;
                                }
                            }
                            gridIsFull = gridIsFull2;
                        }

                        if (gridIsFull) {
                            logger.debug("Complete {} match using circle cell table.", type);
                            b = new LocatedBox(grid);
                            if (null != grid) {
                                // In a uniform grid every real circle gets the grid's mean radius,
                                // rounded to whole pixels.
                                final Point2D.Double radius = ExamUtils.meanRadius(grid);
                                final int maxRadiusX = (int) Math.round(radius.getX());
                                final int maxRadiusY = (int) Math.round(radius.getY());
                                for (final com.altevik.testgrader.omr.grid.Cell2 cell : grid) {
                                    if (null != cell) {
                                        if (!cell.isEmpty()) {
                                            final Circle fitted = cell.getCircle();
                                            if (!fitted.isPlaceholder()) {
                                                fitted.setRadiusX(maxRadiusX);
                                                fitted.setRadiusY(maxRadiusY);
                                            }
                                        }
                                    }
                                }
                            }

                            this.tables.add(b);
                        } else {
                            final CircleList placedCircles = new CircleList(this.imageSource);
                            final CircleFitter fitter = new CircleFitter(this.origin);
                            final TableGrid tableGrid = new TableGrid(placedCircles, fitter, grid, rowCount2,
                                    columnCount2);

                            this.addDebugShapes(tableGrid.getFigures());

                            if (tableGrid.getTable().isEmptyExceptRows()) {
                                logger.debug("Circle table {} has been completed by RectGridMaker.", type);
                            }

                            b = new LocatedBox(grid.getBounds().getLocation(), tableGrid.getTable());
                            this.tables.add(b);
                        }
                        bStart = b;
                    } else if (grid.getColumnCount() == columnCount2) {
                        final CircleList placedCircles = new CircleList(this.imageSource);
                        final CircleFitter fitter = new CircleFitter(this.origin);
                        final TableGrid tableGrid = new TableGrid(placedCircles, fitter, grid, rowCount2,
                                columnCount2);
                        tableGrid.fillEmptyCells(grid.getRadius(), true);
                        tableGrid.getTable().clearMarkedCircles();
                        this.addDebugShapes(tableGrid.getTraceFigures());
                        if (tableGrid.getTable().getRowCount() == rowCount2) {
                            if (tableGrid.getTable().isEmptyExceptRows()) {
                                logger.debug("Circle table {} has been completed by RectGridMaker.", type);
                            }
                            b = new LocatedBox(grid.getBounds().getLocation(), tableGrid.getTable());
                            this.tables.add(b);
                        }
                        bStart = b;
                    }
                }
            }
            // A null here means neither grid method produced a table, so the generic fitting below
            // runs instead.
            if (null != bStart) {
                return bStart;
            }
            logger.debug("Unable to process table using circle table method.");
        }

        final CircleList placedCircles2 = new CircleList(this.imageSource);
        final CircleFitter fitter2 = new CircleFitter(this.origin);
        final Collection<PointRegion> expanded = Collections2.filter(actualFigures,
                ExamUtils.regionFilter(this.origin));

        final Rectangle r2 = bounds.getBounds();
        for (final PointRegion m2 : expanded) {
            // Regions used by the matcher, and the outline itself compared by reference, are left
            // out; only regions whose bounds intersect the outline's bounds are fitted.
            if (m2 != bounds) {

                if (r2.intersects(m2.getBounds())) {
                    if (!usedDots.contains(m2)) {
                        final Circle fitted = fitter2.fit(m2);
                        if (null != fitted) {
                            placedCircles2.addCircle(fitted);
                        }
                    }
                }
            }
        }

        placedCircles2.refitAll(fitter2);

        if (logger.isDebugEnabled()) {
            for (final Circle cp : placedCircles2.getPlaceholders()) {
                this.addDebugShape(new PointMarkers((SampledCircle) cp, true, this.imageSource));
            }
        }

        final TableGrid tableGrid2 = new TableGrid(placedCircles2, fitter2, bounds.getBounds(), rowCount2,
                columnCount2);

        this.addDebugShapes(tableGrid2.getFigures());

        final LocatedBox b = new LocatedBox(tableGrid2.getBounds().getLocation(), tableGrid2.getTable());
        this.tables.add(b);

        return b;
    }

    /**
     * Crops the student-name box from the image. It needs at least two horizontal lines and adds
     * vertical lines found by scanning the region. With exactly two vertical lines it masks the
     * area between the lines, trims blank edges and the name itself, and stores the result; a crop
     * under 8 pixels wide or high leaves a blank image instead.
     */
    private void extractStudentName(Candidate m,
            List<ThickAxisLine> vert,
            List<ThickAxisLine> horz) {
        if (horz.size() < 2) {
            logger.debug("Failed to extract student name image. {} horz thick line(s) found.", horz.size());
        } else {

            final AxisLineScanner scanner = new AxisLineScanner(m.getRegion());
            // Scans vertical spans whose width is Dpi.toPixels(5.0), with a gap of 2, then groups
            // the found lines with a parameter of 6.
            final int width = new Dpi(this.origin.y).toPixels(5.0);
            final SpanSpec span = SpanSpec.vertical(width).withGap(2);
            final List<AxisLine> lines = scanner.scan(span);
            final List<ThickAxisLine> newGroups = ThickAxisLineUtils.groupLines(lines, 6);

            vert.addAll(newGroups);
            if (vert.size() > 2) {
                Collections.sort(vert, new ThickAxisLineUtils.ThickLineOffsetOrder());

                // With more than two vertical lines only the first and last by offset are kept.
                vert.retainAll(ImmutableList.of(vert.get(0), vert.get(vert.size() - 1)));
            }

            if (vert.size() == 2) {
                // Only the first two horizontal lines are used, even when more were passed in.
                final GridLines gridLines = new GridLines(vert.get(0), horz.get(0), vert.get(1), horz.get(1));

                if (logger.isTraceEnabled()) {
                    for (final JaggedAxisLine line : gridLines.getLines()) {
                        this.addDebugShapes(
                                AxisLineUtils.projectLines(line.toAxisLines(), FailedCircleDebug.GREEN_MARK));
                    }
                }

                final MaskedImage student = new MaskedImage(this.imageSource, gridLines);
                if (student.getWidth() < 8 || student.getHeight() < 8) {
                    this.image = Blank.getBlankImage();
                    logger.debug("Failed to extract student name image.");
                } else {
                    final ImageSource cropped = ExamUtils.trimBlankEdges(student, Side2.ALL_SIDES, 0.995);
                    if (logger.isTraceEnabled()) {
                        this.debugValues.put(ScanSetting.DPI, this.origin);
                        this.debugValues.put(ScanSetting.StudentNameToBeCropped, cropped);
                    }

                    final ImageSource trimmedImage = NameTrimmer.trimStudentName(cropped, this.origin, 100.0, null);
                    if (trimmedImage.getWidth() < 8 || trimmedImage.getHeight() < 8) {
                        this.image = Blank.getBlankImage();
                        logger.debug("Failed to extract student name image.");
                    } else {
                        final Rectangle outer = gridLines.getOuterRect();
                        final Rectangle inner = gridLines.getInnerRect();

                        // The output rectangle is halfway between the outer and inner grid
                        // rectangles; example: outer (100, 200, 400, 80) and inner (104, 204, 392,
                        // 72) give (102, 202, 396, 76).
                        final Rectangle outputSize = new Rectangle((outer.x + inner.x) / 2, (outer.y + inner.y) / 2,
                                (outer.width + inner.width) / 2, (outer.height + inner.height) / 2);

                        if (logger.isDebugEnabled()) {
                            this.addDebugShape(new ScaledImage(trimmedImage, outputSize));
                            this.addDebugShape(
                                    new ClipRect(outputSize).setChild(FailedCircleDebug.RED_MARK));
                        }

                        this.image = ImageUtils.toBufferedImage(trimmedImage);
                    }

                }
            }
        }
    }

    /**
     * Measures every real circle in every table and stores the Measurement as the cell tag.
     * Circles meeting the dark threshold feed the intensity statistics; those with intensity above
     * 0.4 also go into an ascending multiset, where outliers by standard deviation are flagged
     * unmarked. Returns null when the multiset is empty.
     */
    private DescriptiveStatistics computeStatistics() {
        final Multiset<CircleIntensity> m = TreeMultiset.create();
        final DescriptiveStatistics stats = new DescriptiveStatistics();

        this.sortTables();
        for (final LocatedBox lb : this.tables) {
            final Table2 table = lb.getBox();
            final Cell2[][] grid = table.getCells();
            final int n = grid.length;
            final int m2 = grid[0].length;
            logger.debug(table.describe());
            logger.debug(table.getAlphabet());
            for (int i = 0; i < n; ++i) {
                logger.trace("row {}:\n", i + 1);
                for (int j = 0; j < m2; ++j) {
                    final Cell2 cell = grid[i][j];
                    if (cell != null && !cell.hasNoCircle()) {
                        final Circle circle = cell.getCircle();
                        if (!circle.isPlaceholder()) {
                            final Measurement data = circle.measure(this.imageSource);
                            cell.setTag(data);
                            logger.trace("Pct filled and intensity is {}", data);
                            // The mean and deviation cover all circles meeting the dark threshold,
                            // including those at or below 0.4 intensity that stay out of the
                            // multiset.
                            if (Circle.meetsDarkThreshold(data.getPctFilled())) {
                                if (data.getIntensity() > 0.4) {
                                    m.add(new CircleIntensity(circle, data.getIntensity()));
                                }
                                stats.addValue(data.getIntensity());
                            }
                        }
                    }
                }
            }
        }

        if (!m.isEmpty()) {
            boolean foundDark = false;
            double lastDev = 0.0;
            final double mean = stats.getMean();
            final double stddev = stats.getStandardDeviation();
            for (final CircleIntensity ci : m) {
                // Example: with mean 0.5 and standard deviation 0.1, intensity 0.95 gives a
                // deviation of 4.5.
                final double dev = (ci.intensity - mean) / stddev;
                if (dev > 2.0) {
                    logger.trace("Outlier: deviation = {}, intensity = {}, pctInCircle = {}, circle = {}.",
                            new Object[] { dev, ci.intensity, ci.circle.fillRatio(), ci.circle });
                }
                // foundDark is set once, at the first entry above 2 deviations whose deviation
                // jumps by more than 0.75 over the entry before it; it stays set for every higher
                // entry.
                if (dev > 2.0 && !foundDark) {
                    final double delta = dev - lastDev;
                    if (delta > 0.75) {
                        foundDark = true;
                    }
                }
                // Example: with mean 0.5 and standard deviation 0.1, intensity 0.95 (4.5
                // deviations) is flagged whatever its sparseness, while 0.8 (3.0 deviations) is
                // flagged only if sparse and foundDark is already set.
                if (ci.intensity > 0.75
                        && (dev > 2.5 && foundDark && ci.circle.isSparse() || dev > 3.5 && ci.circle.isSparse()
                                || dev > 4.0)) {
                    ci.circle.setCachedUnmarked(Boolean.valueOf(true));
                }
                lastDev = dev;
            }
        }

        if (logger.isTraceEnabled()) {
            final double[] values = stats.getSortedValues();
            final double mean2 = stats.getMean();
            final double stddev2 = stats.getStandardDeviation();
            // Looks only at the top tenth of sorted values; example: with 50 values, k runs from
            // 45 to 49 and the percentiles logged are 90.0 to 98.0.
            for (int k = values.length * 9 / 10; k < values.length; ++k) {
                final double value = values[k];
                final double deviation = (value - mean2) / stddev2;
                if (deviation > 2.0) {
                    final String msg = String.format(
                            "intensity = %.2f; percentile = %.1f; deviations from mean = %.2f.\n", value,
                            (double) (k * 100) / values.length, deviation);
                    logger.trace(msg);
                }
            }
        }

        logger.debug("stats: {}", stats);
        if (m.isEmpty()) {
            return null;
        }
        return stats;
    }

    /**
     * Marks every table after the first in sorted order; the first is marked directly in process.
     */
    private void markFilledCircles() {
        for (final Table2 table : this.getAnswerTables()) {
            this.markBestFillPerRow(table);
        }
    }

    /**
     * For each row the scanner reports with no empty count and a count of 0, finds the real
     * circles with the highest and second-highest fill. The best one is flagged as not unmarked
     * only if it beats the runner-up by more than 0.25, and rows that fail leave their circles as
     * they are. The tags must already be set by computeStatistics.
     */
    private void markBestFillPerRow(Table2 table) {
        final Cell2[][] grid = table.getCells();
        final int m = grid.length;
        logger.debug(table.describe());
        logger.debug(table.getAlphabet());
        final CellScanner scanner = new CellScanner(table);
        for (int i = 0; i < m; ++i) {
            logger.trace("row {}:\n", i + 1);
            scanner.scanRow(i);
            if (scanner.getEmptyCount() <= 0) {
                if (scanner.getCount() == 0) {
                    final Cell2[] row = grid[i];
                    Cell2 bestCell = null;
                    Cell2 nextCell = null;
                    for (final Cell2 cell : row) {
                        if (cell != null && !cell.hasNoCircle()) {
                            final Circle circle = cell.getCircle();
                            if (!circle.isPlaceholder()) {
                                // Circles already flagged unmarked are left out of the ranking. So are
                                // circles with no measurement or at most 0.2 filled.
                                if (circle.getCachedUnmarked() == null || !circle.getCachedUnmarked()) {

                                    final Measurement data = cell.getTag();
                                    logger.trace("Pct filled and intensity is {}", data);
                                    if (data == null || data.getPctFilled() <= 0.2) {
                                        continue;
                                    }

                                    // Keeps the top two fills; a strict comparison means a tie
                                    // with the best becomes the runner-up, so 0.7 and 0.7 give a
                                    // difference of 0 and no mark.
                                    if (bestCell == null) {
                                        bestCell = cell;
                                    } else if (cell.getTag().getPctFilled() > bestCell.getTag().getPctFilled()) {
                                        nextCell = bestCell;
                                        bestCell = cell;
                                    } else if (nextCell == null
                                            || cell.getTag().getPctFilled() > nextCell.getTag().getPctFilled()) {
                                        nextCell = cell;
                                    }
                                }
                            }
                        }
                    }

                    if (bestCell != null) {
                        // A missing runner-up counts as 0; example: fills 0.9, 0.5 and 0.1 skip
                        // 0.1, and 0.9 − 0.5 = 0.4 marks the 0.9 circle, while 0.6 against 0.45
                        // differs by only 0.15 and marks nothing.
                        final double next = (nextCell == null) ? 0.0 : nextCell.getTag().getPctFilled();
                        final double diff = bestCell.getTag().getPctFilled() - next;
                        if (diff > 0.25) {
                            bestCell.getCircle().setCachedUnmarked(false);
                            logger.trace("Updated best filled circle for [{}, {}]", bestCell.getRow(),
                                    bestCell.getCol());
                        }
                    }
                }
            }
        }
    }

    /**
     * Outlines every real circle of every table, and only when debug logging is on.
     */
    private void addFilledDebugMarks(final List<Drawable> debugShapes2) {
        if (!logger.isDebugEnabled()) {
            return;
        }

        for (final LocatedBox lb : this.tables) {
            final Table2 table = lb.getBox();
            final Cell2[][] grid = table.getCells();
            final int n = grid.length;
            final int m = grid[0].length;
            for (int i = 0; i < n; ++i) {
                for (int j = 0; j < m; ++j) {
                    final Cell2 cell = grid[i][j];
                    if (cell != null) {
                        if (!cell.hasNoCircle()) {
                            final Circle circle = cell.getCircle();
                            if (!circle.isPlaceholder()) {
                                debugShapes2.add(new RectOutline(circle));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps each large region in a candidate with no location yet; when more than two exist, the
     * two that sort last under Candidate's own ordering are dropped.
     */
    private LinkedList<Candidate> buildLargeFigures(
            final Collection<PointRegion> collection) {
        final LinkedList<Candidate> figuresWithThickAxisLines = Lists.newLinkedList();
        for (final PointRegion m : collection) {
            final Candidate build = Candidate.create(null, m, this.origin, AnswerSheetExtractor.defaultOffset);
            figuresWithThickAxisLines.add(build);
        }

        if (figuresWithThickAxisLines.size() > 2) {
            Collections.sort(figuresWithThickAxisLines);
            figuresWithThickAxisLines.removeLast();
            figuresWithThickAxisLines.removeLast();
        }
        return figuresWithThickAxisLines;
    }

    /**
     * Keeps only the second-smallest-offset and the largest-offset line when both are at least as
     * thick as the second-thickest line minus 6. Otherwise the list stays whole but is left in
     * offset order. Lists under three are untouched; the method is used for both orientations.
     */
    private static void trimToOuterLines(final List<ThickAxisLine> vertLines) {

        final int n = vertLines.size();
        if (n < 3) {
            return;
        }
        Collections.sort(vertLines, new ThickAxisLineUtils.ThickLineThicknessOrder());
        final ThickAxisLine hit = vertLines.get(n - 2);
        // Example: thicknesses 9, 8, 2 and 8 sort to 2, 8, 8, 9, so index n − 2 gives 8 and the
        // threshold is 2.
        final int thickness = hit.getThickness() - 6;
        Collections.sort(vertLines, new ThickAxisLineUtils.ThickLineOffsetOrder());
        // Index 1 skips the line with the smallest offset, as the three-line case in assignTables
        // does.
        final ThickAxisLine first = vertLines.get(1);
        final ThickAxisLine last = vertLines.get(n - 1);
        if (first.getThickness() < thickness || last.getThickness() < thickness) {
            return;
        }
        vertLines.clear();
        vertLines.add(first);
        vertLines.add(last);
    }

    /**
     * Wraps each rectangle in a ClipRect with no child style, for drawing the cell bounds found by
     * TableFinder.
     */
    private static List<Drawable> toDebugShapes(final List<Rectangle> lines) {
        final List<Drawable> shapes = Lists.newLinkedList();
        for (final Rectangle r : lines) {
            shapes.add(new ClipRect(r));
        }
        return shapes;
    }

    /**
     * Renders the tables in top-left-distance order, followed by an Errors section only when there
     * are errors, which AnswerKeyBuilder.sortIssues sorts first.
     */
    public final List<String> getReport() {

        this.sortTables();

        final List<String> lines = Lists.newArrayList();
        for (final LocatedBox box : this.tables) {
            lines.addAll(box.getBox().render());
        }

        if (!this.errors.isEmpty()) {
            lines.add("Errors:");
            AnswerKeyBuilder.sortIssues(this.errors);
            for (final AnswerSheetError issue : this.errors) {
                lines.add(issue.toLogString());
            }
        }

        return lines;
    }

    public final List<Drawable> getDebugShapes() {
        // Returns the field itself, so callers see shapes added after the call.
        return this.debugShapes;
    }

    public final Map<ScanSetting, Object> getDebugValues() {
        return this.debugValues;
    }

    /**
     * Same squared-distance order as in assignTables, but on each box's getLocation2; the sort is
     * stable, so equal distances keep build order.
     */
    private void sortTables() {
        Collections.sort(this.tables, new Comparator<Object>() {
            @Override
            public final int compare(Object lb1, Object lb2) {
                final LocatedBox box1 = (LocatedBox) lb1;
                final LocatedBox box2 = (LocatedBox) lb2;
                final Point p1 = box1.getLocation2();
                final Point p2 = box2.getLocation2();
                return Ints.compare(p1.x * p1.x + p1.y * p1.y, p2.x * p2.x + p2.y * p2.y);
            }
        });
    }

    public final BufferedImage getImage() {
        // Null unless name extraction reached its cropping step.
        return this.image;
    }

    public final IdBoxes getNameEntry() {
        return this.nameEntry;
    }

    public final Table2 getFirstTable() {
        // Sorts first, so the table nearest the top-left corner is returned.
        this.sortTables();
        return this.tables.get(0).getBox();
    }

    /**
     * Every table except the nearest to the top-left corner, in sorted order; together with
     * getFirstTable this covers all of tables.
     */
    public final List<Table2> getAnswerTables() {
        this.sortTables();
        final List<Table2> result = Lists.newArrayList();
        for (final LocatedBox box : this.tables.subList(1, this.tables.size())) {
            result.add(box.getBox());
        }
        return result;
    }

    public final void setSource(AnswerSheetSource source2) {
        // Must be called before process, which passes the source to SheetMatcher when it starts.
        this.source = source2;
    }

    public final int getLayoutSize() {
        // Returns the form bar-code value of the layout detected in the constructor.
        return this.tableLayout.getFormBarCodeValue();
    }

    public final List<AnswerSheetError> getErrors() {
        return this.errors;
    }

    /**
     * Pairs a circle with its measured intensity, so the multiset in computeStatistics keeps them
     * in ascending intensity order.
     */
    static final class CircleIntensity implements Comparable<Object> {
        private final Circle circle;
        private final double intensity;

        public CircleIntensity(final Circle circle, final double frac) {
            this.circle = circle;
            this.intensity = frac;
        }

        @Override
        public final int compareTo(final Object o) {
            // Compares intensity alone, so two circles with equal intensity compare as equal.
            final int n = Double.compare(this.intensity, ((CircleIntensity) o).intensity);
            return n;
        }
    }
}
