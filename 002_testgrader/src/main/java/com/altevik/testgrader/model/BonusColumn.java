package com.altevik.testgrader.model;

import com.google.common.collect.Maps;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.util.Collections;
import java.util.Map;

/**
 * A bonus column.
 * <p>
 * Attributes:
 * <ul>
 * <li>{@link #getName()}: the name of the column
 * <li>{@link #getPctOfTotalScore()}: the percentage of the total score that a maximum bonus adds
 * <li>{@link #getMaxValue()}: the maximum bonus value
 * <li>{@link #getDefaultValue()}: the value used for students with no bonus recorded
 * <li>{@link #getBonusFor(String)} provides the information on an individual student.
 * </ul>
 * </p>
 */
public final class BonusColumn {

	private final String name;
	private final double pctOfTotalScore;
	private final double maxValue;
	private final double defaultValue;
	private final boolean showInPrintoutIfZero;
	private final Map<String, Double> studentToBonusMap = Maps.newHashMap();

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            see {@link #getName()}
	 * @param pctOfTotalScore
	 *            see {@link #getPctOfTotalScore()}
	 * @param maxValue
	 *            see {@link #getMaxValue()}
	 * @param defaultValue
	 *            the default value; see {@link #getDefaultValue()}
	 * @param showInPrintoutIfZero
	 *            whether to show the column in printouts if zero
	 * @param studentToBonusMap
	 *            a mapping on the student identifiers to bonus
	 */
	public BonusColumn(
			final String name,
			final double pctOfTotalScore,
			final double maxValue,
			final double defaultValue,
			final boolean showInPrintoutIfZero,
			final Map<String, Double> studentToBonusMap) {
		super();
		this.name = name;
		this.pctOfTotalScore = pctOfTotalScore;
		this.maxValue = maxValue;
		this.defaultValue = defaultValue;
		this.showInPrintoutIfZero = showInPrintoutIfZero;
		// The map is copied, so later changes by the caller are not seen; a null map throws
		// NullPointerException. Keys are stored as given, but lookups normalize the student id, so
		// keys must already be normalized to be found.
		this.studentToBonusMap.putAll(studentToBonusMap);
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @return the pctOfTotalScore
	 */
	public final double getPctOfTotalScore() {
		return pctOfTotalScore;
	}

	/**
	 * @return the maxValue
	 */
	public final double getMaxValue() {
		return maxValue;
	}

	/**
	 * @return the defaultValue
	 */
	public final double getDefaultValue() {
		return defaultValue;
	}


	/**
	 * Get the bonus for a student.
	 *
	 * @param student
	 *            the student identifier.
	 *
	 * @return
	 *         the bonus as a fraction of the total score, or 0 if the maximum value is not positive.
	 */
	public final double getBonusFor(final String student) {
		// A zero or negative maximum would divide by zero or flip the sign, so no bonus is given.
		if (maxValue <= 0.0) {
			return 0.0;
		}
		final Double bonusValue = studentToBonusMap.get(ExamUtils.normalizeId(student));
		// A missing or NaN entry falls back to the default value.
		double bonus = (bonusValue == null || Double.isNaN(bonusValue.doubleValue())) ? defaultValue : bonusValue.doubleValue();
		// Scales the raw bonus to a fraction of the total score. For example, bonus 5, pct 10 and
		// max 10 give 5 * 10 * 0.01 / 10 = 0.05. A full bonus of 10 gives 0.1, which is pct / 100.
		// Values are not clamped, so a bonus of 20 gives 0.2.
		bonus = bonus * pctOfTotalScore * .01;
		bonus /= maxValue;

		return bonus;
	}

	/**
	 * @return the showInPrintoutIfZero
	 */
	public final boolean isShowInPrintoutIfZero() {
		return showInPrintoutIfZero;
	}

	/**
	 * @return The student to bonus map.
	 */
	public final Map<String, Double> getStudentToBonusMap() {
		// A read-only view of the live map, not a copy.
		return Collections.unmodifiableMap(studentToBonusMap);
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		// Hashes the raw bits so the hash matches equals: 0.0 and -0.0 differ, and NaN equals NaN.
		temp = Double.doubleToLongBits(defaultValue);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(maxValue);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		temp = Double.doubleToLongBits(pctOfTotalScore);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + (showInPrintoutIfZero ? 1231 : 1237);
		result = prime * result + ((studentToBonusMap == null) ? 0 : studentToBonusMap.hashCode());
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
		if (getClass() != obj.getClass()) {
			return false;
		}
		final BonusColumn other = (BonusColumn) obj;
		if (Double.doubleToLongBits(defaultValue) != Double.doubleToLongBits(other.defaultValue)) {
			return false;
		}
		if (Double.doubleToLongBits(maxValue) != Double.doubleToLongBits(other.maxValue)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (Double.doubleToLongBits(pctOfTotalScore) != Double.doubleToLongBits(other.pctOfTotalScore)) {
			return false;
		}
		if (showInPrintoutIfZero != other.showInPrintoutIfZero) {
			return false;
		}
		if (studentToBonusMap == null) {
			if (other.studentToBonusMap != null) {
				return false;
			}
		} else if (!studentToBonusMap.equals(other.studentToBonusMap)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		return "BonusColumn [_name=" + name
				+ ", _pctOfTotalScore=" + pctOfTotalScore
				+ ", _maxValue=" + maxValue + ", _defaultValue=" + defaultValue
				+ ", _showInPrintoutIfZero=" + showInPrintoutIfZero
				+ ", _studentToBonusMap=" + studentToBonusMap + "]";
	}

}
