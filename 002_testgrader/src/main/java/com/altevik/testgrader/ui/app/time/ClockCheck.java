/*
 * Decides whether the local clock agrees with network time, and separately builds AnswerSheetError
 * values through chained setters that share no state with the check. checkClock fixes the local
 * time once and passes it, with a RandomizedSampler, to checkClockAgainst. The sampler asks a
 * randomly chosen time client to query a server from TimeServers.pickServer.
 */
package com.altevik.testgrader.ui.app.time;

import com.altevik.testgrader.model.AnswerSheetError;
import com.altevik.testgrader.model.AnswerSheetError.ErrorSeverity;
import com.altevik.testgrader.model.AnswerSheetError.ErrorType;
import com.altevik.testgrader.model.SheetLocation;

import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class ClockCheck {
	/**
	 * A sample passes when it is under this many whole hours ahead of the local time. The
	 * difference is signed, so a sample behind the local clock also passes.
	 */
	private static final int MAX_DIFF_HOURS = 60;
	/**
	 * Consecutive samples agree when they are under this many whole hours apart in either
	 * direction.
	 */
	private static final int MAX_DIFF_HOURS_BETWEEN = 36;

	private ErrorType type = ErrorType.Entry;
	private SheetLocation source = SheetLocation.NONE;
	private int code = -1;
	private String message;
	private ErrorSeverity severity = ErrorSeverity.Error;
	private boolean dismissable = false;

	/** May take a while to return. */
	public static Boolean checkClock() {
		return checkClockAgainst(new Date(), new RandomizedSampler());
	}

	/**
	 * Returns TRUE once two samples are close enough to the local clock, FALSE
	 * once consecutive samples agree with each other clearly more often than
	 * with the local clock, and null if neither is decided.
	 */
	private static Boolean checkClockAgainst(Date now, DateSampler sampler) {
		Date previous = null;
		int failures = 0, checksPassed = 0, samples = 0;
		// Allows at most 12 queries and 6 answered ones; a null answer uses up a query but not a
		// sample. Trace: three answers each 100 hours ahead never pass, and the second and third
		// each agree with the one before, so failures reaches 2 against 0 passes and FALSE is
		// returned.
		for (int checks = 0; checks < 12; checks++) {
			if (samples >= 6) {
				break;
			}
			Date sample;
			if ((sample = sampler.sample()) != null) {
				long diffHours;
				if ((diffHours = TimeUnit.MILLISECONDS.toHours(sample.getTime() - now.getTime())) < MAX_DIFF_HOURS) {
					checksPassed++;
					if (checksPassed >= 2) {
						return Boolean.TRUE;
					}
				}
				if (previous != null) {
					diffHours = Math
							.abs(TimeUnit.MILLISECONDS.toHours(previous.getTime() - sample.getTime()));
					// The && skips the increment unless the pair agrees. A passing sample that
					// agrees with its predecessor also counts as a failure.
					if (diffHours < MAX_DIFF_HOURS_BETWEEN
							&& ++failures - checksPassed >= 2) {
						return Boolean.FALSE;
					}
				}
				previous = sample;
				samples++;
			}
		}
		return null;
	}

	public ClockCheck setType(ErrorType type) {
		this.type = type;
		return this;
	}

	/**
	 * A blank value keeps the current type. Otherwise the trimmed text must match a constant name
	 * exactly, or Enum.valueOf throws IllegalArgumentException.
	 */
	public ClockCheck setType(String value) {
		if (StringUtils.isBlank(value)) {
			return this;
		}
		return setType(ErrorType.valueOf(value.trim()));
	}

	public ClockCheck setSource(SheetLocation source) {
		this.source = source;
		return this;
	}

	public ClockCheck setCode(int code) {
		this.code = code;
		return this;
	}

	public ClockCheck setMessage(String message) {
		this.message = message;
		return this;
	}

	public ClockCheck setSeverity(ErrorSeverity severity) {
		this.severity = severity;
		return this;
	}

	public ClockCheck setSeverity(String value) {
		if (StringUtils.isBlank(value)) {
			return this;
		}
		return setSeverity(ErrorSeverity.valueOf(value.trim()));
	}

	public ClockCheck setDismissable(boolean dismissable) {
		this.dismissable = dismissable;
		return this;
	}

	/**
	 * Only message is required; the other fields keep their initial values if unset.
	 */
	public AnswerSheetError build() {
		if (StringUtils.isBlank(message)) {
			throw new IllegalStateException("No error string is specified.");
		}
		return new AnswerSheetError(type, source, code, message, dismissable,
				severity);
	}

	static final class RandomizedSampler implements DateSampler {
		/**
		 * With one TimeProtocolClient and two NtpClient entries, nextInt(3) picks NTP for about
		 * two samples in three.
		 */
		private NetworkTimeSource[] sources = { new TimeProtocolClient(),
				new NtpClient(), new NtpClient() };
		private Random random = new Random();

		private RandomizedSampler() {
		}

		@Override
		public final Date sample() {
			return sources[random.nextInt(3)].queryTime(TimeServers.pickServer(),
					(int) TimeUnit.SECONDS.toMillis(6));
		}
	}

	interface DateSampler {
		/**
		 * Returns null when no time was obtained, and checkClockAgainst skips such results.
		 */
		Date sample();
	}
}
