/*
 * Describes one kind of answer-sheet image: the folder it is stored in, and how to read it from
 * and write it to a graded sheet.
 */
package com.altevik.testgrader.persist.images;

import com.altevik.testgrader.model.GradedSheet;

import java.awt.image.BufferedImage;

public interface ImageSlot {
    String folderName();
    BufferedImage getImage(GradedSheet gs);
    void setImage(GradedSheet gs, BufferedImage img);
}
