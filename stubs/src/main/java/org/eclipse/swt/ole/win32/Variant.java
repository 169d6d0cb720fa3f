/*
 * Stand-in for SWT's Windows-only org.eclipse.swt.ole.win32.Variant, which SWT's GTK build does not hold.
 * Without COM a Variant only ever holds a string: it gives that string back, and a request for its COM object
 * fails with an SWTException, as SWT's does when the value cannot be changed to that type. Holds only the members
 * that the program calls.
 */
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.internal.ole.win32.IUnknown;

public final class Variant {
    /** Size in bytes of a native VARIANT on 64-bit Windows. */
    public static final int sizeof = 24;

    private static final int ERROR_CANNOT_CHANGE_VARIANT_TYPE = 1010;

    private final String string;

    public Variant(final String string) {
        this.string = string;
    }

    public OleAutomation getAutomation() {
        throw new SWTException(ERROR_CANNOT_CHANGE_VARIANT_TYPE, "Unable to change Variant type");
    }

    public IUnknown getUnknown() {
        throw new SWTException(ERROR_CANNOT_CHANGE_VARIANT_TYPE, "Unable to change Variant type");
    }

    public String getString() {
        return this.string;
    }

    public void dispose() {
    }
}
