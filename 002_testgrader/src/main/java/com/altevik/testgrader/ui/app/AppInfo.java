/*
 * Holds application-wide information: a fixed name and website, a version read from a classpath
 * properties file, operating system checks, and the current license. A single instance is created
 * by the static block at class load, after the logger field is set, and getInstance returns it.
 * The license is decoded lazily from the stored key on first request. setLicense replaces it after
 * saving the new key. Both paths hold the instance lock while touching the field.
 */
package com.altevik.testgrader.ui.app;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import com.altevik.testgrader.newpdf.score.ExamUtils;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppInfo {

    private static final Logger logger = LoggerFactory.getLogger(AppInfo.class);

    private static AppInfo instance;

    private Properties properties;

    private License license;

    public static AppInfo getInstance() {
        return instance;
    }

    /**
     * A missing /App.prop leaves the properties empty, so getVersion then returns the empty
     * string.
     */
    private AppInfo() {
        this.properties = new Properties();

        InputStream inputStream = null;

        try {
            inputStream = this.getClass()
                .getResourceAsStream("/App.prop");

            if (inputStream != null) {
                this.properties.load(inputStream);
            }

        } catch (IOException e) {
            // Keep whatever properties were loaded so far.

        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    public static String getAppName() {
        return "Quiz Scorer Studio";
    }

    public final String getVersion() {
        return this.properties.getProperty("version", "");
    }

    public static URL getWebsiteUrl() {
        try {
            return new URL("https://www.quizscorer.example");

        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static String getWebsiteHost() {
        return "www.quizscorer.example";
    }

    /**
     * If decoding throws, the error is logged and the field stays null. Each later call then loads
     * and decodes the key again.
     */
    public final synchronized License getLicense() {
        if (this.license == null) {
            LicenseKey key = LicenseStore.getInstance()
                .loadKey();

            try {
                this.license = LicenseBuilder.decode(key);

            } catch (Exception e) {
                logger.error("Unable to build license.", e);
            }
        }

        return this.license;
    }

    public static boolean isWindows() {
        return SystemUtils.IS_OS_WINDOWS;
    }

    public static boolean isMac() {
        return SystemUtils.IS_OS_MAC;
    }

    public final void setLicense(
        License license
    ) {
        // Licenses that ExamUtils.isActivatable rejects are ignored: nothing is stored and the
        // current license is kept.
        if (ExamUtils.isActivatable(license)) {
              LicenseStore.getInstance()
                .saveKey(license.getLicenseKey());

            synchronized(this) {
                this.license = license;
            }
        }
    }

    static {
        AppInfo.instance = new AppInfo();
    }
}
