/*
 * Sends license activation requests to the licensing server: each public method builds a JSON body
 * with ActivationRequestBuilder for one ActivationType, and postActivation sends it. The server's
 * response is returned unchanged.
 */
package com.altevik.testgrader.ui.register;

import com.google.gson.JsonObject;
import com.altevik.testgrader.server.ServerClient;
import com.altevik.testgrader.server.ServerResponse;
import com.altevik.testgrader.config.AppConfig;
import com.altevik.testgrader.ui.app.LicenseKey;

public final class ActivationClient {
	/**
	 * This is computed once when the class loads, so later changes to the configured server URL do
	 * not affect requests.
	 */
	private static final String baseUrl = AppConfig.getInstance().getServerUrl() + "gyt/";

	public static ServerResponse requestFreeTrial() {
		JsonObject req = new ActivationRequestBuilder(ActivationType.FreeTrial).build();
		return postActivation(req);
	}

	public static ServerResponse requestTokenRefresh(LicenseKey license) {
		JsonObject req = new ActivationRequestBuilder(ActivationType.RefreshToken).setLicense(license).build();
		return postActivation(req);
	}

	private static ServerResponse postActivation(JsonObject req) {
		return ServerClient.post(baseUrl, "activate", req);
	}
}
