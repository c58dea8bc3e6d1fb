package com.dorrerio.common.log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

/**
 * Debug and error log files of the JMeter backend listener. The files open under the folder given
 * to setLogFilePath; until then lines go to standard error. Lines are date|class|method|text.
 * Shared by the sampler, sender and container threads, so writes are synchronized.
 */
public class CavJMListenerLog
{
  /**
   * Public, and debugLog reads it without the lock, so a change applies from the next line on.
   */
  public byte debugLevel;
  private String debugFileName;
  private String errorFileName;
  private boolean logOn;
  private PrintWriter debugWriter;
  private PrintWriter errorWriter;

  public CavJMListenerLog(String debugFileName, String errorFileName, String onOff, byte debugLevel)
  {
    this.debugFileName = debugFileName;
    this.errorFileName = errorFileName;
    // Any value other than "on", in any case and including null, turns debug lines off. Error
    // lines are never gated.
    this.logOn = "on".equalsIgnoreCase(onOff);
    this.debugLevel = debugLevel;
  }

  /**
   * Creates the folder if needed and opens both files in append mode.
   */
  public synchronized void setLogFilePath(String logFilePath)
  {
    try
    {
      // The result of mkdirs is not checked. If the folder can't be made, FileWriter throws and
      // the writers keep their old values. A null writer sends its lines to standard error.
      new File(logFilePath).mkdirs();
      // true appends to an existing file. The second true flushes on each println, so lines reach
      // the file without close.
      debugWriter = new PrintWriter(new FileWriter(new File(logFilePath, debugFileName), true), true);
      errorWriter = new PrintWriter(new FileWriter(new File(logFilePath, errorFileName), true), true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Writes only when logging is on and the debug level is above 0.
   */
  public void debugLog(String className, String method, String future1, String future2, String text)
  {
    if (logOn && debugLevel > 0)
      debugLogAlways(className, method, future1, future2, text);
  }

  public synchronized void debugLogAlways(String className, String method, String future1, String future2, String text)
  {
    write(debugWriter, getLine(className, method, text));
  }

  public synchronized void errorLog(String className, String method, String future1, String future2, String text)
  {
    write(errorWriter, getLine(className, method, text));
  }

  /**
   * Writes the text and the exception's stack trace to the error log.
   */
  public synchronized void stackTraceLog(String className, String method, String future1, String future2, String text, Exception e)
  {
    StringWriter sw = new StringWriter();
    if (e != null)
      e.printStackTrace(new PrintWriter(sw));
    // With a null exception, an empty line follows the text.
    write(errorWriter, getLine(className, method, text) + "\n" + sw);
  }

  private void write(PrintWriter writer, String line)
  {
    if (writer != null)
      writer.println(line);
    else
      System.err.println(line);
  }

  private String getLine(String className, String method, String text)
  {
    return getDateTime() + "|" + className + "|" + method + "|" + text;
  }

  private String getDateTime()
  {
    Calendar cal = Calendar.getInstance();
    // MONTH counts from 0, hence the +1. HOUR is the 12-hour clock with no AM/PM, and no field is
    // zero-padded: 3:07:09 p.m. on 5 March reads 3/5 3:7:9.
    return cal.get(Calendar.MONTH) + 1 + "/" + cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
  }
}
