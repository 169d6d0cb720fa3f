/*
 * Checks how the launcher starts the application by running it as a child JVM in a temporary work
 * folder. A fake jre holds a shell script as bin/javaw.exe and links to the real JVM's lib. launch
 * sets up that folder once per test and starts the launcher with a given heap size and with
 * command logging turned on. waitForLaunch polls for the script's output. The tests compare the
 * logged command and the passed arguments for a small and a large launcher heap, and check that
 * nothing starts without App.prop.
 */
package com.altevik.launchers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the launcher in a child JVM from a work folder, with java.home pointing at a folder whose bin/javaw.exe
 * records the arguments it was started with.
 */
class GytLauncherTest
{
  /**
   * Expected end of the logged command, just before the main class. The Windows-style ';' and '\'
   * separators are compared as literal text.
   */
  private static final String CLASS_PATH = "-cp GYTDesktop-2019.1.1-pro.jar;lib\\*;swt\\org.eclipse.swt.win32.win32.x86_64-4.6.2.jar";

  @TempDir
  Path dir;

  @Test
  void logsCommandAndAsksForMoreHeapOnlyWhenOwnHeapIsSmall() throws Exception
  {
    // The launcher needs App.prop in the work folder. missingAppPropLaunchesNothing shows what
    // happens without it.
    Files.writeString(dir.resolve("App.prop"), "version=2019.1.1\n");

    // With its own heap at 256 MB the launcher adds -Xmx600m for the child. With 1g (below) no
    // -Xmx is passed at all.
    assertEquals(0, launch("-Xmx256m").waitFor());
    String command = Files.readString(dir.resolve("command.log")).trim();
    assertTrue(command.startsWith(dir.resolve("jre/bin/javaw.exe") + " -Xmx600m -Dfile.encoding=UTF-8 "), command);
    assertTrue(command.endsWith(CLASS_PATH + " com.altevik.testgrader.ui.App exam.gyt"), command);
    // The script writes one argument per line, so these two adjacent lines show exam.gyt is passed
    // right after the main class.
    assertTrue(waitForLaunch().contains("com.altevik.testgrader.ui.App\nexam.gyt\n"));

    // Deleted so that waitForLaunch waits for the second child's output and does not return the
    // first one's at once.
    Files.delete(dir.resolve("launched.txt"));
    assertEquals(0, launch("-Xmx1g").waitFor());
    assertFalse(Files.readString(dir.resolve("command.log")).contains("-Xmx"));
    assertFalse(waitForLaunch().contains("-Xmx"));
  }

  @Test
  void missingAppPropLaunchesNothing() throws Exception
  {
    Process launcher = launch("-Xmx256m");
    // Stderr is read to its end before waitFor, so the child cannot block on a full error pipe.
    String errors = new String(launcher.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
    assertNotEquals(0, launcher.waitFor());
    assertTrue(errors.contains("Unable to load version info."), errors);
    // Neither file exists, which shows the version check fails before the command is logged or the
    // child is started.
    assertFalse(Files.exists(dir.resolve("command.log")));
    assertFalse(Files.exists(dir.resolve("launched.txt")));
  }

  private Process launch(String heap) throws Exception
  {
    Path javaw = dir.resolve("jre/bin/javaw.exe");
    // The fake jre is built only once per test, because @TempDir gives each test a new folder and
    // the second launch reuses it.
    if (!Files.exists(javaw))
    {
      // The launcher JVM reads its own modules from <java.home>/lib.
      Files.createDirectories(javaw.getParent());
      // Creating the link and setting POSIX permissions below need a file system that supports
      // both, so this test runs only on Unix-like systems.
      Files.createSymbolicLink(dir.resolve("jre/lib"), Path.of(System.getProperty("java.home"), "lib"));
      // printf writes each argument on its own line into launched.txt, relative to the script's
      // working directory. The test reads that file from the work folder.
      Files.writeString(javaw, "#!/bin/sh\nprintf '%s\\n' \"$@\" > launched.txt\n");
      Files.setPosixFilePermissions(javaw, PosixFilePermissions.fromString("rwxr-xr-x"));
    }
    // The folder or jar holding the compiled launcher classes, so that the child JVM can load
    // GytLauncher.
    String launcherClasses = Path.of(GytLauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
    // Starts the real java binary but overrides java.home, so the launcher finds the fake jre. The
    // work folder is both a class path entry and the working directory, and it holds App.prop.
    ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
      heap, "-Djava.home=" + dir.resolve("jre"),
      "-cp", launcherClasses + File.pathSeparator + dir, GytLauncher.class.getName(), "exam.gyt");
    builder.directory(dir.toFile());
    // This variable makes the launcher write command.log, which the first test reads.
    builder.environment().put("GYT_LAUNCHER_LOG_COMMAND", "yes");
    return builder.start();
  }

  private String waitForLaunch() throws Exception
  {
    Path launched = dir.resolve("launched.txt");
    // Polls up to 100 times, 100 ms apart, about 10 seconds in all. It waits until the file ends
    // with exam.gyt, so a half-written file is not returned. After a timeout it reads anyway,
    // which throws if the file was never created.
    for (int i = 0; i < 100 && !(Files.exists(launched) && Files.readString(launched).endsWith("exam.gyt\n")); i++)
    {
      Thread.sleep(100);
    }
    return Files.readString(launched);
  }
}
