package com.altevik.testgrader.i.time;

import java.time.Duration;
import java.time.Period;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public final class DatePeriod {
    private final PeriodDuration amount;

    /**
     * "The format is based on the ISO 8601 standard which uses 'P' (period) to indicate that the
     * following values are of the period type, and 'T' to indicate the following values are of the
     * time type. An example would be 'P2Y4M6DT8H10M12S'"
     *
     * @param period
     *            A date period using ISO 8601 format.
     */
    public DatePeriod(CharSequence period) {
        this(parse(period));
    }

    private static final PeriodDuration parse(CharSequence period) {
        // Null or empty input is rejected before any parsing.
        if (StringUtils.isEmpty(period)) {
            throw new IllegalArgumentException("No period is specified.");
        }

        // The upper-cased, unsigned copy is used only to find "PT" and 'T'. The parsers receive
        // the original text or a rebuilt string with the sign put back.
        String value = period.toString().toUpperCase(Locale.ENGLISH);
        String sign = "";

        if (value.startsWith("+")) {
            value = value.substring(1);
        } else if (value.startsWith("-")) {
            value = value.substring(1);
            sign = "-";
        }

        if (value.startsWith("PT")) {
            return new PeriodDuration(Period.ZERO, Duration.parse(period));
        }

        int i = value.indexOf('T');
        if (i < 0) {
            return new PeriodDuration(Period.parse(period), Duration.ZERO);
        }

        // Mixed input is split at the T, with the sign applied to both halves. "-P1DT2H" becomes
        // Period "-P1D" and Duration "-PT2H".
        Period p = Period.parse(sign + value.substring(0, i));

        Duration d = Duration.parse(sign + "P" + value.substring(i));

        return new PeriodDuration(p, d);
    }

    private DatePeriod(PeriodDuration amount) {
        this.amount = amount;
    }

    /**
     * Returns true if the given date is not before the current date and not after the current
     * date plus the specified period.
     */
    public final boolean isWithin(final Date date) {
        // The window is [now, now + amount], inclusive at both ends, and now is read only once. A
        // negative amount puts the end before now, so no date is within.
        Date now = new Date();
        return !date.before(now) && !date.after(amount.addTo(now));
    }
}
