/*
 * Holds a set of layout parameters as package-private mutable fields. equals and hashCode work
 * field by field, and clone makes a shallow copy. LayoutIndex stores these under their
 * numCrudeRows, split by isVertIdPrompt.
 */
package com.altevik.testgrader.newpdf.layout;

class LayoutDescr implements Cloneable {
	int			numQuestions;
	int			idLen;
	boolean	isVertIdPrompt;
	int			numAnswerTables;
	int			numCrudeRows;

	private LayoutDescr copy() {
		try {
			// Object.clone copies the fields; since all of them are primitives, the copy shares no
			// state with the original.
			return (LayoutDescr) super.clone();
		}
		catch (final CloneNotSupportedException exc) {
			// The class implements Cloneable, so the checked exception is only wrapped to satisfy
			// the compiler.
			throw new RuntimeException(exc);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.idLen;
		result = prime * result + (this.isVertIdPrompt ? 1231 : 1237);
		result = prime * result + this.numAnswerTables;
		result = prime * result + this.numCrudeRows;
		result = prime * result + this.numQuestions;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The exact class must match, so an instance of a subclass is never equal to a
		// LayoutDescr.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final LayoutDescr other = (LayoutDescr) obj;
		if (this.idLen != other.idLen) {
			return false;
		}
		if (this.isVertIdPrompt != other.isVertIdPrompt) {
			return false;
		}
		if (this.numAnswerTables != other.numAnswerTables) {
			return false;
		}
		if (this.numCrudeRows != other.numCrudeRows) {
			return false;
		}
		if (this.numQuestions != other.numQuestions) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "LayoutDescr [numQuestions=" + this.numQuestions + ", idLen=" + this.idLen + ", isVertIdPrompt=" + this.isVertIdPrompt + ", numAnswerTables=" + this.numAnswerTables + ", numCrudeRows=" + this.numCrudeRows
				+ "]";
	}

	@Override
	public Object clone() {
		// The public clone delegates to copy, which keeps the exception handling in one place.
		return copy();
	}
}
