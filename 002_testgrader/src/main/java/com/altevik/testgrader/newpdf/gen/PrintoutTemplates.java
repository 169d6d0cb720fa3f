/*
 * Supplies printout template rendering, the page ordering rule and the built-in printout format
 * and layout texts, which are read from classpath resources on every call.
 */
package com.altevik.testgrader.newpdf.gen;

import com.altevik.testgrader.model.IdentifierKind;
import com.altevik.testgrader.model.PrintoutOptions;
import com.altevik.testgrader.util.ResourceUtils;

public class PrintoutTemplates {
  public static String renderPrintout(PrintoutDoc doc) {
    String text = JadeRenderer.render("/com/altevik/testgrader/newpdf/gen/PrintoutDoc-01.pug", doc);
    return text;
  }

  /**
   * Null options order pages by name.
   */
  public static IdentifierKind orderBy(PrintoutOptions opts) {
    if(opts==null) return IdentifierKind.NAME;
    return opts.getOrderPagesBy();
  }

  public static String formatText(){
    return ResourceUtils.readResourceAsString(PrintoutTemplates.class, "/com/altevik/testgrader/newpdf/gen/PrintoutFormat-01.txt");
  }

  public static String layoutText(){
    return ResourceUtils.readResourceAsString(PrintoutTemplates.class, "/com/altevik/testgrader/newpdf/gen/PrintoutLayout-01.txt");
  }

}
