/*
 * Stand-in for the controller's pac1.Bean.ScriptHash (the controller's library is not available):
 * hands out page names, each a valid name (a letter, then letters, digits or '_', 64 at most) and
 * unique within one instance.
 */
package pac1.Bean;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class ScriptHash
{
  private Set<String> usedPageNames = new HashSet<String>();
  private String rootPath = "";

  /** A page name from the URL's last path segment, or its host for a bare URL. */
  public String getPageFromURL(String url)
  {
    String name;
    try
    {
      URL urlObj = new URL(url);
      String path = urlObj.getPath();
      if (path.endsWith("/"))
        path = path.substring(0, path.length() - 1);
      name = path.isEmpty() ? urlObj.getHost() : path.substring(path.lastIndexOf('/') + 1);
    }
    catch (Exception e)
    {
      name = url;
    }
    name = name.replaceAll("[^a-zA-Z0-9_]", "_");
    if (name.isEmpty() || !Character.isLetter(name.charAt(0)))
      name = "page_" + name;
    if (name.length() > 56)
      name = name.substring(0, 56);
    return getUniqPageName(name);
  }

  /** The name itself the first time, then name_1, name_2, ... */
  public String getUniqPageName(String pageName)
  {
    String uniqName = pageName;
    for (int i = 1; !usedPageNames.add(uniqName); i++)
      uniqName = pageName + "_" + i;
    return uniqName;
  }

  public String getRootPath()
  {
    return rootPath;
  }

  public void setRootPath(String rootPath)
  {
    this.rootPath = rootPath;
  }
}
