/*
 * Stand-in for the controller's pac1.Bean.ScriptUrlInfo (the controller's library is not
 * available): one row of a recording's dump/<flow>/url_info.list. toString(id) gives the row as
 * '|'-separated fields in the order of FIELDS; a field never set is "NA".
 */
package pac1.Bean;

public class ScriptUrlInfo
{
  public static final String[] FIELDS = {"Id", "PageName", "UrlType", "InlineUrlId", "Method", "Host", "Url", "StatusCode",
      "ContentType", "BodySize", "RedirectUrl", "RedirectionDepth", "Time", "RootPath", "FilePath", "UrlFilePath", "DumpPath",
      "SnapShotBeforeAction", "SnapShotAfterAction", "SnapShotClickAction", "ClickAPIName", "Future1", "Future2"};

  private String pageName = "NA";
  private boolean isMainUrl = false;
  private int inlineUrlId = 0;
  private String method = "NA";
  private String host = "NA";
  private String url = "NA";
  private String statusCode = "NA";
  private String contentType = "NA";
  private int bodySize = 0;
  private String redirectUrl = "NA";
  private int redirectionDepth = 0;
  private String time = "0";
  private String rootPath = "NA";
  private String filePath = "NA";
  private String urlFilePath = "NA";
  private String dumpPath = "NA";
  private String snapShotBeforeAction = "NA";
  private String snapShotAfterAction = "NA";
  private String snapShotClickAction = "NA";
  private String clickAPIName = "NA";
  private String future1 = "NA";
  private String future2 = "NA";

  public void setPageName(String pageName) { this.pageName = pageName; }
  /** true for the page's main URL. */
  public void setUrlType(boolean isMainUrl) { this.isMainUrl = isMainUrl; }
  public void setInlineUrlId(int inlineUrlId) { this.inlineUrlId = inlineUrlId; }
  public void setMethod(String method) { this.method = method == null ? "NA" : method; }
  public String getHost() { return host; }
  public void setHost(String host) { this.host = host; }
  public void setUrl(String url) { this.url = url; }
  public void setStatusCode(String statusCode) { this.statusCode = statusCode == null ? "NA" : statusCode; }
  public String getContentType() { return contentType; }
  public void setContentType(String contentType) { this.contentType = contentType; }
  public void setBodySize(int bodySize) { this.bodySize = bodySize; }
  public void setRedirectUrl(String redirectUrl) { this.redirectUrl = redirectUrl; }
  public int getRedirectionDepth() { return redirectionDepth; }
  public void setRedirectionDepth(int redirectionDepth) { this.redirectionDepth = redirectionDepth; }
  public void setTime(String time) { this.time = time; }
  public String getRootPath() { return rootPath; }
  public void setRootPath(String rootPath) { this.rootPath = rootPath; }
  public void setFilePath(String filePath) { this.filePath = filePath; }
  public void setUrlFilePath(String urlFilePath) { this.urlFilePath = urlFilePath; }
  public void setDumpPath(String dumpPath) { this.dumpPath = dumpPath; }
  public void setSnapShotBeforAction(String snapShot) { this.snapShotBeforeAction = snapShot; }
  public void setSnapShotAfterAction(String snapShot) { this.snapShotAfterAction = snapShot; }
  public void setSnapShotClickAction(String snapShot) { this.snapShotClickAction = snapShot; }
  public void setClickAPIName(String clickAPIName) { this.clickAPIName = clickAPIName; }
  public void setFuture1(String future1) { this.future1 = future1; }
  public void setFuture2(String future2) { this.future2 = future2; }

  /** The row numbered id; '|' inside a value is written as %7C. */
  public String toString(int id)
  {
    Object[] values = {id, pageName, isMainUrl ? "Main" : "Inline", inlineUrlId, method, host, url, statusCode, contentType,
        bodySize, redirectUrl, redirectionDepth, time, rootPath, filePath, urlFilePath, dumpPath, snapShotBeforeAction,
        snapShotAfterAction, snapShotClickAction, clickAPIName, future1, future2};
    StringBuilder row = new StringBuilder();
    for (int i = 0; i < values.length; i++)
      row.append(i == 0 ? "" : "|").append(String.valueOf(values[i]).replace("|", "%7C"));
    return row.toString();
  }
}
