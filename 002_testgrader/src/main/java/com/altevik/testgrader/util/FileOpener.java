/*
 * Tries to show a file to the user. It first opens the file with its associated application, then
 * reveals it in the platform file browser. Only if both fail does it show an error dialog. Each
 * step returns a boolean so the caller can fall through to the next.
 */
package com.altevik.testgrader.util;

import com.altevik.testgrader.ui.app.AppInfo;
import com.altevik.testgrader.ui.dialog.MessageBuilder;
import com.altevik.testgrader.ui.dialog.MessageDialog2;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.program.Program;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// 文件打开器。
public class FileOpener {

  private static final Logger log = LoggerFactory.getLogger(FileOpener.class);

  public static boolean openFileOrReveal(File file) {
    boolean success = openFile(file);
    if (success) {
      return true;
    }

    success = revealInFolder(file);
    if (success) {
      return true;
    }

    MessageDialog2 dlg = new MessageDialog2().logError("Unable to open file: \""
        + file.getAbsolutePath() + "\".");
    dlg.show();
    return false;
  }

  public static boolean openFile(File file) {
    // Only an existing regular file with a non-blank extension reaches Desktop.open; anything else
    // returns false so the caller moves on to revealing it.
    if (file == null || !file.isFile() || !file.exists()) {
      return false;
    }

    String path = file.getAbsolutePath();
    String extension = FilenameUtils.getExtension(path);
    if (StringUtils.isBlank(extension)) {
      return false;
    }

    try {
      Desktop.getDesktop().open(file);
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  public static boolean revealInFolder(File file) {
    if (file == null) {
      return false;
    }

    if (AppInfo.isWindows()) {
      try {
        // Returns true as soon as the explorer process starts, without waiting for it.
        Runtime.getRuntime().exec("explorer.exe /select," + file.getAbsolutePath());
        return true;
      } catch (IOException e) {
        String msg = new MessageBuilder("Failed to open file ").append(file).append((Object) " in folder.").build();
        log.error(msg, e);
      }
    } else {
      // Assume Mac.
      try {
        new ProcessBuilder("open", "-R", file.getAbsolutePath()).start();
      } catch (IOException e) {
        String msg = new MessageBuilder("Failed to open file ").append(file).append((Object) " in folder.").build();
        log.error(msg, e);
      }
    }

    // Reached after a Windows exec failure or after the non-Windows open -R attempt, whatever its
    // outcome. Launching the parent directory then decides the result.
    return Program.launch(file.getParentFile().getAbsolutePath(), file.getParentFile()
        .getAbsolutePath());
  }
}
