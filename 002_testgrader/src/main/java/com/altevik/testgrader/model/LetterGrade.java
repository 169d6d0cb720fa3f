/*
 * Pairs a grade letter with the cutoff where it starts; instances order by cutoff and then by
 * letter text. formatPercent prints the cutoff as a percentage.
 */
package com.altevik.testgrader.model;

import java.text.DecimalFormat;

public final class LetterGrade implements Comparable
{
	/**
	 * At most one decimal digit, and none when the value is whole, so 82.0 prints as "82".
	 */
	private static final DecimalFormat      PERCENT_FORMAT      = new DecimalFormat("#0.#");
	
    private final String   					letter;
    private final double   					percent;
    
    public LetterGrade(String letterGrade, double pct)
    {
        this.letter = letterGrade;
        this.percent = pct;
    }
    
    public final String     getLetter() 							{ return this.letter; }
    public final double  getPercent() 							{ return this.percent; }
    
    @Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((letter == null) ? 0 : letter.hashCode());
		long temp;
		// Comparing bit patterns makes NaN equal to itself and keeps 0.0 and -0.0 apart, matching
		// equals.
		temp = Double.doubleToLongBits(percent);
		result = prime * result + (int) (temp ^ (temp >>> 32));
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
		LetterGrade other = (LetterGrade) obj;
		if (letter == null) {
			if (other.letter != null)
				return false;
		} else if (!letter.equals(other.letter))
			return false;
		if (Double.doubleToLongBits(percent) != Double.doubleToLongBits(other.percent))
			return false;
		return true;
	}
	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("LetterGrade [_letterGrade=");
		builder.append(letter);
		builder.append(", _pct=");
		builder.append(percent);
		builder.append("]");
		return builder.toString();
	}
	public final String formatPercent() {
		// Values strictly between 0 and 1 are treated as fractions, so 0.75 prints as "75". Zero,
		// 1 and larger values print unchanged.
		double   x = (this.percent > 0.0 && this.percent < 1.0) ? 100.0 * percent : percent;
		   
		return PERCENT_FORMAT.format(x);
	}

	@Override
	public final int compareTo(Object obj) {
		LetterGrade other = (LetterGrade) obj;
		
		// Ties on the cutoff fall back to the letters' natural string order.
		int out = Double.compare(this.percent, other.percent);
		
		if (out == 0) {
			out = this.letter.compareTo(other.letter);
		}
		return out;
	}
}
