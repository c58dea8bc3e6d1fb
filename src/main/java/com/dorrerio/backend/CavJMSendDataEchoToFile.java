package com.dorrerio.backend;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.util.Date;

/**
 * A SendData that appends timestamped text lines to a dump file instead of a socket. ByteBuffer
 * sends are ignored.
 */
public class CavJMSendDataEchoToFile implements SendData
{
  private PrintWriter out;
  private boolean toStdOut = false;

  /**
   * DateFormat is not thread-safe, and this instance is shared by all objects of the class, so it is
   * used only while holding its own lock.
   */
  private static final DateFormat format = DateFormat.getDateTimeInstance();


  public CavJMSendDataEchoToFile() {
    // The file name is groupId_millis_lr_dump.log in the script folder, so each instance gets a
    // new file.
    this(new File(System.getProperty("lr.jmeter.script.folder"), (System.getProperty("lr.groupId") + "_" + System.currentTimeMillis() + "_lr_dump.log")));
  }

  public CavJMSendDataEchoToFile(File file) 
  {
    try
    {
    	file.createNewFile();
      FileWriter fstream = new FileWriter(file, true); //true tells to append data.
      BufferedWriter bfstream = new BufferedWriter(fstream);
      // Autoflush is on, so each println reaches the file immediately.
      out = new PrintWriter(bfstream, true);
    }
    catch(Exception e)
    {
      // fall back to standard output, which close leaves open for the rest of the process
      out = new PrintWriter(System.out, true);
      toStdOut = true;
    }
  }

  @Override
  public void sendData (String data) {
    synchronized (format) {
      out.println(format.format(new Date()) + ": " + data);
    }
  }

  @Override
  public void sendDataFormat(String format, Object... args) {
    sendData(String.format(format, args));
  }

  @Override
  public void close() {
    if (toStdOut)
      out.flush();
    else
      out.close();
  }

  public void finalize() throws Throwable {
    close();
  }

  @Override
  public int sendData (ByteBuffer buf) 
  {
    // Binary data is dropped and reported as success.
    return 0;
  }
}
