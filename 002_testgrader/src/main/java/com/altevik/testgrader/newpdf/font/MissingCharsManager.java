/*
 * Passes text through a font one code point at a time, keeping what the font encodes and handling
 * what it rejects. In throwing mode, the first rejected code point ends the call with the
 * encoder's exception. Otherwise each rejected code point is recorded per font through
 * addMissingChar and replaced by the font's space string. The recorded strings then feed
 * hasMissingChars and buildMissingCharsMessage. The map of records is created on the first
 * failure, so a manager that has seen none reports as empty.
 */
package com.altevik.testgrader.newpdf.font;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.font.PDFont;

import com.altevik.testgrader.newpdf.score.ExamUtils;

public final class MissingCharsManager {

	/**
	 * When true, replaceMissingChars rethrows the encoder's exception instead of collecting the
	 * character and substituting it.
	 */
	private final boolean throwOnMissing;
	/**
	 * Stays null until a character fails; as a LinkedHashMap it lists fonts in the order of their
	 * first failure.
	 */
	private Map<PDFont, FontMissingChars> missingCharsMap;

	public MissingCharsManager(final boolean isThrowException) {
		this.throwOnMissing = isThrowException;
	}

	/**
	 * Each code point is encoded on its own, so one unencodable char replaces only itself and the rest
	 * of the text is kept.
	 */
	public final String replaceMissingChars(final PDFont font, final String text) throws IOException {

		String sub;
		String replace = null;
		final StringBuilder sb = new StringBuilder();
		// The step is sub.length(), not 1, so a surrogate pair moves the index by 2. For "a"
		// followed by an emoji, the first step is 1 and the next is 2.
		for (int i = 0; i < text.length(); i += sub.length()) {
			// Character.charCount keeps a supplementary code point whole, so encode never sees
			// half a surrogate pair.
			sub = text.substring(i, i + Character.charCount(text.codePointAt(i)));
			try {
				// The encoded bytes are discarded; only whether encode throws decides between
				// keeping and replacing.
				font.encode(sub);
				sb.append(sub);
			}
			catch (final IllegalArgumentException | IOException exc) {
				if (this.throwOnMissing) {
					throw exc;
				}
				else {
					// collect this missing character, so we can build a report:
					addMissingChar(font, sub);

					// substitute the missing char:
					if (replace == null) {
						// The substitute is fetched only on the first failure and then reused for
						// every later one in this call.
						replace = ExamUtils.spaceString(font);
					}
					sb.append(replace);
				}
			}
		}
		// replace is set only after a failure, so text that fully encodes, including empty text,
		// comes back as the same instance.
		return replace == null ? text : sb.toString();
	}

	private void addMissingChar(final PDFont font, final String sub) {
		FontMissingChars params = null;
		if (this.missingCharsMap == null) {
			this.missingCharsMap = Maps.newLinkedHashMap();
		}
		else {
			params = this.missingCharsMap.get(font);
		}
		if (params == null) {
			// The map is keyed by the PDFont's own equals and hashCode, so all failures for one
			// font share one FontMissingChars.
			this.missingCharsMap.put(font, ( params = new FontMissingChars(font)));
		}
		params.addChar(sub);
	}

	public final boolean hasMissingChars() {
		return MapUtils.isNotEmpty(this.missingCharsMap);
	}

	public final String buildMissingCharsMessage() {
		if (MapUtils.isEmpty(this.missingCharsMap)) {
			return "";
		}
		final StringBuilder sb = new StringBuilder();
		sb.append("The following characters are not defined in the specified document fonts:\n\n");
		for (final FontMissingChars params : this.missingCharsMap.values()) {
			// Each font gets its name line, then its sorted missing strings joined with ", ", then
			// a blank line.
			sb.append(params.getFont().getName() + ": \n" + StringUtils.join(params.getChars(), ", ") + "\n\n");
		}
		return sb.toString();
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.throwOnMissing ? 1231 : 1237);
		// The hash includes the map, so it changes as missing characters are recorded.
		result = prime * result + (this.missingCharsMap == null ? 0 : this.missingCharsMap.hashCode());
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
		if (!(obj instanceof MissingCharsManager)) {
			return false;
		}
		final MissingCharsManager other = (MissingCharsManager) obj;
		if (this.throwOnMissing != other.throwOnMissing) {
			return false;
		}
		if (this.missingCharsMap == null) {
			if (other.missingCharsMap != null) {
				return false;
			}
		}
		else if (!this.missingCharsMap.equals(other.missingCharsMap)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("MissingCharsManager [isThrowException=");
		builder.append(this.throwOnMissing);
		builder.append(", missingCharsMap=");
		builder.append(this.missingCharsMap);
		builder.append("]");
		return builder.toString();
	}
}
