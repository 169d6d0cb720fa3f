/*
 * Immutable license data: edition, type, id, issue, expiry and refresh dates, the hash of the
 * computer it was issued for, and the key it came from. Expiry and refresh dates pass through
 * ExamUtils.startOfDay when the license is built. isExpired and isRefreshDue compare them with the
 * current time. matchesComputer compares the stored hash with a ComputerId's hex digest.
 */
package com.altevik.testgrader.ui.app;

import java.util.Date;

import com.altevik.testgrader.newpdf.score.ExamUtils;

public final class License {

    private final AppVersion.Edition product;

    private final LicenseType type;

    private final String licenseId;

    private final Date issuedOn;

    private final Date expiresAfter;

    private final Date refreshAfter;

    private final String computerIdHash;

    private final LicenseKey licenseKey;

    public License(
        AppVersion.Edition product,
        LicenseType type,
        String licenseId,
        Date issuedOn,
        Date expiresAfter,
        Date refreshAfter,
        String computerIdHash,
        LicenseKey licenseKey
    ) {
        this.product = product;
        this.type = type;
        this.licenseId = licenseId;
        this.issuedOn = issuedOn;
        this.expiresAfter = ExamUtils.startOfDay(expiresAfter);
        this.refreshAfter = ExamUtils.startOfDay(refreshAfter);
        this.computerIdHash = computerIdHash;
        this.licenseKey = licenseKey;
    }

    public final LicenseType getType() {
        return this.type;
    }

    public final Date getIssuedOn() {
        return this.issuedOn;
    }

    public final Date getExpiresAfter() {
        return this.expiresAfter;
    }

    public final Date getRefreshAfter() {
        return this.refreshAfter;
    }

    /**
     * Reads the clock on every call, so the result can change for the same object.
     */
    public final boolean isExpired() {
        return new Date().after(this.expiresAfter);
    }

    public final boolean isRefreshDue() {
        return new Date().after(this.refreshAfter);
    }

    public final LicenseKey getLicenseKey() {
        return this.licenseKey;
    }

    public final String getComputerIdHash() {
        return this.computerIdHash;
    }

    public final boolean matchesComputer(
        ComputerId id
    ) {
        // False when either side is null. The comparison is case-sensitive against the uppercase
        // hex digest, so a stored lowercase hash never matches.
        return (this.computerIdHash != null)
            && (id != null)
            && this.computerIdHash.equals(id.getHexDigest());
    }

    @Override
    public final String toString() {
        return new StringBuilder("License [_prodId=").append(this.product)
            .append(", _type=")
            .append(this.type)
            .append(", _licenseId=")
            .append(this.licenseId)
            .append(", _issuedOn=")
            .append(this.issuedOn)
            .append(", _expiresAfter=")
            .append(this.expiresAfter)
            .append(", _refreshAfter=")
            .append(this.refreshAfter)
            .append(", _computerIdHashHex=")
            .append(this.computerIdHash)
            .append(", _licenseKey=")
            .append(this.licenseKey)
            .append("]")
            .toString();
    }

    /**
     * Each constant carries a readable phrase for messages, separate from its constant name.
     */
    public enum LicenseType {
        Demo("demo"), Trial("free trial"), ExtendedTrial("extended trial"), Subscription("subscription"), Full("the full version");
        private final String label;

        private LicenseType(
            String label
        ) {
            this.label = label;
        }

        /**
         * Maps by declaration order: 0 is Demo, 3 is Subscription, and 5 or -1 gives null.
         * Reordering the constants changes how stored indexes decode.
         */
        public static LicenseType fromIndex(
            int index
        ) {
            return ((index >= 0) && (index < values().length))
                ? values()[index]
                : null;
        }

        public final boolean isSubscription() {
            return this == LicenseType.Subscription;
        }

        public final String getLabel() {
            return this.label;
        }
    }
}
