/*
 * Immutable value holding a sheet footer's document version, format and layout. The constructor
 * turns a null format or layout into an empty string but keeps a null version as is. Equality and
 * hash cover all three fields.
 */
package com.altevik.testgrader.model;

import com.google.common.base.Strings;
import com.altevik.testgrader.newpdf.parse.DocumentVersion;

/**
 * Information on the footer of a scan sheet page:
 * a version, a format string and a layout string.
 */
public final class Footer {

	private final DocumentVersion version;
	private final String format;
	private final String layout;

	public Footer(
			final DocumentVersion version,
			final String format,
			final String layout) {
		super();
		this.version = version;
		// Because of this, getFormat and getLayout never return null, and a Footer built with null
		// equals one built with an empty string.
		this.format = Strings.nullToEmpty(format);
		this.layout = Strings.nullToEmpty(layout);
	}

	public final String getFormat() {
		return format;
	}

	public final String getLayout() {
		return layout;
	}

	public final DocumentVersion getVersion() {
		return version;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((format == null) ? 0 : format.hashCode());
		result = prime * result + ((layout == null) ? 0 : layout.hashCode());
		// version is the only field that can still be null at this point.
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		return result;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Footer other = (Footer) obj;
		if (format == null) {
			if (other.format != null) {
				return false;
			}
		} else if (!format.equals(other.format)) {
			return false;
		}
		if (layout == null) {
			if (other.layout != null) {
				return false;
			}
		} else if (!layout.equals(other.layout)) {
			return false;
		}
		if (version == null) {
			if (other.version != null) {
				return false;
			}
		} else if (!version.equals(other.version)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		return new StringBuilder().append("Footer [version=")
				.append(version).append(", format=").append(format)
				.append(", layout=").append(layout)
				.append("]").toString();
	}

}
