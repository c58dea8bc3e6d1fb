/*
 * Stand-in for the controller's pac1.Bean.rptUtilsBean (the controller's library is not
 * available): the helpers the recording dump needs.
 */
package pac1.Bean;

import java.io.File;
import java.nio.file.Files;

public class rptUtilsBean
{
  /** The text with the characters that would break a url_info.list row percent-encoded. */
  public static String encode(String text)
  {
    return text.replace("%", "%25").replace("|", "%7C").replace(" ", "%20").replace("\r", "%0D").replace("\n", "%0A");
  }

  /** Creates the folder (with its parents) and writes data to the file in it; false on failure. */
  public static boolean addDumpDirs(String dir, String fileName, byte[] data, String mode)
  {
    try
    {
      new File(dir).mkdirs();
      Files.write(new File(dir, fileName).toPath(), data);
      return true;
    }
    catch (Exception e)
    {
      System.err.println("Unable to write " + fileName + " in " + dir + ": " + e);
      return false;
    }
  }
}
