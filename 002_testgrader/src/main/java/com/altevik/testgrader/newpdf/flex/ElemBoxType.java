/*
 * Wraps an element type name as a map key whose equality and hash depend only on that name.
 */
package com.altevik.testgrader.newpdf.flex;

public final class ElemBoxType {
	private final String type;
	
	public ElemBoxType(String type) {
		this.type = type;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null name hashes as 0 and is equal only to another null name.
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ElemBoxType))
			return false;
		ElemBoxType other = (ElemBoxType) obj;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}

	@Override
	public final String toString() {
		return "ElemBoxType [type=" + type + "]";
	}
}
