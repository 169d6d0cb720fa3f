/*
 * Builder contract narrowing build() to OwnedFormat and newBuilder() to IFormatBuilder.
 */
package com.altevik.testgrader.newpdf.formats;

public interface IFormatBuilder extends ObjectBuilder<OwnedFormat> {

	@Override
	OwnedFormat build();

	@Override
	IFormatBuilder newBuilder();

}
