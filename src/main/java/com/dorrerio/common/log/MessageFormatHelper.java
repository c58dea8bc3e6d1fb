/*
 * Loads a properties file into memory at construction and serves entries by key, either raw with a
 * default or as a MessageFormat pattern filled with arguments; reloadFile rereads the file on
 * demand.
 */
package com.dorrerio.common.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Properties;

public class MessageFormatHelper {

  private final String fileName;
  private final String charSet;
  private Properties properties = new Properties();

  public MessageFormatHelper(String filePath) {
    this(filePath, Charset.defaultCharset().name());
  }

  public MessageFormatHelper(String filePath, String charSet) {
    this.fileName = filePath;
    this.charSet = charSet;
    reloadFile();
  }

  public void reloadFile() {
    try (
            FileInputStream fis = new FileInputStream(new File(fileName));
            InputStreamReader in = charSet == null ? new InputStreamReader(fis) : new InputStreamReader(fis, charSet)) {
      // Clearing happens only after the file opens, so a missing file keeps the old entries, while
      // a failure inside load leaves the table empty or partly filled.
      properties.clear();
      properties.load(in);
    } catch (final Exception ex) {
            //Loading errors are only printed, never rethrown.
      ex.printStackTrace();
    }
  }

  public String getFormattedMessage(String key, Object... values) {
    // Unlike getMessage, there is no default for a missing key.
    String text = properties.getProperty(key);
    return MessageFormat.format(text, values);
  }

  public String getMessage(String key, String defaultValue) {
    return properties.getProperty(key, defaultValue);
  }
}
