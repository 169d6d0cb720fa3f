/*
 * Stand-in for SWT's Windows-only org.eclipse.swt.internal.win32.OS, which SWT's GTK build does not hold. The program
 * looks its Windows calls up by reflection only after a COM object was made, which never happens on this machine,
 * so the class holds none.
 */
package org.eclipse.swt.internal.win32;

public final class OS {
}
