/*
 * Crops a student-name image to the columns holding writing. It averages each column over a
 * vertically trimmed band and runs EdgeFinder from the left and on the mirrored array to get both
 * edges. It then crops the full-height region between them and strips blank vertical edges. Edges
 * and intermediate arrays go into the optional results map.
 */
package com.altevik.testgrader.strip;

import com.altevik.testgrader.scan.ScanSetting;
import com.altevik.testgrader.imaging.Blank;
import com.altevik.testgrader.imaging.ImageUtils;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.omr.Dpi;
import com.altevik.testgrader.omr.ImageSource;
import com.altevik.testgrader.omr.Side2;
import com.altevik.testgrader.omr.SubImage;

import java.awt.Point;
import java.util.Map;

// 姓名裁剪。
public final class NameTrimmer {

  // dpi分辨率
  private final Dpi xProfile;
  private final Dpi yProfile;

  /**
   * Optional sink for intermediate values; each write checks it for null first.
   */
  private final Map<ScanSetting, Object> results;

  private NameTrimmer(Point dpi, Map<ScanSetting, Object> results) {
    xProfile = new Dpi(dpi.x);
    yProfile = new Dpi(dpi.y);
    this.results = results;
  }

  /**
   * 裁剪学生姓名区的图片集。
   *
   * @param nameRegion 学生姓名区的图片集。
   * @param dpi 图片的分辨率。
   * @param fillFactor 填充系数，当前未使用。
   * @param results 记录中间结果的map结构，可以为null。
   */
  public static ImageSource trimStudentName(final ImageSource nameRegion, final Point dpi, double fillFactor,
                                            final Map<ScanSetting, Object> results) {
    final NameTrimmer trimmer = new NameTrimmer(dpi, results);
    // 先裁去该图片上下的空白区，取0.8毫米与高度的0.25倍中的较小值。
    final int verticalTrim = Math.min(trimmer.yProfile.toPixels(0.8), (int) (0.25 * nameRegion.getHeight()));

    // With height 40 and 0.8 mm wider than 10 pixels, 10 rows go from top and bottom, leaving 20.
    // This band only feeds the column averages; the later crop uses the untrimmed nameRegion.
    final ImageSource trimmedRegion =
        SubImage.cropVertically(nameRegion, verticalTrim, nameRegion.getHeight() - 2 * verticalTrim);


    //获得该图片每一列灰度值的平均值。
    final double[] avgGrays = new double[trimmedRegion.getWidth()];
    for (int i = 0; i < trimmedRegion.getWidth(); i++) {
      final ImageSource stripe = SubImage.columnOf(trimmedRegion, i);
      avgGrays[i] = ExamUtils.averageGray(stripe);
    }
    //记录每列灰度值的平均值，在StudentNameWhiteness中。
    if (trimmer.results != null) {
      trimmer.results.put(ScanSetting.StudentNameWhiteness, avgGrays.clone());
    }

    // Column averages at or below 0.93 count as black, at or above 0.99 as white, and in between
    // as gray.
    PixelClassifier classifier = new PixelClassifier(0.93, 0.99);

    //计算裁剪起始边界。
    int trimStart = EdgeFinder.findEdge(avgGrays, classifier, 100.0, trimmer.xProfile,
        trimmer.results);

    // 如果几乎都泛白了，则无姓名区。

    if (trimStart >= avgGrays.length) {
      trimmer.recordTrim(trimStart, trimStart);
      return Blank.getBlankMatrix();
    }


    // Mirroring lets the same left-to-right search find the right edge: an edge 20 columns from
    // the right of 200 gives trimEnd = 200 - 20 = 180.
    int ii = avgGrays.length;
    double[] reversed = avgGrays == null ? null : new double[ii];
    for (int i = 0; i < ii; i++) {
      reversed[i] = avgGrays[ii - i - 1];
    }
    //计算裁剪结束边界。
    int trimEnd = avgGrays.length - EdgeFinder.findEdge(reversed,
        classifier, 100.0, trimmer.xProfile);
    trimmer.recordTrim(trimStart, trimEnd);
    // Both are 0 only when the left edge is column 0 and the mirrored search found no edge, so the
    // whole region is kept.
    if (trimStart <= 0 && trimEnd <= 0) {
      return ImageUtils.orBlank(nameRegion);
    }

    // When the mirrored search finds no edge right of the left edge, the crop runs to the last column.
    if (trimEnd <= trimStart) {
      trimEnd = avgGrays.length;
    }
    //裁剪并处理左右两侧，然后返回，用于学生姓名的识别。
    ImageSource trimmed = SubImage.cropHorizontally(nameRegion, trimStart, trimEnd - trimStart);
    trimmed = ExamUtils.trimBlankEdges(trimmed, Side2.VERTICAL_SIDES, 0.99);
    return ImageUtils.orBlank(trimmed);
  }

  private void recordTrim(int trimStart, int trimEnd) {
    if (results != null) {
      results.put(ScanSetting.StudentNameTrimStart, new Integer(trimStart));
      results.put(ScanSetting.StudentNameTrimEnd, new Integer(trimEnd));
    }
  }
}
