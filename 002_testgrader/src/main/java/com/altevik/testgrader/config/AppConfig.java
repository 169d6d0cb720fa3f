/*
 * Reads the application's URLs, token refresh window and debug flag once, by key through
 * AppPaths.getEnvOrDefault with built-in fallbacks, and exposes them through one eagerly created
 * instance. The account and server URLs default to paths under the root URL, and each of the three
 * URLs is made to end in a slash so callers can append relative paths directly.
 */
package com.altevik.testgrader.config;

import com.altevik.testgrader.i.text.TextUtils;
import com.altevik.testgrader.util.AppPaths;

public final class AppConfig {
    /**
     * Built during class initialization, so every value is fixed for the life of the process.
     */
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public final String getBaseUrl() {
        return this.baseUrl;
    }

    public final String getAccountUrl() {
        return this.accountUrl;
    }

    public final String getServerUrl() {
        return this.serverUrl;
    }

    public final String getTokenRefreshWindow() {
        return this.tokenRefreshWindow;
    }

    public final boolean isDebug() {
        return this.debug;
    }

    private final String rootUrl;
    private final String baseUrl;
    private final String accountUrl;
    private final String serverUrl;
    private final String tokenRefreshWindow;
    private final boolean debug;

    private AppConfig() {
        final String rootUrl = withTrailingSlash(AppPaths.getEnvOrDefault("GYT_BASE_URL", "https://www.scoring-portal.example/"));
        this.rootUrl = rootUrl;
        this.baseUrl = rootUrl;
        this.accountUrl = withTrailingSlash(AppPaths.getEnvOrDefault("GYT_ACCOUNT_URL", rootUrl + "account/#/"));
        this.serverUrl = withTrailingSlash(AppPaths.getEnvOrDefault("GYT_SERVER_URL", rootUrl + "gyt17/"));
        // Kept as the raw string; the default P12DT12H has the ISO-8601 duration form (12 days 12
        // hours), and nothing here parses or checks it.
        this.tokenRefreshWindow = AppPaths.getEnvOrDefault("GYT_TOKEN_REFRESH_WINDOW", "P12DT12H");
        this.debug = TextUtils.isTrueString(AppPaths.getEnvOrDefault("GYT_DEBUG", null));
    }

    /**
     * Adds a slash only when one is missing, so "x/" stays "x/" and "x" becomes "x/"; a null url
     * throws here.
     */
    private static String withTrailingSlash(String url) {
        if (url.endsWith("/")) {
            return url;
        }
        return url + '/';
    }
}
