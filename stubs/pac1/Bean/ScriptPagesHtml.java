/*
 * Stand-in for the controller's pac1.Bean.ScriptPagesHtml (the controller's library is not
 * available): writes <dumpDir>/pageList.html, the list of a recording's pages, from what the
 * converter dumped: url_info.list and headers/page_<n>.txt.
 */
package pac1.Bean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScriptPagesHtml
{
  private String dumpDir;

  public ScriptPagesHtml(String dumpDir, String title)
  {
    this.dumpDir = dumpDir;
  }

  public boolean writeDataToPage()
  {
    return write(false);
  }

  /** The page list with each page's snapshots (the dump has a Snapshots folder). */
  public boolean writeDataToNsBrowserPage()
  {
    return write(true);
  }

  public boolean writeDataToNsBrowserPage(boolean isClickAndScript)
  {
    return write(true);
  }

  private boolean write(boolean withSnapshots)
  {
    // page name -> {main URL, method, status, inline URL count, snapshot before, snapshot after}
    Map<String, String[]> pages = new LinkedHashMap<String, String[]>();
    for (String[] row : ScriptUrlBean.readUrlInfoList(dumpDir))
    {
      String[] page = pages.get(row[1]);
      if (page == null)
        pages.put(row[1], new String[] {row[6], row[4], row[7], "0", row[17], row[18]});
      else
        page[3] = String.valueOf(Integer.parseInt(page[3]) + 1);
    }
    StringBuilder html = new StringBuilder("<html>\n<head><title>Page List</title></head>\n<body>\n<table border=\"1\">\n");
    html.append("<tr><th>#</th><th>Page</th><th>Main URL</th><th>Method</th><th>Status</th><th>Inline URLs</th>"
        + (withSnapshots ? "<th>Snapshot before</th><th>Snapshot after</th>" : "") + "</tr>\n");
    int num = 0;
    for (Map.Entry<String, String[]> entry : pages.entrySet())
    {
      String[] page = entry.getValue();
      num++;
      html.append("<tr><td>" + num + "</td><td><a href=\"headers/page_" + num + ".txt\">" + escape(entry.getKey()) + "</a></td><td>"
          + escape(page[0]) + "</td><td>" + page[1] + "</td><td>" + page[2] + "</td><td>" + page[3] + "</td>"
          + (withSnapshots ? "<td>" + escape(page[4]) + "</td><td>" + escape(page[5]) + "</td>" : "") + "</tr>\n");
    }
    html.append("</table>\n</body>\n</html>\n");
    try
    {
      Files.write(new File(dumpDir, "pageList.html").toPath(), html.toString().getBytes(StandardCharsets.UTF_8));
      return true;
    }
    catch (Exception e)
    {
      System.err.println("Unable to write the page list in " + dumpDir + ": " + e);
      return false;
    }
  }

  private static String escape(String text)
  {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
