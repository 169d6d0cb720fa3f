/*
 * Which kind of input a SourceText holds, reported by SpecException.getKind.
 */
package com.altevik.testgrader.newpdf.parse;

public enum SourceKind {
    CONTENT,
    FORMAT,
    LAYOUT;
}
