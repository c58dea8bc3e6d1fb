/*
 * Turns an API configuration of flows, assertions and parameters into a script directory. run()
 * first recreates the script skeleton, then writes one flow file per flow. Each request in a flow
 * becomes a transaction, URL, method, header, body and inline-request block, in C syntax or in
 * nsApi-prefixed syntax for other script types. Checkpoint and parameter lines collect in regData,
 * which then becomes registrations.spec, and a run-logic file lists every flow. The steps depend
 * on each other: generateScript sets scriptUtils for later steps, and generate_Script_Flow fills
 * flowSet and regData, which the last two steps read. bodyContentType and boundaryValue carry
 * state from body parsing to header writing within one request.
 */
package com.dorrerio.jsonToNS;

import com.dorrerio.common.utils.ScriptUtils;
import com.dorrerio.jsonToNS.dto.APIConfigFlowDTO;
import com.dorrerio.jsonToNS.dto.APIConfigRequestDTO;
import com.dorrerio.jsonToNS.dto.APIConfigScriptsDTO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import pac1.Bean.Config;
import pac1.Bean.ScriptFlowData;
import pac1.Bean.ScriptFlowUtils;
import pac1.Bean.ScriptUtilsBean;
import pac1.Bean.TestAssetUtility;

import pacRunlogic.RunLogic;

/**
 * Runnable, so a conversion can be handed to a thread; each instance converts one
 * APIConfigScriptsDTO into one named script, and its fields hold the state shared by the steps
 * run() calls in sequence.
 */
public class JsonScriptConverter implements Runnable
{
  /**
   * Indent units: TAB_LEVELn is n copies of the unit from ScriptFlowUtils.appendIndent(), used for
   * the nested argument lines of the generated calls.
   */
  private final String TAB_LEVEL1 = ScriptFlowUtils.appendIndent();
  private final String TAB_LEVEL2 = TAB_LEVEL1 + TAB_LEVEL1;
  private final String TAB_LEVEL3 = TAB_LEVEL2 + TAB_LEVEL1;
  private final String TAB_LEVEL4 = TAB_LEVEL3 + TAB_LEVEL1;
  private final String END_OF_LINE = "\n";
  /**
   * Opener for an inline-request list. C scripts use level 2, and java and js use level 3 because
   * their flow bodies sit one level deeper inside an inner method.
   */
  private final String inlineTemplate = TAB_LEVEL2 + "INLINE_URLS," + END_OF_LINE;
  private final String inlineTemplateForJava = TAB_LEVEL3 + "INLINE_URLS," + END_OF_LINE;
  private static final Logger logger = LogManager.getLogger(JsonScriptConverter.class);
  private APIConfigScriptsDTO scriptObject = null;
  private String scriptName = "";
  private String workspaceWithProfile;
  private String scenarioName = "";
  private String projectName = "default";
  private String subProjectName = "default";
  private String scriptPath = "";
  private String filePath = "";
  private String userName = "";
  private String buildVersion = "";
  /**
   * Collects registration spec lines from checkpoints and parameters during generate_Script_Flow;
   * createRegFile writes the whole buffer once at the end.
   */
  private StringBuffer regData = new StringBuffer();
  ScriptUtils scriptUtils = null;
  /**
   * Chooses the output syntax and the flow file extension. "c" gives plain ns_ calls, any other
   * value gives nsApi. calls, and "java" and "js" also get deeper indentation and a closing return
   * status.
   */
  private String scriptType = "c";
  /**
   * Set by parseBodyStr to the extension of the current body file name and read straight
   * afterwards to pick a Content-Type header. It is cleared before each request's and each inline
   * request's body, so one request's type never reaches the next.
   */
  private String bodyContentType = "";
  /**
   * Hex form of the current time in milliseconds, created per form or urlencoded body in
   * parseBodyStr; the multipart Content-Type header then reads it for the same request.
   */
  private String boundaryValue = null;
  /**
   * Flow names in the order the flow map returned them. generate_Script_Flow fills it and
   * createRunlogicFile reads it, so it stays null until flows have been generated.
   */
  private List<String> flowSet =null;
  private String workpath="";
  private String groupName= "";
  /**
   * Prefix put before every generated nsApi call; it is "await " only for js scripts when the
   * recordjs.await setting is neither empty nor "0".
   */
  private String awaitIFJS="";

  /**
   * filePath is expected as "project/subproject/scenario"; when it holds a slash, its first three
   * segments set the three names, otherwise the project and subproject stay "default" and the
   * scenario stays empty. Example: "p1/sp1/sc1" makes filePath the absolute p1/sp1 path with
   * "scenarios/sc1" appended directly, scriptPath its scripts/<scriptName> folder, and workpath
   * the p1/sp1 root.
   */
  public JsonScriptConverter(Object scriptObject, String scriptName, String filePath, String userName, String buildVersion) 
  {
    logger.trace("scriptObject = {} ,scriptName = {}, filePath = {}, userName = {}, buildVersion = {}, ", scriptObject, scriptName, filePath, userName, buildVersion);
    this.scriptObject = (APIConfigScriptsDTO) scriptObject;
    this.scriptName = scriptName;
    this.workspaceWithProfile = JsonParser.workspaceWithProfile;
    this.filePath = filePath;
    if (filePath != null && filePath.indexOf("/") != -1) 
    {
      String[] arr = filePath.split("/");
      projectName = arr[0];
      subProjectName = arr[1];
      scenarioName = arr[2];
    }
    this.filePath = TestAssetUtility.getAbsoluteFilePath(workspaceWithProfile, projectName + "/" + subProjectName) + "scenarios/" + scenarioName;
    this.scriptPath = TestAssetUtility.getAbsoluteFilePath(workspaceWithProfile, projectName + "/" + subProjectName + "/" + "scripts" + "/" + scriptName);
    this.userName = userName;
    this.buildVersion = buildVersion;
    workpath = TestAssetUtility.getAbsoluteFilePath(workspaceWithProfile, projectName + "/" + subProjectName);
  }
  
  /**
   * Same path derivation as the other constructor, plus script type and group. The assignments
   * inside the slash branch write the projectName and subProjectName parameters, which shadow the
   * fields. So when filePath holds a slash, the names parsed from it replace the passed ones
   * everywhere, including the fields set below.
   */
  public JsonScriptConverter(Object scriptObject, String scriptName, String filePath, String userName, String buildVersion, String scriptType, String projectName, String subProjectName, String groupName) 
  {
    logger.trace("scriptObject = {} ,scriptName = {}, filePath = {}, userName = {}, buildVersion = {}, ", scriptObject, scriptName, filePath, userName, buildVersion);
    this.scriptObject = (APIConfigScriptsDTO) scriptObject;
    this.scriptName = scriptName;
    this.workspaceWithProfile = JsonParser.workspaceWithProfile;
    this.filePath = filePath;
    if (filePath != null && filePath.indexOf("/") != -1) 
    {
      String[] arr = filePath.split("/");
      projectName = arr[0];
      subProjectName = arr[1];
      scenarioName = arr[2];
    }
    this.filePath = TestAssetUtility.getAbsoluteFilePath(workspaceWithProfile, projectName + "/" + subProjectName) + "scenarios/" + scenarioName;
    this.scriptPath = TestAssetUtility.getAbsoluteFilePath(workspaceWithProfile, projectName + "/" + subProjectName + "/" + "scripts" + "/" + scriptName);
    this.userName = userName;
    this.buildVersion = buildVersion;
    this.scriptType = scriptType;
    this.projectName = projectName;
    this.subProjectName = subProjectName;
    workpath = TestAssetUtility.getAbsoluteFilePath(workspaceWithProfile, projectName + "/" + subProjectName);
    this.groupName = groupName;
  }

  /**
   * Order matters: the skeleton, then the flow files, which also fill regData and flowSet, then
   * registrations.spec, then the run logic. Any exception thrown by the last three steps prints a
   * message and ends the process through writeException; when there are no flows, nothing is
   * written.
   */
  @Override
  public void run() 
  {
    try 
    {
      logger.trace(">> method start");
      if (scriptObject.getFlows() == null || scriptObject.getFlows().keySet().isEmpty()) // we cant continue if no flows
      {
        logger.info("Exiting run method as flows are empty");
        return;
      }
      generateScript();
      generate_Script_Flow();
      createRegFile();
      createRunlogicFile();
      logger.trace("<< method end");
    } 
    catch (Exception e) 
    {
      logger.error("Exception in script creation. Exception = {}", e);
      writeException("Error in converting JSON. Provide valid JSON configuration.");
    }
  }

  /**
   * Deletes any existing script folder with all its contents, so a rerun starts from an empty
   * folder, then asks ScriptUtils to create the skeleton in "flow" mode for the wizard. Failures
   * are only logged here, so run() goes on to the flow step either way.
   */
  private void generateScript() 
  {
    logger.trace(">> method start");
    try 
    {
      logger.info("-- generating scripts...");
      logger.debug("--scriptPath = {} , scriptName = {} , projectName = {} ,subProjectName = {}", () -> scriptPath, () -> scriptName, () -> projectName, () -> subProjectName);
      File scriptFile = new File(scriptPath);
      if (scriptFile.exists()) 
      {
        FileUtils.deleteDirectory(scriptFile);
      }
      scriptUtils = new ScriptUtils(buildVersion, userName);
      scriptUtils.setIsForWizard(true);
      scriptUtils.createScript(workspaceWithProfile, projectName, subProjectName, scriptName, "flow", scriptType, scenarioName, groupName);
      logger.trace("<< method end");
    } 
    catch (Exception e) 
    {
      logger.error("Exception in script creation. Exception = {} ", () -> e);
    }
  }

  /**
   * Checkpoints and parameters go into regData first, and then one flow file per flow is built in
   * a buffer and written as <scriptPath>/<flow>.<scriptType>. Each request entry becomes a
   * start-transaction call, a URL call with its arguments, an end-transaction call and a
   * think-time call.
   */
  private void generate_Script_Flow() throws Exception 
  {
    logger.trace(">> method start");
    if (scriptObject.getAssertions() != null) 
    {
      logger.info("-- generating checkpoints...");
      addCheckPoints(scriptObject.getAssertions());
    }
    if (scriptObject.getParameters() != null) 
    {
      logger.info("-- generating parameters...");
      addParaminRegSpec(scriptObject.getParameters());
    }
    
    if(scriptType.equals("js")) 
    {
      // Config.getValue is called twice with the same key; both calls must return non-null,
      // because equals is called on the result.
      awaitIFJS = (!Config.getValue("recordjs.await").equals("") && !Config.getValue("recordjs.await").equals("0")) ? "await " : "";
    }
    else
    {
      awaitIFJS = "";
    }
    HashMap<String, APIConfigFlowDTO> flowMap = scriptObject.getFlows();
    // HashMap key order is unspecified, so the flow files and the run-logic flow list follow
    // whatever order the map yields; the copy makes that order fixed for both uses.
    flowSet = new ArrayList<String>();
    flowSet.addAll(flowMap.keySet());// shortlist the flow field names

    for (String flowName : flowSet)
    { 
        APIConfigFlowDTO flowObj = flowMap.get(flowName);
        // Flow-level headers are parsed once and written into each request of this flow; every
        // header line except the last ends in a comma, which the separator logic below relies on.
        String headersStr = parseHeaderStr(flowObj.getHeaders(), false); // get parse header of each flow

        // adding all url/pages from json array list object
        ArrayList<APIConfigRequestDTO> urlList = flowObj.getRequests();
        StringBuffer flowData = new StringBuffer();

        //generating flow header using template
        String flowHeaderTemp = scriptType.equals("java") ? scriptUtils.getHeadersForJavaType(flowName, scriptName) :  ScriptFlowUtils.getFlowHeadersTemplate(scriptType, flowName, false, ScriptUtils.COMMENTS, buildVersion);
        flowData.append(flowHeaderTemp);
        flowData.append(scriptUtils.getFlowInitTemplate(flowName,scriptType));
        // write each pages
        int pageIndex = 0;
        // Think times are separate list entries that follow the request they belong to. Example:
        // for [A, {thinkTime 2.5}, B], A reads 2.5 from the next entry, the think-time entry
        // itself is skipped, and B, being last, gets 0.0.
        for(APIConfigRequestDTO pageObj : urlList)
        {
          String thinkTime = "0.0";
          logger.info("pageIndex: = {},  urlList.size() = {}" , pageIndex , urlList.size());
          // True only when an entry exists after pageIndex; pageIndex always equals the current
          // list position, because it is incremented both on a skip and at the end of each
          // request.
          if (((pageIndex + 2) <= urlList.size())) {
            if (!urlList.get((pageIndex + 1)).getThinkTime().equals("")) { 
              logger.info("inside thinktime check: = {}"+urlList.get((pageIndex+1)).getThinkTime());
              thinkTime = urlList.get((pageIndex + 1)).getThinkTime();
            }
          }
          // a request carrying a think time holds no url
          if(!pageObj.getThinkTime().equals("")){pageIndex++; continue;} //to move on next url to get http details
          
          //getting single url obj
          String url = pageObj.getUrl();
          String pageName = pageObj.getLabel();
          // Without a label, the transaction name is derived from the URL by getPageFromURL.
          if (null == pageName) 
          {
            pageName = getPageFromURL(url);
          }
          // GET unless the request names a method; a request with a body and no method becomes
          // POST further down.
          String method = "GET"; // default value
          if (null != pageObj.getMethod()) // get method if available
          {
            method = pageObj.getMethod();
          }

          // C scripts call ns_ functions directly, while other types call them on nsApi with the
          // optional await prefix; the page name serves as the transaction name.
          if (scriptType.equals("c")) {
            flowData.append(TAB_LEVEL1 + "ns_start_transaction(\"" + pageName + "\");" + END_OF_LINE);
            flowData.append(TAB_LEVEL1 + "ns_web_url(\"" + pageName + "\"," + END_OF_LINE + TAB_LEVEL2 + "\"URL=" + url + "\"," + END_OF_LINE);
          } else {
            flowData.append(TAB_LEVEL1 + awaitIFJS + "nsApi.ns_start_transaction(\"" + pageName + "\");" + END_OF_LINE);
            flowData.append(TAB_LEVEL1 + awaitIFJS + "nsApi.ns_web_url(\"" + pageName + "\"," + END_OF_LINE + TAB_LEVEL2 + "\"URL=" + url + "\"," + END_OF_LINE);
          }

          // Request-level headers. When flow headers exist, these start with ",\n" because the
          // last flow header line has no trailing comma.
          String headerStrLocal = "";
          if (pageObj.getHeaders() != null && !headersStr.isEmpty()) 
          {
            headerStrLocal = "," + END_OF_LINE + parseHeaderStr(pageObj.getHeaders(), false);
          } 
          else if (pageObj.getHeaders() != null && headersStr.isEmpty()) 
          {
            headerStrLocal = parseHeaderStr(pageObj.getHeaders(), false);
          }
          // The body type is the one of this request's own body.
          bodyContentType = "";
          String bodyStr = "";
          // The body is a file name relative to the scenario folder; parseBodyStr returns empty
          // text if that file is missing and sets bodyContentType from the file's extension.
          if(null != pageObj.getBodyFile())
          {
            bodyStr = parseBodyStr(pageObj.getBodyFile(), true);
          }
          if (!bodyStr.isEmpty() && pageObj.getMethod() == null) { method = "POST"; }
          // The comma only when a header, the body or inline requests follow.
          flowData.append(TAB_LEVEL2 + "\"METHOD=" + method.toUpperCase() + "\"" + (headersStr.isEmpty() && headerStrLocal.isEmpty() && bodyStr.isEmpty() && (pageObj.getInlineRequests() == null || pageObj.getInlineRequests().isEmpty()) ? "" : ",") + END_OF_LINE);
          // Flow headers are written after the METHOD line; their last line has no comma, and the
          // following steps add one only when something follows.
          flowData.append(headersStr);
          // A Content-Type header is derived from the body file's extension only when the
          // request's own headers name none; the flow headers are not checked.
          if (!bodyContentType.isEmpty() && !headerStrLocal.contains("Content-Type"))
          {
            // Each case ends in a comma and newline, because the header is placed before the flow
            // headers and always has another line after it.
            String contentHdr = TAB_LEVEL2 + "\"HEADER=Content-Type:";
            switch (bodyContentType) 
            {
              case "text":
                contentHdr += "text/plain\",\n";
                break;
              case "js":
                contentHdr += "application/javascript\",\n";
                break;
              case "json":
                contentHdr += "application/json\",\n";
                break;
              case "html":
                contentHdr += "text/html\",\n";
                break;
              case "xml":
                contentHdr += "application/xml\",\n";
                break;
              case "formdata":
                // The boundary here is the one parseBodyStr just created for this request's form
                // body, so the header and the body markers belong together.
                contentHdr += "multipart/form-data; boundary=----WebKitFormBoundary" + boundaryValue + "\"," + END_OF_LINE;
                break;
              case "urlencoded":
                contentHdr += "application/x-www-form-urlencoded \",\n";
                break;
              // Any other extension gives no header, and the insert below then adds nothing.
              default:
                contentHdr = "";
                break;
            }
            // Goes before the flow's headers, whose last one ends without a comma.
            flowData.insert(flowData.length() - headersStr.length(), contentHdr);
            // Cleared once written, so the inline-request handling of this request starts with no
            // type.
            bodyContentType = "";
          }
          flowData.append(headerStrLocal);
          if (!bodyStr.isEmpty()) 
          {
            // Separator before the body. It is needed after the flow headers when there are no
            // request headers, or after the request headers; if neither exists, the METHOD line
            // already ended with a comma.
            if (headerStrLocal.isEmpty() && !headersStr.isEmpty()) {
              flowData.append("," + END_OF_LINE);
            }
            if (!headerStrLocal.isEmpty()) 
            {
              flowData.append("," + END_OF_LINE);
            }
            flowData.append(bodyStr);
          }
          //For inline urls
          StringBuffer inlineReqString= new StringBuffer();
          // Each inline request becomes a single line: URL, METHOD, headers, Content-Type, TxName,
          // Repeat, an optional body, then END_INLINE.
          if(pageObj.getInlineRequests()!=null && pageObj.getInlineRequests().size()!=0){
              boolean inlineTemplateAdded = false;
              ArrayList<APIConfigRequestDTO> inlineUrlList = pageObj.getInlineRequests();  //inline url list for each page          
              for(APIConfigRequestDTO inlinepageObj : inlineUrlList)  //inline url obj
              {
                String inlineUrl = inlinepageObj.getUrl();
                String inlineTxName = inlinepageObj.getLabel();
                String inlineMethod = "GET";
                String inlineRepeat = inlinepageObj.getRepeatInline();
                if (null != inlinepageObj.getMethod()) // get method if available
                  inlineMethod = inlinepageObj.getMethod();

                // add inline template
                if (!inlineTemplateAdded) 
                {
                  // The INLINE_URLS opener needs exactly one comma and newline before it. If
                  // flowData ends in ",\n", the opener is added directly; if it ends in ",", only
                  // a newline is added; otherwise ",\n" is added. For example, after a request
                  // header line ending in a quote, the third case applies.
                  if (flowData.lastIndexOf(",") == flowData.length() - 2 && flowData.lastIndexOf("\n") == flowData.length() - 1) 
                  {
                    inlineReqString.append(scriptType.equals("java") || scriptType.equals("js") ? inlineTemplateForJava : inlineTemplate);
                  }
                  else if (flowData.lastIndexOf(",") == flowData.length() - 1)
                  {
                    inlineReqString.append("\n" + (scriptType.equals("java") || scriptType.equals("js") ? inlineTemplateForJava : inlineTemplate));
                  }
                  else
                  {
                    inlineReqString.append(",\n" + (scriptType.equals("java") || scriptType.equals("js") ? inlineTemplateForJava : inlineTemplate));
                  }
                  inlineTemplateAdded = true;
                } 
                else
                {
                  // Later inline requests start after the previous END_INLINE, so only a comma and
                  // newline separate them.
                  inlineReqString.append(",\n");
                }
                inlineReqString.append((scriptType.equals("java") || scriptType.equals("js") ? TAB_LEVEL4 : TAB_LEVEL3) +"\"URL=" + inlineUrl + "\"");
                String headerStrInline = "";
                // With isInline true, headers come back joined by commas on one line without
                // indentation; a trailing comma is added so the next attribute can follow
                // directly.
                String headerStr = parseHeaderStr(inlinepageObj.getHeaders(), true);
                if(headerStr != null && !headerStr.isEmpty()) 
                  headerStrInline = headerStr + ",";
                else
                  headerStrInline = "";
                String bodyStrInline = "";
                // Reset so the Content-Type check below reflects only this inline request's body.
                bodyContentType = "";
                  if(null != inlinepageObj.getBodyFile())
                  {
                    bodyStrInline = parseBodyStr(inlinepageObj.getBodyFile(), true); 
                  }    
                  // Same rule as for the main request: a body without an explicit method means
                  // POST.
                  if (!bodyStrInline.isEmpty() && inlinepageObj.getMethod() == null) { 
                    inlineMethod = "POST";}
                  inlineReqString.append(",\"METHOD=" + inlineMethod.toUpperCase() + "\",");
                  inlineReqString.append(headerStrInline);
                  if (!bodyContentType.isEmpty() && !headerStrInline.contains("Content-Type"))
                  {
                    String contentHdrInline = "\"HEADER=Content-Type:";
                    switch (bodyContentType) 
                    {
                      case "text":
                        contentHdrInline += "text/plain\",";
                        break;
                      case "js":
                        contentHdrInline += "application/javascript\",";
                        break;
                      case "json":
                        contentHdrInline += "application/json\",";
                        break;
                      case "html":
                        contentHdrInline += "text/html\",";
                        break;
                      case "xml":
                        contentHdrInline += "application/xml\",";
                        break;                    
                      case "formdata":
                        contentHdrInline += "multipart/form-data; boundary=----WebKitFormBoundary" + boundaryValue + "\",";
                        break;
                      case "urlencoded":
                        contentHdrInline += "application/x-www-form-urlencoded \",";
                        break;
                      default:
                        contentHdrInline = "";
                        break;
                      }
                      inlineReqString.append( contentHdrInline);
                      bodyContentType = "";
                    }   
                  
                    // An empty label or repeat value leaves that attribute out; both getters must
                    // return non-null, because equals is called on them.
                    if(!inlineTxName.equals(""))
                    {
                      inlineReqString.append("\"TxName=" + inlinepageObj.getLabel() +"\",");
                    }
                    if(!inlineRepeat.equals(""))
                    {
                      inlineReqString.append("\"Repeat=" + inlinepageObj.getRepeatInline() + "\",");
                    }
                          // A body that ends in a bare newline gets a comma before that newline,
                          // so END_INLINE can follow on the next line.
                          if (!bodyStrInline.isEmpty()) {
                      if (bodyStrInline.endsWith(",\n")) {
                        inlineReqString.append("\n" + bodyStrInline);
                      } else if (bodyStrInline.endsWith("\n")) {
                        inlineReqString.append("\n" + bodyStrInline.substring(0, bodyStrInline.length() - 1) + "," + "\n");
                      }
                    }
                    // When the entry ends at a line break, END_INLINE is indented to match the
                    // inline list.
                    if (inlineReqString.lastIndexOf("\n") == inlineReqString.length() - 1) {
                      inlineReqString.append(scriptType.equals("java") || scriptType.equals("js") ? TAB_LEVEL3 : TAB_LEVEL2);
                    }
                    inlineReqString.append("END_INLINE");
                    logger.debug("--bodyStrInline= {}" , bodyStrInline);
                  } 
              }
            if(!inlineReqString.equals("")){
                    flowData.append(inlineReqString);  
                  }
                  // Makes sure the request's arguments end with a newline, so the closing
                  // parenthesis sits on its own line.
                  if (flowData.lastIndexOf("\n") != flowData.length() - 1) 
                  {
                    flowData.append("\n");
                  }
                  // C closes the call at level 1 and ends the transaction with NS_AUTO_STATUS.
                  // Other types close at level 2 and store the think-time call's result in status.
                  // An empty think time is written as 0.0.
                  if (scriptType.equals("c")) 
                  {
                    flowData.append(TAB_LEVEL1 + ");" + END_OF_LINE);
                    flowData.append(TAB_LEVEL1 + "ns_end_transaction(\"" + pageName + "\", NS_AUTO_STATUS);\n" + "\n" + "\n");
                    flowData.append(TAB_LEVEL1 + "ns_page_think_time(" + (thinkTime.equals("") ? "0.0" : thinkTime )+ ");" + "\n" + "\n");
                  } 
                  else 
                  {
                    flowData.append(TAB_LEVEL2 + ");" + END_OF_LINE);
                    flowData.append(TAB_LEVEL2 + awaitIFJS + "nsApi.ns_end_transaction(\"" + pageName + "\", NS_AUTO_STATUS);\n" + "\n");
                    flowData.append(TAB_LEVEL1 + "status = " + awaitIFJS + "nsApi.ns_page_think_time(" + (thinkTime.equals("") ? "0.0" : thinkTime )+ ");" + "\n" + "\n");
                  }
                  pageIndex++;
          }
          // java and js flows wrap their body in an inner method, which is closed with return
          // status and a brace; every type then closes the outer block.
          if(scriptType.equals("java") || scriptType.equals("js")) 
          {
            flowData.append(TAB_LEVEL1 + "return status;" + "\n");
            flowData.append(TAB_LEVEL1 + "}" + "\n");
          }
          flowData.append("}\n");
      // create script
      scriptUtils.createFile(scriptPath + "/" + flowName + "." + scriptType.toLowerCase(), flowData.toString());
    }
    logger.trace(">> method end");
  }

  /**
   * Builds one nsl_web_find line per assertion map. tempFailStr and actionOnFail are appended
   * exactly as given, with no separator added. Example: text T, label L and id 3 give
   * "nsl_web_find(T,L, ID=3" followed by those two strings, optional Search_IN and Target parts,
   * and ");". search-in and target must be present, because trim is called on them.
   */
  private void addCheckPoints(ArrayList<HashMap<String, String>> checkPointObj) throws Exception 
  {
    if (null != checkPointObj && checkPointObj instanceof List) 
    {
      for (HashMap<String, String> chkMap : checkPointObj) 
      {
        String pageName = chkMap.get("label");
        String text = chkMap.get("assertionTxt");
        String tempFailStr = chkMap.get("tempFailStr");
        String idString = chkMap.get("id");
        String target = chkMap.get("target");
        String searchIn = chkMap.get("search-in");
        String actionOnFail = chkMap.get("actionOnFail");
        String checkPointStr = "nsl_web_find(";
        checkPointStr += text +","+ pageName;
        if(idString != null) 
          checkPointStr += ", ID=" + idString;
        checkPointStr += tempFailStr;
        checkPointStr += actionOnFail;
        if(!searchIn.trim().equals(""))
          checkPointStr += ", Search_IN=" + searchIn.toUpperCase();
        if(!target.trim().equals(""))
          checkPointStr += ", Target=" + target;
        checkPointStr += ");\n"; 
        regData.append(checkPointStr);
      }
    }
  }

  /**
   * For each parameter category, every entry's prepared regStrLine is appended as given. Entries
   * under "file" or "index_file" also copy their data file, both into the shared data folder and
   * into the script folder. Any exception stops the loop, is logged, and keeps the lines already
   * appended.
   */
  private void addParaminRegSpec(HashMap<String, ArrayList<HashMap<String, String>>> pageObj) 
  {
    try 
    {
      Set<String> keySet = pageObj.keySet();
      Iterator<String> itr = keySet.iterator();
      while (itr.hasNext()) 
      {
        String key = itr.next();
        ArrayList<HashMap<String, String>> parameterList = pageObj.get(key);
        logger.debug("parameterList = {}" , parameterList);
        for (HashMap<String, String> hm : parameterList) 
        {
          logger.debug("inside param loop, key = {}", key);
          if (key.equals("file") || key.equals("index_file")) 
          {
            logger.debug("inside file check");
            String fileName = hm.get("fileName");
            String dataDir = hm.get("dataDir");
            if(dataDir != null && (!dataDir.equals("")))
            {
              File source = new File(filePath + "/" + fileName);
              // The data folder lies two levels above the project/subproject path; the
              // canonical-path check below resolves the "..", so the destination must still end up
              // inside that data folder.
              String distFileName = workpath + "../../data/" + dataDir + "/" + source.getName();
              // The copy into data/<dataDir> happens only when the source stays inside the
              // scenario folder and the destination inside the data folder; otherwise it is only
              // logged.
              if (isInsideDir(new File(filePath), source) && isInsideDir(new File(workpath + "../../data/"), new File(distFileName)))
              {
                FileUtils.copyFile(source, new File(distFileName));
              }
              else
              {
                logger.error("File '{}' or data directory '{}' is outside the allowed directory.", fileName, dataDir);
              }
            } 
            // This copy into the script folder is made whether or not a dataDir was given, with no
            // mode suffix on the name.
            moveFile(fileName, true, "");
          }
          String regStrLine = hm.get("regStrLine");
          regData.append(regStrLine + "\n");
        }
      }
    } 
    catch (Exception e) 
    {
      logger.error("Exception in adding parameter in registration spec: ", e);
    }
  }

  /**
   * Sends each known parameter category to its builder in a fixed order: search, file,
   * random_string, declare, dateTime, json, xml. Declarations are written here directly. Example:
   * name "user" with default "abc" gives "nsl_decl_var(user, DefaultValue=abc);".
   */
  @SuppressWarnings("unchecked")
  private void addParameters(HashMap<String, ArrayList<HashMap<String, String>>> pageObj) throws Exception 
  {
    if (null != pageObj.get("search")) 
    {
      addSearchParameter(pageObj.get("search"), "");
    }
    if (null != pageObj.get("file")) 
    {
      addFileParameter(pageObj.get("file"), true);
    }
    if (null != pageObj.get("random_string")) 
    {
      addRandomString(pageObj.get("random_string"));
    }
    if (null != pageObj.get("declare")) 
    {
      Object declObj = pageObj.get("declare");
      if (declObj instanceof List) 
      {
        ArrayList<Map<String, String>> declObjList = (ArrayList<Map<String, String>>) declObj;
        for (Map<String, String> mapObj : declObjList) 
        {
          regData.append("nsl_decl_var(" + mapObj.get("parameter-name") + ((mapObj.get("defaultValue") == null) ? "" : ", DefaultValue=" + mapObj.get("defaultValue")) + ");" + "\n");
        }
      }
    }
    if (null != pageObj.get("dateTime")) 
    {
      addDateTimeParameter(pageObj.get("dateTime"));
    }
    if (null != pageObj.get("json")) 
    {
      addJsonParameter(pageObj.get("json"));
    }
    if (null != pageObj.get("xml")) 
    {
      addXMLParameter(pageObj.get("xml"));
    }
  }
  
  /**
   * Writes everything collected in regData as registrations.spec, so it must run after
   * generate_Script_Flow has added the checkpoints and parameters.
   */
  private void createRegFile() throws Exception
  {
    logger.trace(" >> method start");
    logger.info("craeting Registration spec file");
    scriptUtils.createFile(scriptPath + File.separator + "registrations.spec", regData.toString());
    logger.trace(">> method end");
  }

  /**
   * Accepts either a list of parameter maps, each naming a data file and options, or a map from
   * parameter name to file content. isForFileParam chooses between static file variables with
   * copied data and command variables. Each entry adds one line to regData.
   */
  @SuppressWarnings("unchecked")
  private void addFileParameter(Object paramObj, boolean isForFileParam) throws Exception 
  {
    logger.trace(">> method start");
    logger.info("--adding file parameter...");
    logger.debug("--paramObj= {} ,isForFileParam = {}" , () -> paramObj , () -> isForFileParam);
    if (paramObj instanceof ArrayList) 
    {
      ArrayList<Map<String, String>> fileParamList = (ArrayList<Map<String, String>>) paramObj;
      for (Map<String, String> fileMap : fileParamList) 
      {
        String paramName = fileMap.get("parameter-name");
        String fullParamName = "";
        // Comma-separated names without colons get numbered columns. Example: "a, b" becomes
        // "a:1,b:2,".
        if (paramName.indexOf(",") != -1 && paramName.indexOf(":") == -1) 
        {
          String[] paramArr = paramName.split(",");
          int paramNo = 1;
          for (String name : paramArr) 
          {
            fullParamName += name.trim() + ":" + paramNo + ",";
            paramNo++;
          }
        }
        // A single name without a colon becomes column 1, for example "a" becomes "a:1,". Names
        // that already carry colons are used as given, with a comma added.
        if (paramName.indexOf(":") == -1) 
        {
          fullParamName = fullParamName.indexOf(":") != -1 ? fullParamName : paramName + ":1,";
        } 
        else 
        {
          fullParamName = paramName + ",";
        }
        String fileName = fileMap.get("fileName");
        String dataDir = fileMap.get("dataDir");
        // Copying into data/<dataDir> is done only for file parameters and only when both paths
        // pass the directory check.
        if(dataDir != null && (!dataDir.equals("")))
        {
          File source = new File(filePath + "/" + fileName);
          String distFileName = workpath + "../../data/" + dataDir + "/" + source.getName();
          if (isForFileParam)
          {
            if (isInsideDir(new File(filePath), source) && isInsideDir(new File(workpath + "../../data/"), new File(distFileName)))
              FileUtils.copyFile(source, new File(distFileName));
            else
              logger.error("File '{}' or data directory '{}' is outside the allowed directory.", fileName, dataDir);
          }
        }
        // A comma is treated as the default delimiter and left out; any other delimiter adds ",
        // ColumnDelimiter=<value>".
        String delimiter = (fileMap.get("delimiter") != null) ? (fileMap.get("delimiter").equals(",") ? "" : ", ColumnDelimiter=" + fileMap.get("delimiter")) : "";
        String mode = ".seq";
        String modeType = "SEQUENTIAL";
        String suppModeStr = "";
        // The mode picks both the Mode keyword and the suffix of the copied file. unique gives
        // .unq with duplicate removal, random gives .ran, and useonce gives .use with
        // OnUseOnceError (default ABORTPAGE) and UseOnceWithinTest (default Yes). Any other value,
        // or no mode, gives SEQUENTIAL and .seq.
        if (null != fileMap.get("mode")) 
        {
          modeType = fileMap.get("mode").toLowerCase();
          switch (modeType) 
          {
            case "unique":
              modeType = "UNIQUE";
              mode = ".unq";
              suppModeStr = "RemoveDupRecords=Yes";
              break;
            case "random":
              modeType = "RANDOM";
              mode = ".ran";
              break;
            case "useonce":
              modeType = "USE_ONCE";
              mode = ".use";
              suppModeStr = (fileMap.get("after-all-parameters-used") != null) ? "OnUseOnceError=" + fileMap.get("after-all-parameters-used").toUpperCase() + ", " : "OnUseOnceError=ABORTPAGE, "; // default = abort
              suppModeStr += (fileMap.get("use-once-within-test") != null) ? "UseOnceWithinTest=" + fileMap.get("use-once-within-test") : "UseOnceWithinTest=Yes"; // yes = true no = false
              break;
            default:
              modeType = "SEQUENTIAL";
              mode = ".seq";
              break;
          }
        }

        // The File= name carries the same mode suffix that moveFile appends to the copy. Example:
        // name "a", file "users.csv", mode random gives "nsl_static_var(a:1, File=users.csv.ran,
        // Refresh=SESSION, Mode=RANDOM, FirstDataLine=1, EncodeMode=All);".
        if (isForFileParam) 
        {
          regData.append("nsl_static_var(" + fullParamName + " File=" + fileName + mode + 
                  ", Refresh=" + (fileMap.get("update") == null ? "SESSION" : fileMap.get("update").toUpperCase()) + ", Mode=" + modeType + delimiter + 
                  ", FirstDataLine=" + (fileMap.get("data-header-raw") == null ? "1" : fileMap.get("data-header-raw")) + ", EncodeMode=All" + 
                  (suppModeStr.equals("") ? "" : ", " + suppModeStr) + ((fileMap.get("dataDir") != null && !fileMap.get("dataDir").equals(""))?", DATADIR=" +fileMap.get("dataDir") : "") + ");" + END_OF_LINE);
          moveFile(fileName, true, mode);
        } 
        else 
        {
          // For command variables, the file's whole text is read and embedded as the Command
          // value.
          String fileText = new String(Files.readAllBytes(Paths.get(filePath + "/" + fileName)));
          regData.append("nsl_cmd_var(" + fullParamName + " File=" + scriptPath + "/" 
                  + fileName + ".seq, Refresh=SESSION, Mode=SEQUENTIAL, IsSaveToFile=\"YES\", Command="
                  + fileText + ");" + END_OF_LINE);
        }
      }
    } 
    else if (paramObj instanceof Map) 
    {
      Map<String, String> paramMap = (Map<String, String>) paramObj;
      Iterator<String> itr = paramMap.keySet().iterator();
      while (itr.hasNext()) 
      {
        String key = itr.next();
        String keyTrim = key.trim();
        if (isForFileParam) 
        {
          scriptUtils.createFile(scriptPath + File.separator + keyTrim + ".seq", paramMap.get(key));
          regData.append("nsl_static_var(" + keyTrim + ":1, File=" + keyTrim + ".seq, "
                  + "Refresh=SESSION, Mode=SEQUENTIAL, FirstDataLine=1, EncodeMode=All);" + END_OF_LINE);
        } 
        else 
        {
          regData.append("nsl_cmd_var(" + keyTrim + ", Refresh=SESSION, "
                  + "Mode=SEQUENTIAL, IsSaveToFile=\"NO\", Command=" + paramMap.get(key) + ");" + END_OF_LINE);
        }
      }
    }
    logger.trace("<< method end");
  }

  /**
   * Builds one nsl_sql_var line per list entry from the key=value lines of a file. An entry whose
   * file-name does not end in ".sh" ends the whole method, so the entries after it are not
   * processed.
   */
  @SuppressWarnings("unchecked")
  private void addSqlParameter(Object sqlParamObj) throws Exception 
  {
    logger.trace(">> method start");
    logger.info("--adding Sql parameter...");
    logger.debug("--sqlParamObj... = {}" , ()-> sqlParamObj);
    if (sqlParamObj instanceof List) 
    {
      List<Map<String, String>> sqlParamList = (List<Map<String, String>>) sqlParamObj;
      for (Map<String, String> paramObj : sqlParamList) 
      {
        String paramName = paramObj.get("parameter-name");
        String sqlArguFile = paramObj.get("file-name");
        if(!sqlArguFile.endsWith(".sh"))
        {
          logger.debug("--Invalid file name fileName = {}", () -> sqlArguFile);
          return;
        }
        String sqlStr = "nsl_sql_var(" + paramName + ":1";
        BufferedReader br = new BufferedReader(new FileReader(new File("C:\\Users\\sample.user\\Desktop\\FileTest.txt")));
        String line = "";
        while ((line = br.readLine()) != null) 
        {
          // Lines without "=" are ignored, and double quotes are removed from the lines that are
          // kept.
          if (line.indexOf("=") != -1) 
          {
            line = line.replaceAll("\"", "");
            if (line.contains("QUERY")) 
            {
              // The QUERY line is rebuilt as QUERY = "…" from the second "="-separated field,
              // trimmed.
              line = "QUERY = \"" + line.split("=")[1].trim() + "\"";
            }
            sqlStr += line + ", ";
          }
        }
        br.close();
        regData.append(sqlStr + " REFRESH=SESSION, Mode=SEQUENTIAL, IsSaveInToFile = No, CopyFileToTR = NO, FirstDataLine=2, EncodeMode=All);" + END_OF_LINE);
        logger.trace("<< method end");
      }
    } 
    else 
    {
      logger.error("invalid instanceof sqlParamObj type = {}" , ()-> sqlParamObj.getClass());
    }
  }

  /**
   * Takes either a list of search definitions or a single one; each becomes one nsl_search_var
   * line in regData.
   */
  @SuppressWarnings("unchecked")
  private void addSearchParameter(Object searchParamObj, String pageName) throws Exception 
  {
    logger.trace(">> method start");
    logger.info("--adding Search parameter...");
    logger.debug("--searchParamObj = {}, pageName = {}" , () -> searchParamObj, () -> pageName);
    if (searchParamObj instanceof List) 
    {
      Iterator<Map<String, String>> iterator = ((List<Map<String, String>>) searchParamObj).iterator();
      while (iterator.hasNext()) 
      {
        regData.append(iterateSearchedMap(iterator.next(), pageName) + "\n");
      }
    } 
    else if (searchParamObj instanceof Map) 
    {
      regData.append(iterateSearchedMap((Map<String, String>) searchParamObj, pageName) + "\n");
    }
    logger.trace("<< method end");
  }

  /**
   * Builds one nsl_search_var call from a search definition. The page comes from pageName when it
   * is given, otherwise the label value as given, otherwise PAGE=*. Example: {parameter-name p, lb
   * a, rb b} with no page or label gives "nsl_search_var(p, PAGE=*, LB=\"a\", RB=\"b\",
   * LBMATCH=FIRST, SaveOffset=0, RETAINPREVALUE=\"NO\", EncodeMode=None);".
   */
  private String iterateSearchedMap(Map<String, String> map, String pageName) 
  {
    logger.trace(">> method start");
    logger.debug("--iterate search map for page = {}", ()-> pageName);
    String paramStr = "nsl_search_var(";
    Set<String> keySet = map.keySet();
    paramStr += map.get("parameter-name") + ", ";
    if (!pageName.isEmpty()) {
      paramStr += "PAGE=" + pageName + ", ";
    } else if (keySet.contains("label")) {
      String labelStr = map.get("label");
      paramStr += labelStr + ", ";
    } else {
      paramStr += "PAGE=*, ";
    }
    // A regex-type search writes only RE= and ignores the boundaries. Double quotes in the pattern
    // get a backslash before them, so a pattern id="x" is written as id=\"x\".
    if (keySet.contains("type") && map.get("type").toLowerCase().equals("regex")) 
    {
      paramStr += "RE=" + "\"" + map.get("regex").replaceAll("(\")", "\\\\$1") + "\", ";
    } 
    else 
    {
      // A boundary whose type is "regex" is written as LB/RE or RB/RE; a boundary that is absent
      // is left out.
      String lbKey = "LB" + (map.get("lb-type") == null ? "" : (map.get("lb-type").equals("regex") ? "/RE" : ""));
      paramStr += keySet.contains("lb") ? lbKey + "=" + "\"" + map.get("lb").replaceAll("(\")", "\\\\$1") + "\", " : "";
      String rbKey = "RB" + (map.get("rb-type") == null ? "" : (map.get("rb-type").equals("regex") ? "/RE" : ""));
      paramStr += keySet.contains("rb") ? rbKey + "=" + "\"" + map.get("rb").replaceAll("(\")", "\\\\$1") + "\", " : "";
    }
    // ANY stays ANY, FIRST becomes 1, LAST stays LAST, and any other occurrence value is written
    // as given; no occurrence key means no ORD.
    String ord = keySet.contains("occurrence") ? "ORD=" + (map.get("occurrence").toUpperCase().equals("ANY") ? "ANY, " : (map.get("occurrence").toUpperCase().equals("FIRST") ? "1, " : (map.get("occurrence").toUpperCase().equals("LAST") ? "LAST," : map.get("occurrence") + ","))) : "";
    paramStr += "LBMATCH=FIRST, SaveOffset=0, " + ord + (keySet.contains("action") ? "ActionOnNotFound=" + map.get("action") + ", " : "") 
            + (keySet.contains("search-in") ? "Search=" + map.get("search-in").toUpperCase() + ", " : "") + "RETAINPREVALUE=\"NO\", EncodeMode=None);";
    logger.trace("<< method end");
    return paramStr;
  }
  
  /**
   * One nsl_random_string_var line per entry. Min is left out when absent, the character set is
   * quoted, and Refresh is update-on in upper case, so update-on must be present. Example: name r,
   * min 2, max 5, set "a-z", update-on session gives "nsl_random_string_var(r, Min=2, Max=5,
   * CharSet=\"a-z\", Refresh=SESSION);".
   */
  @SuppressWarnings("unchecked")
  private void addRandomString(Object ranStrObj)
  {
    logger.trace(">> method start");
    if (ranStrObj instanceof List) 
    {
      ArrayList<Map<String, String>> ranStrObjList = (ArrayList<Map<String, String>>) ranStrObj;
      for (Map<String, String> paramObj : ranStrObjList) 
      {
        String paramName = paramObj.get("parameter-name");
        String characterSet = paramObj.get("encodeMode");
        String min = paramObj.get("minValue");
        String max = paramObj.get("maxValue");
        String updateOn = paramObj.get("update-on");
        regData.append("nsl_random_string_var(" + paramName + ", " + (min == null ? "" : "Min=" + min + ", ") 
                           + "Max=" + max + ", CharSet=" + "\"" + characterSet + "\", Refresh=" + updateOn.toUpperCase() + ");" + "\n");
      }
    }
    logger.trace("<< method end");
  }
  
  /**
   * One nsl_date_var line per entry, always with Unique=YES. DayType is written in upper case
   * unless it is "all days" in any case, Offset only when given, and Refresh is update-on in upper
   * case, so update-on must be present.
   */
  @SuppressWarnings("unchecked")
  private void addDateTimeParameter(Object dateTimeObj)
  {
    if (dateTimeObj instanceof List) 
    {
      ArrayList<Map<String, String>> dateTimeObjList = (ArrayList<Map<String, String>>) dateTimeObj;
      for (Map<String, String> paramObj : dateTimeObjList) 
      {
        String paramName = paramObj.get("parameter-name");
        String format = paramObj.get("formatName");
        String updateOn = paramObj.get("update-on");
        String dayType = "";
        if(null != paramObj.get("dayType"))
        {
          String tmpDayType = paramObj.get("dayType");
          if(!tmpDayType.toUpperCase().equals("ALL DAYS"))
          {
            dayType = "DayType=" + tmpDayType.toUpperCase() + ", ";
          }
        }
        String offset = "";
        if(null != paramObj.get("offset"))
        {
          offset = "Offset=" + paramObj.get("offset") + ", ";
        }
        regData.append("nsl_date_var(" + paramName + ", Format=" + "\"" +  format + "\", Unique=YES, " + dayType + offset + "Refresh=" + updateOn.toUpperCase() + ");" + "\n");
      }
    }
  }
  
  /**
   * One nsl_json_var line per entry. An ord value ending in ANY becomes ORD=ANY, one ending in
   * FIRST becomes ORD=1, and any other value is used as given, joined directly after the label.
   * The object path gets "root." in front unless it already starts with it; a missing path becomes
   * "root.".
   */
  @SuppressWarnings("unchecked")
  private void addJsonParameter(Object jsonObj)
  {
    if (jsonObj instanceof List) 
    {
      ArrayList<Map<String, String>> jsonObjList = (ArrayList<Map<String, String>>) jsonObj;
      for (Map<String, String> paramObj : jsonObjList) 
      {
        String pageName = paramObj.get("label");
        String paramName = paramObj.get("parameter-name");
        String ord = paramObj.get("tempOrdValue").toUpperCase().endsWith("ANY")?"ORD=ANY":(paramObj.get("tempOrdValue").toUpperCase().endsWith("FIRST")?"ORD=1":paramObj.get("tempOrdValue"));
        String objPath = paramObj.get("lbValue") == null ? "root." : paramObj.get("lbValue");
        if(!objPath.startsWith("root."))
        {
          objPath = "root." + objPath;
        }
        regData.append("nsl_json_var(" + paramName + ", " + pageName + ord + ", OBJECT_PATH=" + "\"" + objPath
                        + "\", SaveOffset=0, RETAINPREVALUE=\"YES\", EncodeMode=None);" + "\n");
      }
    }
  }
  
  /**
   * One nsl_xml_var line per entry. The node is wrapped in angle brackets where they are missing:
   * "a" becomes "<a>", "<a" becomes "<a>", a missing node becomes "<>", and an empty node stays
   * empty. The ord value maps ANY, FIRST (to 1) and LAST, and is appended directly after VALUE=<>.
   */
  @SuppressWarnings("unchecked")
  private void addXMLParameter(Object xmlObj)
  {
    if (xmlObj instanceof List) 
    {
      ArrayList<Map<String, String>> xmlObjList = (ArrayList<Map<String, String>>) xmlObj;
      for (Map<String, String> paramObj : xmlObjList) 
      {
        String paramName = paramObj.get("parameter-name");
        String pageName = paramObj.get("label");
        String ord = paramObj.get("tempOrdStr").toUpperCase().equals("ANY") ? "ANY" : (paramObj.get("tempOrdStr").toUpperCase().equals("FIRST") ? "1" : (paramObj.get("tempOrdStr").toUpperCase().equals("LAST") ? "LAST" : paramObj.get("tempOrdStr")));
        String nodePath = "<>";
        if (null != paramObj.get("node")) 
        {
          nodePath = paramObj.get("node");
          if (!nodePath.isEmpty() && nodePath.charAt(0) != '<') {
            nodePath = "<" + nodePath;
          }
          if (!nodePath.isEmpty() && nodePath.charAt(nodePath.length() - 1) != '>') {
            nodePath = nodePath + ">";
          }
        }
        regData.append("nsl_xml_var(" +paramName +", "+pageName+", NODE="+nodePath+", VALUE=<>"+ord+", EncodeMode=None);" + "\n");
      }
    }   
  }

  @SuppressWarnings("unchecked")
  private String parseHeaderStr(Object headers, Boolean isInline) 
  {
    logger.trace(">> method start");
    logger.info("--parsing headers...");
    logger.debug("--Headers = {}" , () -> headers);
    String headerTemp = "";
    try 
    {
      if (null == headers) 
      {
        return headerTemp;
      }
      Map<String, String> headerMap = (Map<String, String>) headers;
      int loopCount = 0;
      // headers commented out with "//" are left out, so the last one written is the last of the others
      long headerCount = headerMap.values().stream().filter(value -> !value.startsWith("//")).count();
      Iterator<String> itr = headerMap.keySet().iterator();
      while (itr.hasNext()) 
      {
        String key = itr.next();
        if(headerMap.get(key).startsWith("//")) {continue;}
        if (loopCount == headerCount - 1) 
        {
          headerTemp += (isInline ? "" : TAB_LEVEL2) + "\"HEADER=" + key + ":" + headerMap.get(key).replaceAll("(\")", "\\\\$1") + "\"";
        }
        else 
        {
          headerTemp += (isInline ? "" : TAB_LEVEL2) + "\"HEADER=" + key + ":" + headerMap.get(key).replaceAll("(\")", "\\\\$1") + "\"," + (isInline ? "" : "\n");
        }
        loopCount++;
      }
      logger.trace("<< method end");
    } 
    catch (Exception e) 
    {
      logger.error("Excepton whule parsing headers. Exception = {}" , () -> e);
    }
    return headerTemp;
  }

  /**
   * With isInFile false, bodyObj is the body text itself and is wrapped, escaped, between
   * BODY_BEGIN and BODY_END. With isInFile true, it is a file name relative to the scenario
   * folder: a missing file gives "", and otherwise the extension sets bodyContentType. A formdata
   * or urlencoded file is expanded from its JSON, a small file is inlined as text, and a larger
   * file is referenced and copied next to the script.
   */
  private String parseBodyStr(Object bodyObj, boolean isInFile) throws Exception 
  {
    logger.trace(">> method start");
    String bodyStr = "";
    if (bodyObj instanceof String) 
    {
      if (isInFile && !new File(filePath + "/" + bodyObj).exists()) 
      {
        return "";
      }
      bodyStr = TAB_LEVEL2 + "BODY_BEGIN," + END_OF_LINE;
      // an inlined body has its backslashes and double quotes escaped
      bodyStr += TAB_LEVEL3 + "\"" + (isInFile ? "$CAVINCLUDE$=" + bodyObj : ScriptUtilsBean.escapeStr((String) bodyObj)) + "\"," + END_OF_LINE;
      bodyStr += TAB_LEVEL2 + "BODY_END" + END_OF_LINE;
    } 
    else if (bodyObj instanceof Map) 
    {
      bodyStr = TAB_LEVEL2 + "BODY_BEGIN," + END_OF_LINE;
    }
    // In this branch bodyObj must be a String, because it is cast for the extension and the file
    // operations.
    if (isInFile) 
    {
      bodyContentType = (String) bodyObj;
      // The text after the last dot is the type, so "login.json" gives "json"; a name without a
      // dot is used whole.
      int index = bodyContentType.lastIndexOf(".");
      if (index != -1) {
        bodyContentType = bodyContentType.substring(index + 1);
      }
      if (bodyContentType.equalsIgnoreCase("formdata") || bodyContentType.equalsIgnoreCase("urlencoded")) 
      {
        // A hidden copy of the form description goes into the script folder, and a fresh boundary
        // is created before the body is built, because the Content-Type header written later reads
        // the same boundaryValue.
        moveFile((String) bodyObj, false, "",true);
        boundaryValue = Long.toHexString(System.currentTimeMillis());
        bodyStr = writeFormDataBodyStr(filePath + "/" + bodyObj);
      } 
      else 
      {
        File file = new File(filePath + "/" + bodyObj);
        if (file.exists()) 
        {
          // The size limit is the bodyLimit system property, defaulting to 10240 bytes. A 500-byte
          // file is read and inlined, while a 10240-byte file is referenced through the include
          // form and copied.
          int limit = 10240;
          try 
          {
            limit = Integer.getInteger("bodyLimit", 10240);
          } 
          catch (Exception e) 
          {
          }
          if (file.length() < limit) 
          {
            String fileText = new String(Files.readAllBytes(Paths.get(filePath + "/" + bodyObj)));
            // The recursive call with isInFile false inlines the text and leaves bodyContentType
            // alone, so the type taken from the extension still applies to the caller's
            // Content-Type header.
            return parseBodyStr(fileText, false);
          }
        }
        // Copies the referenced file into the script folder so the include resolves there.
        moveFile((String) bodyObj, false, "");
      }
    }
    logger.trace("<< method end");
    return bodyStr;
  }

  /**
   * Reads the names from scriptPath segments counted from the end, so the path must have at least
   * seven "/"-separated parts. Example: "/x/ws1/prof1/wd/p1/sp1/scripts/s1" gives script s1,
   * subproject sp1, project p1 and workspace profile "ws1/prof1".
   */
  private void createRunlogicFile() throws Exception
  {
    logger.trace(">> method start");
    ScriptFlowData scriptFlowData = new ScriptFlowData();
    String[] data = scriptPath.split("/");
    scriptFlowData.setProjName(data[data.length - 4]);
    scriptFlowData.setSubProjName(data[data.length - 3]);
    scriptFlowData.setScriptName(data[data.length - 1]);
    scriptFlowData.setWorkspaceProfilePath(data[data.length - 7] + "/" + data[data.length - 6]);
    Vector<String> usedFlow = new Vector<>();
    // Reads flowSet, so it needs generate_Script_Flow to have run; each generated flow is listed,
    // in the same order as the flow files.
    usedFlow.addAll(flowSet);
    scriptFlowData.setAllFlowNames(usedFlow);
    scriptFlowData.setScriptAbsolPath(scriptPath);
    RunLogic runlogic = new RunLogic(null, "runlogic");
    scriptFlowData.setScriptType(scriptType.toUpperCase());
    logger.debug("scriptFlowData = {}, scriptPath = {}" , scriptFlowData , scriptPath);
    runlogic.createMultiThreadRunLogicFile(scriptFlowData);
    logger.trace("<< method end");
  }
   
  /**
   * Derives a transaction name from a URL. The URL is resolved against a local base, and the last
   * path segment is taken without query or fragment. The result is cut to 28 characters, every
   * character that is not a letter, digit or underscore becomes "_", and a leading non-letter is
   * replaced by "X". Example: "/api/get-user.json?id=2" gives "get_user_json", and "/1st" gives
   * "Xst".
   */
  private String getPageFromURL(String srcURL) 
  {
    logger.trace(">> method start");
    String hostName = "";
    URL urlObj = null;
    int port = -1;
    try 
    {
      // a relative or parameterized URL is read against a base, so its page name comes from its path
      urlObj = new URL(new URL("http://localhost/"), srcURL);
    } 
    catch (MalformedURLException e) 
    {
      logger.error("Exception while parsing URL.  Exception = {}" ,()-> e);
    }
    hostName = urlObj.getHost();
    port = urlObj.getPort();
    if (port != -1) 
    {
      hostName += ":" + port;
    }
    String urlFileNameWithPath = urlObj.getFile();

    String urlFileName = "";
    String pageName = "";

    // A root or empty path, an empty last segment, and a segment that starts with "?" or "#" all
    // give "index".
    if (urlFileNameWithPath.equals("/") || urlFileNameWithPath.equals("")) 
    {
      pageName = "index";
    } 
    else {
      int index = urlFileNameWithPath.lastIndexOf("/");
      urlFileName = urlFileNameWithPath.substring(index + 1, urlFileNameWithPath.length());

      if (urlFileName.equals("")) 
      {
        pageName = "index";
      } 
      else 
      {
        if (urlFileName.startsWith("?") || urlFileName.startsWith("#")) 
        {
          pageName = "index";
        } 
        else 
        {
          // Cuts the segment at the first "?" or "#", so "page.html#top" gives "page.html".
          StringTokenizer strTkn = new StringTokenizer(urlFileName, "?#");
          pageName = strTkn.nextToken();
        }
      }
    }
    if (pageName.length() > 28) 
    {
      pageName = pageName.substring(0, 28);
    }
    int len = pageName.length();
    String strTemp = new String();
    for (int i = 0; i < len; i++) 
    {
      if (Character.isLetterOrDigit(pageName.charAt(i)) || pageName.charAt(i) == '_') 
      {
        strTemp += pageName.charAt(i);
      } 
      else 
      {
        strTemp += "_";
      }
    }
    pageName = strTemp;
    
    if (!Character.isLetter(pageName.charAt(0))) 
    {
      pageName = "X" + pageName.substring(1, pageName.length());
    }
    logger.debug("--pageName {} = for URL = {} ", pageName, srcURL);
    logger.trace("<< method end");
    return pageName;
  }
  
  /**
   * Copy a file from the scenario directory to the script path.
   * @param fileToBeMove 
   * @param isForParam : append modeFile to the copied file name when it is a parameter file
   * @param modeFile 
   */
  private void moveFile(String fileToBeMove, boolean isForParam, String modeFile)
  {
    moveFile(fileToBeMove, isForParam, modeFile, false);
  }
  /**
   * Copies a file from the scenario folder into the script folder, using only the file's own name.
   * Example: "data/users.csv" with isForParam and ".seq" becomes scriptPath/users.csv.seq, and a
   * hidden copy of "login.formdata" becomes scriptPath/.login.formdata. A source outside the
   * scenario folder is logged and refused, a missing source is reported on standard output, and
   * copy errors are logged rather than thrown.
   */
  private void moveFile(String fileToBeMove, boolean isForParam, String modeFile, boolean makeHiddenCopy)
  {
    logger.trace("<< method start");
    logger.debug("--fileName  = {} ,isForParam = {}, modeFile = {} ", () -> fileToBeMove, () -> isForParam, () -> modeFile);
    
    try
    {
      File source = new File(filePath + "/" + fileToBeMove);
      String distFileName = isForParam ? scriptPath + "/" + source.getName() + modeFile : scriptPath + "/" + source.getName();
      
      if(!isInsideDir(new File(filePath), source))
      {
        logger.error("File '{}' is outside the scenario directory.", fileToBeMove);
        return;
      }
      
      if(!source.exists())
      {
        System.out.println("Error| File '" + fileToBeMove + "' is not available.");
        return;
      }
      
      if(makeHiddenCopy)
        distFileName = scriptPath + "/." + source.getName() + (isForParam ? modeFile : "");
      
      FileUtils.copyFile(source, new File(distFileName));
      logger.trace("<< method end");
    }
    catch (Exception e) 
    {
      logger.error("Exception in moving file. Exception = {}", () -> e);  
    }
  }
  /**
   * Compares canonical paths, which resolve ".." and symbolic links. The target must equal the
   * base or start with the base plus a separator, so /a/data2 does not count as being inside
   * /a/data.
   */
  private static boolean isInsideDir(File baseDir, File target) throws IOException
  {
    String basePath = baseDir.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
  }

  /**
   * Write exception and exit from program.
   * @param msg - exception message
   */
  private void writeException(String msg)
  {
    System.out.println(msg);
    // Exits the whole JVM with status -1, not just this thread, so anything else running in the
    // same process stops too.
    System.exit(-1);
  }
  
  /**
   * Reads the body file as a JSON array of objects whose keys are field names; the key "tp" is a
   * marker, and "tp":"file" marks file fields. formdata produces one multipart part per field,
   * with file fields included and copied next to the script. Otherwise the fields become one
   * quoted key=value&key=value line. A missing file returns an empty string.
   */
  private String writeFormDataBodyStr(String bodyFilePath) throws Exception
  {
    StringBuffer buffer = new StringBuffer();
    try 
    {
      File fileObj = new File(bodyFilePath);
      if(fileObj.exists())
      {
        JSONArray jsonArr;
        try (FileReader reader = new FileReader(bodyFilePath))
        {
          jsonArr = (JSONArray) new JSONParser().parse(reader);
        }
        /*
         * MULTIPART_BODY_BEGIN,
         *  MULTIPART_BOUNDARY,
         *  "HEADER=Content-Disposition: form-data; name=\"name1\""
         *  BODY_BEGIN,
         *  "name1",
         *  BODY_END,
         *  MULTIPART_BOUNDARY,
         *  "HEADER=Content-Disposition: form-data; name=\"name2\""
         *  BODY_BEGIN,
         *  "value2",
         *  BODY_END,
         *  MULTIPART_BODY_END
         */
        int count = 0;
        // Branches on the bodyContentType that parseBodyStr set just before calling, so this
        // method depends on being called from there.
        if(bodyContentType.equalsIgnoreCase("formdata"))
        {
          buffer.append(TAB_LEVEL2 + "MULTIPART_BODY_BEGIN,"  + END_OF_LINE);
        }
        else
        {
          buffer.append(TAB_LEVEL2 + "BODY_BEGIN,"  + END_OF_LINE);
          buffer.append(TAB_LEVEL3 + "\"");
        }
        for (Object obj : jsonArr)
        {  
          JSONObject jsonObject = (JSONObject) obj;
          Set<String> keySet = jsonObject.keySet();
          Iterator<String> itr = keySet.iterator();
          while (itr.hasNext()) 
          {
            String key = itr.next();
            key = key.replaceAll("\"", "\\\\\"");// adding slash before special character -" in key value
            // Field values must be JSON strings, because each value is cast to String.
            String value = (String) jsonObject.get(key);
            // "tp" only marks the kind of its object's fields and is never written as a field
            // itself.
            if(key.equals("tp"))continue;
            if(bodyContentType.equalsIgnoreCase("formdata"))
            {
              buffer.append(TAB_LEVEL3 + "MULTIPART_BOUNDARY,"  + END_OF_LINE);
              buffer.append(TAB_LEVEL3 + "\"HEADER=Content-Disposition: form-data; name=\\\"" + key  + "\\\"\"" + END_OF_LINE);
              buffer.append(TAB_LEVEL3 + "BODY_BEGIN,"  +  END_OF_LINE);
              // file fields are included with $CAVINCLUDE_NOPARAM$
              if(jsonObject.get("tp") != null && jsonObject.get("tp").equals("file"))
              {
                buffer.append(TAB_LEVEL3 + "\"$CAVINCLUDE_NOPARAM$="  + value + "\"," +  END_OF_LINE);
                moveFile(value, false, "");
              }
              else
              {
                buffer.append(TAB_LEVEL3 + "\"" + value + "\"," +  END_OF_LINE);
              }
              buffer.append(TAB_LEVEL3 + "BODY_END," + END_OF_LINE);
              count++;
            }
            else
            {
              // encode & and # so they do not break the urlencoded body
              key = key.replaceAll("&", "%26");
              // Example: key "a#b" and value "x&y" are written as "a%23b=x%26y&".
              key = key.replaceAll("#", "%23");
              value = value.replaceAll("&", "%26");
              value = value.replaceAll("#", "%23");
              buffer.append(key + "=" + value + "&");
            }
          }
        }
        if(bodyContentType.equalsIgnoreCase("formdata"))
        {
          buffer.append(TAB_LEVEL2 +  "MULTIPART_BODY_END" + END_OF_LINE);
        }
        else
        {
          // Removes the "&" after the last field before closing the quote. For example, fields a=1
          // and b=2 end as "a=1&b=2",
          buffer.deleteCharAt(buffer.length()-1);
          buffer.append("\","  + END_OF_LINE);
          buffer.append(TAB_LEVEL2 +  "BODY_END" + END_OF_LINE);
        }
      }
    } 
    catch (Exception e) 
    {
      // an invalid form body fails the conversion instead of leaving a partial body in the script
      throw e;
    }
    return buffer.toString();
  }
}
