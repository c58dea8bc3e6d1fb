/*
 * Stand-in for the controller's pac1.Bean.ScriptUrlBean (the controller's library is not
 * available): writes and reads a recording's url_info.list (rows of ScriptUrlInfo).
 */
package pac1.Bean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

public class ScriptUrlBean
{
  /** Writes the rows, one a line; false when the file cannot be written. */
  public static boolean writeToFile(String path, Vector<String> rows)
  {
    try
    {
      Files.write(new File(path).toPath(), rows, StandardCharsets.UTF_8);
      return true;
    }
    catch (Exception e)
    {
      System.err.println("Unable to write " + path + ": " + e);
      return false;
    }
  }

  /** The rows of <dumpDir>/url_info.list split into their fields; empty when there is none. */
  public static List<String[]> readUrlInfoList(String dumpDir)
  {
    List<String[]> rows = new ArrayList<String[]>();
    File file = new File(dumpDir, "url_info.list");
    try
    {
      if (file.isFile())
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
          if (!line.isEmpty())
            rows.add(line.split("\\|", -1));
    }
    catch (Exception e)
    {
      System.err.println("Unable to read " + file + ": " + e);
    }
    return rows;
  }

  /** Page name -> {dump file of its main URL, snapshot before action, snapshot after action}, in page order. */
  public static LinkedHashMap<String, String[]> getSnapShotInfoInNsBrowser(String dumpDir)
  {
    LinkedHashMap<String, String[]> pages = new LinkedHashMap<String, String[]>();
    for (String[] row : readUrlInfoList(dumpDir))
      if (row[2].equals("Main") && !pages.containsKey(row[1]))
        pages.put(row[1], new String[] {row[15], row[17], row[18]});
    return pages;
  }
}
