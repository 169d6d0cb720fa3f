/*
 * Locates and reads classpath resources relative to a class, either as a File or as UTF-8 text,
 * and tells jar URIs apart from others.
 */
package com.altevik.testgrader.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceUtils {

  private static Logger log = LoggerFactory.getLogger(ResourceUtils.class);

  //根据资源的路径查找资源。
  @SneakyThrows
  public static File findResource(Class<?> clazz, String name) {
    URL url = clazz.getResource(name);
    if (url == null) return null;
    // File(URI) accepts only file-scheme URIs, so this path serves resources on the file system;
    // @SneakyThrows lets a URISyntaxException escape unchecked.
    File file = new File(url.toURI());
    return file;
  }

  public static String readResourceText(Class<?> clazz, String resourcePath) throws IOException {
    final File file = ResourceUtils.findResource(clazz, resourcePath);
    if (file == null) {
      throw new IllegalArgumentException("Failed to find resource file: " + resourcePath + ".");
    }
    final String defaultText = FileUtils.readFileToString(file, "utf-8");
    return defaultText.replaceAll("\r\n", "\n"); // 将 CR LF 统一为 LF。
  }

  public static String readResourceAsString(Class<?> clazz, String resourcePath) {
    try (InputStream in = clazz.getResourceAsStream(resourcePath)) {
      // Reading through the stream also works for resources inside a jar. A missing resource or
      // read failure is logged and yields null instead of throwing.
      if (in == null) throw new IOException("Resource not found: " + resourcePath);
      return IOUtils.toString(in, StandardCharsets.UTF_8);
    } catch (final IOException e) {
      log.error("Failed to load resource: " + resourcePath + " for class " + clazz + ".");
      return null;
    }
  }

  public static boolean isJarUri(URI uri) {
    if (uri == null) return false;
    return "jar".equals(uri.getScheme());
  }
}
