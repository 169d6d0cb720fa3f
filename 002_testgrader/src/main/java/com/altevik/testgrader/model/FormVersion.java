/*
 * Form versions ordered by declaration; isBefore compares that order and latest returns V2017.
 */
package com.altevik.testgrader.model;

public enum FormVersion
{
    V2015,
    V2017;
    
    public final boolean 	isBefore(FormVersion other) 	{ return ordinal() < other.ordinal(); }
    public static FormVersion 	latest() 				{ return V2017; }
}
