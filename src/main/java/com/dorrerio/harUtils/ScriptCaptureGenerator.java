/*
 * Writes two files into a given directory from the recorded clicks and the URLs captured for each
 * step. script.capture is a C-like script whose main() loop switches on next_page. script.detail
 * is plain text listing each page's later URLs with their method, URI and headers. generate walks
 * the clicks in order and looks up each step name in the map. It fills the case template from the
 * first URL's method, URL and whitelisted headers, and appends every other URL to the detail text.
 * Both files are built in memory, written once at the end, and closed in finally; an IOException
 * is logged, not thrown.
 */
package com.dorrerio.harUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pac1.Bean.ScriptFlowUtils;

public class ScriptCaptureGenerator {

  /**
   * Every line written to either output file ends with CRLF.
   */
  public static String END_OF_LINE = "\r\n";
  /**
   * Each level adds one more ScriptFlowUtils.appendIndent() unit. These constants are declared
   * above the templates because static fields initialize in textual order, and a template built
   * earlier would concatenate null.
   */
  public static String TAB_LEVEL1 = ScriptFlowUtils.appendIndent();
  public static String TAB_LEVEL2 = TAB_LEVEL1+TAB_LEVEL1;
  public static String TAB_LEVEL3 = TAB_LEVEL2+TAB_LEVEL1;
  public static String TAB_LEVEL4 = TAB_LEVEL3+TAB_LEVEL1;
  public static String TAB_LEVEL5 = TAB_LEVEL4+TAB_LEVEL1;
  public static String TAB_LEVEL6 = TAB_LEVEL5+TAB_LEVEL1;
  public static String TAB_LEVEL7 = TAB_LEVEL6+TAB_LEVEL1;

   
  /**
   * The writers are fields, not locals, so the finally block in generate can close whichever was
   * opened. Each call reassigns both.
   */
  FileWriter fw;
  FileWriter fwd;
  private String className = "ScriptCaptureGenerator";
  
  /**
   * Only headers whose name equals an entry here are copied into either file. Matching is
   * case-sensitive, which is why both "x-requested-with" and "X-Requested-With" appear.
   */
  public static final  String HTTP_HEADER_STR [] =
  {
      "Accept", "Accept-Charset", "Accept-Encoding", "Accept-Language",
      "Cache-Control", "Cookie", "Set-Cookie", "Content-Length", "Content-Type",
      "Referer", "Upgrade", "User-Agent", "x-requested-with", "x-forwarded-for",
      "x-forwarded-host", "x-forwarded-server", "x-wap-profile",
      "x-wap-profile-diff", "NUM_EMBED", "UA-CPU", "Warning", "Location",
      "__k", "X-Requested-With"
  };

  /**
   * Fixed script opening: blank descriptive comments, main() with its locals, and the
   * variable-declaration marker lines, ending with the init_script() call that sets the first
   * next_page.
   */
  private static String fileHeaderTemplate = "// Purpose: " + END_OF_LINE +
                         "// Flow:  " + END_OF_LINE +
                         "// Recorder: " + END_OF_LINE +
                         "// Parametrization: " + END_OF_LINE +
                         "// Date of recording: " + END_OF_LINE +
                         "main()" + END_OF_LINE +
                         "{" + END_OF_LINE +
                         TAB_LEVEL1 + "int next_page, think_time;" + END_OF_LINE +
                         "" + END_OF_LINE +
                         "" + END_OF_LINE +
                         "//Define Any NS Variables here. Do not remove or modify this line" + END_OF_LINE +
                         "" + END_OF_LINE +
                         "// Variables" + END_OF_LINE +
                         "" + END_OF_LINE +
                         "//End of NS Variable decalarations. Do not remove or modifify this line" + END_OF_LINE +
                         "" + END_OF_LINE +
                         TAB_LEVEL1 + "next_page = init_script();" + END_OF_LINE ;

	  /**
	   * Opens the loop and the switch on next_page. One filled caseTemplate per page is appended
	   * after this text and before whileEndTemplate.
	   */
	  private static String whileStartTemplate = "" + END_OF_LINE +
	                        TAB_LEVEL2 + "while(next_page != -1) {" + END_OF_LINE +
	                         TAB_LEVEL3 + "switch(next_page) {" + END_OF_LINE;


	  /**
	   * The default branch sets next_page to -1, which ends the while loop after the think time.
	   * The script then calls exit_script() and closes main().
	   */
	  private static String whileEndTemplate = TAB_LEVEL3 + "default:" + END_OF_LINE +
	                        TAB_LEVEL4 + "next_page = -1;" + END_OF_LINE +
	                        TAB_LEVEL3 + "} // End of switch" + END_OF_LINE +
	                        TAB_LEVEL3 + "do_think(think_time);" + END_OF_LINE +
	                        TAB_LEVEL2 + "} //end while" + END_OF_LINE +
	                        TAB_LEVEL1 + "exit_script();" + END_OF_LINE +
	                        "} // end main()" + END_OF_LINE;




	  /**
	   * $PAGE_NAME$ and the $$$...$$$ markers are replaced with String.replaceAll. The substituted
	   * step names and values go through Matcher.quoteReplacement, so a '$' or '\' in them is kept
	   * as it is.
	   */
	  private static String caseTemplate = TAB_LEVEL3 + "//$PAGE_NAME$$ " + END_OF_LINE +
	                                       TAB_LEVEL3 + "case $PAGE_NAME$: " + END_OF_LINE +
	                                       TAB_LEVEL4 + "think_time = pre_page_$PAGE_NAME$(); " + END_OF_LINE +
	                                       TAB_LEVEL4 + "web_url ( "+ END_OF_LINE +
	                                       TAB_LEVEL5 + "$PAGE_NAME$, " + END_OF_LINE +
	                                       TAB_LEVEL5 + "METHOD=$$$REQUEST_METHOD$$$," + END_OF_LINE +
	                                       TAB_LEVEL5 + "URL=$$$URL$$$," + END_OF_LINE +
	                                       TAB_LEVEL5 + "$$$HEADERS$$$" + END_OF_LINE +
	                                       TAB_LEVEL4 + ");" + END_OF_LINE +
	                                       TAB_LEVEL4 + "next_page = check_page_$PAGE_NAME$(); " + END_OF_LINE +
	                                       TAB_LEVEL4 + "break; // end case" + END_OF_LINE;


    private static final  Logger logger = LogManager.getLogger(ScriptCaptureGenerator.class);                                   
	/**
	 * Both output files are created or overwritten in location, since FileWriter is opened without
	 * append. Each click whose step name maps to a URL list adds one case to the capture script.
	 * clicks may repeat a step name, and each occurrence adds its own case.
	 */
	public void generate(String location, Map<String, List<URLTracker>> clickMapUrls, List<AbstractElement> clicks) 
        {   
            logger.trace(">> Method start");
            
            File captureFile = new File(location + File.separator + "script.capture");
            File detailFile = new File(location + File.separator + "script.detail");
           
            try
            {
                fw = new FileWriter(captureFile);
                
                fwd = new FileWriter(detailFile);
                
                StringBuffer buff = new StringBuffer();
                StringBuffer scriptdetailbuff = new StringBuffer();

                buff.append(fileHeaderTemplate);
                buff.append(whileStartTemplate);
                String stepName;
                StringBuffer headersBuff;
                String methodScriptPart;
                // Wraps the header whitelist as a List so contains() can test each header name.
                List<String> headers = Arrays.asList(HTTP_HEADER_STR);
                // With an empty map no case is written. The capture file then holds only the
                // header, loop start and loop end, and the detail file holds only the end marker.
                if(clickMapUrls.size() >0)
                {
                    for(int counter = 0; counter < clicks.size(); counter ++)
                    {
                        stepName = clicks.get(counter).getStepName();
            
                            // The page marker gets no line break, so the first detail entry or the
                            // closing "---- " follows on the same line.
                            scriptdetailbuff.append("--PAGE "+stepName);
                            scriptdetailbuff.append("----");
                            // quoteReplacement stops a '$' or '\' in the step name from being read
                            // as a group reference by replaceAll.
                            methodScriptPart = caseTemplate.replaceAll("\\$PAGE_NAME\\$",Matcher.quoteReplacement(stepName));
                            // Steps absent from the map add neither a case nor the closing "---- "
                            // to the detail text. A present list must hold at least one entry,
                            // because get(0) is called on it.
                            List<URLTracker> listofurl = clickMapUrls.get(stepName);
                            if(null != listofurl)
                            {
                                // The first URL of a page goes into the capture script, the rest into the detail file
                                URLTracker firstUrl = listofurl.get(0);
                                methodScriptPart  = methodScriptPart.replaceAll("\\$\\$\\$REQUEST_METHOD\\$\\$\\$", 
                                                                                 Matcher.quoteReplacement(firstUrl.getRequestMethod()));
                                methodScriptPart  = methodScriptPart.replaceAll("\\$\\$\\$URL\\$\\$\\$",
                                                                                 Matcher.quoteReplacement(firstUrl.getUrl()));

                                headersBuff  = new StringBuffer();
                                List<String> requestHeaders = firstUrl.getRequestHeadersList();
                                if(null != requestHeaders)
                                {
                                    for(int i=0; i<requestHeaders.size(); i++)
                                    {
                                         // The header name is the text before the first colon,
                                         // trimmed. For example, "Content-Type: text/html" is
                                         // tested as "Content-Type", and the full original line is
                                         // kept if it matches.
                                         String[] headerParts = requestHeaders.get(i).split(":");

                                         if(headers.contains(headerParts[0].trim()))
                                         {
                                           if(headersBuff.length() > 0)
                                              headersBuff.append(","+END_OF_LINE);
                                            headersBuff.append("HEADER="+requestHeaders.get(i));
                                         }
                                    }
                                }

                                // Response headers go into the same buffer after the request
                                // headers, so both appear as HEADER= arguments of the same web_url
                                // call.
                                List<String> responseHeaders = firstUrl.getResponseHeadersList();
                                if(null != responseHeaders)
                                {
                                    for(int i=0; i<responseHeaders.size(); i++)
                                    {
                                         String[] headerParts = responseHeaders.get(i).split(":");

                                         if(headers.contains(headerParts[0].trim()))
                                         {
                                           if(headersBuff.length() > 0)
                                              headersBuff.append(","+END_OF_LINE);
                                            headersBuff.append("HEADER="+responseHeaders.get(i));
                                         }
                                    }
                                }


                                // The joined headers replace the single $$$HEADERS$$$ marker, and
                                // the filled case text is then appended to the script.
                                methodScriptPart  = methodScriptPart.replaceAll("\\$\\$\\$HEADERS\\$\\$\\$", 
                                                                                 Matcher.quoteReplacement(headersBuff.toString()));
                                methodScriptPart  = methodScriptPart.replaceAll("\\$\\$\\$REQUEST_METHOD\\$\\$\\$", 
                                                                                 firstUrl.getRequestHeaders());
                                buff.append(methodScriptPart);

                                // Starts at 1 because the first URL already went into the capture
                                // script. A page with a single URL adds nothing here.
                                for(int index =1; index< listofurl.size(); index ++)
                                {
                                    scriptdetailbuff.append("---- HTTP TX_RAT:0 RX_RAT:0"+END_OF_LINE);
                                    URLTracker pageUrl = listofurl.get(index);

                                    // The detail file records the URI from getURI, while the
                                    // capture script uses the value from getUrl.
                                    scriptdetailbuff.append(pageUrl.getRequestMethod() +" "+pageUrl.getURI()+END_OF_LINE);

                                    List<String> detailRequestHeaders = pageUrl.getRequestHeadersList();
                                if(null != detailRequestHeaders)
                                {
                                    for(int i=0; i<detailRequestHeaders.size(); i++)
                                    {
                                         String[] headerParts = detailRequestHeaders.get(i).split(":");
         
                                         if(headers.contains(headerParts[0].trim()))
                                         {
                                           // Detail headers are written one per line as recorded,
                                           // without the HEADER= prefix or a comma.
                                           scriptdetailbuff.append(detailRequestHeaders.get(i)+END_OF_LINE);
                                         }
                                    }
                                }

                                List<String> detailResponseHeaders = pageUrl.getResponseHeadersList();
                                if(null != detailResponseHeaders)
                                {
                                    for(int i=0; i<detailResponseHeaders.size(); i++)
                                    {
                                        String[] headerParts = detailResponseHeaders.get(i).split(":");

                                         if(headers.contains(headerParts[0].trim()))
                                         {
                                           scriptdetailbuff.append(detailResponseHeaders.get(i)+END_OF_LINE);
                                         }
                                    }
                                }

                                }
                                // Closes the detail block of a page that had a URL list.
                                scriptdetailbuff.append("---- ");
                            }
                    }
                }
                // The loop end is appended after all cases, and the whole script is written in a
                // single call.
                buff.append(whileEndTemplate);
                fw.write(buff.toString());
                
                // The end marker is written even when no page produced detail entries.
                scriptdetailbuff.append("---- // End of Page");
                fwd.write(scriptdetailbuff.toString());
                
                logger.trace("<< Method end");
            }catch (IOException ex) {
                logger.error("Exception in creating capture file Exception={}", ex);
            }finally
            {
                // Each writer is closed in its own try, so a failure closing the capture file
                // still lets the detail file close.
                if(null != fw)
                {
                    try
                    {
                            fw.close();
                    }catch(IOException ignore)
                    {
                        logger.error("Exception {}", ignore);
                    }
                }

                if(null != fwd)
                {
                    try
                    {
                            fwd.close();
                    }catch(IOException ignore)
                    {
                        logger.error("Exception {}", ignore);
                    }
                }
            }
	  }
}
