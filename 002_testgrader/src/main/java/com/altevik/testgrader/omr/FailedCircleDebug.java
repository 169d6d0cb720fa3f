/*
 * Holds debug settings that are read once when the class loads: an optional output file path from
 * a bundled properties resource, and an environment flag. It also holds shared stroke styles and a
 * logger. The file lookup turns every failure into null, so callers of getFailedCircleFile must
 * treat null as the feature being off.
 */
package com.altevik.testgrader.omr;

import com.altevik.testgrader.drawing.ColorFill;
import com.altevik.testgrader.drawing.StrokeStyle;
import com.altevik.testgrader.file.FileHelper;
import com.altevik.testgrader.i.text.TextUtils;
import com.altevik.testgrader.util.AppPaths;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FailedCircleDebug
{
    public static final Logger LOGGER = LoggerFactory.getLogger("com.altevik.testgrader.omr.SaveFailedCircleImages");
    /**
     * Static initialisers run in textual order, so this is read at class load, after LOGGER has
     * been set.
     */
    private static File failedCircleFile = loadFailedCircleFile();

    public static final StrokeStyle RED_MARK = new StrokeStyle().setDashed().setChild(new ColorFill(Color.RED)).setWidth(0.0);
    public static final StrokeStyle GREEN_MARK = new StrokeStyle().setSolid().setChild(new ColorFill(Color.GREEN)).setWidth(0.5);
    public static final StrokeStyle BLUE_MARK = new StrokeStyle().setDashed().setWidth(1.0).setChild(new ColorFill(Color.BLUE));
    public static final StrokeStyle PINK_MARK = new StrokeStyle().setDashed().setWidth(1.0).setChild(new ColorFill(Color.PINK));

    /**
     * Read once at class load, so later changes to the environment variable have no effect.
     */
    private static final boolean forceOldLayout = TextUtils.isTrueString(AppPaths.getEnvOrDefault("GYT_FORCE_OLD_LAYOUT", ""));

    /**
     * Synchronized so that concurrent callers do not race while FileHelper picks a unique new file
     * from the configured path.
     */
    public static synchronized File getFailedCircleFile() throws IOException
    {
        if (failedCircleFile == null) return null;
        else return FileHelper.createNewFileUnique(failedCircleFile);
    }

    private static File loadFailedCircleFile() {
        Properties props = new Properties();
        // A relative resource name resolves against the package of Coordinate, which is this same
        // package.
        try (InputStream stream = Coordinate.class.getResourceAsStream("DebugTools.prop")) {
            // A missing resource, a read error and a blank property all yield null rather than an
            // exception.
            if (stream == null) {
                return null;
            } else {
                props.load(stream);
            }
        } catch (IOException ex) {
            return null;
        }
        String failedCircleFilePath = props.getProperty("FAILED_CIRCLE_FILE");
        if (StringUtils.isBlank(failedCircleFilePath)) {
            return null;
        }
        return new File(failedCircleFilePath);
    }

    public static boolean isForceOldLayout() {
        return forceOldLayout;
    }
}
