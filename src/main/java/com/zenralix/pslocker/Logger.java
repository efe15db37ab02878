/*
 * Appends timestamped lines to a text file on external storage, but only after init has enabled
 * it. The four level methods differ only in tag and share writeToFile, which opens, appends to and
 * closes the file on each call. Exceptions are caught and dropped. logStdout prints to standard
 * output whatever the flag.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Logger {
  private static Context appContext;
  private static boolean enabled = false;

  /**
   * Keeps the application context, used only for the file name. A null context leaves any earlier
   * one in place but still updates the flag.
   */
  public static void init(Context context, boolean enable) {
    enabled = enable;
    if (context != null) {
      appContext = context.getApplicationContext();
    }
  }

  public static void logStdout(String tag, String msg) {
    System.out.println(tag + ": " + msg);
  }

  public static void logDebug(String tag, String msg) {
    try {
      Log.isLoggable(tag, Log.DEBUG);
      if (enabled) {
        writeToFile(tag, msg);
      }
    } catch (Exception e) {
    }
  }

  public static void logDebugDefault(String msg) {
    try {
      Log.isLoggable("ad_sdk", Log.DEBUG);
      if (enabled) {
        writeToFile("ad_sdk", msg);
      }
    } catch (Exception e) {
    }
  }

  public static void logError(String tag, String msg) {
    try {
      Log.isLoggable(tag, Log.ERROR);
      if (enabled) {
        writeToFile(tag, msg);
      }
    } catch (Exception e) {
    }
  }

  public static void logErrorDefault(String msg) {
    try {
      Log.isLoggable("ad_sdk", Log.ERROR);
      if (enabled) {
        writeToFile("ad_sdk", msg);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Does nothing unless external storage is mounted.
   */
  private static void writeToFile(String tag, String msg) {
    String state = Environment.getExternalStorageState();
    if (!state.equals(Environment.MEDIA_MOUNTED)) {
      return;
    }
    FileOutputStream fos = null;
    BufferedWriter writer = null;
    String packageName = "";

    if (appContext != null) {
      packageName = appContext.getPackageName();
    }

    // The file sits in the external storage root as the package name plus .VLog.txt. Without a
    // context from init it has no package prefix.
    packageName += ".VLog.txt";

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    Date date = new Date();
    String dateStr = sdf.format(date);

    // Each entry is one line: a timestamp in yyyy-MM-dd_HH-mm-ss form, then the tag and the
    // message, separated by spaces.
    String line = dateStr + " " + tag + " " + msg + "\n";

    File file = new File(Environment.getExternalStorageDirectory(), packageName);
    if (!file.exists()) {
      try {
        file.createNewFile();
      } catch (Exception e) {
      }
    }

    try {
      // Append mode adds to earlier entries instead of replacing them.
      fos = new FileOutputStream(file, true);
      writer = new BufferedWriter(new OutputStreamWriter(fos));
      writer.write(line);
    } catch (FileNotFoundException ex) {
    } catch (IOException e) {
    } finally {
      // Closing the writer flushes its buffer into fos. The separate fos close covers the case
      // where the writer was never created.
      try {
        if (writer != null) {
          writer.close();
        }
        if (fos != null) {
          fos.close();
        }
      } catch (IOException e) {
      }
    }
  }
}
