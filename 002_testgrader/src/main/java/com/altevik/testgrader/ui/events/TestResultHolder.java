/*
 * Event wrapping one TestResult given at construction. getResult returns that stored reference,
 * including null if null was passed.
 */
package com.altevik.testgrader.ui.events;

import com.altevik.testgrader.grading.TestResult;

/**
 * Event carrying a TestResult.
 */
public final class TestResultHolder {

    private TestResult result;

    public TestResultHolder(final TestResult result) {
        this.result = result;
    }

    /**
     * @return the result
     */
    public final TestResult getResult() {
        return result;
    }

}
