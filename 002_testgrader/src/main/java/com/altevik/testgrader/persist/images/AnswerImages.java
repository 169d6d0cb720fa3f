/*
 * Copies the name and ID-box images of graded answer sheets between the model and storage. Storage
 * is either entries under per-slot folders inside an archive file, or files under per-slot
 * subfolders of a plain folder. Each ImageSlot supplies the folder name and the get and set for
 * its image, so the same loops serve both kinds of image. Files are named after the sheet ID plus
 * .jpg, and on load that name is turned back into an ID to find the sheet.
 */
package com.altevik.testgrader.persist.images;

import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.persist.ModelFiles;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.file.TFileOutputStream;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import javax.imageio.ImageIO;

import lombok.SneakyThrows;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves and loads answer sheet images, either inside an archive or in a plain folder.
 */
public class AnswerImages {
    private static final Logger log = LoggerFactory.getLogger(AnswerImages.class);

    public static void writeImages(TestModel model, File archiveFile) {
        writeImagesToArchive(model, archiveFile, new NameImage());
        writeImagesToArchive(model, archiveFile, new IdBoxesImage());
    }

    public static void readImages(TestModel model, File archiveFile) {
        readImagesFromArchive(model, archiveFile, new NameImage());
        readImagesFromArchive(model, archiveFile, new IdBoxesImage());
    }

    @SneakyThrows
    private static void writeImagesToArchive(TestModel model, File archiveFile, ImageSlot slot) {
        for (GradedSheet gs : model.getAnswerSheets().getSheets()) {
            String id = gs.getId();
            if (id != null) {
                BufferedImage img = slot.getImage(gs);
                // images smaller than 3x3 are not worth storing
                if (img != null && img.getWidth() >= 3 && img.getHeight() >= 3) {
                    // The entry path is the slot folder plus the sheet ID, for example
                    // names/42.jpg for sheet 42 in the name slot, resolved inside the archive
                    // through the ModelFiles archive detector.
                    TFile tFile = new TFile(archiveFile,
                                        slot.folderName() + '/' + id + ".jpg",
                                        ModelFiles.getArchiveDetector());
                    TFileOutputStream os = new TFileOutputStream(tFile);
                    try {
                        ImageIO.write(img,"JPEG", os);
                    }
                    finally {
                        // Closing in finally releases the entry stream even when encoding fails;
                        // errors raised by close itself are dropped.
                        IOUtils.closeQuietly(os);
                    }
                }
            }
        }
    }

    @SneakyThrows
    private static void readImagesFromArchive(TestModel model, File archiveFile, ImageSlot slot) {
        TFile tFile = new TFile(archiveFile,
                            slot.folderName(),
                            ModelFiles.getArchiveDetector());
        // An archive without this slot's folder just loads no images of that kind.
        if (!tFile.exists()) {
            return;
        }
        // The cast picks the FileFilter overload, since SuffixFileFilter is also a FilenameFilter;
        // the suffix match is case-sensitive, so entries ending in .JPG are not read.
        for (TFile file : tFile.listFiles((FileFilter) new SuffixFileFilter(".jpg"), ModelFiles.getArchiveDetector())) {
            GradedSheet gs = findAnswerSheet(model, file);
            if (gs != null) {
                TFileInputStream is = new TFileInputStream(file);
                try {
                    // ImageIO.read returns null when no reader recognises the data, and that null
                    // is passed to the slot as it is; an IOException here escapes and stops the
                    // loop.
                    BufferedImage img = ImageIO.read(is);
                    slot.setImage(gs, img);
                } finally {
                    IOUtils.closeQuietly(is);
                }
            }
        }
    }

    public static void writeImagesTo(TestModel model, File destFolder, ImageSlot slot) throws IOException {
        // A null model or a missing destination folder returns quietly instead of raising an
        // error.
        if (model == null || !destFolder.exists()) return;
        File slotDestFolder = new File(destFolder, slot.folderName());
        // The only failure reported before any image is written is a slot folder that is absent
        // and cannot be created.
        if (!slotDestFolder.exists() && !slotDestFolder.mkdirs()) {
            throw new IOException(new StringBuilder("Unable to create image folder: \"").append(slotDestFolder).append("\".").toString());
        }
        for (GradedSheet gs : model.getAnswerSheets().getSheets()) {
            String id = gs.getId();
            if (id != null) {
                BufferedImage img = slot.getImage(gs);
                if (img != null && img.getWidth() >= 3 && img.getHeight() >= 3) {
                    File destFile = new File(slotDestFolder, id + ".jpg");
                    // An existing file is left untouched, so saving again into the same folder
                    // keeps the image first written for each ID.
                    if (!destFile.exists()) {
                        ImageIO.write(img, "JPEG", destFile);
                    }
                }
            }
        }
    }

    public static void readImagesFrom(TestModel model, File srsccFolder, ImageSlot slot) {
        // Returns without loading anything when the model is null, the source folder is missing,
        // or that folder has no subfolder for this slot.
        if (model == null || !srsccFolder.exists()) return;
        File slotSrcFolder = new File(srsccFolder, slot.folderName());
        if (!slotSrcFolder.exists()) return;
        for (File file : slotSrcFolder.listFiles((FileFilter) new SuffixFileFilter(".jpg"))) {
            GradedSheet gs = findAnswerSheet(model, file);
            if (gs != null) {
                try {
                    BufferedImage img = ImageIO.read(file);
                    slot.setImage(gs, img);
                } catch (IOException e) {
                    log.error("Failed to load image file {}.", file.getName());
                }
            }
        }
    }

    private static GradedSheet findAnswerSheet(TestModel model, File file) {
        // The ID is the file name without its extension, so 42.jpg looks up sheet 42; when no
        // sheet matches, the name is logged and null is returned, and callers skip that file.
        final String id = FilenameUtils.removeExtension(file.getName());
        GradedSheet gs = model.getAnswerSheets().get(id);
        if (gs == null) {
            log.error("Failed to find answer sheet for {}.", file.getName());
        }
        return gs;
    }
}
