/*
 * Renders pug templates in XML mode with pretty printing, giving the template its model object
 * under the key "defn".
 */
package com.altevik.testgrader.newpdf.gen;

import com.altevik.testgrader.ui.App;

import de.neuland.jade4j.Jade4J;
import de.neuland.jade4j.JadeConfiguration;
import de.neuland.jade4j.template.ClasspathTemplateLoader;
import de.neuland.jade4j.template.JadeTemplate;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.Map;

import lombok.SneakyThrows;

public final class JadeRenderer {
  private static final ClasspathResourceLoader loader = new ClasspathResourceLoader();

  public static String render(String fileName, Object model) {
    return renderWithModel(fileName, Collections.singletonMap("defn", model));
  }

  @SneakyThrows
  public static String renderWithModel(String fileName,Map<String,Object> model) {
    JadeConfiguration config = new JadeConfiguration();
    config.setMode(Jade4J.Mode.XML);
    config.setPrettyPrint(true);

    File file=new File(fileName);
    if(!file.exists()){
      config.setTemplateLoader(loader);
    }

    JadeTemplate template = config.getTemplate(fileName);

    String result = config.renderTemplate(template, model);
    return result;
  }

  /**
   * A template loader that reads templates from the application's classpath resources.
   */
  static final class ClasspathResourceLoader extends ClasspathTemplateLoader {
    /**
     * Resolves the name as a resource relative to App, so absolute names such as the template
     * paths used here are read from the classpath root; any failure is rethrown unchanged.
     */
    @Override
    public Reader getReader(String name) {
      try {
        return new InputStreamReader(App.class.getResourceAsStream(name), getEncoding());
      } catch (Throwable e) {
        throw sneakyThrow(e);
      }
    }

    /**
     * The unchecked cast to T makes the compiler treat the throwable as unchecked; the method
     * never returns, and the RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
