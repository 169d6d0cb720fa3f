/*
 * Names the activation requests; build sends the constant's name as the "activate" value.
 */
package com.altevik.testgrader.ui.register;

public enum ActivationType {
	CheckStatus,
	FreeTrial,
	Subscription,
	RefreshToken
}
