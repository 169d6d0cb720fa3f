/*
 * Mac identity provider. The constructor runs system_profiler to read the hardware serial number.
 * It wraps the number as a single ComputerSystem component in a ComputerId, which getIdentity
 * returns.
 */
package com.altevik.testgrader.ui.app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*  Mac identity provider; loaded by name from IdentityProviderHolder.  */
public class f implements IdentityProvider {

    private static final Logger logger = LoggerFactory.getLogger(IdentityProvider.class);

    private final ComputerId identity;

    static {
        new f();
    }

    @Override
    public final ComputerId getIdentity() {
        return this.identity;
    }

    f() {
        List<ComputerComponent> components = new LinkedList<ComputerComponent>();
        // If reading fails, the component is still added without a SerialNumber property, so the
        // identity rests on the bare name alone.
        components.add(f.createComputerSystem());

        this.identity = new ComputerId(components);
    }

    private static ComputerComponent createComputerSystem() {
        ComputerComponent system = new ComputerComponent("ComputerSystem");

        try {
            String serialNumber = f.readSerialNumber();
            system.addProperty("SerialNumber", serialNumber);

        } catch (IOException e) {
            logger.debug("Failed to get computer serial number.", e);
        }

        return system;
    }

    @SuppressWarnings("all")
    private static String readSerialNumber() throws IOException {
        Process process = Runtime.getRuntime()
            .exec("system_profiler SPHardwareDataType");

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;

            while ((line = reader.readLine()) != null) {
                int index;

                // Splits on the first colon only. For example, "  Serial Number (system): XYZ"
                // gives the key "Serial Number (system)" and the value "XYZ".
                if ((index = line.indexOf(':')) != -1) {
                    String key = line.substring(0, index).trim();

                    if (key.startsWith("Serial Number")) {
                        String serialNumber = line.substring(index + 1).trim();
                        return serialNumber;
                    }
                }
            }

            // When no line matches, an empty serial is returned, and it is still stored as a
            // property.
            return "";

        } finally {
            IOUtils.closeQuietly(reader);
        }
    }
}
