/*
 * Saves a TestModel into a zip-format archive and loads one back, either from such an archive or
 * from a PDF that carries an embedded model. save writes a ModelXml as the core.xml entry of a
 * temporary archive beside the target, adds the answer images, reads core.xml back as a check and
 * unmounts the TrueZIP file system; only after that does it delete the target and rename the
 * temporary file over it. openFile reads core.xml, builds the model, optionally loads the answer
 * images and also unmounts in a finally block. Every archive path goes through one shared
 * detector, which registers a jar driver for the "gyt" suffix.
 */
package com.altevik.testgrader.persist;

import com.altevik.testgrader.file.FileHelper;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.persist.images.AnswerImages;

import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileReader;
import de.schlichtherle.truezip.file.TFileWriter;
import de.schlichtherle.truezip.file.TVFS;
import de.schlichtherle.truezip.fs.archive.zip.JarDriver;
import de.schlichtherle.truezip.socket.sl.IOPoolLocator;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.simpleframework.xml.core.Persister;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelFiles {

    private static final Logger log = LoggerFactory.getLogger(ModelFiles.class);

    private static final TArchiveDetector archiveDetector
            = new TArchiveDetector("gyt", new JarDriver(IOPoolLocator.SINGLETON));

    @SneakyThrows
    public static void save(
            final File file,
            TestModel m) throws IOException
            {
        ModelXml mxml = new ModelXml(m);

        // The temporary name is created in the target's own directory and takes the target's
        // extension, so the final renameTo stays within that directory.
        final File modelDb = File.createTempFile("gyt", "." + ExamUtils.fileExtension(file), file.getParentFile());
        // Only the unique name is kept; the archive is written below.
        modelDb.delete();
        boolean keepTemp = false;

        try {
            try {
                TFile core = new TFile(modelDb, "core.xml", archiveDetector);
                TFileWriter w = new TFileWriter(core);
                try {
                    new Persister().write(mxml, w);
                }
                finally {
                    IOUtils.closeQuietly(w);
                }

                AnswerImages.writeImages(m, modelDb);

                try {
                    // The 30 ms pause comes before the verification read; an interrupt only ends
                    // the pause early and the save carries on.
                    long delay = 30L;
                    Thread.sleep(delay);
                }
                catch (InterruptedException e) {
                    // ignore
                }

                // Read the written file back to verify it.
                readModelXml(modelDb);
            }
            finally {
                // Make sure that the file is closed.
                TVFS.umount();
            }

            // If the target cannot be deleted, the save stops here before the rename, so the
            // finally block still removes the temporary archive.
            if (file.exists() && !file.delete()) {
                String msg = String.format("Unable to save file \"%s\".\n\n"
                        + "Please make sure that the file is not being used by "
                        + "another process.", file.getAbsolutePath());
                throw new IOException(msg);
            }
            // The old file is already deleted at this point, so the temporary archive holds the
            // only copy of the data and must not be removed.
            if (!modelDb.renameTo(file)) {
                keepTemp = true;
                throw new IOException(String.format("Unable to save file \"%s\". The saved data remains in \"%s\".",
                        file.getAbsolutePath(), modelDb.getAbsolutePath()));
            }
        } catch (IOException e) {
            log.error("Unable to save file \"{}\".  {}", file.getAbsolutePath(), e.getMessage());
            throw e;
        } catch (Exception e) {
            // Other failures, such as those from the XML write, the image writing or the
            // verification read, are wrapped so that callers receive an IOException.
            log.error("Unable to save file \"{}\".  {}", file.getAbsolutePath(), e.getMessage());
            throw new IOException(e);
        }
        finally {
            // Removes the temporary archive unless the rename failed after the old file was
            // removed; after a successful rename the name no longer exists.
            if (!keepTemp) {
                modelDb.delete();
            }
        }
    }

    public static TestModel open(File file) throws IOException {
        return openFile(file, true);
    }

    @SneakyThrows
    public static TestModel openFile(File file, boolean loadAnswers) throws IOException {
        TestModel result;
        // PDF files bypass the archive and take the model embedded in the PDF, so no unmount is
        // done for them.
        if (FileHelper.isPdfFile(file)) {
            result = ExamUtils.readEmbeddedModel(file);
        }
        else {
            try {
                ModelXml modelF;
                try {
                    modelF = readModelXml(file);
                    result = modelF.buildModel2();
                    if (loadAnswers) {
                        AnswerImages.readImages(result, file);
                    }
                }
                catch (Exception e) {
                    log.error("Unable to open file \"{}\".  {}", file.getAbsolutePath(), e.getMessage());
                    throw new IOException(e);
                }
            } finally {
                // Make sure that the file is closed.
                TVFS.umount();
            }
        }

        return result;
    }

    /**
     * Opens only the core.xml entry; the reader is closed quietly, but the archive stays mounted
     * until the caller runs TVFS.umount.
     */
    private static ModelXml readModelXml(File f) throws Exception {
        TFile core = new TFile(f, "core.xml", archiveDetector);
        TFileReader r = new TFileReader(core);
        try {
            ModelXml result = new Persister().read(ModelXml.class, r);
            return result;
        }
        finally {
            IOUtils.closeQuietly(r);
        }
    }

    public static TArchiveDetector getArchiveDetector() {
        return archiveDetector;
    }
}
