/*
 * Names the part of an answer sheet where an error was found: a kind, plus a table index when the
 * kind is AnswerTable. The constructors are private, so every value is one of the shared
 * constants, and of maps a kind and index onto them. Values sort by the kind's declaration order
 * and then by index.
 */
package com.altevik.testgrader.model;

import com.google.common.primitives.Ints;

/*** Represents the location where an error happens */
public final class SheetLocation implements Comparable
{
	public static final SheetLocation	NONE            = new SheetLocation(SheetLocationKind.NONE);
	public static final SheetLocation	STUDENT_NAME    = new SheetLocation(SheetLocationKind.StudentName);
	public static final SheetLocation	ID_BOXES        = new SheetLocation(SheetLocationKind.IdBoxes);
	public static final SheetLocation	ID_TABLE        = new SheetLocation(SheetLocationKind.IdTable);
	/**
	 * One constant per answer table, indexes 0 to 4.
	 */
	public static final SheetLocation[] ANSWER_TABLES   = {
			new SheetLocation(SheetLocationKind.AnswerTable, 0),
			new SheetLocation(SheetLocationKind.AnswerTable, 1),
			new SheetLocation(SheetLocationKind.AnswerTable, 2),
			new SheetLocation(SheetLocationKind.AnswerTable, 3),
			new SheetLocation(SheetLocationKind.AnswerTable, 4),
												};

	/**
	 * The index is used only for AnswerTable and must be 0 to 4, or array access throws.
	 */
	public static SheetLocation	of(SheetLocationKind location,
									 int    index) {
		SheetLocation			out;
		
		// For every kind except AnswerTable, the index argument is ignored.
		switch(location) {
			case NONE: {
				out = NONE;
				break;
			}
			case StudentName: {
				out = STUDENT_NAME;
				break;
			}
			case IdBoxes: {
				out = ID_BOXES;
				break;
			}
			case IdTable: {
				out = ID_TABLE;
				break;
			}
			case AnswerTable: {
				out = ANSWER_TABLES[index];
				break;
			}
			// All five current kinds have a case, so this is reached only if SheetLocationKind
			// gains a constant without one here.
			default: {
				throw new IllegalStateException("Unexpected enum value of " + location + " is specified.");
			}
		}
		return out;
	}
	
	private final SheetLocationKind		_location;
	private final int					_index;
	
	/**
	 * Non-table kinds carry index 0.
	 */
	private SheetLocation(SheetLocationKind location){
		this(location,0);
	}

	private SheetLocation(SheetLocationKind location, int index){
		_location = location;
		_index = index;
	}

	public final SheetLocationKind getKind() {
		return this._location;
	}
	
	public final int getIndex() {
		return this._index;
	}
	
	/**
	 * ID_TABLE sorts before ANSWER_TABLES[0] because IdTable is declared earlier, and
	 * ANSWER_TABLES[1] sorts before ANSWER_TABLES[3] by index.
	 */
	public final int compareWith(SheetLocation other) {
		int 				out;
		
		if (other == this) {
			out = 0;
		} else if ((out = _location.compareTo(other._location)) != 0) {
			// Kinds differ: their order decides
		} else {
			out = Ints.compare(_index, other._index);
		}
		return out;
	}
	
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + _index;
		result = prime * result + ((_location == null) ? 0 : _location.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SheetLocation other = (SheetLocation) obj;
		if (_index != other._index)
			return false;
		if (_location != other._location)
			return false;
		return true;
	}

	@Override
	public final String toString() {
		String out;
		
		// Table locations print with their index, such as "AnswerTable-2"; the others print the
		// enum constant name, such as "IdBoxes".
		if (_location == SheetLocationKind.AnswerTable) {
			out = "AnswerTable-" + _index;
		} else {
			out = _location.name();
		}
		return out;
	}

	@Override
	public final int compareTo(Object other) {
		// A non-SheetLocation argument fails the cast with ClassCastException.
		return compareWith((SheetLocation) other);
	}
}
