/*
 * Stand-in for the controller's pac1.Bean.TestAssetUtility (the controller's library is not
 * available). Test assets live under
 * $NS_WDIR/workspace/<workspace>/<profile>/dorrerio/<project>/<subproject>/; every folder path it
 * gives ends in "/" so that callers can append to it.
 */
package pac1.Bean;

public class TestAssetUtility
{
  private static java.util.Map<String, String> activeProfiles = new java.util.concurrent.ConcurrentHashMap<String, String>();

  private static String getTARoot(String workspaceWithProfile)
  {
    return Config.getWorkPath() + "/workspace/" + workspaceWithProfile + "/dorrerio/";
  }

  /** The sub-project folder; "" parts join with plain "/". */
  public static String getTAPath(String workspace, String profile, String project, String subProject)
  {
    return getTARoot(workspace + "/" + profile) + project + "/" + subProject + "/";
  }

  /** A file or folder inside a folder. */
  public static String getTAPath(String dir, String name)
  {
    return dir + "/" + name;
  }

  /** A path relative to the workspace's test assets, e.g. "project/subproject/scripts/name". */
  public static String getAbsoluteFilePath(String workspaceWithProfile, String relativePath)
  {
    return getTARoot(workspaceWithProfile) + relativePath + "/";
  }

  /** Remembers the profile a user works in (the workspace is the user's own). */
  public static void setActiveWorkProfile(String userName, String profile)
  {
    activeProfiles.put(userName, profile);
  }

  /** The profile last made active for the user; "default" when none was. */
  public static String getActiveWorkProfile(String userName)
  {
    return activeProfiles.getOrDefault(userName, "default");
  }
}
