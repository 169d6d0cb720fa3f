/*
 * Immutable pair of a flag name and the selector text that follows an "@if(flag)" prefix, as
 * produced by DirectiveParser. Equality and hash cover both fields and accept nulls.
 */
package com.altevik.testgrader.newpdf.parse;

public final class Directive {
	private final String name;
	private final StringToken body;

	public Directive(final String name, final StringToken body) {
		super();
		this.name = name;
		this.body = body;
	}

	public final String name() {
		return this.name;
	}

	public final StringToken body() {
		return this.body;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each null field contributes 0, matching equals, which treats two null names or two null
		// bodies as equal.
		result = prime * result + (this.name == null ? 0 : this.name.hashCode());
		result = prime * result + (this.body == null ? 0 : this.body.hashCode());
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
		if (!(obj instanceof Directive)) {
			return false;
		}
		final Directive other = (Directive) obj;
		if (this.name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!this.name.equals(other.name)) {
			return false;
		}
		if (this.body == null) {
			if (other.body != null) {
				return false;
			}
		} else if (!this.body.equals(other.body)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		// The labels differ from the field names: "flag" shows name and "unconditionalSelector"
		// shows body.
		return "ConditionalSelector [flag=" + this.name + ", unconditionalSelector=" + this.body + "]";
	}
}
