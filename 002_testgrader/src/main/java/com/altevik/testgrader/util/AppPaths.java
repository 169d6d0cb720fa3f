/*
 * Picks and creates the cache directory. The gyt.home property wins. On Windows it uses
 * GradeYourTest under the first existing directory named by ProgramData, APPDATA or LOCALAPPDATA.
 * Otherwise it uses .gyt.cache under the user home or the temp directory.
 */
package com.altevik.testgrader.util;

import com.altevik.testgrader.ui.app.AppInfo;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 *  测试程序的工具。
 */
public final class AppPaths {

  private static final String[] WINDOWS_ENV_VARS = { "ProgramData", "APPDATA", "LOCALAPPDATA" };

  public static File getCacheDir() {
    final File cacheDir;
    final String f = System.getProperty("gyt.home");
    if (f != null) {
      cacheDir = new File(f, ".gyt.cache");
    } else if (AppInfo.isWindows()) {
      cacheDir = getWindowsCacheDir();
    } else {
      cacheDir = getFallbackCacheDir();
    }

    // 确保目录存在。
    cacheDir.mkdirs();
    return cacheDir;
  }

  private static File getWindowsCacheDir() {
    String fullPath = null;
    for (final String env : WINDOWS_ENV_VARS) {
      final String path = System.getenv(env);
      if (path == null) {
        continue;
      }
      final File dir = new File(path);
      if (dir.exists()) {
        fullPath = new File(dir, "GradeYourTest").getAbsolutePath();
        break;
      }
    }
    // Reached when none of the variables names an existing directory.
    if (fullPath == null) {
      return getFallbackCacheDir();
    }
    final File cacheDir = new File(fullPath);
    cacheDir.mkdirs();
    return cacheDir;
  }

  private static File getFallbackCacheDir() {
    String fullPath = System.getProperty("user.home");
    if (fullPath == null) {
      fullPath = System.getProperty("java.io.tmpdir");
    }
    return new File(fullPath, ".gyt.cache");
  }

  /**
   * An unset variable and one set to the empty string both yield defaultValue.
   */
  public static String getEnvOrDefault(String name, String defaultValue) {
    final String value = System.getenv(name);
    return StringUtils.isEmpty(value) ? defaultValue : value;
  }
}
