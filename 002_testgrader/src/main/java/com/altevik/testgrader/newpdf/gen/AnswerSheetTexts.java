package com.altevik.testgrader.newpdf.gen;

import com.altevik.testgrader.util.ResourceUtils;

/**
 * Both resource texts are read once, when the class loads, and every answer sheet shares them.
 */
public class AnswerSheetTexts {
  private static final String formatText= ResourceUtils.readResourceAsString(AnswerSheetTexts.class,"/com/altevik/testgrader/newpdf/gen/AnswerSheetFormat-01.txt");
  private static final String layoutText=ResourceUtils.readResourceAsString(AnswerSheetTexts.class,"/com/altevik/testgrader/newpdf/gen/AnswerSheetLayout-01.txt");

  /**
   * Renders the answer sheet page document.
   *
   * @param doc the answer sheet document
   * @return the rendered answer sheet page text
   */
  public static String render(AnswerSheetDoc doc) {
    // The doc is exposed to the template under the name "defn".
    String text = JadeRenderer.render("/com/altevik/testgrader/newpdf/gen/AnswerSheetDoc-01.pug", doc);
    return text;
  }

  public static String getFormatText(){
    return formatText;
  }
  
  public static String getLayoutText(){
    return layoutText;
  }
  
}
