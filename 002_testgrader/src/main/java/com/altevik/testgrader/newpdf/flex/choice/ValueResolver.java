/*
 * Declares a lookup that maps a bubble type or a choice state to a Mark.
 */
package com.altevik.testgrader.newpdf.flex.choice;

import com.altevik.testgrader.marks.Mark;

public interface ValueResolver {

    Mark resolve(BubbleType type);

    Mark resolve(ChoiceState state);
}
