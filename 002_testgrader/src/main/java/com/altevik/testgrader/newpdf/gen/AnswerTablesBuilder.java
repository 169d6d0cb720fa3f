/*
 * Derives the choice letters, question range and required-question prefix from a sheet definition
 * once. Callers then set the subheading, footer, answers and table-count hint for each page, and
 * each build call snapshots all of them into an AnswerTablesDoc.
 */
package com.altevik.testgrader.newpdf.gen;

import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.ui.AnswerSheetBuilder;

public final class AnswerTablesBuilder {
  private String choices;
  private String range;
  private String prefix;
  private String subheading;
  private String footer;
  private String[] answers;
  private String preferredTables;

  public AnswerTablesBuilder(AnswerSheetDefinition sheetDefinition) {
    int numberOfChoices = sheetDefinition.getNumberOfChoices();
    // Takes 2n-1 characters of the spaced alphabet, so 4 choices give "a b c d"; counts over 26
    // are capped at 26, and zero or less give an empty string.
    choices = numberOfChoices<=0?"":"a b c d e f g h i j k l m n o p q r s t u v w x y z".substring(0, 2 * Math.min(numberOfChoices, 26) - 1);
    range = "1-"+sheetDefinition.getNumberOfQuestions();
    prefix = AnswerSheetBuilder.formatRanges(sheetDefinition.getRequiredQuestions());

    subheading="";
    footer="";
    preferredTables="";
  }

  public AnswerTablesBuilder setSubheading(String subheading) {
    this.subheading = subheading;
    return this;
  }

  public AnswerTablesBuilder setFooter(String footer) {
    this.footer = footer;
    return this;
  }

  public AnswerTablesBuilder setAnswers(String[] answers) {
    this.answers = answers;
    return this;
  }

  /**
   * Only counts 1 to 5 set a hint: 1 gives "prefer1Table", 3 gives "prefer3Tables", and 0 or 6
   * reset it to empty.
   */
  public AnswerTablesBuilder setPreferredTables(int questionCount) {
    String preferred="";
    if(questionCount >0 && questionCount<=5) {
      if (questionCount==1) {
        preferred = "prefer1Table";
      }else {
        preferred = "prefer" + questionCount + "Tables";
      }
    }
    this.preferredTables = preferred;
    return this;
  }

  public String getChoices() {
    return choices;
  }

  public AnswerTablesDoc build() {
    return new AnswerTablesDoc(choices, range, prefix, subheading, footer,
        answers, preferredTables);
  }
}
