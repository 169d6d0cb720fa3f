/*
 * Four outcomes one graded question can take: correct, wrong, skipped or ignored.
 */
package com.altevik.testgrader.grading;

public enum AnswerOutcome{
    YES(1), NO(-1), SKIP(0), Ignore(-2);

    private AnswerOutcome(int i) {
        
    }

}
