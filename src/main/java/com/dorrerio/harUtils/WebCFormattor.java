/*
 * Writes a recorded session to the script directory as generated script files. The constructor
 * resolves that directory through Utils and creates it. generateScripts first adds URLs left after
 * the last user event to the last page, and it may replace the click-to-URL map with a split
 * version. For a new script it writes init, exit, registration and type files, in Java or C
 * depending on the protocol. It then writes the event details, the URL info list, the page
 * listings and the flow, plus run-logic files for a new script. Each generation step after the
 * skeleton has its own try/catch, so a failed step is logged and the later steps still run.
 */
package com.dorrerio.harUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pac1.Bean.ScriptFlowUtils;

public class WebCFormattor {
	
	public static String WEB_C_DIR = "WebC";
	File scriptDir;

	private String className = "WebCFormattor";
	private static final Logger logger = LogManager.getLogger(WebCFormattor.class);
	
	/**
	 * mkdirs also creates missing parent directories; its result is not checked, so an existing
	 * directory is fine.
	 */
	public WebCFormattor() {
		scriptDir = new File(Utils.getScriptNameWithPath());
		scriptDir.mkdirs();
	}
	
	/**
	 * Passes the directory path and the possibly split map to WebCGenerator to produce the flow
	 * output.
	 */
	private void generateEventsForFlow(Map clickUrlMap) {
		logger.trace(">> Method start");
		WebCGenerator cgenerator = new WebCGenerator();
		cgenerator.generate(scriptDir.getPath(), clickUrlMap);
    		logger.trace("<< Method end");
	}

	public void generateScripts(List<AbstractElement> clickEvents, Map clickUrlMap) {
    		logger.trace(">> Method start");
		logger.debug("generating script...");
		// An exception thrown by the leftover-URL step, the split step or the skeleton file writes
		// reaches the outer catch, which skips every generation step after it, including the end
		// trace.
		try {

      // Before splitting the pages, add any urls left after the last user event to the last page.
      Utils.addLastPageLeftUrlsToInlineUrlsOfLastPage();

      // A null result means no split map was produced, so the original map is kept.
      Map splittedMap = Utils.modifyMapForSplit(clickUrlMap);
      if(splittedMap != null) {
        clickUrlMap = splittedMap;
      }

      // The skeleton files are written only for a new script; recording into an existing script
      // leaves its files alone.
      if(!Utils.isRecordToExistedScript())
      {
        // An exact match on this protocol string selects .java skeletons and the JAVA script type;
        // any other protocol gets .c files and the C type.
        if(Utils.getProtocol().equals("WebJava(HTTP/HTML)")){
          Utils.createFile(scriptDir + File.separator + "init_script.java", ScriptFlowUtils.getDataForJavaTypeFile("init_script", Utils.getScriptName(), true, Utils.getScriptBrowserSettings().getUserName(), Utils.getScriptBrowserSettings().getBuildVersion()));
          Utils.createFile(scriptDir + File.separator + "exit_script.java", ScriptFlowUtils.getDataForJavaTypeFile("exit_script", Utils.getScriptName(), true, Utils.getScriptBrowserSettings().getUserName(), Utils.getScriptBrowserSettings().getBuildVersion()));
          Utils.createFile(scriptDir + File.separator + "registrations.spec", "\n\n");
          Utils.createFile(scriptDir + File.separator + ".script.type",ScriptFlowUtils.getDataForScriptTypeFile("JAVA", ""));
        }else{
          Utils.createFile(scriptDir + File.separator + "init_script.c", ScriptFlowUtils.getDataForFile("init_script", true, Utils.getScriptBrowserSettings().getUserName(), Utils.getScriptBrowserSettings().getBuildVersion()));
          Utils.createFile(scriptDir + File.separator + "exit_script.c", ScriptFlowUtils.getDataForFile("exit_script", true, Utils.getScriptBrowserSettings().getUserName(), Utils.getScriptBrowserSettings().getBuildVersion()));
          Utils.createFile(scriptDir + File.separator + "registrations.spec", "\n\n");
          // browser recording gets its own script type
          if (Utils.getProtocol().equals("WebBrowser"))
      	    Utils.createFile(scriptDir + File.separator + ".script.type",ScriptFlowUtils.getDataForScriptTypeFile("C", "WebBrowser"));
          else
      	    Utils.createFile(scriptDir + File.separator + ".script.type",ScriptFlowUtils.getDataForScriptTypeFile("C", ""));
        }
      }
      try {
        Utils.generateEventDetail(scriptDir, clickUrlMap);
      }
      catch(Exception e) {
        logger.error("Exception in generating request response header files {}",e);
      }
      try {
        Utils.generateUrlInfoListDetail(scriptDir, clickUrlMap, clickEvents);
      }
      catch(Exception e) {
        logger.error("Exception in generating urlInfo.list file {}",e);
      }

      try {
        Utils.generatePageAndPageListDetail(scriptDir.toString());
      }
      catch(Exception e) {
        logger.error("Exception in generating pages.html and pageList.html files {}",e);
      }

      /*for flow file */
      try {

        // The flow is generated whether or not the script is new; run-logic files are created only
        // for a new script, in the same language as its skeleton.
        generateEventsForFlow(clickUrlMap);
        if(!Utils.isRecordToExistedScript() && !Utils.getProtocol().equals("WebJava(HTTP/HTML)"))
        {
           Utils.createRunlogicFiles("C");
        }else if(!Utils.isRecordToExistedScript() && Utils.getProtocol().equals("WebJava(HTTP/HTML)"))
        {
           Utils.createRunlogicFiles("JAVA");
        }
      }
      catch(Exception e) {
        logger.error("Exception in generating flow file {}",e);
      }

        logger.trace("<< Method end");
       } catch(Exception e){
          logger.error("Exception {}", e);
       }
	}
}
