package com.altevik.testgrader.ui.app.support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

/**
 * Runs WQL queries through WMI's scripting objects (WbemScripting.SWbemLocator) over OLE automation. The first
 * query connects to the local WMI service, so where no COM object can be made every query throws.
 */
public final class WmiClient {
    private OleAutomation locator;
    private OleAutomation services;

    /**
     * One map per row, from property name to its value as text. A property without a text form (a null or an
     * array) is left out.
     */
    public List<OptionMap> query(final String wql) {
        if (this.services == null) {
            this.locator = new OleAutomation("WbemScripting.SWbemLocator");
            final Variant connection = this.locator.invoke(ErrorFilter.getDispId(this.locator, "ConnectServer"));
            this.services = connection.getAutomation();
            connection.dispose();
        }
        final Variant rows = this.services.invoke(ErrorFilter.getDispId(this.services, "ExecQuery"), new Variant[] {new Variant(wql)});
        final List<OptionMap> answer = new ArrayList<OptionMap>();
        try {
            final int result = ErrorFilter.enumerate(rows, new ErrorFilter.VariantCallback() {
                public void accept(final Variant row) {
                    final Map<String, Object> values = new HashMap<String, Object>();
                    final Variant properties = ErrorFilter.getProperty(row, "Properties_");
                    ErrorFilter.enumerate(properties, new ErrorFilter.VariantCallback() {
                        public void accept(final Variant property) {
                            try {
                                values.put(ErrorFilter.getProperty(property, "Name").getString(), ErrorFilter.getProperty(property, "Value").getString());
                            }
                            catch (final SWTException noText) {
                            }
                        }
                    });
                    properties.dispose();
                    answer.add(new OptionMap(wql, values));
                }
            });
            if (result != 0) {
                throw new SWTException(String.format("Query '%s' failed: 0x%08X", wql, result));
            }
        }
        finally {
            rows.dispose();
        }
        return answer;
    }

    public void close() {
        if (this.services != null) {
            this.services.dispose();
        }
        if (this.locator != null) {
            this.locator.dispose();
        }
    }
}
