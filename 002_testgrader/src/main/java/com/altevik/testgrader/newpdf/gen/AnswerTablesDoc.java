package com.altevik.testgrader.newpdf.gen;

/**
 * Template model of the answer tables: the choices, the question range, the filled answers
 * ("1:a;3:c;") in the footer and the checked answers of a printout.
 */
public final class AnswerTablesDoc {
  private final String choices;
  private final String range;
  private final String prefix;
  private final String subheading;
  private final String footer;
  private final String[] answers;
  private final String preferredTables;

  public AnswerTablesDoc(String choices, String range, String prefix, String subheading, String footer,
      String[] answers, String preferredTables) {
    this.choices = choices;
    this.range = range;
    this.prefix = prefix;
    this.subheading = subheading;
    this.footer = footer;
    this.answers = answers;
    this.preferredTables = preferredTables;
  }

  public String getChoices() {
    return choices;
  }

  public String getRange() {
    return range;
  }

  public String getPrefix() {
    return prefix;
  }

  public String getSubheading() {
    return subheading;
  }

  public String getFooter() {
    return footer;
  }

  public String[] getAnswers() {
    return answers;
  }

  public String getPreferredTables() {
    return preferredTables;
  }
}
