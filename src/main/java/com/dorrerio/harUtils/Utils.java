/*
 * Static helper hub for one browser-recording session. It keeps every piece of shared state in
 * static fields: trackers per URL, URL lists per page, the page order, comments, headers and hash
 * maps, and both initializeLists variants replace these collections. It also turns recorded URLs
 * into dump directories, file names and lengths capped at 253 characters. After recording,
 * modifyMapForSplit cuts page URL lists wherever a tracker carries a split flag, and
 * modifyMapForThinkTime stores the gaps between pages. generateEventDetail,
 * generateUrlInfoListDetail and generatePageAndPageListDetail then write the header files,
 * url_info.list and the page HTML under dump/<flow>. Most getters read the installed
 * ScriptBrowserSettings, so it must be set first through initializeLists(URL, ...) or
 * setScriptBrowserSettings.
 */
package com.dorrerio.harUtils;

import com.dorrerio.netstorm.gui.java.client.common.ScriptBrowserSettings;
import com.dorrerio.netstorm.gui.java.client.common.ScriptConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pac1.Bean.ScriptFlowData;
import pac1.Bean.ScriptFlowUtils;
import pac1.Bean.ScriptHash;
import pac1.Bean.ScriptPagesHtml;
import pac1.Bean.ScriptParseMainFile;
import pac1.Bean.ScriptUrlBean;
import pac1.Bean.ScriptUrlInfo;
import pac1.Bean.ScriptUtilsBean;
import pac1.Bean.rptUtilsBean;

import pacRunlogic.RunLogic;

/**
 * Every member is static, so every caller shares one recording's state, and it persists until an
 * initializeLists call replaces the collections.
 */
public class Utils
{
  /**
   * printDom assigns a fresh buffer on entry, and printNode appends one entry per node to it with
   * no separator between entries.
   */
  private static StringBuffer info; //Used in printing Dom
  /**
   * modifyMapForSplit assigns a new buffer before splitting, and isSplit and the split branches
   * there append one "Page X is splitted for ..." line per split, so isSplit with a page name
   * needs this to be non-null.
   */
  public static StringBuffer recStatus;
  /**
   * Keyed by the exact URL string and holding only the latest tracker per URL, because
   * createUrlTracker overwrites the entry when a URL repeats with different headers.
   */
  public static Map<String, URLTracker> urlSeen = null; //Url which are visited by Recorder
  /**
   * getURLTracker consults it only for responses whose URL has no entry in urlSeen and only when
   * the engine type is not the one named in that check.
   */
  public static Map<String, URLTracker> urlSeenAfter = null;
  public static int webSocketPageId = 0;
  public static Map<String, Integer> webSocketUrlIdMap = null;
  public static Map<Object, Object> listenerList = null;
  /**
   * Its order defines the page order; the generators read indices 0 to map size minus one from it,
   * so it needs at least as many entries as the map they are given.
   */
  public static List<String> pageName;//contain page name for traversing while creating headers subdirectory.
  public static List<String> browserTitleToAddListeners;
  /**
   * Filled by setRecordingComments; each element is a two-slot array of relative seconds and
   * comment text.
   */
  public static List<Object[]> scriptListForComment = null; //for Recording comment
  public static List<Object[]> scriptEventComment = null; //for Click comments- contains -timestamp, comment, operation, url
  /**
   * createUrlTracker and createUrlTrackerForWebSocket append every new tracker to the list stored
   * under the page that is current at that moment.
   */
  public static Map<String, List> clickUrlMap = null; //for  url per page for click event
  /**
   * addLastPageLeftUrlsToInlineUrlsOfLastPage appends to the list of the last page in pageName, so
   * that page needs an entry here beforehand.
   */
  public static Map<String, List> clickUrlMapFinal = null; //for  url per page for click event used for split
  public static HashMap<String,String> mapForDump = new HashMap();
  /**
   * Besides holding the current root path, modifyMapForSplit asks it for the page name of each
   * split-off segment.
   */
  public static ScriptHash scriptHashMap = null; //hash map for storing combination of root path and pagename
  /**
   * Only addStepName reads it; it stays null until an initializeLists call runs.
   */
  static ScriptHash scriptHashMapForClick = null;
  /**
   * Null until an initializeLists call, so addHeader throws NullPointerException before that.
   */
  static List<String> httpheaders = null;//for storing headers of url
  public static String outputDir = "";
  public static String scriptName = "";
  public static URL urlCodeBase = null;
  /**
   * Computed once when the class loads, so later environment changes do not affect it;
   * scriptFolder is derived from it at the same moment.
   */
  static String recordingFolder = System.getenv("NS_WDIR") + File.separator + "/webapps/" + File.separator + "/";
  public static String scriptFolder = recordingFolder + File.separator + "scripts";
  public static String Unknown = "Unknown";
  /**
   * createUrlTracker files trackers under this name; setCurrentPage is synchronized, the getter is
   * not.
   */
  private static String currentPage = "index"; // initial page name = index
  /**
   * Reassigned for each URL inside generateUrlInfoListDetail; it holds only the entry being built.
   */
  private static ScriptUrlInfo scriptUrlInfo = null; // have URL option data anf cav page data of corresponding url.
  /**
   * Rebuilt on each generateUrlInfoListDetail call with one numbered line per url_info.list entry.
   */
  private static Vector<String> vecForUrlInfo = null;
  public static String END_OF_LINE = "\n";
  public static ScriptConfig scriptConfig;

  private static ScriptBrowserSettings scriptBrowserSettings = null;
  private static String className = "Utils";
  /**
   * Timestamps whose difference getRelativeTimeFromStart divides by 1000 to get seconds; zero
   * means unset.
   */
  private static long stopRecordTime = 0;
  private static long  startRecordTime = 0;
  public static int USER_CLICK = 2;

  /**
   * Both counters are reset to zero by each initializeLists variant.
   */
  public static int urlId = 0;
  public static int lastConsumedEventIndex = 0;
  public static String NS_AUTO_STATUS = "NS_AUTO_STATUS";

   private static final Logger logger = LogManager.getLogger(Utils.class);
  public static String workPath = "";

  /*********************************************************************************
   * @Name : printDom, printNode and getOffset
   * --------------------------------------------------------------------------------------
   * @Desc : Used to print DOM objects
   * @Param : -----------------------------------------------------------------------------------
   * @Return: ----------------------------------------------------------------------------------
   ********************************************************************************************/
  public static void printDom(Node node, int offset)
  {
    // Walks the sibling chain from node at the given depth and recurses into each node's first
    // child one level deeper, so a whole subtree is visited depth first; the buffer reset applies
    // to each call, recursive ones included.
    info = new StringBuffer();
    // Build list of nodes at this level
    for(; node != null; node = node.getNextSibling())
    {
      printNode(node, offset);

      // Recursively process the children
      printDom(node.getFirstChild(), offset + 1);
    }
  }

    /**
     * Builds a path such as html/body[1]/ul[1]/li[3]: the node and its ancestors are pushed up to,
     * but not including, the document node, then popped root first.
     */
    public static String getXPath(Node n) {
        logger.trace(">> Method start...");
        logger.trace("-- To constructs a XPath query to the supplied node.");
        // A null node yields null rather than an empty path.
        if (null == n) {
            return null;
        }

        Node parent = null;
        Stack hierarchy = new Stack();
        StringBuffer buffer = new StringBuffer();
        hierarchy.push(n);

        // The loop stops at the document node, so the topmost pushed node is the root element.
        for (parent = n.getParentNode(); null != parent && parent.getNodeType() != Node.DOCUMENT_NODE ;
        parent = parent.getParentNode()) {
            hierarchy.push(parent);
        }

        Object obj = null;

        // Popping the stack reverses the push order, so the path is written root first.
        while (!hierarchy.isEmpty() && null != (obj = hierarchy.pop()))
        {
            Node node = (Node) obj;
            boolean handled = false;

            // Only element nodes add a segment; for a text or attribute node the result covers
            // just its element ancestors.
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                Element e = (Element) node;
                // is this the root  element?
                if (buffer.length() == 0)
                {
                    // root element - simply append element name
                    buffer.append(node.getNodeName());
                } else{
                    // child element - append slash and element name
                    buffer.append("/");
                    buffer.append(node.getNodeName());
                    if (!handled) {
                        // there are siblings, count how many
                        int prev_siblings = 1;
                        Node prev_sibling = node.getPreviousSibling();

                        while (null != prev_sibling) {
                            if (prev_sibling.getNodeType() == node.getNodeType()) {
                                // Siblings of other names are not counted, so the third li after
                                // two div siblings still gets [3] only if two li come before it.
                                if (prev_sibling.getNodeName().equalsIgnoreCase(
                                node.getNodeName())) {
                                    prev_siblings++;
                                }
                            }
                            prev_sibling = prev_sibling.getPreviousSibling();
                        }
                        buffer.append("[").append(prev_siblings).append("]");
                    }
                }
            }
        }

        return buffer.toString();
    }

  /*********************************************************************************
   * --------------------------------------------------------------------------------------
   * @Desc : Used to print DOM object.
   * @Param :
   * @Return:
   ********************************************************************************************/
  public static void printNode(Node node, int offset)
  {
    // Elements are written as indent, name, ", id = " and the id attribute; other nodes as indent,
    // name, ": " and node value.
    String offsetStr = getOffset(offset);

    if (node instanceof Element)
    {
      Element element = (Element) node;
      info = info.append((offsetStr + node.getNodeName()+", id = " + element.getAttribute("id")));
    }
    else
    {
      info = info.append((offsetStr + node.getNodeName() + ": " + node.getNodeValue()));
    }
  }

  /*********************************************************************************
   * --------------------------------------------------------------------------------------
   * @Desc : Used to get offset
   * @Param :
   * @Return:
   ********************************************************************************************/
  public static String getOffset(int offset)
  {
    StringBuffer result = new StringBuffer();

    // Four spaces per level; an offset of zero or less returns an empty string.
    for (int i = 0; i < offset; i++)
    {
      result.append("    ");
    }
    return result.toString();
  }

  public static String trimDoubleQuotes(String strText)
  {
     // Removes one pair of quotes only when the text is at least two characters long and both ends
     // are quotes; a lone quote or text quoted on one side comes back unchanged, and null input
     // throws.
     int textLength = strText.length();

     if (textLength >= 2 && (strText.charAt(0) == '"' && strText.charAt(textLength - 1) == '"'))
       return strText.substring(1, textLength - 1);
     else
       return strText;
  }

 /*********************************************************************************
   * --------------------------------------------------------------------------------------
   * @Desc : Used to get browserUserProfileText
   * @Param :
   * @Return:
   ********************************************************************************************/
 public static String getbrowserUserProfileText()
 {
    // These settings getters delegate to scriptBrowserSettings and throw NullPointerException
    // until initializeLists(URL, ...) or setScriptBrowserSettings has stored one;
    // initializeLists(ScriptConfig) leaves it as it was.
    return scriptBrowserSettings.getbrowserUserProfileText();
 }
 /*********************************************************************************
   * --------------------------------------------------------------------------------------
   * @Desc : Used to get getHarLogDir
   * @Param :
   * @Return:
   ********************************************************************************************/
   public static String getHarLogDir() {
     return scriptBrowserSettings.getHarLogDir();
   }

/**
 * Gates getRealBrowserOptionData: when false that method returns an empty string.
 */
public static boolean getIsSelected() {
        return scriptBrowserSettings.getIsSelected();
}

   /*********************************************************************************
   * --------------------------------------------------------------------------------------
   * @Desc : Used to get getVncDisplayId
   * @Param :
   * @Return:
   ********************************************************************************************/
   public static String getVncDisplayId() {
      return scriptBrowserSettings.getVncDisplayId();
  }

   /*********************************************************************************
   * --------------------------------------------------------------------------------------
   * @Desc : Used to get getEnableDisableNameValuePair
   * @Param :
   * @Return:
   ********************************************************************************************/
   public static boolean getEnableDisableNameValuePair() {
    return scriptBrowserSettings.getEnableDisableNameValuePair();
  }

   /*********************************************************************************
   * --------------------------------------------------------------------------------------
   * @Desc : Used to get getnameValueEscapeChars
   * @Param :
   * @Return:
   ********************************************************************************************/
   public static String getnameValueEscapeChars() {
        return scriptBrowserSettings.getnameValueEscapeChars();
  }

  /*********************************************************************************
   * --------------------------------------------------------------------------------------
   * @Desc : Used to get getHarRenameFlag
   * @Param :
   * @Return:
   ********************************************************************************************/

  public static int getHarRenameFlag() {
    return scriptBrowserSettings.getHarRenameFlag();
    }

  /*********************************************************************************
   * --------------------------------------------------------------------------------------
   * @Desc : Used to get getPageLoadWaitTime
   * @Param :
   * @Return:
   ********************************************************************************************/
  public static String getPageLoadWaitTime() {
      return scriptBrowserSettings.getPageLoadWaitTime();
    }
  
    public static ArrayList<Long> getPauseTimeList() {
       return scriptBrowserSettings.getPauseTimeList();
    }

    public static ArrayList<Long> getResumeTimeList() {
       return scriptBrowserSettings.getResumeTimeList();
    }

  /*********************************************************************************
   * --------------------------------------------------------------------------------------
   * @Desc : Used to get RecorderPath
   * @Param :
   * @Return:
   ********************************************************************************************/
   public static String getRecorderPath()
  {
    // Returns the folder computed at class load, not a value from the settings.
    return recordingFolder;
  }

  /*********************************************************************************
   * --------------------------------------------------------------------------------------
   * @Desc : Used to get Dump Path
   * @Param :
   * @Return:
   ********************************************************************************************/
  public static String getDumpPath()
  {
    // Joins scriptFolder, scriptName, "dump" and the flow name; with scriptName s1 and flow f1 it
    // yields <scriptFolder>/s1/dump/f1.
    return scriptFolder + File.separator + scriptName + File.separator + "dump" + File.separator  + getFlowName();
  }

  /*********************************************************************************
   * --------------------------------------------------------------------------------------
   * @Desc : Used to get Script Path
   * @Param :
   * @Return:
   ********************************************************************************************/
  public static String getScriptNameWithPath()
  {
    // workPath starts empty, so until it is set this is the relative path scripts/<scriptName>.
    return workPath + "scripts" + File.separator + scriptName;
  }
  public static String getScriptName()
  {
    // Reads the settings on each call, while the static scriptName field is captured once by
    // initializeLists from getScriptPath.
    return scriptBrowserSettings.getScriptName();
  }

  /*********************************************************************************
   * --------------------------------------------------------------------------------------
   * @Desc : Used to get Flow Name
   * @Param :
   * @Return:
   ********************************************************************************************/
  public static String getFlowName()
  {
    return scriptBrowserSettings.getFlowName();
  }

  /*********************************************************************************
   * --------------------------------------------------------------------------------------
   * @Desc : Used to get Real getRealBrowserOptionData
   * @Param :
   * @Return:
   ********************************************************************************************/
  public static String getRealBrowserOptionData()
  {
    String strToReturn = "";
    // Emits five indented lines of the form "Key=Value", each followed by a comma and newline; a
    // page-load wait of 30 gives "PageLoadWaitTime=30",.
    if (getIsSelected())
    {
      strToReturn += ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"PageLoadWaitTime=" + getPageLoadWaitTime() + "\",\n";
      // An empty profile text or HAR log directory is written as NA rather than left blank.
      strToReturn += ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + ((getbrowserUserProfileText().equals(""))?"\"BrowserUserProfile=NA\",\n": "\""+ "BrowserUserProfile=" +getbrowserUserProfileText() + "\",\n");
      strToReturn += ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + ((getHarLogDir().equals(""))?"\"HarLogDir=NA\",\n": "\""+ "HarLogDir=" +getHarLogDir() + "\",\n");
      strToReturn += ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"VncDisplayId=" + getVncDisplayId() + "\",\n";
      strToReturn += ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"HarRenameFlag=" + getHarRenameFlag() + "\",\n";
    }
    return strToReturn;
  }

  public static Map<String, URLTracker> getUrlSeen()
  {
    return urlSeen;
  }

  public static void setUrlSeen(Map<String, URLTracker> urlSeen)
  {
    Utils.urlSeen = urlSeen;
  }


  public static URLTracker getURLTracker(String urlString, String requestOrResponceHeader, String requestOrResponceOrSnap)
  {
    logger.trace(">> Method start...");
    // Returns the existing tracker to fill in, null when the same headers were already recorded
    // for this URL, or a new tracker that replaces the map entry.
    if (urlSeen.keySet().contains(urlString))
    {
      // Snapshot lookups always reuse the existing tracker, whatever header text is passed.
      if (requestOrResponceOrSnap.equals("snapShot"))
      {
        return urlSeen.get(urlString);
      }
      else if (requestOrResponceOrSnap.equals("request"))
      {
        // A tracker with no request headers yet is reused; identical headers mean a repeat and
        // yield null; different headers start a new tracker for the same URL.
        if (urlSeen.get(urlString).getRequestHeaders() == null)
          return urlSeen.get(urlString);
        else if (urlSeen.get(urlString).getRequestHeaders().equals(requestOrResponceHeader))
          return null;
        else
          return createUrlTracker(urlString, true);
      }
      else
      {
        // Any mode other than snapShot or request is handled as a response with the same three-way
        // rule on the response header.
        if (urlSeen.get(urlString).getResponseHeader() == null)
          return urlSeen.get(urlString);
        else if (urlSeen.get(urlString).getResponseHeader().equals(requestOrResponceHeader))
          return null;
        else
          return createUrlTracker(urlString, true);
      }
      
    }
    else if (requestOrResponceOrSnap.equals("response") && !getScriptBrowserSettings().getNSRecordingEngineType().equals("Mozilla"))
    {
      logger.trace("-- Response comes after the frame is loaded and urlString {}", urlString);
      if (urlSeenAfter.containsKey(urlString))
      {
        logger.debug("-- The Url is already seen {}", urlString);
        if (urlSeenAfter.get(urlString).getResponseHeader() == null)
          return urlSeenAfter.get(urlString);
        else if (urlSeenAfter.get(urlString).getResponseHeader().equals(requestOrResponceHeader))
          return null;
        else
          return createUrlTracker(urlString, true);
      }  
    }
   logger.trace(">> Method end");
    // Every remaining case, including an unseen URL absent from urlSeenAfter, gets a fresh tracker
    // added as a first sighting.
    return createUrlTracker(urlString, false);
  }

   public static URLTracker createUrlTracker(String urlString, boolean isDuplicate)
   {
     logger.trace(">> Method start...");
     logger.trace("-- urlString {} isDuplicate {}",urlString,isDuplicate);
     // Unlike insertNewPage, this path assigns an id through setUrlId.
     URLTracker urlTracker = new URLTracker();
     urlTracker.setUrl(urlString);
     urlTracker.setUrlId();

     // Either branch leaves the new tracker as the only urlSeen entry for this URL; an earlier
     // tracker stays in whichever page list it was added to.
     if (isDuplicate)
     {
       urlSeen.remove(urlString);
       urlSeen.put(urlString, urlTracker);
     }
     else
     {
       urlSeen.put(urlString, urlTracker);
     }
     List<URLTracker> urlTrackerList = null;

     // The tracker joins the list of whatever page is current at creation time, so a page change
     // must be made through setCurrentPage before its URLs arrive.
     urlTrackerList = clickUrlMap.get(currentPage);
     if(null == urlTrackerList)
       urlTrackerList = new ArrayList<URLTracker>();

     urlTrackerList.add(urlTracker);
     clickUrlMap.put(currentPage, urlTrackerList);
     logger.trace("<< Method end");
     return urlTracker;

   }
   public static URLTracker createUrlTrackerForWebSocket()
   {
     logger.trace(">> Method start...");
     try
     {
       // The tracker gets no URL and is not placed in urlSeen; it only joins the current page's
       // list.
       URLTracker tracker = new URLTracker();
       List<URLTracker> trackerList = clickUrlMap.get(currentPage);
       if (trackerList == null)
       {
         trackerList = new ArrayList<URLTracker>();
         clickUrlMap.put(currentPage, trackerList);
       }
       trackerList.add(tracker);
       logger.trace("<< Method end");
       return tracker;
     }
     catch (Exception e)
     {
     	logger.trace("Exception {}", e);
     }
     // On any exception a detached tracker is returned, so callers always get a non-null object.
     return new URLTracker();
   }

   public static URLTracker insertNewPage(String pageName, String urlString)
   {
     logger.trace(">> Method start...");
     logger.trace("-- pageName {} , urlString {}",pageName, urlString);
     // A URL already seen returns its tracker without adding it to the given page's list.
     if (urlSeen.keySet().contains(urlString))
     {
      return urlSeen.get(urlString);
     }

     URLTracker urlTracker = new URLTracker();
     // No id is assigned here, unlike createUrlTracker.
     urlTracker.setUrl(urlString);


     urlSeen.put(urlString, urlTracker);

     List<URLTracker> urlTrackerList = null;

     // Creates the page's list on first use, so pageName need not have been registered in
     // clickUrlMap before.
     if(clickUrlMap.get(pageName) == null)
       urlTrackerList = new ArrayList<URLTracker>();
     else
       urlTrackerList = clickUrlMap.get(pageName);

     urlTrackerList.add(urlTracker);
     clickUrlMap.put(pageName, urlTrackerList);
     logger.trace("<< Method end");
     return urlTracker;
   }

   public static String decodeHref(String href)
   {
     // Returns the text unchanged; encodeHref below does the same.
     return href;
   }

    public static String encodeHref(String href)
   {
     return href;
   }

   public static String addStepName(String stepNameUrl)
   {
     // Resolves a URL to a page name through the click hash map, which must be set by an
     // initializeLists call first.
     String pageName = scriptHashMapForClick.getPageFromURL(stepNameUrl);
     return pageName;
   }


  public static List<String> getHttpheaders()
  {
    return httpheaders;
  }

  public static void setHttpheaders(List<String> httpheaders)
  {
    Utils.httpheaders = httpheaders;
  }

  public static void addHeader(String headerstr)
  {
    httpheaders.add(headerstr);
  }

  public static String getCurrentPage()
  {
    return currentPage;
  }

  public static synchronized void setCurrentPage(String currentPage)
  {
    Utils.currentPage = currentPage;
  }


  public static void setPageName(String lastPageName)
  {
    // Each call appends, duplicates included, and this list sets the order used by every
    // generator.
    pageName.add(lastPageName);
  }

  public static String getProtocol()
  {
    return scriptBrowserSettings.getProtocol();
  }

  public static void setProtocol(String protocol)
  {
    scriptBrowserSettings.setProtocol(protocol);
  }

  public static double getBodyInCavinclude()
  {
    return scriptBrowserSettings.getBodyInCavinclude();

  }

  public static boolean isRecordToExistedScript()
  {
    return scriptBrowserSettings.isRecordToExistedScript();

  }

  public static void setRecordToExistedScript(boolean isRecordToExistedScript)
  {
   scriptBrowserSettings.setRecordToExistedScript(isRecordToExistedScript);

  }

  public static ScriptBrowserSettings getScriptBrowserSettings()
  {
    return scriptBrowserSettings;
  }

  public static void setScriptBrowserSettings(ScriptBrowserSettings scriptBrowserSettings)
  {
    Utils.scriptBrowserSettings = scriptBrowserSettings;
  }

  /**
   * Reduces a URL to the dump file name of its last path segment, with the value returned by
   * ScriptUtilsBean.getParsedPath.
   */
  public static String getFileName(String path) {
    URL url = null;
    try {
     try {
        // If the URL cannot be built, url stays null and the next line throws into the outer
        // handler, so the input text is returned as is.
        url = new URL(checkUrlFormat(path));
      } catch (Exception exception) {
          logger.error("Exception {}", exception);
      }
      // Rebuilds scheme, host and an explicit port only; with no port getPort is -1 and nothing is
      // added.
      String trimString = url.getProtocol() + "://" + url.getHost() + (url.getPort() > 0 ?  ":" + url.getPort() : "");
      String title = path.substring(trimString.length());  // the remaining part of the url after host and port

      if (title.length() < 2) {
        path = "index";
      } else {
        // When dump path plus URL length passes 253, the joined path is shortened by
        // isValidLenForPath and the dump prefix removed again before the last segment is taken.
        int pathLen = getDumpPath().length() + path.length();
        if (pathLen > 253) {
          logger.debug( "-- path limit is excedding the limit");

          path = isValidLenForPath(getDumpPath() + File.separator + path);
          path = path.substring(getDumpPath().length() + 1);
        }

        path = path.substring(path.lastIndexOf("/") + 1);
        path = ScriptUtilsBean.getParsedPath(path, false);

        if (path.trim().equals("")) {
          path = "index.html";
        }
      }
    } catch (Exception exception) {
        logger.error("Exception in getting fileName from Url {}", exception);
    }

    logger.debug("-- filename for dump={}", path);
    return path;
  }

  // Used to convert URL reference into the dump directory path of its file

  public static String filterPath(String path) {
    // Returns the host-and-directory part of a URL, ending in a slash, parsed for use as a dump
    // directory.
    String newpath = "";
    try {
      newpath = checkUrlFormat(path);
      int pathLimit = getDumpPath().length() + newpath.length();
      // Long paths go through isValidLenForPath, then lose the dump prefix and their first
      // remaining segment.
      if (pathLimit > 253) {
        logger.debug("-- path limit is excedding the limit");
        newpath = isValidLenForPath(getDumpPath() + File.separator + newpath);
        newpath = newpath.substring(getDumpPath().length() + 1);
        newpath = newpath.substring(newpath.indexOf("/") + 1);
     } else {
      newpath = newpath.substring(newpath.indexOf("//") + 2);
      }

      if (newpath.indexOf("/") != -1) {
        // Keeps text through the last slash, so h:8080/a/b/c.js becomes h:8080/a/b/ and the file
        // name is left to getFileName.
        newpath = newpath.substring(0, newpath.lastIndexOf("/") + 1);
      }
      newpath = ScriptUtilsBean.getParsedPath(newpath, true);
      return newpath;
    } catch (Exception exception) {
        logger.error("Exception {}", exception);
    }
    logger.debug("-- dump dir path={}", newpath);
    return newpath;
  }

 public static String filterText(String text)
{
  String filteredText = text;
  filteredText = text.replaceAll(":", "_");
  filteredText = filteredText.replaceAll("//", "_");
  return filteredText;
}

   public static String getRequestHostAndPort(String httpChannel)
   {
       URL nsuri;
       StringBuffer uri = new StringBuffer();
       try {
            /* Separate URL host and port */
            nsuri = new URL(httpChannel);
            if (nsuri.getProtocol() != null) {
                if (!nsuri.getProtocol().startsWith("/")) {
                    uri.append(nsuri.getProtocol() + "://");
                } else {
                  uri.append(nsuri.getProtocol());
                }
            }
            if (nsuri.getHost() != null) {
                uri.append(nsuri.getHost());
            }
            if (nsuri.getPort() > 0) {
                uri.append(":" + nsuri.getPort());
            }
        } catch (Exception e) {
            logger.error("Exception {}", e);
        }
        return uri.toString();
   }

 /**
  * Caps a path for file-system use at 253 characters, keeping whole leading segments while room
  * remains.
  */
 public static String isValidLenForPath(String path)
  {
    logger.debug("-- Verifying length for path");
    //for maximum allowed length for paths
    String saveAsName = "", truncatedPath = "";
    try {

      // The tokenizer drops empty segments, so a leading slash and doubled slashes disappear from
      // the result: /x//abc gives x/abc.
      String seperatedPath[] = strToArrayData(path, "/");
      for (String specificPath : seperatedPath) {
        saveAsName = specificPath;
        // Any single segment longer than 253 characters is cut to 253.
        if (saveAsName.length() > 253)
          saveAsName = saveAsName.substring(0, 253);

        // The check runs before appending, so the joined text can pass 253 and is cut again after
        // the trailing slash is removed.
        if (truncatedPath.length() < 253)
          truncatedPath += saveAsName + "/";
      }

      // With no segments the text is empty and this substring throws, so empty or all-slash input
      // falls to the handler and comes back unchanged.
      truncatedPath = truncatedPath.substring(0, truncatedPath.length() - 1);

      if (truncatedPath.length() > 253) {
        truncatedPath = truncatedPath.substring(0, 253);
      }
      return truncatedPath;
    } catch (Exception exception) {
        logger.error("Exception in {} is {}",path, exception);
    }
    return path;
  }

  public static String[] strToArrayData(String tempRecord, String separator) {
    String tempArr[] = null;

    try {
      // The separator is a set of delimiter characters, not a whole string, and empty tokens are
      // never returned; null input is caught and yields null.
      StringTokenizer stTemp = new StringTokenizer(tempRecord, separator);
      tempArr = new String[stTemp.countTokens()];
      int i = 0;

      while (stTemp.hasMoreTokens()) {
        tempArr[i] = stTemp.nextToken();
        i++;
      }

      return (tempArr);

    } catch (Exception exception) {
        logger.error("Exception in tokenizing string={}", exception);
      return null;
    }
  }

  public static boolean createFile( String pathWithFileName, String body)
  {
     logger.debug("-- Creating file file path ->" + pathWithFileName);
     try
     {
       FileOutputStream fos = null;
       // The false flag truncates any existing file instead of appending; any failure is logged
       // and reported as false.
       fos = new FileOutputStream(pathWithFileName, false);
       // PrintWriter over a raw stream writes with the platform default charset.
       PrintWriter pw = new PrintWriter(fos);
       pw.print(body);
       pw.flush();
       pw.close();
       fos.close();
       return true;
     }
     catch (Exception e)
     {
       logger.error("File can not be created={}", e);
       return false;
     }

  }

  public static boolean createRunlogicFiles(String scriptType)
  {
    logger.debug("-- Creating file runlogic file " + getScriptNameWithPath());
    ScriptFlowData scriptFlowData = new ScriptFlowData();
    scriptFlowData.setScriptType(scriptType);

    // The path is split on "/", not File.separator; from w/p1/sp1/scripts/s1 it takes p1 as
    // project, sp1 as subproject and s1 as script, skipping the second-to-last part.
    String data[] = getScriptNameWithPath().split("/");

    // Paths with fewer than four parts make these indexes throw.
    scriptFlowData.setProjName(data[data.length -4]);
    scriptFlowData.setSubProjName(data[data.length -3]);
    scriptFlowData.setScriptName(data[data.length -1]);
    
    Vector<String> usedFlow = new Vector<>();
    // Only the current flow is listed, so the run logic file built from this data names a single
    // flow.
    usedFlow.add(getFlowName());
    scriptFlowData.setAllFlowNames(usedFlow);
    
    scriptFlowData.setScriptAbsolPath(getScriptNameWithPath());
    RunLogic runlogic = new RunLogic(null, "runlogic");

    return runlogic.createDefaultRunLogicFile(scriptFlowData);
  }


  public static String getValidName(String pageName) {
    logger.debug("-- setting valid pageName");
    // Each character whose code appears in this array is replaced by an underscore, one pass per
    // character.
    char[] inValidCharForPageName = {32, 37, 92, 47, 58, 63, 34, 60, 62, 124, 39, 94, 35, 59, 36, 38, 42, 33, 40, 41};

    for (int i = 0; i < inValidCharForPageName.length; i++) {
      pageName = pageName.replace(inValidCharForPageName[i], '_');
    }
    return pageName;
  }

  public static String getMapString(Map hashMap) {
    // Builds ["k1=v1","k2=v2"] in map iteration order, each key and value stripped of one
    // surrounding quote pair and then escaped; an empty map gives [].
    String mapString = "[";
    Iterator iterator = hashMap.keySet().iterator();
    boolean putComma = false;
    while (iterator.hasNext()) {
      // Keys are looked up again with their toString form, so the map needs string keys and
      // non-null values.
      String key = (iterator.next()).toString();
      if (!putComma) {
        mapString = mapString + "\"" +  ScriptUtilsBean.escapeStr(trimDoubleQuotes(key)) + "=" + ScriptUtilsBean.escapeStr(trimDoubleQuotes(hashMap.get(key).toString())) + "\"";
        putComma = true;
      } else {
        mapString = mapString + ",\"" +  ScriptUtilsBean.escapeStr(trimDoubleQuotes(key)) + "=" + ScriptUtilsBean.escapeStr(trimDoubleQuotes(hashMap.get(key).toString())) + "\"";
      }
    }
    mapString = mapString + "]";
    return mapString;
  }

   public static String getMapArray(Map hashMap) {
    // Same formatting as getMapString but wrapped in braces, so an empty map gives {}.
    String mapString = "{";
    Iterator iterator = hashMap.keySet().iterator();
    boolean putComma = false;
    while (iterator.hasNext()) {
      String key = (iterator.next()).toString();
      if (!putComma) {
        mapString = mapString + "\"" +  ScriptUtilsBean.escapeStr(trimDoubleQuotes(key)) + "=" + ScriptUtilsBean.escapeStr(trimDoubleQuotes(hashMap.get(key).toString())) + "\"";
        putComma = true;
      } else {
        mapString = mapString + ",\"" +  ScriptUtilsBean.escapeStr(trimDoubleQuotes(key)) + "=" + ScriptUtilsBean.escapeStr(trimDoubleQuotes(hashMap.get(key).toString())) + "\"";
      }
    }
    mapString = mapString + "}";
    return mapString;
  }

  public static void setRecordingComments(long commentTime, String comments) {
    logger.debug("-- to set comments for pages");
    /* List<Object[]> scriptListForComment is a list of comments
     * the array Object[0] contains the time relative to recording start
     * Object[1] contains the comment
     */
    Object[] commentArrayObj = new Object[2];
    // Stored as seconds since the recording start; with start at 1000000 ms and a comment at
    // 1004500 ms the value is 4.5, and a zero time stores 0.0.
    commentArrayObj[0] = getRelativeTimeFromStart(commentTime);
    commentArrayObj[1] = comments;
    scriptListForComment.add(commentArrayObj);
  }
  
  public static void setEventComments(double commentTime, String comments,int operation,String url) {
   
    /* List<Object[]> scriptEventComment is a list of comments
     * the array Object[0] contains the time, Object[1] the comment,
     * Object[2] the operation and Object[3] the url
     */
    Object[] commentArrayObj = new Object[4];
    // Unlike setRecordingComments, the time is stored exactly as passed, with no conversion to
    // relative seconds.
    commentArrayObj[0] = commentTime;
    commentArrayObj[1] = comments;
    commentArrayObj[2] = operation;
    commentArrayObj[3] = url;
    scriptEventComment.add(commentArrayObj);
  }

    //Function that initializes all static attributes---------------------------------------------------

  public static boolean initializeLists(URL urlCodeBase, ScriptBrowserSettings scriptBrowserSettings, ScriptConfig scriptConfig) {
    logger.debug("-- Initializes all static attributes");
    // Every collection is replaced, so data from an earlier recording is dropped; this must run
    // before any tracker, comment or header method.
    clickUrlMap = new HashMap<String, List>();
    clickUrlMapFinal = new HashMap<String, List>();
    scriptListForComment = new ArrayList<Object[]>();
    scriptEventComment = new ArrayList<Object[]>();
    httpheaders = new ArrayList<String>();
    pageName = new ArrayList<String>();
    browserTitleToAddListeners = new ArrayList<String>();
    urlSeen = new HashMap<String, URLTracker>();
    urlSeenAfter = new HashMap<String,URLTracker>();
    webSocketUrlIdMap = new HashMap<String, Integer>();
    listenerList = new HashMap<Object, Object>();

    // The static scriptName comes from the settings' script path, and getDumpPath and
    // getScriptNameWithPath use it from then on.
    scriptName = scriptBrowserSettings.getScriptPath();
    Utils.urlCodeBase = urlCodeBase;
    Utils.scriptBrowserSettings = scriptBrowserSettings;
    Utils.scriptConfig = scriptConfig;
    scriptHashMap = new ScriptHash();
    scriptHashMapForClick = new ScriptHash();
    mapForDump = new HashMap<>();

    urlId = 0;
    lastConsumedEventIndex = 0;

    return true;
  }

   public static boolean initializeLists(ScriptConfig scriptConfig) {
    logger.debug("-- Initializes all static attributes");
    // Same reset as the other variant, but settings, code base and scriptName keep whatever values
    // they had.
    clickUrlMap = new HashMap<String, List>();
    clickUrlMapFinal = new HashMap<String, List>();
    scriptListForComment = new ArrayList<Object[]>();
    scriptEventComment = new ArrayList<Object[]>();
    httpheaders = new ArrayList<String>();
    pageName = new ArrayList<String>();
    browserTitleToAddListeners = new ArrayList<String>();
    urlSeen = new HashMap<String, URLTracker>();
    urlSeenAfter = new HashMap<String,URLTracker>();
    webSocketUrlIdMap = new HashMap<String, Integer>();
    listenerList = new HashMap<Object, Object>();

    scriptHashMap = new ScriptHash();
    scriptHashMapForClick = new ScriptHash();
    mapForDump = new HashMap<>();

    urlId = 0;
    lastConsumedEventIndex = 0;
    Utils.scriptConfig = scriptConfig;

    return true;
  }

  // Function generates header files (page_<n>.txt) of each page in dump directory.----------------------

  public static void generateEventDetail(File scriptDir, Map clickUrlMap) {

    logger.debug("-- creating header files in dump directory");
    FileWriter f;
    File headerFile = null;
    File headerDir = null;
    int num = 0;

    try {
      // create the directory to keep the headers inside dump directory
      headerDir = new File(scriptDir + File.separator + "dump" + File.separator + getFlowName() + File.separator + "headers");
      if (!headerDir.exists()) {
        boolean result = headerDir.mkdirs();
        if (!result)
          logger.trace( "-- Can not create header directory");
      }

      // Pages are read by index from the pageName list, so it must be in step with the map passed
      // in.
      for(int i=0;i<clickUrlMap.size();i++)
      {
        String pageName = Utils.pageName.get(i);
        List<URLTracker> urls = (List) clickUrlMap.get(pageName);
         if (urls != null) 
          {
              // A page listed in the map needs at least one tracker, since the first one is read
              // without a size check.
              URLTracker firstUrl = urls.get(0);
              // A page whose only URL is filtered gets no file and does not advance num.
              if (isFiltered(firstUrl.getUrl()) && (urls.size() == 1))
                    {
                            logger.debug( "-- Skipping Filtered URL={}", firstUrl.getUrl());
                            continue;
                    }
                // Numbering counts only written pages, so with pages A (one filtered URL) and B,
                // page B is written as page_1.txt.
                num++;
                headerFile = new File(scriptDir + File.separator + "dump" + File.separator + getFlowName() + File.separator + "headers"
                    + File.separator + "page_" + num + ".txt");
                if (!headerFile.exists()) {
                  boolean result = headerFile.createNewFile();
                  if (!result)
                    logger.debug( "-- Can not create header file.");
                }

                f = null;
                // FileWriter truncates any existing header file, so each run rewrites it fully.
                f = new FileWriter(headerFile);
                for (int j = 0; j < urls.size(); j++) {
                  firstUrl = urls.get(j);
                  // Filtered embedded URLs are left out, while the page's other trackers are
                  // written through their toString.
                  if (isFiltered(firstUrl.getUrl()))
                  {
                    logger.debug( "-- Skipping Filtered URL {}", firstUrl.getUrl());
                    continue;
                  }
                    f.write(firstUrl.toString());
                  
                }
                f.write(Utils.END_OF_LINE);
                f.close();
              
        }
      }

    } catch (IOException e) {
      logger.error("IOException in creating file {}", e);
    }

  }

  public static void generatePageAndPageListDetail(String scriptDir)
  {
    boolean checkPageHtm = false;
    // The page writer is rooted at dump/<flow>/ under the script directory.
    ScriptPagesHtml scriptPage = new ScriptPagesHtml(scriptDir + File.separator + "dump" + File.separator  + getFlowName()+ File.separator, "");
    File snapShot = new File(scriptDir + File.separator + "dump" + File.separator + getFlowName() + File.separator + "Snapshots");
    // With no Snapshots folder the plain page writer runs; otherwise the snapshot-aware writer
    // runs, with its flag set only for the protocol value checked below.
    if(!snapShot.exists()){
      checkPageHtm = scriptPage.writeDataToPage();
    } 
    else{
      if(getProtocol().equals("WebClickAndScript")){
		  checkPageHtm = scriptPage.writeDataToNsBrowserPage(true);
	  } else {
		  checkPageHtm = scriptPage.writeDataToNsBrowserPage();
	  }	  
    }  
        
    // A failure is logged as fatal but not thrown, so callers continue.
    if (!checkPageHtm)
      logger.fatal("dump/Page.html file can not be created");
  }

  public static String createTempDir()
  {
    // Builds <script>/temp/<flow>/logs; a failed mkdirs is ignored and the path is returned either
    // way.
    String path = Utils.getScriptNameWithPath() + File.separator + "temp" + File.separator + Utils.getFlowName() + File.separator + "logs";
    File tempDir = new File(path);
    if (!tempDir.exists())
      tempDir.mkdirs();
      
    return path;

  }

  //Function generates url_info.list file.
  public static void generateUrlInfoListDetail(File scriptDir, Map clickUrlMap, List clickEvents)
  {
    logger.debug("-- to create url_info.list file in dump directory");
    // A fresh vector per call, so url_info.list holds only this run's entries, numbered 1, 2, 3 in
    // write order.
    vecForUrlInfo = new Vector<String>();

    try {

      // Pages are visited in pageName order for as many entries as the map holds.
      for (int counter = 0; counter < clickUrlMap.size(); counter++) {
        String pageName = Utils.pageName.get(counter);
        // Set when a page's first URL is filtered, so the next kept URL is marked as the page's
        // main URL; for [filtered, a.css, b.js], a.css becomes main.
        boolean mainSkipped = false;
        List<URLTracker> ListOfUrl = (List) clickUrlMap.get(pageName);
        // Inline ids count only kept URLs and restart at 0 on each page.
        int URLId = 0;

        if (null != ListOfUrl) {
          // Stays true while the main URL's redirect chain continues, so later entries in that
          // chain are handled as main content rather than inline.
          boolean isMainRedirect = false;
          for (int index = 0; index < ListOfUrl.size(); index++) {
            URLTracker UrlTracker = null;
            UrlTracker = ListOfUrl.get(index); //get data for each url of each page
            // Entries that java.net.URL cannot parse are skipped before the filter check, so an
            // unparsable first URL does not set mainSkipped.
            try
            {
              // validate that this is a http url
              new URL(UrlTracker.getUrl());
            }
            catch(Exception e){
                logger.error("Not a http url. So ignored it {}", e);
                continue;
            }
            if (isFiltered(UrlTracker.getUrl())) {
              if (index == 0) 
              {
                logger.trace( "-- Skipping Main Filtered URL={}", UrlTracker.getUrl());
                mainSkipped = true;
              }
              else
                logger.trace( "-- Skipping Embded Filtered URL={}", UrlTracker.getUrl());
              continue;
            }

            URL urlObj=null;
            try {
              urlObj = new URL(UrlTracker.getUrl());
            } catch (MalformedURLException e) {
              logger.error("Exception in creating the url={}",e);
            }
            // The root path is the URL file text through its last slash; /a/b/c.js gives /a/b/.
            scriptHashMap.setRootPath(urlObj.getFile().substring(0 ,urlObj.getFile().lastIndexOf("/") + 1));
           
              scriptUrlInfo = new ScriptUrlInfo();
              // Index 0, or the first kept URL after a filtered main one, is marked as main.
              if ((index != 0) && (!mainSkipped))
                scriptUrlInfo.setRootPath(scriptHashMap.getRootPath());
              else 
              {
                scriptUrlInfo.setRootPath(scriptHashMap.getRootPath());
                scriptUrlInfo.setUrlType(true); //setting urltype for main url
                mainSkipped = false;
              }

              scriptUrlInfo.setUrl(UrlTracker.getUrl());
              scriptUrlInfo.setPageName(pageName);
              String snapShot = UrlTracker.getSnapshotImageAfterAction();
              if (snapShot != null) {
                scriptUrlInfo.setSnapShotAfterAction(snapShot);

              }

              String snapShotBeforeAction = UrlTracker.getSnapshotImageBeforeAction();
              if (snapShotBeforeAction != null) {
                scriptUrlInfo.setSnapShotBeforAction(snapShotBeforeAction);
              }
              
              scriptUrlInfo.setMethod(UrlTracker.getRequestMethod());
              scriptUrlInfo.setStatusCode(UrlTracker.getResponseCode());
              // Post-increment: the first kept URL on a page gets 0, the next 1.
              scriptUrlInfo.setInlineUrlId(URLId++);
              
               // A port of -1 means none was given, so only the host is stored.
               if (urlObj.getPort()<0) {
                scriptUrlInfo.setHost(urlObj.getHost().trim());
                } else {
                  scriptUrlInfo.setHost(urlObj.getHost().trim() + ":" + urlObj.getPort());               
              }
             
              // With both header lists present, the time is end minus start in milliseconds, shown
              // in seconds; 1234 ms gives 1.234.
              if (UrlTracker.getResponseHeadersList() != null && UrlTracker.getRequestHeadersList() != null) {
                //Calculated Response Time for each URL
                scriptUrlInfo.setTime(convertToSecond(UrlTracker.getEndTime() - UrlTracker.getStartTime()));
              }

              //Extract information from response headers for generating url_info.list file
              Map<String, String> urlResHeaders = new HashMap<String, String>();

              List<String> responseHeaders = UrlTracker.getResponseHeadersList();
              String hostName = "";
              if (null != responseHeaders) {
                for (int headerID = 0; headerID < responseHeaders.size(); headerID++) {
                  String[] headerParts = responseHeaders.get(headerID).split(":", 2);
                  // A header repeated under the same name keeps only the last value.
                  urlResHeaders.put(headerParts[0].trim(), headerParts[1].trim());
                }
                Set<String> KeyResName = urlResHeaders.keySet();
                String[] KeyResNameArr = KeyResName.toArray(new String[KeyResName.size()]);
                // Counts header names equal to Location ignoring case, which is non-zero exactly
                // when the response redirected.
                int redirectionDepth = 0;
                // The received byte count is the default size; a Content-Length header replaces
                // it.
                scriptUrlInfo.setBodySize(UrlTracker.getBytesRecieved());
                for (int j = 0; j < urlResHeaders.size(); j++) {
                  String name = KeyResNameArr[j];
                  String value = urlResHeaders.get(name);
                  if (name.equalsIgnoreCase("Location")) {
                    redirectionDepth++;
                    scriptUrlInfo.setRedirectUrl(value);
                    scriptUrlInfo.setRedirectionDepth(redirectionDepth);
                  }
                  // A header named Code overrides the status code taken from the tracker.
                  if (name.equalsIgnoreCase("Code"))
                    scriptUrlInfo.setStatusCode(value);
                  if (name.equalsIgnoreCase("Content-Type"))
                    scriptUrlInfo.setContentType(value);
                  
                  // Content-Length, when present, overrides the received byte count set above.
                  if(name.equalsIgnoreCase("Content-Length"))
                    scriptUrlInfo.setBodySize(Integer.parseInt(value));
                }

              }
              
              //Extract information from request headers for generating url_info.list file
              Map<String, String> urlReqHeaders = new HashMap<String, String>();
              List<String> requestHeaders = UrlTracker.getRequestHeadersList();
              if (null != requestHeaders) {
                for (int headerID = 0; headerID < requestHeaders.size(); headerID++) {
                  String[] headerParts = requestHeaders.get(headerID).split(":", 2);
                  urlReqHeaders.put(headerParts[0].trim(), headerParts[1].trim());

                }
                Set<String> KeyReqName = urlReqHeaders.keySet();
                String[] KeyReqNameArr = KeyReqName.toArray(new String[KeyReqName.size()]);
                for (int j = 0; j < urlReqHeaders.size(); j++) {
                  String name = KeyReqNameArr[j];
                  String value = urlReqHeaders.get(name);
                  // Compared case-sensitively; the value becomes the host passed when the main
                  // URL's dump file is parsed.
                  if (name.equals("Host"))
                   hostName = value;
                }

              }

              // Paths come from the tracker's parsing data when present; otherwise the else branch
              // derives them from the URL.
              if (UrlTracker.getScriptParsingData() != null) {
                scriptUrlInfo.setFilePath(UrlTracker.getScriptParsingData().getUnParsedPath());  // for future use
                scriptUrlInfo.setUrlFilePath(UrlTracker.getScriptParsingData().getUrlForFile());
                try {
                  scriptHashMap.setRootPath(UrlTracker.getScriptParsingData().getUnParsedPath());
                  scriptUrlInfo.setRootPath(scriptHashMap.getRootPath());
                  scriptUrlInfo.setDumpPath(ScriptUtilsBean.getParsedPath(UrlTracker.getScriptParsingData().getUnParsedPath(), true));
                } catch (Exception e) {
                  // If setting the root path fails, NA is stored and the dump path is kept
                  // unparsed.
                  scriptUrlInfo.setRootPath("NA");
                  scriptUrlInfo.setDumpPath(UrlTracker.getScriptParsingData().getUnParsedPath());
                  logger.error("Exception in setting urlHost={}", e);
                }
                
                // A redirecting main URL arms isMainRedirect; a later entry is inline if it
                // redirects itself or no main chain is pending.
                if (index == 0 && scriptUrlInfo.getRedirectionDepth() != 0)
                   isMainRedirect = true;
                   // Example: a 302 main is followed by index 1 with no Location, so index 1 takes
                   // the main branch and clears the flag, and index 2 is inline.
                   if ((index != 0) && (scriptUrlInfo.getRedirectionDepth() != 0 || !isMainRedirect)) 
               {
                // Parse Inline URL
                if (scriptUrlInfo.getContentType().equals("text/css")) {
                  File fileObj = new File(getDumpPath() + File.separator + UrlTracker.getScriptParsingData().getParsedPath() 
  								+ "/" + UrlTracker.getScriptParsingData().getParsedFileName());
                
                  // A missing dump file is created with placeholder text, so url_info.list never
                  // points to an absent file.
                  if (!fileObj.exists()) {
                      logger.trace("-- Css url dump file is not existing. Dump file Name={}", UrlTracker.getScriptParsingData().getParsedFileName());
                      String pathForDump = getDumpPath() + File.separator + UrlTracker.getScriptParsingData().getParsedPath();
                      rptUtilsBean.addDumpDirs(pathForDump, UrlTracker.getScriptParsingData().getParsedFileName(),"Can not get data".getBytes(), "");
                 } else{
                      logger.trace("-- UrlTracker.scriptParsingData.getParsedPath()={}", UrlTracker.getScriptParsingData().getParsedPath());
                      logger.trace("-- Utils.getDumpPath={}", getDumpPath());
                      // CSS parsing uses the stored host and port, while main files use the
                      // request's Host header value.
                      ScriptParseMainFile scriptParseMainFile = new ScriptParseMainFile(getDumpPath() + File.separator + UrlTracker.getScriptParsingData().getParsedPath(), UrlTracker.getScriptParsingData().getParsedFileName(), scriptUrlInfo.getHost(),UrlTracker.getScriptParsingData().getUnParsedPath(), scriptUrlInfo.getRootPath());
                      //check for the url in css content
                        scriptParseMainFile.updateCssUrlInEmbeddedURLDumpFile();
                 }
                }
               } 
               else
               {
                 // Parse Main URL
                 if (scriptUrlInfo.getRedirectionDepth() == 0 && isMainRedirect)
                     isMainRedirect = false;

                 // Main content is parsed unless it is a PNG, GIF or JPEG image.
                 if(!scriptUrlInfo.getContentType().equals("image/png") && !scriptUrlInfo.getContentType().equals("image/gif") && !scriptUrlInfo.getContentType().equals("image/jpeg")) {
                  File fileObj = new File(getDumpPath() + File.separator + UrlTracker.getScriptParsingData().getParsedPath() 
  								+ "/" + UrlTracker.getScriptParsingData().getParsedFileName());
                
                 if (!fileObj.exists()) {
                      logger.trace( "-- Main url dump file is not existing. Dump file Name={}", UrlTracker.getScriptParsingData().getParsedFileName());
                      String pathForDump = getDumpPath() + File.separator + UrlTracker.getScriptParsingData().getParsedPath();
                      rptUtilsBean.addDumpDirs(pathForDump, UrlTracker.getScriptParsingData().getParsedFileName(),"Can not get data".getBytes(), "");
                 }else{
                    logger.trace( "-- UrlTracker.scriptParsingData.getParsedPath()={} , Utils.getDumpPath()={}", UrlTracker.getScriptParsingData().getParsedPath(), getDumpPath());
                    ScriptParseMainFile scriptParseMainFile = new ScriptParseMainFile(getDumpPath() + File.separator + UrlTracker.getScriptParsingData().getParsedPath(), UrlTracker.getScriptParsingData().getParsedFileName(), hostName.trim(),UrlTracker.getScriptParsingData().getUnParsedPath(), scriptUrlInfo.getRootPath());
                    scriptParseMainFile.updateUrlOfEmbeddedUrlsOfMainURLDumpFile();
                 }
                }
              }
              }else {
                logger.trace( "-- Setting url info object={}", UrlTracker.getUrl());
                // Without parsing data the directory part of the URL stands in as the file path.
                scriptUrlInfo.setFilePath(urlObj.getFile().substring(0,urlObj.getFile().lastIndexOf("/") + 1));  // for future use
                // Combines the directory from filterPath with the name from getFileName, for
                // example h/a/b/ plus c.js.
                scriptUrlInfo.setUrlFilePath(filterPath(UrlTracker.getUrl()) + getFileName(UrlTracker.getUrl())); //url limit
                String strDumpPath = filterPath(UrlTracker.getUrl());
                // Drops the leading host text, so h/a/b/ with host h leaves /a/b/.
                scriptUrlInfo.setDumpPath(strDumpPath.substring(scriptUrlInfo.getHost().trim().length()));
              }

              // Start and end times are kept in the two spare fields as decimal strings.
              scriptUrlInfo.setFuture1(Double.toString(UrlTracker.getStartTime()));
              scriptUrlInfo.setFuture2(Double.toString(UrlTracker.getEndTime()));

              // The line number is one more than the entries already written.
              vecForUrlInfo.add(scriptUrlInfo.toString(vecForUrlInfo.size() + 1));

          // The caller's click list is consumed: events matched to this URL are removed, so each
          // click attaches to the first matching URL only.
          if (clickEvents != null) {
              List<AbstractElement> clickEventsAPIList = clickEvents;
              
              List<AbstractElement> clickEventsPerPage = new ArrayList<AbstractElement>();
              if (clickEventsAPIList.size() > 0) {
                for (int i = 0; i < clickEventsAPIList.size(); i++) {
                  AbstractElement elementApi = clickEventsAPIList.get(i);
                  if(scriptBrowserSettings.getNSRecordingEngineType().equals("Mozilla")){
                    if (elementApi.getHref().equals(UrlTracker.getUrl())) {
                        clickEventsPerPage.add(elementApi);
                    }
                  }
                  else{
                     //compare urls without query parameters
                    try{
                    if (elementApi.getHref().split("\\?")[0].equals(UrlTracker.getUrl().split("\\?")[0])) {
                        clickEventsPerPage.add(elementApi);
                        }
                    }
                    catch(Exception e){
                       logger.error("Exception e={}",e);
                    }
                  }
                }
                // Needs a mutable list; matched events are removed so later URLs cannot claim
                // them.
                clickEventsAPIList.removeAll(clickEventsPerPage);
              }

              Vector<ScriptUrlInfo> vecUrlInfoPerPages = null;

              if (clickEventsPerPage.size() != 0) {
                // Click entries go right after the URL they matched and continue its numbering.
                vecUrlInfoPerPages = createUrlInfoListForClickEvents(pageName, clickEventsPerPage);//page name,click_events api list
              }

              if (vecUrlInfoPerPages != null) {
                for (int i = 0; i < vecUrlInfoPerPages.size(); i++) {
                  vecForUrlInfo.add(vecUrlInfoPerPages.get(i).toString(vecForUrlInfo.size() + 1));
                }
              }
            }
          }

          }
        }

      // url_info.list is written to dump/<flow>/; any exception in building it is logged as fatal
      // and the file is not written.
      ScriptUrlBean.writeToFile(scriptDir + File.separator + "dump" + File.separator  + getFlowName() + "/url_info.list", vecForUrlInfo);
    } catch (Exception e) {
      logger.fatal("Exception in creating url_info.list file={}", e);
    }
  }

  /*Creates ScriptUrlInfo objects for the click events of a page*/
  public static Vector createUrlInfoListForClickEvents(String pageNameValue, List<AbstractElement> clickEvents)
  {
    logger.debug("-- Create vector of scriptUrlInfo objects of click events in case of Click&Script");
    // Builds one ScriptUrlInfo per click event, carrying the step name and click snapshot, for
    // generateUrlInfoListDetail to number.
    Vector vecForUrlInfoPerPage = new Vector();

    try {

      for (int clickEventCount = 0; clickEventCount < clickEvents.size(); clickEventCount++) {
        AbstractElement element = clickEvents.get(clickEventCount);
        
        URL urlObj=null;
        try {
          // A malformed href leaves urlObj null and the next line throws into the outer handler,
          // which returns the entries built so far.
          urlObj = new URL(element.getHref());
        } catch (MalformedURLException e) {
          logger.error("Exception in creating the url={}",e);
        }
        scriptHashMap.setRootPath(urlObj.getFile().substring(0, urlObj.getFile().lastIndexOf("/") + 1));
        ScriptUrlInfo scriptUrlInfo = new ScriptUrlInfo();
        scriptUrlInfo.setRootPath(scriptHashMap.getRootPath());
        // The stored URL is the href after rptUtilsBean.encode, while paths below use the raw
        // href.
        scriptUrlInfo.setUrl(rptUtilsBean.encode(element.getHref()));
        scriptUrlInfo.setPageName(pageNameValue);
        scriptUrlInfo.setClickAPIName(element.getStepName());
        scriptUrlInfo.setFilePath(urlObj.getFile().substring(0, urlObj.getFile().lastIndexOf("/") + 1));  // for future use 
        // File path and dump path are both the URL file text through its last slash.
        scriptUrlInfo.setDumpPath(urlObj.getFile().substring(0, urlObj.getFile().lastIndexOf("/") + 1));
        if (urlObj.getPort()<0) {
           scriptUrlInfo.setHost(urlObj.getHost().trim());
        } else {
           scriptUrlInfo.setHost(urlObj.getHost().trim() + ":" + urlObj.getPort());               
        }
        // Same combination as for recorded URLs: filterPath directory plus getFileName name.
        scriptUrlInfo.setUrlFilePath(filterPath(element.getHref()) + getFileName(element.getHref()));
        String clickSnapShot = element.getImageFile();
        if (clickSnapShot != null) 
        {
          scriptUrlInfo.setSnapShotClickAction( clickSnapShot);
        }
        vecForUrlInfoPerPage.add(scriptUrlInfo);
      }

      return  vecForUrlInfoPerPage;

    } catch (Exception e) {
      logger.error("Exception in creating url_info.list file={}", e);
      return vecForUrlInfoPerPage;
    }
  }

  //Function converts time in milisecond to in seconds format
  public static String convertToSecond(double time) {
    // Divides milliseconds by 1000 and keeps at most three decimals with trailing zeros dropped:
    // 1500 gives 1.5, 1234.56 gives 1.235, 0 gives 0.
    Double timeInSec = time / (1000);
    // Locale.ROOT keeps the decimal point as "." whatever the default locale is, so the text
    // parses back as a double.
    DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
    return df.format(timeInSec);                          
  }

  public static String formatDouble(double time) {

    Double timeInSec = time;
    // Same pattern without division: 2.0 gives 2 and 3.14159 gives 3.142.
    DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
    return df.format(timeInSec);
  }

  //Function checks for appropriate url format, a url with a non http scheme gets http
  public static String checkUrlFormat(String url) {
    try {
      // about:blank is returned untouched; a null url skips this check and the startsWith call
      // below throws into the handler, which returns null.
      if (null != url && url.equals("about:blank")) {
        return url;
      }
      if(!url.startsWith("http") && !url.startsWith("https")){
        // Text with no "://" makes this substring throw, and the handler returns the original
        // text.
        url = url.substring(url.lastIndexOf("://"));
        url = "http" + url;
      }
    } catch (Exception exception) {
      logger.error("Execption for url = {} is - {}",url, exception);
    }
    return url;
  }

  /**
   * Cuts each page's URL list at every URL carrying a split flag, except the first, and names each
   * new segment through scriptHashMap; it returns the new map, replaces pageName with the new
   * order, and returns null on any exception.
   */
  public static Map<String, List<URLTracker>> modifyMapForSplit(Map<String, List<URLTracker>> urlMap) {
    try {
      logger.debug("-- Before Modify URL Map Size={}", urlMap.size());
      Map splittedMap = new HashMap<String, List<URLTracker>>();
      List pageNameList = new ArrayList<String>();
      recStatus = new StringBuffer();
      for (int i = 0; i < urlMap.size(); i++) {
        String pageName = Utils.pageName.get(i);
        List<URLTracker> listOfUrl = urlMap.get(pageName);
        List<URLTracker> listOfSplittedUrl = new ArrayList<URLTracker>();
        String pgName = null;
        for (int j = 0; j < listOfUrl.size(); j++) {
          
          URLTracker url = listOfUrl.get(j);
          // The first URL always stays on the page, since a page cannot split before its own main
          // URL.
          if (j == 0) {
            listOfSplittedUrl.add(url);
          } else if (url.getAutoSplit() != URLTracker.NO_SPLIT) {
            logger.debug( "-- url={}", url.getUrl());
            
            // For flags other than user events, the page head is marked as followed by a split,
            // takes the splitter's before snapshot as its after snapshot when it is not NA, and
            // passes its think time to the splitter.
            if(url.getAutoSplit()!=URLTracker.AUTO_SPLIT_FOR_USER_EVENT){
              listOfSplittedUrl.get(0).setNextSplitted(true);
              if(!url.getSnapshotImageBeforeAction().equals("NA"))
                listOfSplittedUrl.get(0).setSnapshotImageAfterAction(url.getSnapshotImageBeforeAction());
              
              url.setPageThinkTime(listOfSplittedUrl.get(0).getPageThinkTime());
            }
            // For user events, missing snapshots are filled from the head and from each other, and
            // think times shift between the head and the event.
            if(url.getAutoSplit()==URLTracker.AUTO_SPLIT_FOR_USER_EVENT)
            {
              if(url.getSnapshotImageBeforeAction().equals("NA")  && getScriptBrowserSettings().isEnablePreSnapshot())
                url.setSnapshotImageBeforeAction(listOfSplittedUrl.get(0).getSnapshotImageAfterAction()); /*Capture before snapshot of user events for that page with after snapshot*/
              
              if(url.getSnapshotImageAfterAction().equals("NA"))
                url.setSnapshotImageAfterAction(url.getSnapshotImageBeforeAction());
              
              // Example: the last URL on the segment ends at 12.0 and the event starts at 15.5, so
              // the head's think time becomes 3.5 and the event keeps the head's old value.
              double endTime = (url.getStartTime()!=0.0)?url.getStartTime():url.getEndTime();
              double preStartTime = (listOfSplittedUrl.get(listOfSplittedUrl.size()-1).getEndTime() != 0.0)?listOfSplittedUrl.get(listOfSplittedUrl.size()-1).getEndTime():listOfSplittedUrl.get(listOfSplittedUrl.size()-1).getStartTime();
              url.setPageThinkTime(listOfSplittedUrl.get(0).getPageThinkTime());
              listOfSplittedUrl.get(0).setPageThinkTime(endTime - preStartTime);
            }
            // Filtered URLs stay on the current segment even when flagged, after the snapshot and
            // think-time changes above.
            if (isFiltered(url.getUrl())) {
              listOfSplittedUrl.add(url);
              continue;
            }
            //Split url as per header id, method , timediff
            //Header Separator
            if(url.getAutoSplit()==URLTracker.AUTO_SPLIT_FOR_HEADER_METHOD)
            {
              logger.trace( "-- recStatus={} url={} page={}", recStatus, url, pageName);
              // The return value is ignored; this call adds the split comment and the status line
              // for header or method splits.
              isSplit(url, pageName);
            } 
            else if (url.getAutoSplit()==URLTracker.AUTO_SPLIT_FOR_TIME) 
            {
                url.setComments((scriptBrowserSettings.isAddTransaction() ? "\n":"")+ScriptFlowUtils.appendIndent()+"//Page Auto splitted for time = " + scriptBrowserSettings.getPageSplitLimit() + "\n");
                logger.trace( "-- recStatus={}", recStatus);
                recStatus.append("Page " + pageName + " is splitted for time = " + scriptBrowserSettings.getPageSplitLimit() + "\n");
            } 
            else if (url.getAutoSplit()==URLTracker.AUTO_SPLIT_FOR_URL_TYPE)
            {
              url.setComments((scriptBrowserSettings.isAddTransaction() ? "\n":"")+ScriptFlowUtils.appendIndent()+"//Page Auto splitted for application/json type\n");
              recStatus.append("Page " + pageName + " is splitted for application/json type\n");
            }
            
            // The finished segment is stored under the current name, and the splitting URL starts
            // a segment named by scriptHashMap.
            pageNameList.add(pageName);
            logger.trace( "-- pageName={} index={} listOfSplittedUrl size={}", pageName, pageNameList.size() - 1, listOfSplittedUrl.size());
            splittedMap.put(pageName, listOfSplittedUrl);
            pageName = scriptHashMap.getPageFromURL(url.getUrl());
            listOfSplittedUrl = new ArrayList<URLTracker>();
            listOfSplittedUrl.add(url);

          } else {
            //not going to split url..
            listOfSplittedUrl.add(url);
          }
        }
        // Stores the final segment of each original page.
        pageNameList.add(pageName);
        splittedMap.put(pageName, listOfSplittedUrl);
        
      }
      // From here on pageName lists the split segments, so later generators iterate the new order.
      pageName = pageNameList;
      return splittedMap;
    } catch (Exception exception) {
      logger.error("Exception in modifying url list for splitting={}", exception);
    }
    return null;
  }

   public static void modifyMapForThinkTime(Map<String, List<URLTracker>> urlMap) {
    try {
     
      String prevPage = null;
      String currPage = null;
      List<URLTracker> prevListOfUrl;
      List<URLTracker> currListOfUrl;
      URLTracker prevTracker , currTracker;
      int i ;
      // For each pair of adjacent pages, the previous page's first tracker gets the gap up to the
      // current page's first start.
      for(i = 1; i < urlMap.size(); i++)
      {
          prevPage = pageName.get(i-1);
          prevListOfUrl = urlMap.get(prevPage);
          currPage = pageName.get(i);
          currListOfUrl = urlMap.get(currPage);
          prevTracker = prevListOfUrl.get(prevListOfUrl.size() - 1);
          currTracker = currListOfUrl.get(0);
          // Uses the last non-zero end time on the previous page, falling back to its last
          // tracker's start when every end time is zero.
          double thinkStart = getEndTime(prevListOfUrl, prevListOfUrl.size()-1);
          double thinkEnd = currTracker.getStartTime();

          if(thinkStart == 0.0)
            thinkStart = prevTracker.getStartTime();
          
          // The stored value is current start minus previous end, the gap between the pages.
          // Example: end 10.0 s and next start 13.5 s store 3.5.
          prevListOfUrl.get(0).setPageThinkTime(thinkEnd - thinkStart);
      }

      
      // The last page's think time runs to the stop time; stop at 60.0 s relative with a last end
      // of 55.2 gives 4.8.
      prevPage = pageName.get(pageName.size()-1);
      prevListOfUrl = urlMap.get(prevPage);

      double startThink = getEndTime(prevListOfUrl, prevListOfUrl.size()-1);
      double endThink = getRelativeTimeFromStart(getStopRecordTime());
      prevListOfUrl.get(0).setPageThinkTime(endThink - startThink);
      
    } catch (Exception exception) {
      logger.error("Exception in modifying url list for thinktime={}", exception);
    }
  }

   public static boolean isSplit(URLTracker url, String pageName) {
    boolean result = false;
    // When url is non-null but pageName is null, the flags are evaluated with no comment or status
    // written; both null gives false.
    if(url == null || pageName == null)
    {
      if(url != null)
      {
          if(url.getRequestHeaders() != null)
          {
            // A header split needs the setting on and the request header text to contain
            // XMLHttpRequest.
            boolean headerFlag = scriptBrowserSettings.isSplitForHeader() && (url.getRequestHeaders().contains("XMLHttpRequest"));
            result |= headerFlag;
            logger.trace( "-- Splitting for Ajax Header={}", result);

          }
          if(url.getRequestMethod() != null)
          {
              // Each method (POST, PUT, DELETE, HEAD) splits only when its own setting is on; the
              // comparison ignores case.
              boolean methodFlag = (scriptBrowserSettings.isSplitForPost() && url.getRequestMethod().equalsIgnoreCase("POST"))
                              || (scriptBrowserSettings.isSplitForPut() && url.getRequestMethod().equalsIgnoreCase("PUT"))
                               || (scriptBrowserSettings.isSplitForDelete() && url.getRequestMethod().equalsIgnoreCase("DELETE"))
                               || (scriptBrowserSettings.isSplitForHead() && url.getRequestMethod().equalsIgnoreCase("HEAD")) ;

              result |= methodFlag;
          }
          return result;
        }
    }
    
    // With a page name the same tests run, and each match also sets the URL comment and appends a
    // status line to recStatus.
    if (url != null) {

          //first check Header
          if(url.getRequestHeaders() != null)
          {
            boolean headerFlag = scriptBrowserSettings.isSplitForHeader() && (url.getRequestHeaders().contains("XMLHttpRequest"));
            if (headerFlag)
            {
              url.setComments((scriptBrowserSettings.isAddTransaction() ? "\n":"")+ScriptFlowUtils.appendIndent()+"//Page Auto splitted for Ajax Header = XMLHttpRequest\n");
              recStatus.append("Page " + pageName + " is splitted for Header = XMLHttpRequest\n");
            }
            result |= headerFlag;

          }
          if(url.getRequestMethod() != null)
          {
              boolean methodFlag = (scriptBrowserSettings.isSplitForPost() && url.getRequestMethod().equalsIgnoreCase("POST"))
                              || (scriptBrowserSettings.isSplitForPut() && url.getRequestMethod().equalsIgnoreCase("PUT"))
                               || (scriptBrowserSettings.isSplitForDelete() && url.getRequestMethod().equalsIgnoreCase("DELETE"))
                               || (scriptBrowserSettings.isSplitForHead() && url.getRequestMethod().equalsIgnoreCase("HEAD")) ;

              result |= methodFlag;
              if (methodFlag)
              {
                // A post request with POST splitting on is commented as Method = POST, upper-cased
                // whatever its recorded case.
                url.setComments((scriptBrowserSettings.isAddTransaction() ? "\n":"")+ScriptFlowUtils.appendIndent()+"//Page Auto splitted for Method = " + url.getRequestMethod().toUpperCase() + "\n");
                recStatus.append("Page " + pageName + " is splitted for Method = " + url.getRequestMethod().toUpperCase() + "\n");
              }
              logger.trace("-- Splitting for method={} result={}", url.getRequestMethod(), result);
          }

    }
    return result;
  }

  //Checks whether the gap between maxEndTime and the url start time reaches the page split limit
    public static boolean isSplitForTimeDiff(URLTracker url, Double maxEndTime, String pageName)
  {
    boolean result = false;
    // Returns false for a null url or non-positive times; maxEndTime must be non-null, since
    // comparing it unboxes.
    if(url == null || maxEndTime <= 0 || url.getStartTime() <= 0 )
      return result;
    
       // A zero limit disables time splits; with limit 5, maxEndTime 10 and start 15 the gap of 5
       // meets the limit and returns true.
       boolean timeFlag = (scriptBrowserSettings.getPageSplitLimit() != 0) && (scriptBrowserSettings.getPageSplitLimit() <= (url.getStartTime() - maxEndTime));

        result |= timeFlag;
    return result;
  }
    
  public static boolean isSplitForURLType(URLTracker url, String pageName)
  {
    boolean result = false;
    if(url == null)
    {
      return result;
    }
    // Request headers are checked first, then the response header, then the URL path; the first
    // JSON hit returns true, and each check needs the URL-type setting on.
    if(url.getRequestHeaders()!=null)
    {
        boolean urlTypeFlag =  scriptBrowserSettings.isSplitForURLType() && (url.getRequestHeaders().contains("application/json") || url.getRequestHeaders().contains("application/jsonrequest")) ;
         result |= urlTypeFlag;
         if(result)
         {
           return result;
         }
    }
     if(url.getResponseHeader()!=null)
     {
        boolean urlTypeFlag =  scriptBrowserSettings.isSplitForURLType() && (url.getResponseHeader().contains("application/json") || url.getResponseHeader().contains("application/jsonrequest")) ;
         result |= urlTypeFlag;
         if(result)
         {
           return result;
         }
     }
      if (url.getUrl().contains("?")) {
        String urlWithOutQueryParameter = url.getUrl().substring(0, url.getUrl().indexOf('?'));
        boolean urlTypeFlag = scriptBrowserSettings.isSplitForURLType() && (urlWithOutQueryParameter.endsWith(".json"));
        result |= urlTypeFlag;
      } else {
        boolean urlTypeFlag = scriptBrowserSettings.isSplitForURLType() && (url.getUrl().endsWith(".json"));
        result |= urlTypeFlag;
      }
    return result;
  }

  /**
   * Walks back from the index to the nearest tracker with a non-zero end time; for ends [3.2, 0,
   * 0] from index 2 it returns 3.2.
   */
  private static double getEndTime(List<URLTracker> ListOfUrl, int indexOfUrl){
    try{
      URLTracker lastTracker = ListOfUrl.get(indexOfUrl);
      if(lastTracker.getEndTime() != 0.0)
        return lastTracker.getEndTime();
      else
        return getEndTime(ListOfUrl, indexOfUrl-1);
    }
    catch (IndexOutOfBoundsException aIOBE){
      // Running past the start of the list reads index -1, which throws and is turned into 0.0.
      logger.error("Exception in getting end Time for url list for given index exception={}", aIOBE);
      return 0.0;
    }
  
  }
  
  public static long getStopRecordTime(){
    return stopRecordTime;
  }
  
  public static void setStopRecordTime(long time){
    stopRecordTime = time;
  }
  
  public static long getStartRecordTime(){
    return startRecordTime;
  }
  
  public static void setStartRecordTime(long time){
    startRecordTime = time;
  }
  
  public static double getRelativeTimeFromStart(long timeStamp){
    // A zero timestamp means unset and yields 0.0; otherwise start 1000 and timestamp 3345 give
    // 2.345, rounded through convertToSecond.
    if(timeStamp == 0)
        return 0.0;
    return Double.parseDouble(convertToSecond(timeStamp - getStartRecordTime()));
  }
  
  public static double getTimeStampForPage(Map<String, List<URLTracker>> urlTrackerPage,String pageName){
    // Uses the last tracker's end time, else its start, else the latest non-zero end before it;
    // pageName must be a key of the map.
    if(urlTrackerPage != null && urlTrackerPage.size() > 0) {
        List<URLTracker> ListOfUrl = urlTrackerPage.get(pageName);
        URLTracker lastTracker = ListOfUrl.get(ListOfUrl.size()-1);
        return ((lastTracker.getEndTime() != 0.0)? lastTracker.getEndTime()
            :(lastTracker.getStartTime() != 0.0)? lastTracker.getStartTime()
            : getEndTime(ListOfUrl, ListOfUrl.size()-2));
    }
    else
    {
        return 0.0;
    }
  }
  
  public static long getTimeStampForPageInLong(Map<String, List<URLTracker>> urlTrackerPage,String pageName){    
    try {
      // Uses the page's first tracker: its end time in long form, or its start when the end is 0;
      // any exception returns 0.
      if (urlTrackerPage != null && urlTrackerPage.size() > 0) {
          List<URLTracker> ListOfUrl = urlTrackerPage.get(pageName);
          URLTracker mainURL = ListOfUrl.get(0);
          return (mainURL.getEndTimeInLong() == 0l ? mainURL.getStartTimeInLong() : mainURL.getEndTimeInLong());
      }else{
         return 0;
      }
    } catch (Exception e) {
       logger.debug("Exception occurs in page={} Exception={}",pageName , e);
       return 0;
    }
  }

  //function checks whether supplied url is defined in filtered url list or not.
 public static boolean isFiltered(String strUrl) 
  {
     // Each filter entry becomes a regex through ScriptUtilsBean.getRegexStr and must match the
     // whole URL, ignoring case; patterns are compiled again on every call, and an empty filter
     // list returns false.
     for (int i = 0; i < getScriptBrowserSettings().getFilteredUrls().size(); i++)
     {
      String regex = ScriptUtilsBean.getRegexStr(getScriptBrowserSettings().getFilteredUrls().get(i).toString());
      Pattern tempPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
      Matcher m = tempPattern.matcher(strUrl);
      boolean matchFound = m.matches();
      if (matchFound) {
        logger.debug("Match found, this url from the filtered url list. url");
        return matchFound;
      }
    }
    return false;
  }
 
  // all the left urls present in clickUrlMap at current page will be added to last page
  public static void addLastPageLeftUrlsToInlineUrlsOfLastPage(){
    logger.debug( "-- This method add last page's left Urls that comes between last page's navigation stop "+
        "and stop recording to last page's inline URls");
    try{
      // Trackers still under the current page in clickUrlMap are appended to the last page in
      // clickUrlMapFinal; they are not removed from clickUrlMap.
      List<URLTracker> embeddedUrlOfLastPageAfterNavigationStop = clickUrlMap.get(getCurrentPage());
      if(embeddedUrlOfLastPageAfterNavigationStop != null && embeddedUrlOfLastPageAfterNavigationStop.size() > 0){
        List<URLTracker> urlTrackerList = clickUrlMapFinal.get(pageName.get(pageName.size() - 1));
        urlTrackerList.addAll(embeddedUrlOfLastPageAfterNavigationStop);
        clickUrlMapFinal.put(pageName.get(pageName.size() - 1), urlTrackerList);
      }
    } catch(ArrayIndexOutOfBoundsException aIBE){
      logger.error("Exception {}", aIBE);
    } catch(NullPointerException nPE){
      // A last page with no entry in clickUrlMapFinal makes addAll throw here; the error is logged
      // and nothing is moved.
      logger.error("Exception {}", nPE);
    }
  }
  
    
  private static String getMinimalQueryString(StringBuffer minimalBuffer){
    String oldXpath = minimalBuffer.toString();
    if(oldXpath.indexOf("[@id=")!=-1){
      int lastIndex = oldXpath.lastIndexOf("[@id=");
      String newString = " @@@@ //*"+oldXpath.substring(lastIndex);
      return newString;
    }
    return " @@@@ ";
  }

}
