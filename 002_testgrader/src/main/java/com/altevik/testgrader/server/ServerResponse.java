/*
 * Immutable result of a server call that holds at most one of an error string, an error JSON
 * element or a data element, depending on which public constructor was used. Callers test for
 * success with isLicenseOnly, read errors through getErrorMessage and pull a license key out of
 * successful data with getLicense.
 */
package com.altevik.testgrader.server;

import com.google.gson.JsonElement;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.app.LicenseKey;

import org.apache.commons.lang3.StringUtils;

public final class ServerResponse {
    private final String errorStr;
    private final JsonElement errorJson;
    private final JsonElement data;

    public ServerResponse(Exception ex) {
        // An exception without a message leaves the response with no error text and no data, so
        // getErrorMessage returns null and isLicenseOnly is false.
        this(ex.getMessage(), null, null);
    }

    /**
     * The second parameter only gives this constructor a signature different from the
     * single-JsonElement data constructor; only the first argument is stored.
     */
    public ServerResponse(JsonElement error, JsonElement nullData) {
        this(null, error, null);
    }

    public ServerResponse(String errorStr) {
        this(errorStr, null, null);
    }

    public ServerResponse(JsonElement data) {
        this(null, null, data);
    }

    private ServerResponse(String errorStr, JsonElement errorJson, JsonElement data) {
        this.errorStr = errorStr;
        this.errorJson = errorJson;
        this.data = data;
    }

    public final boolean isLicenseOnly() {
        // True only for a success: no error text (an empty string counts as none), no error JSON
        // and non-null data.
        return StringUtils.isEmpty(this.errorStr) && this.errorJson == null && this.data != null;
    }

    public final String getErrorMessage() {
        if (StringUtils.isNotEmpty(this.errorStr)) {
            return this.errorStr;
        }

        if (this.errorJson != null) {
            // Only an "all" entry is read from an error object; an object without one yields null,
            // just like a response with no error.
            String errorStr = ExamUtils.getJsonString(this.errorJson, "all", null);
            if (errorStr != null) {
                return errorStr;
            }
        }

        return null;
    }

    public final boolean isConnectionError() {
        String message = this.getErrorMessage();
        // Case-insensitive substring test; e.g. "Connection refused" matches and "HTTP response
        // code: 500" does not. A message containing a line break never matches, because . does not
        // cross it.
        return message != null && message.matches("(?i).*connect.*");
    }

    public final JsonElement getData() {
        return data;
    }

    public final LicenseKey getLicense() {
        if (!this.isLicenseOnly()) {
            return null;
        }

        // The key is read from "license", then from "licenseKey"; if both are empty or absent, the
        // result is null.
        String licenseKey = ExamUtils.getJsonString(this.data, "license", null);
        if (StringUtils.isEmpty(licenseKey)) {
            licenseKey = ExamUtils.getJsonString(this.data, "licenseKey", null);
            if (StringUtils.isEmpty(licenseKey)) {
                return null;
            }
        }

        // -1 is the fallback value passed to getJsonInt for the versionId field.
        int affiliateVersionId = ExamUtils.getJsonInt(this.data, "versionId", -1);

        return new LicenseKey(licenseKey, affiliateVersionId);
    }

    @Override
    public final String toString() {
        return "ServerResponse [errorStr=" + this.errorStr + ", errorJson=" + this.errorJson + ", data=" + this.data + "]";
    }
}
