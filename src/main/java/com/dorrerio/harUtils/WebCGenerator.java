/*
 * Builds a load-test script from a recorded browser session and writes it to a single .c or .java
 * file, with the type chosen by the constructor from the configured protocol. generate walks the
 * pages in the order given by Utils.pageName. For each page it picks the first unfiltered URL
 * through getValidURL and writes one ns_web_url call for it. The call carries method, headers,
 * cookies and redirect data from getUrlReqAndResDetails, snapshot and real-browser arguments, and
 * any request body from appendMidPart, and the page's other URLs follow as inline entries.
 * Recorded comments are merged in by timestamp, and the whole script is assembled in one buffer
 * before one write.
 */
package com.dorrerio.harUtils;

import com.dorrerio.netstorm.gui.java.client.common.ScriptBrowserSettings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pac1.Bean.ScriptFlowUtils;
import pac1.Bean.ScriptUrlBean;
import pac1.Bean.ScriptUtilsBean;

public class WebCGenerator {
  /**
   * Writer for the script file; generate assigns it and closes it in its finally block, so it is
   * only meaningful during a generate call.
   */
  FileWriter fw;
  /**
   * Closes the C function body that generate opens with its initScriptTemplate.
   */
  public static String endScriptTemplate = "}" + Utils.END_OF_LINE;
  /**
   * Returns the accumulated status from execute and closes both the method brace and the class
   * brace opened by the Java init template.
   */
  private String endScriptTemplateForJava = ScriptCaptureGenerator.TAB_LEVEL2+ "return status;" + Utils.END_OF_LINE
      + ScriptCaptureGenerator.TAB_LEVEL1 + "}" + Utils.END_OF_LINE + "}" + Utils.END_OF_LINE;
  /**
   * $PAGE_NAME$ and $$$URL$$$ are placeholders that generate fills with replaceAll; the call is
   * left without its closing parenthesis so further arguments can be appended, and
   * methodEndTemplate closes it.
   */
  public static String methodTemplate = "ns_web_url (\"$PAGE_NAME$\"," + Utils.END_OF_LINE + ScriptCaptureGenerator.TAB_LEVEL2 + "\"URL=$$$URL$$$\"";
  private String methodTemplateForJava = "status = nsApi.ns_web_url (\"$PAGE_NAME$\"," + Utils.END_OF_LINE + ScriptCaptureGenerator.TAB_LEVEL3+"\"URL=$$$URL$$$\"";

  /**
   * Written only before the first scripted embedded URL of a page; each later embedded URL is
   * preceded by just a comma and a line end.
   */
  public static String inlineTemplate = "," + Utils.END_OF_LINE + ScriptCaptureGenerator.TAB_LEVEL2 + "INLINE_URLS," + Utils.END_OF_LINE;
  public static String inlineTemplateForJava = "," + Utils.END_OF_LINE + ScriptCaptureGenerator.TAB_LEVEL3 + "INLINE_URLS," + Utils.END_OF_LINE;

  /**
   * Closes an ns_web_url call and leaves a blank line before the next statement.
   */
  public static String methodEndTemplate = ");" + Utils.END_OF_LINE + Utils.END_OF_LINE;

  private static String className = "WebCGenerator";
  /**
   * Static, so it is shared by every instance; when true, generate adds URL id and timestamp
   * comment lines to the script.
   */
  private static boolean debugMode = false;

  // WebSocket variables
  private ArrayList<URLTracker> webSocketTypeApi = new ArrayList<URLTracker>();

  /**
   * Set from Utils.getIsSelected at the start of each generate call and read by
   * appendRealBrowserData.
   */
  private boolean isRealBrowser;

  // this scriptType could be 'c' or 'java'
  private String scriptType;
  
  private boolean msg_lenAdded = false;

  private static final Logger logger = LogManager.getLogger(WebCGenerator.class);

  /**
   * Only the protocol "WebJava(HTTP/HTML)", compared case-insensitively, gives "java"; every other
   * protocol gives "c". The chosen type is also used as the file extension.
   */
  public WebCGenerator() {
    if (Utils.getProtocol().equalsIgnoreCase("WebJava(HTTP/HTML)"))
      scriptType = "java";
    else
      scriptType = "c";
    logger.info("Script Type {}", scriptType);
  }

  String INLINE_URLS = "begin_InLine_URLs";

  /**
   * Pages are visited by index into Utils.pageName, not in map order, for as many indexes as the
   * map has entries. A page whose URL list is missing, or whose URLs are all filtered, produces no
   * output. Any exception is logged and not rethrown. If it happens before the single write, the
   * file the FileWriter created is left empty.
   */
  public void generate(String location, Map<String, List<URLTracker>> pageURLMap) {
    logger.trace(">> Method start");
    
    // Built on each call because the flow name is read from Utils at call time.
    String initScriptTemplate = "void " + Utils.getFlowName() + "()" + Utils.END_OF_LINE + "{" + Utils.END_OF_LINE;
    String initScriptTemplateForJava  = "public class " + Utils.getFlowName() + " implements NsFlow" + Utils.END_OF_LINE + "{" + Utils.END_OF_LINE
                                      + ScriptCaptureGenerator.TAB_LEVEL1 + "public int execute(NSApi nsApi) throws Exception" + Utils.END_OF_LINE
                                      + ScriptCaptureGenerator.TAB_LEVEL1 + "{" + Utils.END_OF_LINE
                                      + ScriptCaptureGenerator.TAB_LEVEL2 + "int status = 0;" + Utils.END_OF_LINE + Utils.END_OF_LINE;

    // For example, location "/tmp/s", flow name "flow1" and type "java" give "/tmp/s/flow1.java".
    File f = new File(location + File.separator + Utils.getFlowName() + "." + scriptType.toLowerCase());
    try {
      // FileWriter creates the file or truncates an existing one, so a failed run still replaces
      // earlier script content.
      fw = new FileWriter(f);
      
      StringBuffer scriptPageBuffer = new StringBuffer();
      String methodScriptPart = "";   

      isRealBrowser = Utils.getIsSelected();
      
      // check page list is not zero size ie. if some apis are not captured then nothing will be added to script
      if (pageURLMap.size() > 0) {
        // header comments should be in buffer
        logger.debug("-- Putting header comments in Buffer");
        // Header comments come from ScriptFlowUtils; the Java variant also receives the script
        // name.
        scriptPageBuffer.append(scriptType.equalsIgnoreCase("java") ? 
                                              ScriptFlowUtils.getHeadersForJavaType(Utils.getFlowName(), Utils.getScriptName(), true, Utils.getScriptBrowserSettings().getUserName(), Utils.getScriptBrowserSettings().getBuildVersion(), "")
                                            : ScriptFlowUtils.getHeaders(Utils.getFlowName(), true, Utils.getScriptBrowserSettings().getUserName(), Utils.getScriptBrowserSettings().getBuildVersion()));
        
        String initScriptPart = scriptType.equalsIgnoreCase("java") ? initScriptTemplateForJava : initScriptTemplate;

        scriptPageBuffer.append(initScriptPart);

        // this hash map contains snapshot file info
        LinkedHashMap<String, String[]> hashMapDump = ScriptUrlBean.getSnapShotInfoInNsBrowser(location + File.separator + "dump" + File.separator + Utils.getFlowName() + File.separator);

        if (pageURLMap.size() > 0) {
          logger.trace("-- Processing URLs with list size {}", pageURLMap.size());

          // Index of the first recorded comment not yet written. It persists across pages so that
          // each comment is placed once, before the first page whose timestamp is later.
          int counterForComment = 0;
          
          
          // counter + 1 is also passed to appendMidPart as the page number. Utils.pageName must
          // hold at least as many entries as the map, or get throws and the whole script is
          // abandoned.
          for (int counter = 0; counter < pageURLMap.size(); counter++) {
            // get page name using pageNameList
            String pageName = Utils.pageName.get(counter);
            String strNTLMAuthenticateEnabled;
            URLTracker firstUrl = null;

            String redirectUrlForMain = "";

            // Stays empty unless the main URL's response asked for authentication; it is appended
            // directly after the URL placeholder in the call.
            strNTLMAuthenticateEnabled = "";

            // this list will have list of urls for each page
            List<URLTracker> listOfUrl = pageURLMap.get(pageName);

            if (null != listOfUrl) {
              
              // getValidURL may rewrite entries of listOfUrl, because filtered leading URLs hand
              // their snapshot images and think time on to the next entry.
              firstUrl = getValidURL(listOfUrl ,0);
              
              if (firstUrl == null) {
                logger.trace("-- Since can not determine first URL to be scripted, skipping the page {}", pageName);
                continue;
              }
             
              if (firstUrl.getRedirectUrl() != null) {
                redirectUrlForMain = firstUrl.getRedirectUrl();
              }
              // Detection looks only for a WWW-Authenticate response header on the main URL; the
              // scheme named in its value is not inspected.
              boolean isNTLMAuth = isNTLMAuthenticateEnabled(firstUrl);

              if (isNTLMAuth) {
                logger.debug("-- URL has HTTP authentication (NTLM/Kerberos/Basic/Digest) enabled");
                scriptPageBuffer.append(ScriptCaptureGenerator.TAB_LEVEL1 + "// Following URL has HTTP authentication (NTLM/Kerberos/Basic/Digest) enabled." + Utils.END_OF_LINE);
                scriptPageBuffer.append(ScriptCaptureGenerator.TAB_LEVEL1 + "// Username & password was prompted during recording." + Utils.END_OF_LINE);

                // The <username> and <password> texts are written literally for the script author
                // to replace; this argument uses TAB_LEVEL2 for both script types.
                strNTLMAuthenticateEnabled = "," + Utils.END_OF_LINE + ScriptCaptureGenerator.TAB_LEVEL2 + "\"HTTPAuthUserName=<username>\"," + Utils.END_OF_LINE + ScriptCaptureGenerator.TAB_LEVEL2 + "\"HTTPAuthPassword=<password>\"";
              }

              // Only NullPointerException is caught here, so missing comment data skips the
              // comments but still scripts the page.
              try {
                // get scripted list for commments
                if (Utils.getTimeStampForPage(pageURLMap, pageName) != 0) {
                  // For example, with comment timestamps 1.0, 2.5 and 4.0 and a page timestamp of
                  // 3.0, the first two are written and counterForComment becomes 2. The loop scans
                  // to the end of the list, so any later entry with a smaller timestamp is also
                  // written.
                  for (int commentIndex = counterForComment; commentIndex < Utils.scriptListForComment.size(); commentIndex++) {
                    Object[] commentObj = Utils.scriptListForComment.get(commentIndex);
                    // Each entry must hold a Double at [0] and a String at [1]. A
                    // ClassCastException here is not caught by the handler below and abandons the
                    // whole script.
                    double commentTimeStamp = (Double) commentObj[0];

                    logger.debug("-- PageName={} commentIndex={} commentTimeStamp={} ", pageName, commentIndex, commentTimeStamp);

                    if (commentTimeStamp < Utils.getTimeStampForPage(pageURLMap, pageName)) {
                      scriptPageBuffer.append((String) commentObj[1]);

                      if (debugMode) {
                        scriptPageBuffer.append(ScriptFlowUtils.appendIndent() + "//(Comment Timestamp = " + commentObj[0] + ")\n\n");
                      }
                      counterForComment = commentIndex + 1;
                    }
                  }
                }
                
                // The main URL's own comments follow the recorded ones; Java scripts get one extra
                // indent level.
                if (firstUrl.getComments() != null) {
                  scriptPageBuffer.append((scriptType.equalsIgnoreCase("java") ? ScriptCaptureGenerator.TAB_LEVEL1 + firstUrl.getComments(): firstUrl.getComments()));
                }
              } catch (NullPointerException nPE) {
                logger.error ("Exception in getting comments Exception={}", nPE);
              }
              
              // Replace page name
              if (scriptType.equalsIgnoreCase("java"))
                methodScriptPart = methodTemplateForJava.replaceAll("\\$PAGE_NAME\\$", pageName) + strNTLMAuthenticateEnabled;
              else
                methodScriptPart = methodTemplate.replaceAll("\\$PAGE_NAME\\$", pageName) + strNTLMAuthenticateEnabled;

              // Holds the formatted request body for a non-GET main URL. It is appended after the
              // headers, snapshot and real-browser arguments, not here.
              String midPartMain = "";

              // add this for put/post if required
              if (firstUrl.getRequestMethod() != null && !firstUrl.getRequestMethod().equals("GET")) {
                // An absent post body is treated as an empty one; getBytes uses the platform
                // default charset.
                byte[] byteBody = "".getBytes();

                if (firstUrl.getPostData() != null) {
                  byteBody = (firstUrl.getPostData()).getBytes();
                }

                // The tracker's string form is what the body formatter receives as request
                // headers.
                String headBuffer = firstUrl.toString();

                // this is for put/post
                midPartMain = appendMidPart(firstUrl.getRequestMethod(), firstUrl.getUrl(), headBuffer, byteBody, 0, counter + 1, location, pageName, true);

                // METHOD is added for every non-GET method, even those such as DELETE for which
                // appendMidPart returns an empty string.
                methodScriptPart += "," + Utils.END_OF_LINE + (scriptType.equalsIgnoreCase("java")  ? ScriptCaptureGenerator.TAB_LEVEL3+"\"METHOD=" + firstUrl.getRequestMethod() + "\"" : ScriptCaptureGenerator.TAB_LEVEL2+"\"METHOD=" + firstUrl.getRequestMethod() + "\"");
              } else {
                methodScriptPart = methodScriptPart.replaceAll("\\$\\$\\$REQUEST_METHOD\\$\\$\\$", "");		
              }

              // In debug mode this is a comment line with the URL id, start and end times, and the
              // page time minus the start time; a zero time prints as NA.
              String debugRelativeTime = "";
              if (debugMode) {
                debugRelativeTime = "//URLId = " + firstUrl.getUrlId() + ", TimeStamp (Start = " + (firstUrl.getStartTime() == 0 ? "NA" : firstUrl.getStartTime() + " secs") + ", End = " + (firstUrl.getEndTime() == 0 ? "NA" : firstUrl.getEndTime() + " secs") + ", Resp Time = " + Utils.convertToSecond(Utils.getTimeStampForPage(pageURLMap, pageName) - firstUrl.getStartTime()) + " secs)" + "\n";
              }

              String replacement = firstUrl.getUrl();
              // The URL is escaped for a quoted script string before it is inserted.
              replacement = ScriptUtilsBean.escapeStr(replacement);

              // In a replaceAll replacement, "$" refers to a group, so a URL like "a?x=$1" would
              // otherwise insert group 1 or throw; quoting makes it literal.
              if (replacement.contains("$")) {
                replacement = Matcher.quoteReplacement(replacement);
              }

              // add replacement urls here
              if (scriptType.equalsIgnoreCase("java")) {
                // The placeholder is matched together with its leading TAB_LEVEL2 indentation, so
                // the replacement supplies its own indentation, placing the debug line first when
                // debug mode is on.
                methodScriptPart = methodScriptPart.replaceAll("" + ScriptCaptureGenerator.TAB_LEVEL2 + "\"URL=\\$\\$\\$URL\\$\\$\\$", ScriptCaptureGenerator.TAB_LEVEL1 + debugRelativeTime + (debugMode ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL1)+"\"URL=" + replacement);
                
                // The transaction is named after the page and starts before its ns_web_url call;
                // the matching end is written after the call is closed.
                if (Utils.getScriptBrowserSettings().isAddTransaction()) {
                  scriptPageBuffer.append(ScriptCaptureGenerator.TAB_LEVEL2 + "status = nsApi.ns_start_transaction(\"" + pageName + "\");\n"); // new transaction
                }

                // The call is still open at this point; headers, snapshots, body and inline URLs
                // are appended to it below.
                scriptPageBuffer.append(ScriptCaptureGenerator.TAB_LEVEL2 + methodScriptPart);
              }else {
              // The C path matches the placeholder after ScriptFlowUtils.appendIndent(), and the
              // replacement again supplies its own indentation.
              methodScriptPart = methodScriptPart.replaceAll(ScriptFlowUtils.appendIndent() + "\"URL=\\$\\$\\$URL\\$\\$\\$" , debugRelativeTime + (debugMode ? ScriptCaptureGenerator.TAB_LEVEL2 : ScriptCaptureGenerator.TAB_LEVEL1)+"\"URL=" + replacement);
              
                if (Utils.getScriptBrowserSettings().isAddTransaction()) {
                // Using pagename for transaction
                scriptPageBuffer.append(ScriptCaptureGenerator.TAB_LEVEL1 + "ns_start_transaction(\"" + pageName + "\");\n"); // new transaction
                }

                // As in the Java branch, the appended call stays open for the arguments that
                // follow.
                scriptPageBuffer.append(ScriptCaptureGenerator.TAB_LEVEL1 + methodScriptPart);
              }
              // Main-URL details are formatted with one argument per line, each starting with a
              // comma.
              StringBuffer headersBuff = getUrlReqAndResDetails(firstUrl, true);

              if (headersBuff.length() != 0)
                scriptPageBuffer.append(headersBuff);


              // PreSnapshot SnapShot
              if(hashMapDump != null && hashMapDump.get(pageName) != null) {
                // The map entry for a page holds the dump file name at [0], the pre-snapshot at
                // [1] and the snapshot at [2]. The array allocated here is overwritten straight
                // away; a page with no entry gets no PreSnapshot or Snapshot.
                String dumpFileNameAndSnapshotArr[] = new String[3];
                dumpFileNameAndSnapshotArr = hashMapDump.get(pageName);

                if (Utils.getScriptBrowserSettings().isEnablePreSnapshot()) {
                  scriptPageBuffer.append("," + Utils.END_OF_LINE + (scriptType.equalsIgnoreCase("java") ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2)+"\"PreSnapshot="
                                          + dumpFileNameAndSnapshotArr[1] + "\"");
                }

                // Add here snapshot
                if (Utils.getScriptBrowserSettings().isEnableSnapshot()) {
                  scriptPageBuffer.append("," + Utils.END_OF_LINE + (scriptType.equalsIgnoreCase("java") ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2)+"\"Snapshot="
                                          + dumpFileNameAndSnapshotArr[2] + "\"");
                }
              }

              // Adds browser arguments only when real-browser mode was selected for this run.
              appendRealBrowserData(scriptPageBuffer);


              boolean lastEmbeddedUrl = false;
              // The body argument comes after the real-browser arguments and before the inline
              // URLs.
              scriptPageBuffer.append(midPartMain.equals("")?"":midPartMain);

              // Tracks whether INLINE_URLS has been written, so that it appears once per page and
              // only if at least one embedded URL is scripted.
              boolean inlineTemplateAdded = false;

              // embedded urls start after the main url, which is at 0 unless filtered urls come before it
              for (int index = listOfUrl.indexOf(firstUrl) + 1; index < listOfUrl.size(); index++) {
                methodScriptPart = "";
                URLTracker pageUrl = listOfUrl.get(index);

                // Checking if WebSocket api is encountered
                if(pageUrl.getWebsocketApiType() != -1) {
                  // WebSocket entries neither open the inline section nor add a separator.
                  webSocketTypeApi.add(pageUrl);

                } else if (!Utils.isFiltered(pageUrl.getUrl())) {

                  // Take care of inline URLs
                  if (!inlineTemplateAdded) {
                    // The first scripted embedded URL opens the inline section with the template
                    // chosen by script type.
                    scriptPageBuffer.append(scriptType.equalsIgnoreCase("java") ? inlineTemplateForJava : inlineTemplate);
                    inlineTemplateAdded = true;
                  }
                  else
                    scriptPageBuffer.append("," + Utils.END_OF_LINE);

                  // The debug line is written only for embedded URLs that carry comments and only
                  // in debug mode; Java uses TAB_LEVEL4 and C uses an 8-column indent.
                  if (pageUrl.getComments() != null) {
                    if(debugMode && scriptType.equalsIgnoreCase("java")) {
                      scriptPageBuffer.append(ScriptCaptureGenerator.TAB_LEVEL4+"//URLId = " + pageUrl.getUrlId() + ", TimeStamp (Start = " + (pageUrl.getStartTime() == 0 ? "NA" : pageUrl.getStartTime() + " secs") + ", End = " + (pageUrl.getEndTime() == 0 ? "NA" : pageUrl.getEndTime() + " secs") + ")" + "\n");
                    }
                    else if(debugMode){
                      scriptPageBuffer.append(ScriptFlowUtils.appendIndent(8)+"//URLId = " + pageUrl.getUrlId() + ", TimeStamp (Start = " + (pageUrl.getStartTime() == 0 ? "NA" : pageUrl.getStartTime() + " secs") + ", End = " + (pageUrl.getEndTime() == 0 ? "NA" : pageUrl.getEndTime() + " secs") + ")" + "\n");
                    }
                  }

                  // Non-GET embedded URLs get URL and METHOD, then their headers on the same line,
                  // then any body, then END_INLINE.
                  if (pageUrl.getRequestMethod() != null && !pageUrl.getRequestMethod().equals("GET")) {
                    byte[] byteBody = "".getBytes();

                    if (pageUrl.getPostData() != null)
                      byteBody = (pageUrl.getPostData()).getBytes();

                    // The request headers passed to the body formatter are this embedded URL's own.
                    String headBuffer = pageUrl.toString();

                    // The body formatter receives the URL's list index as its URL id and counter +
                    // 1 as the page id.
                    String midPart = appendMidPart(pageUrl.getRequestMethod(), pageUrl.getUrl(), headBuffer, byteBody, index, counter + 1, location, pageName, false);

                    scriptPageBuffer.append("" + (scriptType.equalsIgnoreCase("java") ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL3) + "\"URL=" + ScriptUtilsBean.escapeStr(pageUrl.getUrl()) + "\", \"METHOD=" + pageUrl.getRequestMethod() + "\"");

                    StringBuffer headersBuffEmbedded = getUrlReqAndResDetails(pageUrl, false);
                    if (headersBuffEmbedded.length() != 0)
                      scriptPageBuffer.append(headersBuffEmbedded);
                    scriptPageBuffer.append(midPart);
                    // When a body was written, END_INLINE goes on its own indented line; otherwise
                    // it follows on the same line.
                    scriptPageBuffer.append("," + (midPart.equals("")? "" : (Utils.END_OF_LINE + ScriptCaptureGenerator.TAB_LEVEL3)) + " END_INLINE");
                  } else {
                    if (index == listOfUrl.size() - 1) {
                      lastEmbeddedUrl = true;
                    }

                    // GET URLs, and URLs without a method, are written as URL plus headers,
                    // terminated by appendHeadersAndEndline.
                    scriptPageBuffer.append("" + (scriptType.equalsIgnoreCase("java") ? ScriptCaptureGenerator.TAB_LEVEL4 : ScriptCaptureGenerator.TAB_LEVEL3) + "\"URL=" + ScriptUtilsBean.escapeStr(pageUrl.getUrl()) + "\"");
                    appendHeadersAndEndline(pageUrl, scriptPageBuffer, lastEmbeddedUrl);
                  }
                }
              }

              // Closes the page's ns_web_url call with the indentation of the script type.
              scriptPageBuffer.append(Utils.END_OF_LINE + (scriptType.equalsIgnoreCase("java") ? ScriptCaptureGenerator.TAB_LEVEL2 : ScriptCaptureGenerator.TAB_LEVEL1) + methodEndTemplate);


              // The transaction is ended with NS_AUTO_STATUS, and only when transactions were
              // enabled.
              if(scriptType.equalsIgnoreCase("java") && Utils.getScriptBrowserSettings().isAddTransaction()) {
                scriptPageBuffer.append(ScriptCaptureGenerator.TAB_LEVEL2 + "status = nsApi.ns_end_transaction(\""+pageName+"\", NS_AUTO_STATUS);\n"); //end transaction with page name
              }else if(scriptType.equalsIgnoreCase("c") && Utils.getScriptBrowserSettings().isAddTransaction()) {
                scriptPageBuffer.append(ScriptCaptureGenerator.TAB_LEVEL1 + "ns_end_transaction(\""+pageName+"\", NS_AUTO_STATUS);\n"); //end transaction with page name
             }  

              // The think-time call is omitted when the main URL is marked as split from the next
              // one. Otherwise, the absolute value of its page think time is written, formatted by
              // Utils.formatDouble.
              if (!firstUrl.isNextSplitted()) {
                if(scriptType.equalsIgnoreCase("java"))
                  scriptPageBuffer.append(ScriptCaptureGenerator.TAB_LEVEL2 + "status = nsApi.ns_page_think_time(" + Utils.formatDouble(Math.abs(firstUrl.getPageThinkTime())) + ");" + Utils.END_OF_LINE + Utils.END_OF_LINE);
                else
                  scriptPageBuffer.append(ScriptCaptureGenerator.TAB_LEVEL1 + "ns_page_think_time(" + Utils.formatDouble(Math.abs(firstUrl.getPageThinkTime())) + ");" + Utils.END_OF_LINE + Utils.END_OF_LINE);
              }
            }
          }
        }

      } else{//else if zero
        // An empty map gives a script with no header comments and no page calls.
        String initScriptPart = initScriptTemplate;
        scriptPageBuffer.append(initScriptPart);
    }

      // The closing template must match the opening one, so it is chosen by script type.
      scriptPageBuffer.append(scriptType.equalsIgnoreCase("java") ? endScriptTemplateForJava : endScriptTemplate);

      // The whole script is written in one call, after all pages have been built.
      fw.write(scriptPageBuffer.toString());
     
    } catch (Exception e) {
      // Failures are only logged, so the caller cannot tell from the return whether the script was
      // written.
      logger.error("Exception in generating scripts {}",e);
    } finally {
      // The writer is closed even when generation fails, which flushes whatever was written.
      if (null != fw) {
        try {
          fw.close();
        } catch (IOException ignore) {
          logger.error("Exception in generating scripts Exception={}", ignore);
          logger.trace("<< Method end");
        }
      }
    }

  }

  /**
   * The headers are written in single-line inline form and are followed by END_INLINE, which ends
   * the inline entry.
   */
  private void appendHeadersAndEndline(URLTracker pageUrl, StringBuffer scriptPageBuffer, boolean lastEmbeddedUrl) {
    logger.trace("-- appending headers for pageUrl {}", pageUrl);
    StringBuffer headersBuffEmbedded = getUrlReqAndResDetails(pageUrl, false);
    if (headersBuffEmbedded.length() != 0)
      scriptPageBuffer.append(headersBuffEmbedded);
    scriptPageBuffer.append(", END_INLINE");
  }

  /**
   * Each browser argument ends with ",\n" except the last one, HarRenameFlag, so whatever is
   * appended next must start with a comma. An empty profile text or HAR directory is written as
   * NA.
   */
  private void appendRealBrowserData(StringBuffer scriptPageBuffer) {
    logger.trace(">> Method start");

    if (isRealBrowser) {
      scriptPageBuffer.append(",\n" + (scriptType.equalsIgnoreCase("java") ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2)+"\"PageLoadWaitTime=" + Utils.getPageLoadWaitTime() + "\",\n");

      if (Utils.getbrowserUserProfileText().equals(""))
        scriptPageBuffer.append((scriptType.equalsIgnoreCase("java") ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2)+"\"BrowserUserProfile=NA" + "\",\n");
      else
        scriptPageBuffer.append((scriptType.equalsIgnoreCase("java") ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2)+"\"BrowserUserProfile=" + Utils.getbrowserUserProfileText() + "\",\n");

      if (Utils.getHarLogDir().equals(""))
        scriptPageBuffer.append((scriptType.equalsIgnoreCase("java") ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2)+"\"HarLogDir=NA" + "\",\n");
      else
        scriptPageBuffer.append((scriptType.equalsIgnoreCase("java") ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2)+"\"HarLogDir=" + Utils.getHarLogDir() + "\",\n");

      scriptPageBuffer.append((scriptType.equalsIgnoreCase("java") ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2)+"\"VncDisplayId=" + Utils.getVncDisplayId() + "\",\n");

      scriptPageBuffer.append((scriptType.equalsIgnoreCase("java") ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2)+"\"HarRenameFlag=" + Utils.getHarRenameFlag() + "\"");
    }

    logger.trace("<< Method end");
  }


  /**
   * Returns extra arguments for one URL, each starting with a comma: request headers kept by the
   * recording settings, one COOKIE argument, and REDIRECT/LOCATION when the response has a
   * Location header. Main URLs get one argument per line; inline URLs keep everything on one line.
   */
  private StringBuffer getUrlReqAndResDetails(URLTracker urlTracker, boolean isMain) {
    // Response headers are considered only when their name is in this list.
    List<String> headers = Arrays.asList(ScriptCaptureGenerator.HTTP_HEADER_STR);

    ArrayList<String> arrList = new ArrayList<String>();

    arrList.addAll(headers);

    // Get settings
    ScriptBrowserSettings scriptBrowserSettings = Utils.getScriptBrowserSettings();
    Object[] keyList;

    if (scriptBrowserSettings.getHeaderMap().size() > 0) {
      keyList = scriptBrowserSettings.getHeaderMap().keySet().toArray();

      for (int i = 0; i < keyList.length; i++) {
        String key = (String) keyList[i];

        if (!arrList.contains(key)) {
          arrList.add(key);
        }
      }
    }

    StringBuffer strBufForHdrs = new StringBuffer();

    String cookie = "";
	String location = "";

    LinkedHashMap<String, String> urlReqHeaders = new LinkedHashMap<String, String>();
    List<String> requestHeaders = urlTracker.getRequestHeadersList();

    if (null != requestHeaders) {
      for (int headerID = 0; headerID < requestHeaders.size(); headerID++) {
        // A limit of 2 keeps colons in the value, so "Host: a:8080" gives "Host" and "a:8080". A
        // line without a colon has no [1] and throws, which abandons the script.
        String[] headerParts = requestHeaders.get(headerID).split(":", 2);
        // LinkedHashMap keeps the first-seen order. A repeated header name keeps only its last
        // value, in the position where it first appeared.
        urlReqHeaders.put(headerParts[0].trim(), headerParts[1].trim());
      }

      Set<String> KeyReqName = urlReqHeaders.keySet();
      String[] KeyReqNameArr = KeyReqName.toArray(new String[KeyReqName.size()]);

      for (int j = 0; j < urlReqHeaders.size(); j++) {
        String name = KeyReqNameArr[j];
        String value = urlReqHeaders.get(name);
        String temp = "";

        // Cookie is matched case-insensitively, while the other filtered names are matched
        // exactly, so "host" would not be filtered. Accept-Charset is always dropped.
        if (name.equalsIgnoreCase("Cookie")) {
          cookie += value;
        } else if ((!name.equals("Host") || Utils.getScriptBrowserSettings().isRecordingHostHeader())
            && (!name.equals("User-Agent") || Utils.getScriptBrowserSettings().isRecordingUserAgentHeader())
            && (!name.equals("Accept-Encoding") || Utils.getScriptBrowserSettings().isRecordingAcceptEncodingHeader())
            && !(name.equals("Accept-Charset"))
            && (!name.equals("Keep-Alive") || Utils.getScriptBrowserSettings().isRecordingKeepAliveHeader())
            && (!name.equals("Referer") || Utils.getScriptBrowserSettings().isRecordingRefererHeader())
            && (!name.equals("Accept") || Utils.getScriptBrowserSettings().isRecordingAcceptHeader())
            && (!name.equals("Connection") || Utils.getScriptBrowserSettings().isRecordingConnectionHeader())) {

          // Main-URL headers each go on a new indented line; inline headers stay on the current
          // line.
          if (isMain){
            temp += ",\n" + (scriptType.equalsIgnoreCase("java") ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2)+"\"HEADER=" + name + ":" + value + "\"";
          } else {
            temp += ", \"HEADER=" + name + ":" + value + "\"";
          }
          strBufForHdrs.append(temp); // for http header
        }
      }
    }

    // Only names from HTTP_HEADER_STR are kept, and a HashMap does not keep their order.
    Map<String, String> urlResHeaders = new HashMap<String, String>();
    List<String> responseHeaders = urlTracker.getResponseHeadersList();

    if (null != responseHeaders) {
      for (int headerID = 0; headerID < responseHeaders.size(); headerID++) {
        String[] headerParts = responseHeaders.get(headerID).split(":", 2);

        if (headers.contains(headerParts[0].trim())) {
          urlResHeaders.put(headerParts[0].trim(), headerParts[1].trim());
        }
      }

      Set<String> KeyResName = urlResHeaders.keySet();
      String[] KeyResNameArr = KeyResName.toArray(new String[KeyResName.size()]);

      for (int j = 0; j < urlResHeaders.size(); j++) {
        String name = KeyResNameArr[j];
        String value = urlResHeaders.get(name);

        // All cookie and location values go through the same accumulation pattern; Location is
        // matched case-insensitively.
        if (name.equalsIgnoreCase("Location")) {
			location += value;
        }
      }
    }

    // Cookie values are reduced to cookie names by getCookieForTheUrl before escaping.
    if (!cookie.equals("")) {
        if (isMain) {
          strBufForHdrs.append(",\n" + (scriptType.equalsIgnoreCase("java") ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2)+"\"COOKIE=" + ScriptUtilsBean.escapeStr(getCookieForTheUrl(cookie)) + "\"");
        } else {
          strBufForHdrs.append(", \"COOKIE=" + ScriptUtilsBean.escapeStr(getCookieForTheUrl(cookie)) + "\"");
        }
    }

	// A Location response header causes two arguments, REDIRECT=YES and the escaped LOCATION
	// value.
	if (!location.equals("")) {
        if (isMain) {
          strBufForHdrs.append(",\n" + (scriptType.equalsIgnoreCase("java") ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2)+"\"REDIRECT=YES\"");
          strBufForHdrs.append(",\n" + (scriptType.equalsIgnoreCase("java") ? ScriptCaptureGenerator.TAB_LEVEL3 : ScriptCaptureGenerator.TAB_LEVEL2)+"\"LOCATION=" + ScriptUtilsBean.escapeStr(location) + "\"");
        } else {
          strBufForHdrs.append(", \"REDIRECT=YES\"");
          strBufForHdrs.append(", \"LOCATION=" + ScriptUtilsBean.escapeStr(location) + "\"");
        }
    }

    logger.trace("<< Method end");
    return strBufForHdrs;
  }

  /**
   * Keeps only cookie names: "a=1; b=2" becomes "a;b". It is called only with a non-empty string.
   * Input with no name tokens would make lastIndexOf return -1, and substring would then throw.
   */
  private String getCookieForTheUrl(String cookieSrc) {
    logger.trace(">> Method start");

    cookieSrc = cookieSrc.trim();

    StringTokenizer strTkn = new StringTokenizer(cookieSrc, ";");
    String tempCookie = "";

    while (strTkn.hasMoreTokens()) {
      StringTokenizer strTkn2 = new StringTokenizer(strTkn.nextToken(), "=");
      tempCookie += strTkn2.nextToken().trim() + ";";
    }

    logger.trace("<< Method end");
    return tempCookie.substring(0, tempCookie.lastIndexOf(";"));
  }

  /**
   * Converts the absolute difference between the two times with Utils.convertToSecond and returns
   * null if that conversion throws.
   */
  private String getThinkTime(long endTime, long startTime) {
    logger.trace(">> Method start");

    try {
      long thinkTime = Math.abs(endTime - startTime);
      return Utils.convertToSecond(thinkTime);
    } catch (Exception e) {
      logger.error("Exception {}", e);
      logger.trace("<< Method end");
    }
    return null;
  }

  /**
   * Produces output only for POST, PUT and PATCH; every other method returns an empty string. A
   * new body formatter is built per call from the flow name, script type and Utils settings. Its
   * result is prefixed with a comma, a line end and an indent: TAB_LEVEL1 for a Java main URL,
   * none for a C main URL, and TAB_LEVEL2 or TAB_LEVEL1 for Java or C embedded URLs.
   */
  public String appendMidPart(String method, String strUrl, String headBuffer, byte body[], int urlId, int pageId, String location, String pageName, boolean isMain) {
    logger.trace(">> Method start");
    
    logger.debug("append data in flow file...");
    String bodyTemp = new String(body);
    String methodStr = "";

    String cavFileName = null;

    if (method.equals("POST") || method.equals("PUT") || method.equals("PATCH")) {
      HttpRequsetBodyFormatter httpRequsetBodyFormatter = new HttpRequsetBodyFormatter(location, Utils.getFlowName(), scriptType, Utils.getBodyInCavinclude());
      httpRequsetBodyFormatter.setEnableDisableNameValuePair(Utils.getEnableDisableNameValuePair());
      httpRequsetBodyFormatter.setnameValueEscapeChars(Utils.getnameValueEscapeChars());
    
      StringBuffer buffer = httpRequsetBodyFormatter.formatReqBody(headBuffer, body, pageName, pageId, urlId, isMain);

      if (isMain) {
        methodStr += "," + Utils.END_OF_LINE +(scriptType.equalsIgnoreCase("java") ? ScriptCaptureGenerator.TAB_LEVEL1 :"")+buffer ;
      } else {
        methodStr += "," + Utils.END_OF_LINE +(scriptType.equalsIgnoreCase("java") ? ScriptCaptureGenerator.TAB_LEVEL2 : ScriptCaptureGenerator.TAB_LEVEL1 )+buffer ;
      }
    }
    logger.trace("<< Method end");

    return methodStr;
  }

  /**
   * Returns true when any response header is named WWW-Authenticate, compared case-insensitively,
   * and false when there are none. A header line without a colon throws at the split below.
   */
  public boolean isNTLMAuthenticateEnabled(URLTracker firstUrl) {
    // response headers
    List<String> responseHeaders = firstUrl.getResponseHeadersList();

    if (null != responseHeaders) {
      for (int headerID = 0; headerID < responseHeaders.size(); headerID++) {
        String[] headerParts = responseHeaders.get(headerID).split(":", 2);
        String name = headerParts[0].trim();
        String value = headerParts[1].trim();
        if (name.equalsIgnoreCase("WWW-Authenticate"))
          return true;
      }
    }
    return false;
  }


  /**
   * Reads the shared static flag, which affects every instance.
   */
  public static boolean isDebugMode() {
    return debugMode;
  }

  /**
   * Changes the static flag for every instance, including any generate call already running.
   */
  public static void setDebugMode(boolean debugMode) {
    WebCGenerator.debugMode = debugMode;
  }


  /**
   * Returns the first URL that Utils.isFiltered does not reject, or null for a null list or a list
   * where all are filtered. Each skipped URL overwrites the next entry's snapshot images and think
   * time, so the values pass along a run of filtered URLs. For example, if A (think 3) and B
   * (think 7) are filtered and C is not, C ends with think time 3. These changes remain in the
   * caller's list.
   */
  public URLTracker getValidURL(List<URLTracker> listOfUrl, int count){
    logger.trace(">> Method start");
    if(listOfUrl == null)
      return null;
    for(int i = 0;i < listOfUrl.size();i++){
      URLTracker trackedURL = listOfUrl.get(i);
      if(!Utils.isFiltered(trackedURL.getUrl())){
        logger.trace("-- Since this URL is not in filtered list, returning the URL {}", trackedURL.getUrl());
        return trackedURL;
      }else{
        logger.trace("-- Since this URL is in filtered list, skipping the URL {}", trackedURL.getUrl());
        // carry snapshot and think time over to the next URL, if there is one
        if (i + 1 < listOfUrl.size()) {
          listOfUrl.get(i+1).setSnapshotImageBeforeAction(trackedURL.getSnapshotImageBeforeAction());
          listOfUrl.get(i+1).setSnapshotImageAfterAction(trackedURL.getSnapshotImageAfterAction());
          listOfUrl.get(i+1).setPageThinkTime(trackedURL.getPageThinkTime());
        }
      }
    }
  logger.trace("<< Method end");
    return null;
   }
}
