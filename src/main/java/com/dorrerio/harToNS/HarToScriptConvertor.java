/*
 * Turns recorded HAR files into a load-test script and a matching scenario file. main reads the
 * command-line options and resolves the work path, and parseHarDir then reads every ".har" file in
 * the given directory. Each HAR page, or each URL, becomes a page, and each request becomes a
 * URLTracker, through static state shared in Utils: the current page, clickUrlMap, urlSeen and
 * clickUrlMapFinal. When every file is read, generateScript hands clickUrlMapFinal to
 * WebCFormattor and createScenario writes a fixed schedule. The order matters: the options must be
 * parsed before anything else, and initializeHarToNS must run before any file is read.
 */
package com.dorrerio.harToNS;

import com.dorrerio.JmeterToNs.utils.JmeterToNsUtils;
import com.dorrerio.harUtils.URLTracker;
import com.dorrerio.harUtils.Utils;
import com.dorrerio.harUtils.WebCFormattor;
import com.dorrerio.netstorm.gui.java.client.common.ScriptBrowserSettings;
import com.dorrerio.netstorm.gui.java.client.common.ScriptConfig;

import edu.umass.cs.benchlab.har.HarEntry;
import edu.umass.cs.benchlab.har.HarHeader;
import edu.umass.cs.benchlab.har.HarLog;
import edu.umass.cs.benchlab.har.HarPage;
import edu.umass.cs.benchlab.har.HarPostData;
import edu.umass.cs.benchlab.har.HarPostDataParam;
import edu.umass.cs.benchlab.har.tools.HarFileReader;

import gnu.getopt.Getopt;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.ObjectArrayMessage;

import pac1.Bean.ScriptFlowUtils;
import pac1.Bean.ScriptUtilsBean;
import pac1.Bean.TestAssetUtility;
import pac1.Bean.scenario.ScenarioFileUtility;

/**
 * One instance holds the parsed options for a single run; the auto-split flag is static, so it is
 * shared by every instance.
 */
public class HarToScriptConvertor 
{

  /**
   * Passed to Getopt as the program name that appears in its own error messages.
   */
  private String className = "HarToScriptConvertor";
  private String directoryPath;
  private String scriptPath;
  private String scriptType;
  private String splitMethodType;
  private String fileName;
  private String debugFlag = "";
  private String currentPageName = "";
  private String workPath = "";
  private String workspaceNameWithProfile;
  private Double maxEndTime = 0.0;
  /**
   * Set only by "-m 1". It is read when trackers are built and when the split settings are copied
   * into the browser settings.
   */
  public static boolean isAutoSplit = false;
  /**
   * Set by "-x 1" and passed on as the add-transaction setting.
   */
  private boolean isAddTx = false;
  /**
   * Set by "-u 1": every request URL then becomes its own page instead of being grouped under a
   * HAR page.
   */
  private boolean isEachUrlAsPage = false;
 
  private static final Logger logger = LogManager.getLogger(HarToScriptConvertor.class);
  private ScenarioFileUtility scenFileUtil = new ScenarioFileUtility();
  
  public String getCurrentPageName() {
    return currentPageName;
  }

  /**
   * Normalises the URL with Utils.checkUrlFormat and looks up its page name in
   * Utils.scriptHashMap. It then publishes that name to Utils, so that later Utils calls file
   * their trackers under this page.
   */
  public void setCurrentPageName(String url) {
    this.currentPageName = Utils.scriptHashMap.getPageFromURL(Utils.checkUrlFormat(url));
    Utils.setCurrentPage(this.currentPageName);
    logger.trace("-- current pageName {} ", this.currentPageName);
  }

  //Method to get and validate the command-line arguments
  private boolean parseOption(String[] args) 
  {
    logger.trace(">> Method start");
    logger.debug("Parsing shell arguments...");
    try
    {
      boolean dFlag = false;
      boolean pFlag = false;
      boolean tFlag = false;
      boolean mFlag = false; // This flag is used to determine the type is autosplit
      boolean fFlag = false; // This flag is used for file name.
      boolean uFlag = false;
      boolean wFlag = false;
      
      // A letter followed by a colon takes an argument; D is a bare flag that switches debug on.
      Getopt g = new Getopt(className, args, "d:p:t:m:f:x:u:w:D");
      int c;

      while ((c = g.getopt()) != -1)
      {
        switch (c)
        {
          case 'd':
            // The flag makes a second -d stop the program through getAndCheckOptArg.
            directoryPath = getAndCheckOptArg(dFlag, c, g);
            dFlag = true;
            break;
  
          case 'p':
            scriptPath = getAndCheckOptArg(pFlag, c, g);
            pFlag = true;
            break;
  
          case 't':
            scriptType = getAndCheckOptArg(tFlag, c, g);
            tFlag = true;
            break;
  
          case 'm':
            splitMethodType = getAndCheckOptArg(mFlag, c, g);
            // Only the exact value "1" turns auto-split on; any other value leaves it off.
            if (splitMethodType.equals("1"))
              isAutoSplit = true;
            break;
  
          case 'f':
            fileName = getAndCheckOptArg(fFlag, c, g);
            break;
          
          case 'x':
            String addTxArg = getAndCheckOptArg(fFlag, c, g);
            // Only "1" turns transaction adding on.
            if (addTxArg.equals("1"))
                isAddTx = true;            
            break;
            
          case 'u':
            String eachUrlAsPageArg = getAndCheckOptArg(uFlag, c, g);
            if (eachUrlAsPageArg.equals("1"))
              isEachUrlAsPage = true;
            break;
          
          case 'w':
            this.workspaceNameWithProfile = getAndCheckOptArg(wFlag, c, g);
            wFlag = true;
            break;
  
          case 'D':
            debugFlag = "on";
            break;
  
          // Getopt returns '?' for an option it does not know, and because c is an int the message
          // shows its numeric code, for example "Invalid option 63 option.".
          default:
            usage("Invalid option " + c + " option.");
            break;
  
        }
      }
      logger.trace("<< Method end");
    }
    catch(Exception e)
    {
      System.out.println("Exception in parsing shell arguments");
      logger.error("Exception in parsing shell arguments {}", e);
      return false;
    }
    return true;
  }

  /**
   * Stops the program through usage when the option was already seen, or when its argument is
   * missing or starts with '-'. For example, "-p -d" gives "-d" as the argument of -p, which is
   * rejected.
   */
  private String getAndCheckOptArg(boolean duplicate, int c, Getopt g)
  {
    if (duplicate)
      usage("Duplicate " + c + " option.");

    String optArg = g.getOptarg();

    if ((optArg == null) || (optArg.startsWith("-")))
      usage("Invalid option argument - " + optArg + ", for option " + c);

    return optArg;
  }

  /**
   * Prints the error and the usage text to stdout and to the log, then ends the JVM with status
   * -1; it never returns.
   */
  private void usage(String err)
  {
    System.out.println("Error: " + err);
    System.out.println("Error: Usage -  nsu_har_to_cav_script[-p ScriptPath] [-d DirectoryPath] [-t ScriptType] [-m autoSplit] [-f fileName] [-x transaction]  [-u eachUrlAsPage]");
    logger.fatal("Error: ", err);
    logger.error("Error: Usage -  nsu_har_to_cav_script[-p ScriptPath] [-d DirectoryPath] [-t ScriptType] [-m autoSplit] [-f fileName] [-x transaction]  [-u eachUrlAsPage]");
    System.exit(-1);
  }

  //Method to parse the directory path and find out the har file
  public boolean parseHarDir()
  {
    logger.trace(">> Method start");
    logger.debug("Parsing har file directory ...");
    try
    {
      boolean isHarAvaiable = false;
      
      // Must come first, because it sets up the Utils lists and browser settings that reading a
      // file fills in, and it reads scriptPath.
      initializeHarToNS();
      
      File dir_obj = new File(directoryPath);
      if(!dir_obj.isDirectory())
        return false;
      
      // listFiles returns null on an I/O error; the loop then throws, and the catch makes the
      // method return false.
      File[] fileArr = dir_obj.listFiles();
      
      for(File file: fileArr)
      {
        // Matches any name ending in "har". Every match is read into the same shared Utils state,
        // so pages from several files add up, in the order that listFiles gives them.
        if(file.isFile() && file.getName().endsWith("har"))
        {
          isHarAvaiable = true;
          readHarFile(file);
        }
      }
      
      if(!isHarAvaiable)
      {
        logger.fatal("Har file not present in uploaded zip - returning");
        System.out.println("Har file not present in uploaded zip");
        return false;
      }
      logger.trace("<< Method end");
    }
    catch(Exception e)
    {
      System.out.println("Exception in parsing har file");
      logger.error("Exception in parsing har directory {}",e);
      return false;
    }
    return true;
    
  }
  
  private int compareResult (String id1, String id2)
  {
    // Compares two ids by the integer after the first underscore, so "page_2" sorts before
    // "page_10". An id without an underscore is parsed whole. A null id or one that does not parse
    // sorts after the numbered ones and equal to the others like it, so the stable sort keeps
    // their recording order.
    long num1 = Long.MAX_VALUE, num2 = Long.MAX_VALUE;
    try
    {
      int ind_1 = id1.indexOf("_") + 1;
      // Integer.parseInt is used, so a suffix beyond the int range such as "page_3000000000", or
      // one like "page_1_2", fails and sorts last.
      num1 = Integer.parseInt(id1.substring(ind_1));
    }
    catch(Exception e)
    {
      logger.error("Exception in comparing pages Exception={}", e);
    }
    try
    {
      int ind_2 = id2.indexOf("_") + 1;
      num2 = Integer.parseInt(id2.substring(ind_2));
    }
    catch(Exception e)
    {
      logger.error("Exception in comparing pages Exception={}", e);
    }
    return Long.compare(num1, num2);
  }

  //Method to read the har file to parse the data
  public void readHarFile(File harFile) throws Exception
  {
    logger.trace(">> Method start");
    logger.debug("Reading har file {}", harFile);
    HarFileReader reader = new HarFileReader();
    HarLog harLog = reader.readHarFile(harFile);
    // The full entry list is kept; each page later takes from it only the entries whose pageref
    // matches its id.
    List<HarEntry> harEntryList = harLog.getEntries().getEntries();
    
    if(harLog.getPages() != null) // if page is available
    {
      List<HarPage> harPageList = harLog.getPages().getPages();
      HashMap<String,Integer> pageIdIndexMap = new LinkedHashMap<>();
      
      // Maps each page id to its position in the HAR page list, so that the sorted ids can be
      // turned back into page objects, and keeps the ids in HAR order. If two pages share an id,
      // the later one wins.
      for(int index = 0; index < harPageList.size(); index++)
        pageIdIndexMap.put(harPageList.get(index).getId(), index);
      
      ArrayList<String> sortedKeys = new ArrayList<>(pageIdIndexMap.keySet());
      Collections.sort(sortedKeys, new Comparator<String>() {
        public int compare(String str1, String str2) {
          return compareResult(str1, str2);
        }
      });

      sortedKeys.forEach((pageId) -> 
      {
        HarPage page = harPageList.get(pageIdIndexMap.get(pageId));
          
        // In page mode the page title must be a URL. It becomes the page's main request, and the
        // page's entries are attached to it.
        if(!isEachUrlAsPage)
        {
          String url = page.getTitle();
          if(isValidUrl(url))
          {
            setCurrentPageName(url);
            Utils.insertNewPage(currentPageName, url);
            logger.trace("Inserting new page {}" + currentPageName);
            // Stores under the page name whatever clickUrlMap holds for the current page at this
            // point.
            Utils.clickUrlMapFinal.put(currentPageName, Utils.clickUrlMap.get(Utils.getCurrentPage()));
            Utils.setPageName(currentPageName);
            // The main tracker for the page URL is created with no header text and marked as main.
            URLTracker tracker =  Utils.getURLTracker(url, "" , "request");
            tracker.setMain(true);
            addEntriesList(harEntryList, page.getId());
            // Clears per-page state, so that URLs and clicks seen on this page do not carry into
            // the next one.
            Utils.urlSeen.clear();
            Utils.clickUrlMap.clear();
            logger.trace("-- URLTracker : values{}", tracker.toPrint());
          }
          else
            createScriptWithoutPages(harEntryList.stream().filter((entry) -> page.getId().equals(entry.getPageRef())).collect(Collectors.toList()));
        }
        else
          addEntriesList(harEntryList, page.getId()); 
      });
    }
    else
      createScriptWithoutPages(harEntryList);
    logger.trace("<< Method end");
  }
 
  /**
   * Checks only that java.net.URL can parse the string. A scheme it has no handler for, such as
   * "about:blank", fails as well.
   */
  private boolean isValidUrl(String url)
  {
    try
    {
      new URL(url);
      return true;
    }
    catch(MalformedURLException e)
    {
      logger.error("Exception {}", e);
      return false;
    }
  }
  
  private void createScriptWithoutPages(List<HarEntry> harEntryList)
  {
    logger.trace(">> Method start");
    // Without page data, the entries are ordered by their page reference with the same
    // numeric-suffix rule, and the first entry's URL that parses becomes the single main page.
    Collections.sort(harEntryList, new Comparator<HarEntry>() 
    {
      public int compare(HarEntry entry1, HarEntry entry2) 
      {
        return compareResult(entry1.getPageRef(), entry2.getPageRef());
      }
    });
    
    if(!isEachUrlAsPage && !harEntryList.isEmpty())
    {
      String url = harEntryList.get(0).getRequest().getUrl();
      if(isValidUrl(url))
      {
        setCurrentPageName(url);
        Utils.insertNewPage(currentPageName, url);
        logger.trace("Inserting new page {}" + currentPageName);
        Utils.clickUrlMapFinal.put(currentPageName, Utils.clickUrlMap.get(Utils.getCurrentPage()));
        Utils.setPageName(currentPageName);
        URLTracker tracker =  Utils.getURLTracker(url, "" , "request");
        tracker.setMain(true);
        // "NA" makes addEntriesList accept every entry whatever its pageref.
        addEntriesList(harEntryList,"NA");
        Utils.urlSeen.clear();
        Utils.clickUrlMap.clear();
      }
      else
        createScriptWithoutPages(harEntryList.subList(1, harEntryList.size()));
    }
    else
      addEntriesList(harEntryList,"NA"); 
    logger.trace("<< Method end");
  }
  
  //Method to parse all har entries and make the UrlTracker object
  private void addEntriesList(List<HarEntry> harEntryList, String pageId)
  {
    logger.trace(">> Method start");
    logger.debug("adding har entries for pageId {}", pageId);
    harEntryList.forEach((harEntry) -> 
    {
      // CONNECT tunnel entries are skipped. This check ignores case, unlike the auto-split method
      // check below.
      if(harEntry.getRequest().getMethod().equalsIgnoreCase("CONNECT"))
        return;
      // if not the same page ignore
      String pageref = harEntry.getPageRef();
      String url = harEntry.getRequest().getUrl();
      // Entries whose URL does not parse are skipped before any page or tracker work.
      try
      {
        new URL(url);
      }
      catch(Exception e)
      {
        return;
      }
      
      // Keeps only this page's entries, unless pageId is "NA".
      if( !pageId.equals(pageref) && !pageId.equals("NA") )
        return;
      
      // Each accepted request becomes its own page before its tracker is built.
      if(isEachUrlAsPage)
      {
        setCurrentPageName(url);
        logger.trace("-- CurrentPageName {}", currentPageName);
        Utils.insertNewPage(currentPageName, url);
        Utils.clickUrlMapFinal.put(currentPageName, Utils.clickUrlMap.get(Utils.getCurrentPage()));
        Utils.setPageName(currentPageName);
      }
      
      StringBuilder builder = new StringBuilder();
      ArrayList<String> headerList = new ArrayList<String>();
      captureReqHeaders(harEntry, builder, headerList);
      
      // The header text built above goes to Utils.getURLTracker. A null tracker means the entry
      // records nothing, though the per-URL state is still cleared below.
      URLTracker tracker = Utils.getURLTracker(url, builder.toString(), "request");

      if(tracker != null)
      {
        tracker.setRequestHeaders(builder.toString());
        tracker.setRequestHeaderList(headerList);
        String methodType = harEntry.getRequest().getMethod();
        tracker.setRequestMethod(methodType);
        logger.trace("-- methodType {} url {}",methodType, url);
        // Under auto-split, POST, PUT, DELETE and HEAD requests are marked as split points. The
        // match is case-sensitive and GET is never marked here.
        if(isAutoSplit)
        {
          if(methodType.equals("POST") || methodType.equals("PUT") || methodType.equals("DELETE") || methodType.equals("HEAD"))
            tracker.setAutoSplit(URLTracker.AUTO_SPLIT_FOR_HEADER_METHOD);
        }
        // Times are in epoch milliseconds, and the end is the start plus the entry's total time.
        // For example, a start of 1000 and a time of 250 give an end of 1250.
        tracker.setStartTime(harEntry.getStartedDateTime().getTime());
        tracker.setEndTime(tracker.getStartTime() + harEntry.getTime());
        tracker.setResponseCode(Integer.toString(harEntry.getResponse().getStatus()));

        if(harEntry.getRequest().getPostData() != null)
        {
          HarPostData postDataObj = harEntry.getRequest().getPostData();
          
          // Raw text is preferred; form params are used only when the text is null or empty and at
          // least one param exists.
          if(postDataObj.getText() != null && !postDataObj.getText().equals(""))
            tracker.setPostData(postDataObj.getText());
          else if(postDataObj.getParams() != null && postDataObj.getParams().getPostDataParams().size() > 0)
            tracker.setPostData(getPostBodyParams(postDataObj.getParams().getPostDataParams()));
        }
        
        StringBuilder respHeaderbuilder = new StringBuilder();
        ArrayList<String> respHeaderList = new ArrayList<String>(); 
        captureRespHeaders(harEntry, respHeaderbuilder, respHeaderList);
        tracker.setResponseHeader(respHeaderbuilder.toString());
        tracker.setResponseHeaderList(respHeaderList);
      }
      // In each-URL-as-page mode the per-URL state is reset after every entry, just as it is reset
      // after every page in page mode.
      if(isEachUrlAsPage)
      {
        Utils.urlSeen.clear();
        Utils.clickUrlMap.clear();
      }

    });
    logger.trace("<< Method end");
 }
   
  /**
   * Joins params as name=value pairs separated by '&', for example [a=1, b=2] gives "a=1&b=2",
   * with no URL encoding. The trailing '&' is removed; the only caller passes a non-empty list, so
   * there is always one to remove.
   */
  private String getPostBodyParams(List<HarPostDataParam> postDataParams)
  {
    StringBuilder  builder = new StringBuilder();
    postDataParams.forEach((param) -> 
    {
       builder.append(param.getName() + "=" + param.getValue() + "&");
    });
    builder.deleteCharAt(builder.length() - 1);
    return builder.toString();
  }
  
  /**
   * Fills builder with "--Request \n", then "METHOD url\n", one "Name: value\n" line per header
   * and a closing "----". It also adds each "Name: value" line to headerList. On an exception it
   * logs and leaves whatever was already appended.
   */
  private void captureReqHeaders(HarEntry harEntry, StringBuilder builder, ArrayList<String> headerList)
  {
    logger.trace(">> Method start");
    try
    {
      String requestURL = harEntry.getRequest().getUrl();
      URL url = null;
      try
      {
        url = new URL(requestURL);
      }
      catch(Exception e)
      {
        logger.error("Exception in getting URL {}", requestURL);
      }
      
      builder.append("--Request \n");
      builder.append(harEntry.getRequest().getMethod() + " " + requestURL);
      builder.append("\n");
      
      List<HarHeader> harHeadersList = harEntry.getRequest().getHeaders().getHeaders();
      harHeadersList.forEach((header) -> 
      {
        String key = header.getName();
        
        // Values are escaped first, and headers whose escaped value is null or empty are left out
        // of both outputs.
        String headerValue = ScriptUtilsBean.escapeStr(header.getValue());
  
        if (null == headerValue || headerValue.length() <= 0)
          return;
  
        builder.append(key + ": "+ headerValue + "\n");
        headerList.add(key + ": "+ headerValue);
      });
      builder.append("----");
    }
    catch(Exception e)
    {
      logger.error("Exception in capture Req Headers Exception={}", e);
    }
    logger.trace("<< Method end");
  }
  
  /**
   * Same layout as the request block, but with the HTTP version and "Code:" plus the status in
   * place of the request line.
   */
  private void captureRespHeaders(HarEntry harEntry, StringBuilder builder, ArrayList<String> headerList) 
  {
    logger.trace(">> Method start");
    try
    {
      builder.append("--Response \n");
      builder.append(harEntry.getResponse().getHttpVersion() + "\n");
      builder.append("Code:" +harEntry.getResponse().getStatus());
      builder.append("\n");
  
      List<HarHeader> harHeadersList = harEntry.getResponse().getHeaders().getHeaders();
      harHeadersList.forEach((header) -> 
      {
        String key = header.getName();
        
        String headerValue = ScriptUtilsBean.escapeStr(header.getValue());
        if(null == headerValue || headerValue.length() <= 0)
          return;
        
        builder.append(key + ": "+ headerValue + "\n");
        headerList.add(key + ": "+ headerValue);
      });
      builder.append("----");
    }
    catch(Exception e)
    {
      logger.error("Exception in capture Resp Headers {} ", e);
    }
    logger.trace("<< Method end");
  }
  
  // initialization of some values filed
  private void initializeHarToNS()
  {
    logger.trace(">> Method start");
    logger.debug("Initialising feilds...");
    try
    {
      ScriptConfig scriptConfig = new ScriptConfig();
      // If NS_WDIR is not set, getenv returns null and the path starts with "null".
      scriptConfig.addConfigParam("logFilePath", System.getenv("NS_WDIR") + "/webapps/netstorm/logs/");
      scriptConfig.addConfigParam("debugFlag", "on");
      
      Utils.initializeLists(scriptConfig);
      Utils.setScriptBrowserSettings(new ScriptBrowserSettings());
      Utils.getScriptBrowserSettings().setRecordToExistedScript(false);

      // scriptPath is expected to look like "a/b/name", and its third segment is taken as the
      // script name. A path with one slash throws an index exception, which is logged, and the
      // settings after it are not applied.
      if(this.scriptPath.indexOf("/") != -1)
      {
        String scriptName = this.scriptPath.split("/")[2];
        Utils.getScriptBrowserSettings().setScriptName(scriptName);
        Utils.scriptName = scriptName;
      }
      Utils.setProtocol(scriptType);
      ArrayList filteredUrls = new ArrayList<>();
      Utils.getScriptBrowserSettings().setFilteredUrls(filteredUrls);
      Utils.getScriptBrowserSettings().setFlowName("flow");
      Utils.getScriptBrowserSettings().setisAddTransaction(isAddTx);
      Utils.getScriptBrowserSettings().setSplitForPost(isAutoSplit);
      Utils.getScriptBrowserSettings().setSplitForHeader(isAutoSplit);
      Utils.getScriptBrowserSettings().setSplitForURLType(isAutoSplit);
      Utils.getScriptBrowserSettings().setSplitForHead(isAutoSplit);
      Utils.getScriptBrowserSettings().setSplitForDelete(isAutoSplit);
      Utils.getScriptBrowserSettings().setSplitForPut(isAutoSplit);
      // This later call overrides the earlier setSplitForURLType call, so URL-type splitting
      // follows the each-URL-as-page option.
      Utils.getScriptBrowserSettings().setSplitForURLType(isEachUrlAsPage);
      Utils.getScriptBrowserSettings().setEnableSnapshot(false);
      Utils.getScriptBrowserSettings().setEnablePreSnapshot(false);
      Utils.getScriptBrowserSettings().setBodyInCavinclude(10240.0);
    }
    catch(Exception e)
    {
      logger.error("Exception in initialize Har To NS Exception={} ", e);
    }
    logger.trace("<< Method end");
  }
  
  //Method to check for auto-split
  private void checkSplitTypeForRequest(URLTracker tracker)
  {
    logger.trace(">> Method start");
    if (Utils.isSplit(tracker, null) && !tracker.isMain())
    {
      logger.debug("-- Auto split page url for ajax call or method {}" +tracker.getUrl());
      tracker.setSnapshotImageBeforeAction("NA");
      tracker.setAutoSplit(URLTracker.AUTO_SPLIT_FOR_HEADER_METHOD);
    }
    else if (Utils.isSplitForTimeDiff(tracker, maxEndTime, null) && !tracker.isMain())
    {
      logger.debug("-- Auto split for time difference page url {}", tracker.getUrl());
      tracker.setAutoSplit(URLTracker.AUTO_SPLIT_FOR_TIME);
    }
    else if (Utils.isSplitForURLType(tracker, null) && !tracker.isMain())
    {
      logger.debug("-- Auto split page url based on URL type {} ", tracker.getUrl());
      tracker.setAutoSplit(URLTracker.AUTO_SPLIT_FOR_URL_TYPE);
    }
    else if (Utils.scriptEventComment.size() >= Utils.lastConsumedEventIndex + 1 && Utils.getScriptBrowserSettings().isUserClickEvent() && tracker != null)
    {
      if (Utils.scriptEventComment.size() == 0)
        return;
      logger.debug("Auto split page for user click {} ", tracker.getUrl());

      tracker.setAutoSplit(URLTracker.AUTO_SPLIT_FOR_USER_EVENT);
      // Uses the most recent recorded event, whose second element names the click in the inserted
      // comment. The consumed index is then moved to the list size so the same click is not used
      // again.
      Object[] userClicks = Utils.scriptEventComment.get(Utils.scriptEventComment.size() - 1);
      tracker.setComments(ScriptFlowUtils.appendIndent() + "//Page Auto splitted for " + userClicks[1] + "\n");
      Utils.lastConsumedEventIndex = Utils.scriptEventComment.size();
      
    }
    logger.trace("<< Method end");
  }
  
  /**
   * Runs the whole conversion: parse the options, resolve the work path, read the HARs, generate
   * the script, then write the scenario.
   */
  public static void main(String args[]) 
  {
    logger.trace(">> Method start");
    logger.debug("-- Main Arguments ={}", new ObjectArrayMessage((Object[])args));
    HarToScriptConvertor harToScript = new HarToScriptConvertor();
    // The result is not checked; bad options have already ended the program through usage.
    harToScript.parseOption(args);
    
    // If -p or -w was not given, the field is null and split throws, which ends the program here.
    String[] scriptPathParts = harToScript.scriptPath.split("/");
    
    String[] workspaceNameProfileArr = harToScript.workspaceNameWithProfile.split("/");
    
    TestAssetUtility     testassetUtility  = new TestAssetUtility();
    
    // The work path is built from the workspace and profile, given as "workspace/profile", and the
    // first two segments of the script path.
    harToScript.workPath = testassetUtility.getTAPath(workspaceNameProfileArr[0], workspaceNameProfileArr[1], scriptPathParts[0], scriptPathParts[1]);
    Utils.workPath = harToScript.workPath;
    logger.info("DirectoryPath {}",harToScript.directoryPath);
    logger.info("ScriptPath {}",harToScript.scriptPath);
    logger.info("ScriptType {}",harToScript.scriptType);
    logger.info("AutoSplit {}",harToScript.splitMethodType);
    logger.info("fileName {}",harToScript.fileName);
    logger.info("workspaceName With workProfile {}", harToScript.workspaceNameWithProfile);
    
    logger.info("workPath {}", harToScript.workPath);
    
    // Stops without generating anything when the directory is invalid, holds no HAR, or a read
    // failed.
    if(!harToScript.parseHarDir())
      return;
    
    harToScript.generateScript();
    harToScript.createScenario();
    
    logger.trace(">> Method end");
  }

  /**
   * Writes a fixed schedule and a group line that names scriptPath. The file is named after the
   * third path segment; for example, "a/b/login" gives "login.conf" under workPath plus
   * "scenarios".
   */
  private void createScenario() 
  {
    logger.trace(">> Method start");
    logger.debug("Creating screnario file ...");
    try
    {
      StringBuilder scheduleData = new StringBuilder();
      scheduleData.append("\nSCHEDULE ALL Start START IMMEDIATELY");
      scheduleData.append("\nSCHEDULE ALL RampUp RAMP_UP ALL RATE 120 M LINEARLY");
      scheduleData.append("\nSCHEDULE ALL Stabilize STABILIZATION TIME 0");
      scheduleData.append("\nSCHEDULE ALL Duration DURATION SESSIONS 1 0");
      scheduleData.append("\nSCHEDULE ALL RampDown RAMP_DOWN ALL IMMEDIATELY");
      scheduleData.append("\nDEBUG_TRACE 1");
      scheduleData.append("\nPROF_PCT_MODE NUM");
      scheduleData.append("\nG_TRACING ALL 4 1 0 0 0 0");
      
      scheduleData.append("\nSGRP Group1 NA NA Internet 0 " + scriptPath + " " + 1);
      
      String[] scriptPathParts = scriptPath.split("/");
      
      String scenarioPath = TestAssetUtility.getTAPath(workPath + "scenarios", scriptPathParts[2] + ".conf");
      String scenarioDirPath = TestAssetUtility.getTAPath(workPath + "scenarios", scriptPathParts[2]);
      logger.debug("-- Scenario path={}, scenario Dir Path={}", scenarioPath, scenarioDirPath); 
      File scenFile = new File(scenarioPath);
      File scenDir = new File(scenarioDirPath);
      // An existing scenario file and a directory of the same name are removed first, so the new
      // file replaces them.
      if (scenFile.exists()) 
      {
        logger.info("deleting existing scenario");
        scenFile.delete();
      }
      
      if (scenDir.exists() && scenDir.isDirectory()) 
      {
        logger.info("deleting existing scenario dir");
        FileUtils.deleteDirectory(scenDir);
      }
      
      String finalData = scheduleData.toString();
      // The false argument means the file is written fresh rather than appended to.
      JmeterToNsUtils.writeDataToFile(scenarioPath, finalData, false);
    }
    catch(Exception e)
    {
      System.out.println("Exception in creating scenario file");
      logger.error("Exception in creating scenario file - Exception={} ", e);
    }
    logger.trace("<< Method end");
  }
  
  //Method to call the class of netstorm to generate the script from the tracker object
  private void generateScript()
  {
    
    logger.trace(">> Method start");
    logger.debug("generating script ...");
    try
    {
      WebCFormattor formatter = new WebCFormattor();
      formatter.generateScripts(null, Utils.clickUrlMapFinal);
    }
    catch(Exception e)
    {
      System.out.println("Exception in generating script");
      logger.fatal("Exception in generating script - Exception={} ", e);
    }
    logger.trace("<< Method end");
  }

}
