/*
 * TextMark that shows a heavy ballot X character in the default style.
 */
package com.altevik.testgrader.marks;

public final class CrossTextMark
  extends TextMark
{
  public CrossTextMark()
  {
    super("\u2718");
  }
}
