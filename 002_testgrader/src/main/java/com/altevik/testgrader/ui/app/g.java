/*
 * Windows identity provider. The constructor queries WMI for the computer system, processor,
 * baseboard and BIOS, and builds a ComputerId from the components that succeed. Only when all four
 * queries fail does it fall back to an identity built from the creation time of a profile
 * directory. One WMI client is shared by all queries and closed in the finally block, even if
 * building the identity throws.
 */
package com.altevik.testgrader.ui.app;

import com.altevik.testgrader.ui.app.support.OptionMap;
import com.altevik.testgrader.ui.app.support.WmiClient;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*  Windows identity provider; loaded by name from IdentityProviderHolder.  */
public class g implements IdentityProvider {

    private static final Logger logger = LoggerFactory.getLogger(g.class);

    private final ComputerId identity;

    @Override
    public final ComputerId getIdentity() {
        return this.identity;
    }

    g() {
        WmiClient query = new WmiClient();

        try {
            List<ComputerComponent> components = new LinkedList<ComputerComponent>();

            g.addComponent(
                components,
                g.queryComponent(
                    query, "ComputerSystem", new String[] { "Model", "Manufacturer", "SerialNumber" }));

            g.addComponent(
                components,
                g.queryComponent(query, "Processor", new String[] { "UniqueId", "ProcessorId", "Name", "Manufacturer", "MaxClockSpeed" }));

            g.addComponent(components, g.queryComponent(query,
                "BaseBoard",
                new String[] {
                    "Manufacturer",
                    "Product",
                    "SerialNumber",
                    "Version"
                }));

            g.addComponent(
                components,
                g.queryComponent(query, "BIOS", new String[] { "Manufacturer", "IdentificationCode", "SerialNumber" }));

            // queryComponent returns null on any error and addComponent drops nulls, so an empty
            // list means every query failed.
            if (components.isEmpty()) {
                try {
                    g.addComponent(components, g.createAltId());

                } catch (IOException e) {
                    // If the fallback also fails, the identity is built from an empty list.
                    logger.error("Failed to generate computer id.", e);
                }
            }

            this.identity = new ComputerId(components);

        } finally {
            query.close();
        }
    }

    private static void addComponent(
        List<ComputerComponent> components,
        ComputerComponent component
    ) {
        if (component != null) {
            components.add(component);
        }
    }

    @SuppressWarnings("all")
    private static ComputerComponent queryComponent(
        WmiClient query,
        String componentName,
        String[] propertyNames
    ) {
        try {

            ComputerComponent component = new ComputerComponent(componentName);
            // Builds a WQL query such as Select * from Win32_BIOS.
            StringBuilder builder = new StringBuilder("Select * from Win32_");

            builder.append(componentName);

            String queryName = builder.toString();
            List<OptionMap> results = query.query(queryName);

            // Every result row writes the same property names into one component. With several
            // rows, such as two processors, later rows overwrite earlier values while the order
            // stays fixed. With no rows, the component has no properties.
            for (OptionMap info : results) {
                Map<String, Object> properties = info.getValues();

                for (String propertyName : propertyNames) {
                    Object value = properties.get(propertyName);

                    // Missing values become empty strings, so every requested property name is
                    // present.
                    String strValue = (value != null)
                        ? value.toString()
                            .trim()
                        : "";

                    component.addProperty(propertyName, strValue);
                }
            }

            return component;

        } catch (Throwable e) {
            logger.error("Failed to generate computer id.", e);
            return null;
        }
    }

    @SuppressWarnings("all")
    private static ComputerComponent createAltId() throws IOException {
        // The baseline is the creation time of the directory that holds the user's home folder.
        Path home = Paths.get(System.getProperty("user.home"));
        Path peer = home.getParent();
        FileTime profileTime = g.getCreationTime(peer);
        // Picks the visible subdirectory created soonest after the first hour following the
        // parent's creation. Example: the parent is at minute 0 and directories are at minutes 30,
        // 90 and 500. The one at 30 is excluded as not more than 60, and 90 wins. If there is no
        // candidate, peer stays the parent directory.
        long peerMinutes = Long.MAX_VALUE;

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(peer)) {
            for (Path path : stream) {
                if (Files.isDirectory(path)) {
                    if (!path.toFile()
                        .isHidden()) {
                        long otherMinutes = g.getCreationTime(path)
                            .to(TimeUnit.MINUTES)
                            - profileTime.to(TimeUnit.MINUTES);

                        if (otherMinutes > 60 && otherMinutes < peerMinutes) {
                            peer = path;
                            peerMinutes = otherMinutes;
                        }
                    }
                }
            }
        }

        ComputerComponent component = new ComputerComponent("AltId");
        // The property key is the chosen path, and the value is its creation time in whole
        // seconds.
        component.addProperty(peer.toString(), "" + g.getCreationTime(peer)
            .to(TimeUnit.SECONDS));

        return component;
    }

    private static FileTime getCreationTime(
        Path path
    ) throws IOException {
        BasicFileAttributes attributes = Files
            .getFileAttributeView(path, BasicFileAttributeView.class)
            .readAttributes();

        return attributes.creationTime();
    }
}
