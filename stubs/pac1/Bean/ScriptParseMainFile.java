/*
 * Stand-in for the controller's pac1.Bean.ScriptParseMainFile (the controller's library is not
 * available): makes a saved page or style sheet in the dump folder refer to its own host's URLs by
 * path (http://host/a/b.css becomes /a/b.css), so the saved copy opens on its own.
 */
package pac1.Bean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ScriptParseMainFile
{
  private File dumpFile;
  private String host;

  public ScriptParseMainFile(String dumpDir, String fileName, String host, String unParsedPath, String rootPath)
  {
    this.dumpFile = new File(dumpDir, fileName);
    this.host = host;
  }

  public boolean updateUrlOfEmbeddedUrlsOfMainURLDumpFile()
  {
    return dropHostFromUrls();
  }

  public boolean updateCssUrlInEmbeddedURLDumpFile()
  {
    return dropHostFromUrls();
  }

  private boolean dropHostFromUrls()
  {
    try
    {
      String text = new String(Files.readAllBytes(dumpFile.toPath()), StandardCharsets.UTF_8);
      text = text.replace("https://" + host + "/", "/").replace("http://" + host + "/", "/");
      Files.write(dumpFile.toPath(), text.getBytes(StandardCharsets.UTF_8));
      return true;
    }
    catch (Exception e)
    {
      System.err.println("Unable to update " + dumpFile + ": " + e);
      return false;
    }
  }
}
