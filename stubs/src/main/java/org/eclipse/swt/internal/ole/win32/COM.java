/*
 * Stand-in for SWT's Windows-only org.eclipse.swt.internal.ole.win32.COM, which SWT's GTK build does not hold.
 * Holds only the interface id that the program passes on.
 */
package org.eclipse.swt.internal.ole.win32;

public final class COM {
    public static final String IIDIEnumVARIANT = "{00020404-0000-0000-C000-000000000046}";
}
