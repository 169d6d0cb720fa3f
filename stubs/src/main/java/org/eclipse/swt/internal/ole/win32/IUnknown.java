/*
 * Stand-in for SWT's Windows-only org.eclipse.swt.internal.ole.win32.IUnknown, which SWT's GTK build does not hold.
 * Without COM there is no interface to call: each call answers E_FAIL. Holds only the members that the program calls.
 */
package org.eclipse.swt.internal.ole.win32;

public class IUnknown {
    static final int E_FAIL = 0x80004005;

    public IUnknown(final long address) {
    }

    public int Release() {
        return E_FAIL;
    }
}
