/*
 * TextMark that shows a heavy check mark character in the default style.
 */
package com.altevik.testgrader.marks;

public final class CheckTextMark
  extends TextMark
{
  public CheckTextMark()
  {
    super("\u2714");
  }
}
