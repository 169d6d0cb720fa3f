/*
 * One group of scored items: the position where the group ends, its value and a skip count, all
 * set only by the constructor. ScorerDefinition reads the last group's groupEnd as the total item
 * count.
 */
package com.altevik.testgrader.model;

public class ScoreGroup {

	private int groupEnd;
	
	private double value;
	
	private int numSkips;

	public ScoreGroup(int groupEnd, double value, int numSkips) {
		this.groupEnd = groupEnd;
		this.value = value;
		this.numSkips = numSkips;
	}

	public int getGroupEnd() {
		return groupEnd;
	}

	public double getValue() {
		return value;
	}

	public int getNumSkips() {
		return numSkips;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + numSkips;
		result = prime * result + groupEnd;
		long temp;
		// The double enters the hash through its bit pattern, with its high and low 32 bits folded
		// together.
		temp = Double.doubleToLongBits(value);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ScoreGroup other = (ScoreGroup) obj;
		if (numSkips != other.numSkips)
			return false;
		if (groupEnd != other.groupEnd)
			return false;
		// Comparing bit patterns makes NaN equal to NaN and makes 0.0 differ from -0.0, which
		// keeps equals consistent with hashCode.
		if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Group [_upperLimit="+groupEnd+", _value="+value+", _numSkips="+numSkips+"]";
	}
	
	
}
