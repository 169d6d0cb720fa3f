/*
 * Fluent builder for Footer that starts from the supported document version with empty format and
 * layout. Each with method changes the builder and returns it, and build creates a new Footer from
 * the current values.
 */
package com.altevik.testgrader.model;

import com.google.common.base.Strings;
import com.altevik.testgrader.newpdf.parse.DocumentVersion;

/**
 * Builder for {@link Footer} instances.
 */
public final class FooterBuilder {

	private DocumentVersion version;
	private String format;
	private String layout;

	public FooterBuilder() {
		super();
		this.version = DocumentVersion.SUPPORTED_VERSION;
		this.format = "";
		this.layout = "";
	}

	public final FooterBuilder withFooter(final Footer footer) {
		if (footer != null) {
			this.version = footer.getVersion();
			// Format and layout are appended, not replaced: withFormat("A").withFooter(f), where
			// f's format is "B", yields "AB", while the version is overwritten.
			this.format += Strings.nullToEmpty(footer.getFormat());
			this.layout += Strings.nullToEmpty(footer.getLayout());
		}
		return this;
	}

	public final FooterBuilder withVersion(final double value) {
		this.version = new DocumentVersion(value);
		return this;
	}

	public final FooterBuilder withFormat(final String format) {
		this.format = Strings.nullToEmpty(format);
		return this;
	}

	public final FooterBuilder withLayout(final String layout) {
		this.layout = Strings.nullToEmpty(layout);
		return this;
	}

	public final Footer build() {
		return new Footer(this.version, this.format, this.layout);
	}

}
