/*
 * Builds a machine identity from a list of components. The constructor renders them into a
 * brace-wrapped description and then hashes that text with MD5. toString returns the description,
 * and getHexDigest returns the hash as uppercase hex; License.matchesComputer compares that hex
 * with its stored hash.
 */
package com.altevik.testgrader.ui.app;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComputerId {

    private static final Logger logger = LoggerFactory.getLogger(ComputerId.class);

    private final List<ComputerComponent> components;

    private final String description;

    private final byte[] digest;

    public ComputerId(
        List<ComputerComponent> components
    ) {
        // Description and digest are computed once here, so later changes to the list do not
        // affect them.
        this.components = components;
        this.description = this.buildDescription();
        this.digest = this.computeDigest();
    }

    private String buildDescription() {
        StringBuilder builder = new StringBuilder("{\n");
        boolean spaced = false;

        for (ComputerComponent component : this.components) {
            if (spaced) {
                builder.append(",\n");
            }

            builder.append(component);
            spaced = true;
        }

        builder.append('}');
        return builder.toString();
    }

    private byte[] computeDigest() {
        byte[] digest = null;

        try {
            // Newlines are stripped before hashing, so only the quoted content and separators
            // count. getBytes uses the platform default charset. MD5 yields 16 bytes, which is 32
            // hex characters.
            digest = MessageDigest.getInstance("MD5")
                .digest(this.description.replace("\n", "")
                .getBytes());

        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the digest stays null.
            logger.error("Failed to construct computer id.", e);
        }

        return digest;
    }

    public final String getHexDigest() {
        ComputerId self = this;

        /*  Get uppercase digest.  */
        return new String(Hex.encodeHex(self.digest, false));
    }

    @Override
    public String toString() {
        return this.description;
    }
}
