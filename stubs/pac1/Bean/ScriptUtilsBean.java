/*
 * Stand-in for the controller's pac1.Bean.ScriptUtilsBean (the controller's library is not
 * available): string helpers for generated scripts.
 */
package pac1.Bean;

public class ScriptUtilsBean
{
  /** The controller's build version from the settings file (key build.version); never null. */
  public static String getBuildVersion(String userName)
  {
    return Config.getValue("build.version");
  }

  /** Escapes \ and " so the text can stand inside a C or Java string literal. */
  public static String escapeStr(String str)
  {
    return str.replace("\\", "\\\\").replace("\"", "\\\"");
  }

  /** The path with its query string dropped and, when asked, its last segment too. */
  public static String getParsedPath(String path, boolean onlyDir)
  {
    int queryIndex = path.indexOf('?');
    if (queryIndex >= 0)
      path = path.substring(0, queryIndex);
    return onlyDir ? path.substring(0, path.lastIndexOf('/') + 1) : path;
  }

  /** A wildcard filter (* and ?) as a regular expression; other characters match literally. */
  public static String getRegexStr(String filter)
  {
    StringBuilder regex = new StringBuilder();
    for (char c : filter.toCharArray())
    {
      if (c == '*')
        regex.append(".*");
      else if (c == '?')
        regex.append('.');
      else
        regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
    }
    return regex.toString();
  }
}
