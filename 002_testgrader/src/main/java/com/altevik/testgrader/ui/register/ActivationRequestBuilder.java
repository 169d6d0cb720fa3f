/*
 * Builds the JSON body of an activation request. The type is fixed at construction and a license
 * key can be set fluently. Each call to build adds the version, computer id, OS and current time.
 */
package com.altevik.testgrader.ui.register;

import com.google.gson.JsonObject;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.app.AppInfo;
import com.altevik.testgrader.ui.app.AppVersion;
import com.altevik.testgrader.ui.app.LicenseKey;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

public final class ActivationRequestBuilder {
	private final ActivationType type;
	private LicenseKey license;

	public ActivationRequestBuilder(ActivationType type) {
		if (type == null)
			throw new NullPointerException("Activation type cannot be null.");

		this.type = type;
	}

	public ActivationRequestBuilder setLicense(LicenseKey license) {
		this.license = license;
		return this;
	}

	public JsonObject build() {
		JsonObject output = new JsonObject();

		output.addProperty("activate", type.name());
		boolean hasLicense = ExamUtils.isKeyUsable(license);
		// A key that passes ExamUtils.isKeyUsable supplies its own version id; otherwise,
		// including when no license was set, the running build id is sent.
		output.addProperty("versionId", hasLicense ? license.getVersionId() : AppVersion.getCurrent().getBuildId());
		output.addProperty("computerId", LicenseActivation.getComputerId());
		// This is checked against null rather than usability, so a key that is set but unusable is
		// still sent as licenseKey.
		if (license != null) {
			output.addProperty("licenseKey", license.getKey());
		}

		// Any platform that is not Mac is reported as Windows.
		output.addProperty("os", AppInfo.isMac() ? "Mac" : "Windows");
		Date now = new Date();
		String ts = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.format(now);
		output.addProperty("ts", ts);

		return output;
	}
}
