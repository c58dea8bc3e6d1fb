/*
 * Stand-in for the controller's pac1.Bean.ScriptParsingData (the controller's library is not
 * available): where a recorded response was saved in the dump folder.
 */
package pac1.Bean;

public class ScriptParsingData
{
  private String unParsedPath;
  private String parsedPath;
  private String parsedFileName;
  private String urlForFile;

  public ScriptParsingData(String unParsedPath, String parsedPath, String parsedFileName, String urlForFile)
  {
    this.unParsedPath = unParsedPath;
    this.parsedPath = parsedPath;
    this.parsedFileName = parsedFileName;
    this.urlForFile = urlForFile;
  }

  /** The URL's path as recorded. */
  public String getUnParsedPath() { return unParsedPath; }
  /** The folder of the saved response, under the dump folder. */
  public String getParsedPath() { return parsedPath; }
  public String getParsedFileName() { return parsedFileName; }
  public String getUrlForFile() { return urlForFile; }
}
