/*
 * Gathers names of fonts that could not be found. In throwing mode, addFonts throws
 * MissingFontsException at once. Otherwise the names build up in a sorted set until buildMessage
 * turns them into the exception's wording.
 */
package com.altevik.testgrader.newpdf.font;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class MissingFontsManager {

	private final boolean throwOnMissing;
	private final Set<String> fontNames = new TreeSet<String>();

	public MissingFontsManager(final boolean isThrowException) {
		this.throwOnMissing = isThrowException;
	}
	public final boolean hasMissingFonts() {
		return (!this.fontNames.isEmpty());
	}

	public final void addFonts(final String... missingFontNameArray) {
		try {
			// An empty call returns before the mode check, so even throwing mode never throws for
			// zero names.
			if (missingFontNameArray.length == 0) {
				return;
			}
			final List<String> fontNames = Arrays.asList(missingFontNameArray);
			if (this.throwOnMissing) {
				// The checked exception thrown here is caught just below and passed through
				// rethrow, so it leaves addFonts unchanged without being declared.
				throw new MissingFontsException(fontNames);
			}
			else {
				this.fontNames.addAll(fontNames);
			}
		}
		catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public final String buildMessage() {
		if (this.fontNames.isEmpty()) {
			return "";
		}
		// An exception is built only to reuse its getMessage text; it is never thrown.
		return new MissingFontsException(this.fontNames).getMessage();
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.fontNames.hashCode();
		// Both fields take part, matching the fields compared in equals.
		result = prime * result + (this.throwOnMissing ? 1231 : 1237);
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
		if (!(obj instanceof MissingFontsManager)) {
			return false;
		}
		final MissingFontsManager other = (MissingFontsManager) obj;
		if (!this.fontNames.equals(other.fontNames)) {
			return false;
		}
		if (this.throwOnMissing != other.throwOnMissing) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("MissingFontsManager [isThrowException=");
		builder.append(this.throwOnMissing);
		builder.append(", fontNames=");
		builder.append(this.fontNames);
		builder.append("]");
		return builder.toString();
	}

	// rethrows a checked exception without declaring or wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original Throwable is thrown as is. The
		// RuntimeException return type only lets callers write "throw rethrow(e)".
		throw (T) thrown;
	}
}
