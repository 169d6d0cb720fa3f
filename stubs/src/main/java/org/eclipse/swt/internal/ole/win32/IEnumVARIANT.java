/*
 * Stand-in for SWT's Windows-only org.eclipse.swt.internal.ole.win32.IEnumVARIANT, which SWT's GTK build does not
 * hold. Without COM there is no interface to call: each call answers E_FAIL. Holds only the members that the program
 * calls.
 */
package org.eclipse.swt.internal.ole.win32;

public class IEnumVARIANT extends IUnknown {
    public IEnumVARIANT(final long address) {
        super(address);
    }

    public int Reset() {
        return E_FAIL;
    }
}
