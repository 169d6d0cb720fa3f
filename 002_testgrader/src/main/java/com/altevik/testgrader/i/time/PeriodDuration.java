/*
 * Holds a date-based Period and a time-based Duration and adds both to a Date. Equality and
 * hashing compare both parts, and a null part equals only null.
 */
package com.altevik.testgrader.i.time;

import java.time.Duration;
import java.time.Instant;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.Date;

public final class PeriodDuration {
    private final Period period;
    private final Duration duration;

    public PeriodDuration(Period period, Duration duration) {
        this.period = period;
        this.duration = duration;
    }

    /**
     * Adds the period on a UTC calendar, so month and day lengths follow UTC dates and not the
     * local zone. Adding one month to day 31 clamps to the last day of a shorter month. The exact
     * duration is added after that. Taking the steps in the other order can give a different
     * instant when the duration crosses a month end.
     */
    public final Date addTo(Date date) {
        Instant instant = date.toInstant();
        return Date.from(instant.atZone(ZoneOffset.UTC).plus(period).plus(duration).toInstant());
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((duration == null) ? 0 : duration.hashCode());
        result = prime * result + ((period == null) ? 0 : period.hashCode());
        return result;

    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Accepts only PeriodDuration objects. Since the class is final, this acts the same as an
        // exact class match.
        if (!(obj instanceof PeriodDuration))
            return false;
        PeriodDuration other = (PeriodDuration) obj;
        if (duration == null) {
            if (other.duration != null)
                return false;
        } else if (!duration.equals(other.duration))
            return false;
        if (period == null) {
            if (other.period != null)
                return false;
        } else if (!period.equals(other.period))
            return false;
        return true;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PeriodDuration [period=");
        builder.append(period);
        builder.append(", duration=");
        builder.append(duration);
        builder.append("]");
        return builder.toString();
    }
}
