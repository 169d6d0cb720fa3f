/*
 * Draws the bundled header-shadow image stretched over innerBox after insetting it first by the
 * format's margin, then by the format's simple box shadow margin. A null format or a null shadow
 * margin draws nothing.
 */
package com.altevik.testgrader.newpdf.format;

import java.awt.geom.Rectangle2D;

import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdf.tools.RectangleUtils;

import lombok.SneakyThrows;

public class HeaderShadowDrawer {

    public static final Margin headerMargin = new MarginBuilder().leftPt(0.5).rightPt(-7.5).topPt(1).bottomPt(-8.5).build();

    @SneakyThrows
    public static void drawHeaderShadow(DrawingTarget writer, Rectangle2D innerBox, Format format) {
        if (format == null || format.getSimpleBoxShadow() == null)
            return;

        Margin shadow = format.getSimpleBoxShadow();
        Rectangle2D target = innerBox;
        if (format != null) {
            target = ExamUtils.applyMarginInsets(format.getMargin(), target);
        }
        target = RectangleUtils.insetRect(target, shadow);

        // Try-with-resources closes the image stream after drawImage, even when drawing throws.
        try (NamedResource res = new NamedResource("/img/header-shadow.jpg",
                HeaderShadowDrawer.class.getResourceAsStream("/img/header-shadow.jpg"))) {
            writer.drawImage(res, target.getMinX(), target.getMinY(), target.getWidth(), target.getHeight());
        }
    }

}
