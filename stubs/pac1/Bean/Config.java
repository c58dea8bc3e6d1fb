/*
 * Stand-in for the controller's pac1.Bean.Config (the controller's library is not available).
 * Settings come from one file, $NS_WDIR/config.properties (key=value lines); NS_WDIR is read from
 * the system property of that name, else from the environment.
 */
package pac1.Bean;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

public class Config
{
  private static Properties settings = null;

  public static String getWorkPath()
  {
    return System.getProperty("NS_WDIR", System.getenv("NS_WDIR"));
  }

  /** The controller's name is the last folder of its work path. */
  public static String getControllerName()
  {
    return getWorkPath() == null ? "" : new File(getWorkPath()).getName();
  }

  /** A missing key gives "", never null. */
  public static synchronized String getValue(String key)
  {
    if (settings == null)
    {
      settings = new Properties();
      File file = new File(getWorkPath(), "config.properties");
      if (getWorkPath() != null && file.isFile())
      {
        try (Reader reader = new FileReader(file))
        {
          settings.load(reader);
        }
        catch (Exception e)
        {
          System.err.println("Unable to read " + file + ": " + e);
        }
      }
    }
    return settings.getProperty(key, "").trim();
  }

  /** The JMeter home folder (key jmeter.home, else the jmeter.home system property); null when neither is set. */
  public static String getJmeterWorkPath()
  {
    String home = getValue("jmeter.home");
    return home.isEmpty() ? System.getProperty("jmeter.home") : home;
  }
}
