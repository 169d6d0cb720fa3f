/*
 * Stand-in for SWT's Windows-only org.eclipse.swt.ole.win32.OleAutomation, which SWT's GTK build does not hold.
 * This machine has no COM, so no automation object can be made: the constructor fails with an SWTException, as
 * SWT's does when the ProgID is not registered. Holds only the members that the program calls.
 */
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.SWTException;

public final class OleAutomation {
    private static final int ERROR_INVALID_CLASSID = 1004;

    public OleAutomation(final String progId) {
        throw new SWTException(ERROR_INVALID_CLASSID, "Class ID not found in registry: " + progId);
    }

    /** Null, as SWT answers when the names are unknown. */
    public int[] getIDsOfNames(final String[] names) {
        return null;
    }

    /** Null, as SWT answers when the property cannot be read. */
    public Variant getProperty(final int dispIdMember) {
        return null;
    }

    /** Null, as SWT answers when the call fails. */
    public Variant invoke(final int dispIdMember) {
        return null;
    }

    /** Null, as SWT answers when the call fails. */
    public Variant invoke(final int dispIdMember, final Variant[] args) {
        return null;
    }

    public void dispose() {
    }
}
