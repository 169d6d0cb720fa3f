/*
 * Lists the modes for parsing a numeric value, including skipping it.
 */
package com.altevik.testgrader.newpdf.formats;

public enum NumberParseMode {
    DEFAULT,
    NON_NEGATIVE,
    PERCENT,
    DO_NOT_PARSE
    ;

}
