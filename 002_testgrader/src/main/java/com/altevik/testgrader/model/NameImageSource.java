/*
 * Loads the image of a student's handwritten name for a sheet file path by looking up its
 * graded-sheet record in the registry given at construction, and returns null when no record
 * exists.
 */
package com.altevik.testgrader.model;

import java.awt.Point;
import java.awt.image.BufferedImage;

import com.altevik.testgrader.newpdf.parse.ImageLoader;

public final class NameImageSource implements ImageLoader
{
    private AnswerSheetRegistry sheets;

    public NameImageSource(AnswerSheetRegistry r)
    {
        this.sheets = r;
    }

    @Override
    public final BufferedImage loadImage(String sheetFilePath)
    {
        GradedSheet record;
        return (record = this.sheets.get(sheetFilePath)) == null ? null : record.getImageOfWrittenName();
    }

    @Override
    public final Point getOrigin()
    {
        // Every sheet gets the same fixed origin of (300, 300).
        return new Point(300, 300);
    }
}
