/*
 * Immutable pairing of a ScoringMode with its list of ScoreGroup entries. The no-argument form
 * uses UNIFORM_100_PCT with no groups, and the total item count is read from the last group.
 */
package com.altevik.testgrader.model;

import com.google.common.collect.ImmutableList;
import com.altevik.testgrader.grading.ScoringMode;

import java.util.Collections;
import java.util.List;

public final class ScorerDefinition {
	
	private final ScoringMode scorerType;
	
	private final List<ScoreGroup> groups;

	public ScorerDefinition() {
		this(ScoringMode.UNIFORM_100_PCT, Collections.emptyList());
		
	}
	
	public ScorerDefinition(ScoringMode scorerType, List<ScoreGroup> groups) {
		super();
		this.scorerType = scorerType;
		// Guava makes a copy, so later changes to the caller's list do not show here; a null list
		// or a null element throws NullPointerException.
		this.groups = ImmutableList.copyOf(groups);
	}

	public final ScoringMode getScorerType() {
		return scorerType;
	}

	public final List<ScoreGroup> getGroups() {
		return groups;
	}
	
	public final int getTotalItems() {
		// No groups gives 0. Otherwise the last group's end is used in list order, without
		// sorting; for example, ends 10, 25 and 40 give 40.
		if(groups.isEmpty())
			return 0;
		
		return groups.get(groups.size()-1).getGroupEnd();
	}
	
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((groups == null) ? 0 : groups.hashCode());
		result = prime * result + ((scorerType == null) ? 0 : scorerType.hashCode());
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
		ScorerDefinition other = (ScorerDefinition) obj;
		// List equality depends on order, so the same groups in a different order are not equal.
		if (groups == null) {
			if (other.groups != null)
				return false;
		} else if (!groups.equals(other.groups))
			return false;
		if (scorerType != other.scorerType)
			return false;
		return true;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ScorerDefinition [_scorerType=").append(scorerType).append(", _groups=").append(groups).append("]");
		return builder.toString();
	}
	
}
