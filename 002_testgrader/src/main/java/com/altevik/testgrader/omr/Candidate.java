/*
 * Builds a scored candidate from one point region. Line scanning and grouping run once in create,
 * and the highest line count among the resulting groups becomes the score that compareTo sorts by.
 * The first and second line lists start out null and are filled only by setLines, so callers must
 * call it before reading them.
 */
package com.altevik.testgrader.omr;

import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Ints;
import com.altevik.testgrader.model.SheetLocation;
import com.altevik.testgrader.omr.region.PointRegion;
import com.altevik.testgrader.omr.lines.AxisLine;
import com.altevik.testgrader.omr.lines.AxisLineUtils;
import com.altevik.testgrader.omr.lines.ThickAxisLine;
import com.altevik.testgrader.omr.lines.ThickAxisLineUtils;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.List;

public final class Candidate implements Comparable
{
    private final PointRegion region;
    private final List<ThickAxisLine> groups;
    private final int score;
    private List<ThickAxisLine> firstLines;
    private List<ThickAxisLine> secondLines;

    /**
     * The id argument is accepted but not stored.
     */
    private Candidate(SheetLocation id, PointRegion region, List<ThickAxisLine> groups, int score)
    {
        this.region = region;
        this.groups = groups;
        this.score = score;
    }

    public final PointRegion getRegion()
    {
        return region;
    }

    public final List<ThickAxisLine> getGroups()
    {
        return groups;
    }

    public final List<ThickAxisLine> getSecondLines() {
        return secondLines;
    }

    public final List<ThickAxisLine> getFirstLines() {
        return firstLines;
    }

    public final void setLines(List<ThickAxisLine> firstLines, List<ThickAxisLine> secondLines) {
        this.firstLines = firstLines;
        this.secondLines = secondLines;
    }

    /**
     * Gaps are converted separately for each axis with that axis's DPI. For example, 300 dpi and 1
     * mm give 300 / 25.4 ≈ 11.81, which rounds to 12 pixels.
     */
    public static Candidate create(SheetLocation id, PointRegion region, Point dpi, Point2D maxGapMm)
    {
        int maxHgap = new Dpi(dpi.x).toPixels(maxGapMm.getX());
        int maxVgap = new Dpi(dpi.y).toPixels(maxGapMm.getY());
        List<AxisLine> lines = AxisLineUtils.scanLines(ImmutableList.of(region), maxHgap, maxVgap);
        List<ThickAxisLine> bestLines = ThickAxisLineUtils.groupLines(lines, 20);
        return new Candidate(id, region, bestLines, calcScore(bestLines));
    }

    /**
     * Returns the largest line count among the groups, or Integer.MIN_VALUE when the list is
     * empty, so a candidate with no groups sorts below every other candidate.
     */
    private static int calcScore(List<ThickAxisLine> groups)
    {
        int score = Integer.MIN_VALUE;
        for (ThickAxisLine group : groups) {
            if (group.getLineCount() > score) {
                score = group.getLineCount();
            }
        }
        return score;
    }

    /**
     * Orders candidates ascending by score. Passing anything other than a Candidate throws
     * ClassCastException.
     */
    @Override
    public final int compareTo(Object candidateObj)
    {
        Candidate other = (Candidate) candidateObj;
        return Ints.compare(score, other.score);
    }
}
