/*
 * An EmptyMark under its own name; it draws nothing.
 */
package com.altevik.testgrader.marks;

public final class NoMark
  extends EmptyMark
{}
