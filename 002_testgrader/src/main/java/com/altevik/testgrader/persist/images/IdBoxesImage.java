/*
 * Image slot for the ID-box image, stored under the idboxes folder; it reads through the sheet's
 * ID boxes, which may be absent.
 */
package com.altevik.testgrader.persist.images;

import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.IdBoxesBuilder;

import java.awt.image.BufferedImage;

public class IdBoxesImage implements ImageSlot {

    @Override
    public final String folderName() {
        return "idboxes";
    }

    @Override
    public final BufferedImage getImage(GradedSheet gs) {
        // A sheet with no ID boxes has no image to save, so null is returned and the writers skip
        // it.
        return gs.getIdBoxes() == null ? null : gs.getIdBoxes().getIdImage();
    }

    @Override
    public final void setImage(GradedSheet gs, BufferedImage img) {
        // Builds a new ID-boxes value from the sheet's current one with this image set, and stores
        // it back on the sheet.
        gs.setIdBoxes(new IdBoxesBuilder(gs.getIdBoxes()).setImage(img).build());
    }

}
