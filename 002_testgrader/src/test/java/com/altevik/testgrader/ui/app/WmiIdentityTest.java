package com.altevik.testgrader.ui.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Without WMI (no COM on this machine) every query of the Windows identity provider fails, and it builds the
 * computer id from its other source.
 */
class WmiIdentityTest {
    @Test
    void computerIdIsBuiltAndStable() {
        ComputerId first = IdentityProviderHolder.getProvider().getIdentity();
        assertTrue(first.toString().contains("AltId"), first.toString());
        assertEquals(32, first.getHexDigest().length());
        assertEquals(first.getHexDigest(), new g().getIdentity().getHexDigest());
    }
}
