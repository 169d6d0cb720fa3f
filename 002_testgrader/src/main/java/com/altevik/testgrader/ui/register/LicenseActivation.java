/*
 * Derives the computer id sent to the server and renews a license. activate posts a token-refresh
 * request and installs the returned license in AppInfo.
 */
package com.altevik.testgrader.ui.register;

import com.altevik.testgrader.server.ServerResponse;
import com.altevik.testgrader.ui.app.AppInfo;
import com.altevik.testgrader.ui.app.AppVersion;
import com.altevik.testgrader.ui.app.IdentityProviderHolder;
import com.altevik.testgrader.ui.app.License;
import com.altevik.testgrader.ui.app.LicenseBuilder;
import com.altevik.testgrader.ui.app.LicenseKey;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseActivation {
	private static final Logger logger = LoggerFactory.getLogger(LicenseActivation.class);

	public static String getComputerId() {
		String baseComputerId = IdentityProviderHolder.getProvider().getIdentity().getHexDigest();
		int versionId = AppVersion.getCurrent().getBuildId();
		return encodeComputerId(baseComputerId, versionId);
	}

	private static String encodeComputerId(String baseComputerId, int versionId) {
		// The build id becomes at least four uppercase hex digits placed before the identity
		// digest, then the hex is decoded and Base64-encoded URL-safe. For example, build 300
		// gives "012C", so digest "ab" yields bytes 01 2C AB.
		String verHex = String.format("%04X", versionId);
		String input = verHex + baseComputerId;
		try {
			byte[] rawId = Hex.decodeHex(input.toCharArray());
			return Base64.encodeBase64URLSafeString(rawId);
		} catch (DecoderException err) {
			logger.error("Failed to get computer id.", err);
			// Decoding fails on odd-length or non-hex input, such as a build id above 0xFFFF,
			// which formats to five digits.
			return "";
		}
	}

	/**
	 * Requests a token refresh for the given license and stores the license
	 * returned by the server.
	 */
	public static void activate(License license) throws Exception {
		LicenseKey key = license.getLicenseKey();
		ServerResponse resp = ActivationClient.requestTokenRefresh(key);
		// Only a license-only response counts as success; anything else becomes an exception
		// carrying the server's error message.
		if (resp.isLicenseOnly()) {
			License updateLicense = LicenseBuilder.decode(resp.getLicense());
			AppInfo.getInstance().setLicense(updateLicense);
		} else {
			throw new Exception(resp.getErrorMessage());
		}
	}
}
