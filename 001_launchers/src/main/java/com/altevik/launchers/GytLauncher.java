/*
 * Builds a Windows command line that starts a second JVM running the desktop app's main class and
 * starts it without waiting for it. main reads the version from the App.prop resource via
 * getVersion and puts it into the classpath jar name. It then picks a heap flag by comparing this
 * JVM's max heap with a 600 MB floor. When an environment variable is truthy, it writes the
 * space-joined command to command.log before executing it.
 */
package com.altevik.launchers;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Properties;

/**
 * Java app launcher. It assumes jar, resources, and SWT lib files are placed
 * relative to the working directory as follows:
 *
 * GYTDesktop-<VERSION>-pro.jar
 * lib\*.jar
 * swt\org.eclipse.swt.win32.win32.x86[_64]-4.6.2.jar
 *
 * The version # above is taken from App.prop from version property.
 */
public class GytLauncher
{
  private static final long MIN_XMX_IN_MB = 600;
  /**
   * 600 MB in bytes (629,145,600), the unit that maxMemory reports.
   */
  private static final long MIN_VALUE_FOR_MAX_HEAP_SIZE = 1024 * 1024 * MIN_XMX_IN_MB;
  private static final String XMX_ARG = "-Xmx" + MIN_XMX_IN_MB + "m";
  private static final String APP_PROP_FILE = "/App.prop";
  private static final String LOG_COMMAND_ENV_VAR = "GYT_LAUNCHER_LOG_COMMAND";
  private static final String COMMAND_LOG_FILENAME = "command.log";

  /**
   * Gets the version from App.prop file from version property.
   * @return the version string
   * @throws IOException if the version info can't be loaded
   */
  @SuppressWarnings("resource")
  private static String getVersion() throws IOException
  {
    // Stays null both when the resource is missing and when it lacks a version property, so both
    // cases end in the same IOException below.
    String version = null;
    
    InputStream appProps = null;
    
    try
    {
      appProps = GytLauncher.class.getResourceAsStream(APP_PROP_FILE);
      if (appProps != null)
      {
        Properties props = new Properties();
        props.load(appProps);
        version = props.getProperty("version");
      }
    }
    finally
    {
      // Closing in finally releases the stream even when load throws; a failed close is ignored
      // because the version has already been read.
      if (appProps != null)
      {
        try
        {
          appProps.close();
        }
        catch (IOException e)
        {
          // Ignore.
        }
      }
    }

    if (version == null) { throw new IOException("Unable to load version info."); }
    return version;
  }

  public static void main(String[] args_) throws IOException
  {
    String javaHome = System.getProperty("java.home");
    String pathSeparator = System.getProperty("file.separator");
    String javawPath = javaHome + pathSeparator + "bin" + pathSeparator + "javaw.exe";
    
    String arch = System.getProperty("sun.arch.data.model");
    // Only "64" selects the x86_64 SWT jar; any other value, including a missing property, selects
    // the 32-bit jar name.
    String swtArch = "64".equals(arch) ? "_64" : "";
    
    String cp = "GYTDesktop-" + getVersion() + "-pro.jar" +
                ";" +
                "lib\\*" +
                ";" +
                "swt\\org.eclipse.swt.win32.win32.x86" + swtArch + "-4.6.2.jar";

    // Only the first argument is forwarded; with no arguments an empty string is passed.
    String arg = args_.length > 0 ? args_[0] : "";
    long heapMaxSize = Runtime.getRuntime().maxMemory();

    // Request a larger max heap only when the current one is below the minimum.
    String vmXmxArg = heapMaxSize < MIN_VALUE_FOR_MAX_HEAP_SIZE ? XMX_ARG : "";

    String[] commands = {
      javawPath,
      vmXmxArg,
      "-Dfile.encoding=UTF-8",
      "-Dsun.java2d.cmm=sun.java2d.cmm.kcms.KcmsServiceProvider",
      "-Dorg.apache.pdfbox.rendering.UsePureJavaCMYKConversion=true",
      "-cp",
      cp,
      "com.altevik.testgrader.ui.App",
      arg
    };

    if (isLogLauncherCommand())
    {
      // Empty elements show up as doubled spaces in the logged line.
      writeStringToFile(COMMAND_LOG_FILENAME, join(commands, " "));
    }
    
    // The returned Process is discarded, so the launcher returns immediately after starting the
    // app.
    Runtime.getRuntime().exec(commands);
  }
  
  private static boolean isLogLauncherCommand()
  {
    String envVar = System.getenv(LOG_COMMAND_ENV_VAR);
    if (envVar == null) { return false; }
    envVar = envVar.trim().toUpperCase();
    // The check ignores case and surrounding spaces, so " yes " matches, while "on" or "0" do not.
    return envVar.equals("1") || envVar.equals("T") || envVar.equals("TRUE") || envVar.equals("Y") || envVar.equals("YES");
  }

  private static void writeStringToFile(String filename_, String str_)
  {
    try
    {
      // Overwrites any earlier log on each launch; a FileNotFoundException is only printed, so
      // logging failure never blocks the launch.
      PrintWriter logFile = new PrintWriter(filename_);
      logFile.println(str_);
      logFile.close();
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
  }
  
  private static String join(String[] array_, String separator_)
  {
    if (array_ == null || array_.length == 0) { return ""; }
    if (array_.length == 1) { return array_[0]; }
    StringBuilder buf = new StringBuilder();
    for (int i=0; i<array_.length; i++)
    {
      if (i > 0) { buf.append(separator_); }
      // A null element contributes nothing, but its separator is still appended.
      if (array_[i] != null)
      {
        buf.append(array_[i]);
      }
    }
    return buf.toString();
  }
}
