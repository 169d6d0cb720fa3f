/*
 * Sets the simple box shadow of a FormatBuilder from the value token that follows the property.
 * The keywords "default" and "simple" select HeaderShadowDrawer.headerMargin, and "none" clears
 * the shadow. Any other text is parsed by MarginParser into a margin.
 */
package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.format.FormatBuilder;
import com.altevik.testgrader.newpdf.format.HeaderShadowDrawer;
import com.altevik.testgrader.newpdf.format.MarginBuilder;
import com.altevik.testgrader.newpdf.formats.ObjectBuilder;
import com.altevik.testgrader.newpdf.formats.Updatable;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

/**
 * Updates the 'simpleBoxShadow' property of the underlying {@link FormatBuilder}.
 *
 */
public class SimpleBoxShadowElemUpdater implements Updatable {
	@Override
	@SneakyThrows
	public void update(final ObjectBuilder<?> format, final StringToken current, final StringToken theNext) {
		// A blank value raises SpecException tied to the token, so the error points at its source
		// position.
		if (StringUtils.isBlank(theNext.getText())) {
			throw new SpecException("Missing format definition for simple box shadow effect.", theNext);
		}

		// The cast fails with ClassCastException if another builder type is passed.
		final FormatBuilder formatBuilder = (FormatBuilder) format;
		// Trimming and lowercasing make " None " match the keyword.
		final String text = theNext.getText().trim().toLowerCase();

		if ("default".equals(text) || "simple".equals(text)) {
			formatBuilder.simpleBoxShadow(HeaderShadowDrawer.headerMargin);
		} else if ("none".equals(text)) {
			formatBuilder.simpleBoxShadow(null);
		} else {
			final MarginBuilder builder = new MarginBuilder();
			// The original token is parsed rather than the trimmed text, so parse errors keep the
			// token's positions.
			MarginParser.parse(theNext, builder);
			formatBuilder.simpleBoxShadow(builder.build());
		}

	}
}
