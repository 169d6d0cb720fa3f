package com.altevik.testgrader.newpdf.formats;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mark property setter as a number and also specify how to parse
 * it as a number.
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ParseAs {

	/**
	 * Stands for "no updater given", since annotation defaults cannot be null.
	 */
	public interface DEFAULT_UPDATER extends Updatable {}

	public NumberParseMode mode() default NumberParseMode.DEFAULT;

	public Class<? extends Updatable> updater() default DEFAULT_UPDATER.class;
}
