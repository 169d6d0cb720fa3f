/*
 * Wraps one PDFBox document, either created empty with fixed producer metadata and a type marker
 * or loaded from a file, together with per-document caches and helpers. newPage adds a page of the
 * configured size and returns a ContentWriter for it. Images go through getImageXObject, so each
 * source image is embedded once. isGeneratedDocument reads back the metadata that the creating
 * constructor writes. Callers finish with saveTo and then close.
 */
package com.altevik.testgrader.newpdf.format;

import com.altevik.testgrader.newpdf.font.FontSet;
import com.altevik.testgrader.newpdf.font.MissingCharsManager;
import com.altevik.testgrader.newpdf.font.MissingFontsManager;

import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import lombok.SneakyThrows;

import org.apache.commons.io.FilenameUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public final class PdfDocumentWrapper implements Closeable {
    /** PdfBox object */
    private final PDDocument document;

    /** Primary page size for the document */
    private final PDRectangle pageSize;
    private final boolean compressed;

    /**
     * Keyed by identity: the same BufferedImage instance reuses its XObject, but two separate
     * instances with equal pixels are each embedded.
     */
    private final Map<BufferedImage, PDImageXObject> imageCache = new IdentityHashMap<BufferedImage, PDImageXObject>();
    /**
     * Keyed by NamedResource equality, so equal resources share one embedded image.
     */
    private final Map<NamedResource, PDImageXObject> imageFileCache = new HashMap<NamedResource, PDImageXObject>();
    private final FontSet resourceCache;
    private final MissingCharsManager fontSupport;
    private final MissingFontsManager imageSupport;

    /**
     * A null inputFile gives a new document stamped with producer, author, creator, creation time
     * and the type marker. A loaded file keeps its own metadata. The two trailing flags are handed
     * straight to the missing-character and missing-font managers.
     */
    public PdfDocumentWrapper(File inputFile, PDRectangle pageSize, boolean compressed, boolean doAssertAll, 
            boolean throwMissingHonts) throws IOException {
        this.pageSize = pageSize;
        this.compressed = compressed;
        //Create document
        if (inputFile == null) {
            document = new PDDocument();

            //Initialize the author and other metadata 
            PDDocumentInformation info = document.getDocumentInformation();
            info.setProducer("sheetworks.example"); info.setAuthor("sheetworks.example"); info.setCreator("sheetworks.example");
            Calendar now = Calendar.getInstance(); info.setCreationDate(now);
            //Create a metadata entry to identify a generated document
            document.getDocumentInformation().setCustomMetadataValue("GYTDocType", "GeneratedAnswerSheet"); 
        } else {
            document = PDDocument.load(inputFile);
        }
        resourceCache = new FontSet(this);
        fontSupport = new MissingCharsManager(doAssertAll);
        imageSupport = new MissingFontsManager(throwMissingHonts);
    }

    /**
     * Checks run in order: a different producer or no creation date gives false, a date before the
     * cutoff gives true, and any later date needs the marker entry. Example: matching producer,
     * later date and no marker gives false.
     */
    public static boolean isGeneratedDocument(PDDocument testDocument) {
        PDDocumentInformation info = testDocument.getDocumentInformation();

        //Compare producer
        String testProducer = info.getProducer();
        if (!"sheetworks.example".equals(testProducer)) {
            return false;
        }

        //Any file that was generated before this date is accepted on the producer alone.
        Calendar testDate = info.getCreationDate();
        if (testDate == null) {
            return false;
        }
        Calendar ruleChangedDate = Calendar.getInstance();
        ruleChangedDate.set(2017, Calendar.JUNE, 29);  //06/29/17
        if (testDate.before(ruleChangedDate)) {
            return true;
        }

        //Compare document type marker
        return "GeneratedAnswerSheet".equals(info.getCustomMetadataValue("GYTDocType"));
    }

    public PDDocument getDocument() {
        return document;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public FontSet getResourceCache() {
        return resourceCache;
    }

    public MissingCharsManager getFontSupport() {
        return fontSupport;
    }

    public MissingFontsManager getImageSupport() {
        return imageSupport;
    }

    @SneakyThrows
    public PDImageXObject getImageXObject(NamedResource imageFile) {
        PDImageXObject image = imageFileCache.get(imageFile);
        if (image == null) {
            // The extension is lower-cased, so "Logo.PNG" gives "png" and takes the lossless path.
            // jpg and jpeg are embedded as JPEG data. Any other extension throws an undeclared
            // IOException, and nothing is cached for it.
            String ext = FilenameUtils.getExtension(imageFile.name()).toLowerCase();
            if ("jpg".equals(ext) || "jpeg".equals(ext)) {
                image = JPEGFactory.createFromStream(document, imageFile.stream());
            } else if ("gif".equals(ext) || "bmp".equals(ext) || "png".equals(ext)) {
                image = LosslessFactory.createFromImage(document, ImageIO.read(imageFile.stream()));
            } else {
                throw new IOException("Image type not supported: " + imageFile.name());
            }
            imageFileCache.put(imageFile, image);
        }
        return image;
    }

    public PDImageXObject getImageXObject(BufferedImage testImage) throws IOException {
        PDImageXObject image = imageCache.get(testImage);
        if (image == null) {
            // Every BufferedImage goes through JPEG encoding, unlike gif, bmp and png files, which
            // are stored losslessly.
            image = JPEGFactory.createFromImage(document, testImage);
            imageCache.put(testImage, image);
        }
        return image;
    }

    /**
     * Each call appends the new page at the end of the document.
     */
    @SneakyThrows
    public ContentWriter newPage() {
        PDPage page = new PDPage(pageSize);
        document.addPage(page);
        return new ContentWriter(this, page);
    }

    public void saveTo(File outputFile) throws IOException {
        // A bare file name has no parent and is saved relative to the working directory.
        File parent = outputFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        document.save(outputFile);
    }

    /**
     * Closes the PDFBox document, which owns every cached XObject.
     */
    @Override
    public void close() throws IOException {
        document.close();
    }
}
