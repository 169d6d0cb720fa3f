package com.altevik.testgrader.model;

/**
 * A list of {@link AnswerKey2} instances.
 */
public interface AnswerKeyList extends Iterable<AnswerKey2> {

	/**
	 * Exposes reads only; unlike a List it has no mutating methods.
	 */
	AnswerKey2 get(int index);
	int size();
	boolean isEmpty();
}
