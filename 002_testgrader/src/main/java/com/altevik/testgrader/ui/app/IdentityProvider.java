/*
 * Supplies the machine identity used for license matching; an implementation may return null.
 */
package com.altevik.testgrader.ui.app;

public interface IdentityProvider {

    ComputerId getIdentity();
}
