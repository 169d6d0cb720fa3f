/*
 * Image slot for the picture of the handwritten name, stored under the names folder and read and
 * written straight on the sheet.
 */
package com.altevik.testgrader.persist.images;

import com.altevik.testgrader.model.GradedSheet;

import java.awt.image.BufferedImage;

public class NameImage implements ImageSlot {

    @Override
    public final String folderName() {
        return "names";
    }

    @Override
    public final BufferedImage getImage(GradedSheet gs) {
        return gs.getImageOfWrittenName();
    }

    @Override
    public final void setImage(GradedSheet gs, BufferedImage img) {
        gs.setImageOfWrittenName(img);
    }

}
