package com.altevik.testgrader.ui.help;

import com.altevik.testgrader.util.AppPaths;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The help pages ship on the class path under /help. They are copied to the cache directory, so
 * that the system viewer can open them as files.
 */
public final class HelpFiles {
    private static final Logger logger = LoggerFactory.getLogger(HelpFiles.class);

    public static File getDirectory() {
        File dir = new File(AppPaths.getCacheDir(), "help");
        for (HelpTopic topic : HelpTopic.values()) {
            try (InputStream in = HelpFiles.class.getResourceAsStream("/help/" + topic.getFileName())) {
                if (in != null) {
                    FileUtils.copyInputStreamToFile(in, new File(dir, topic.getFileName()));
                }
            } catch (IOException e) {
                logger.error("Unable to copy help file {}.", topic.getFileName(), e);
            }
        }
        return dir;
    }
}
