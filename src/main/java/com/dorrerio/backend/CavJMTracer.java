/*
 * Picks which JMeter samples to trace and records them, as binary page records in the data
 * handler's buffer and as request/response text files under the partition directory. The
 * constructor reads the dash-separated cavTracing keyword and several system properties into a
 * tracing level, an error condition and two percentages, building dump paths only for an
 * eight-field keyword. dumpSample asks checkIfToDumpSample first, then writes a header, the
 * writeBuffer record and the patched length for page samples, and URL or request/response files
 * for other flags. isToTraceSession is a separate per-session draw.
 */
package com.dorrerio.backend;

import com.dorrerio.common.log.CavJMListenerLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import org.apache.jmeter.assertions.AssertionResult;
import org.apache.jmeter.samplers.SampleResult;

public class CavJMTracer implements CavJMConstants
{
  CavJMListenerLog log = CavJMBackendListener.cavJMListenerLog;
  
  /**
   * Compared against URL_TRACE and REQ_REP_TRACE in dumpSample; stays 0 when the keyword does not
   * parse.
   */
  int tracingLevel = 0;
  int traceCount = 0;
  private static String className = "CavJMTracer";
  private int groupId;
  int childId;
  long partitionId;
  private String repFileNameWithPath;
  private String reqFileNameWithPath;
  private String repBodyFileNameWithPath;
  /**
   * Seven placeholders take childId, userId, sessInstance, pageInstance, groupId, sessionIndex and
   * pageId in order; 1, 5, 2, 3, 0, 4, 7 gives "1_5_2_3_0_0_4_7_0_0".
   */
  private String suffixFormat = "%d_%d_%d_%d_0_%d_%d_%d_0_0"; //childId_userId_sessInstance_pageInstance_0_groupId_sessionGrpIndex_pageId_0_0
  private String respOrigFileNameWithPath;
  private String sessionName;
  private CavJMSendDataHandler dataHandler;
  private Integer sessionIndex;
  private Random random;
  
  // these will come in key word
  int errorCondition = 1;
  /**
   * Both percentages are compared with random.nextInt(10000), so they count out of 10000 draws:
   * 250 passes draws 0 to 250, 251 in 10000, and 0 still passes a draw of 0.
   */
  double completeSessionPCT;
  double errorTracePCT;
  
  private String summaryFormat = "{\"URL\":\"%s\"}";
  
  CavJMTracer(CavJMSendDataHandler dataHandler) 
  {
    //<tracing_level>-<SessionId>-<error_condition>-<dummy string>-<dummy string>-<dummy string>-<% of complete session tracing>-<% of error trace>
    this.dataHandler = dataHandler;
    String keyword = System.getProperty("cavTracing");
    
    // Slashes become dashes because sessionName is embedded in the origFileSuffix file name.
    if(System.getProperty("cavSessName") != null)
      sessionName = System.getProperty("cavSessName").replaceAll("/", "-");
    
    random = new Random();
    
    // Only fields 0, 2, 6 and 7 are read; the rest only make up the count of eight.
    String [] keywordArr = keyword.split("-");
    
    if(keywordArr.length == 8)
    { 
    	try{
    		// These getters return 0 for a missing or non-numeric property, so only the keyword
    		// parses below can throw; a bad field 2, for example, keeps errorCondition at 1 and
    		// both percentages at 0.
    		groupId = Integer.getInteger("cavSgrpIndex", 0);
    		childId = Integer.getInteger("cavChildIndex", 0);
    		partitionId = Long.getLong("cavPartition", 0);
    		sessionIndex = Integer.getInteger("cavSessIndex", 0);
    		tracingLevel = Integer.parseInt(keywordArr[0]);
    		errorCondition = Integer.parseInt(keywordArr[2]);
    		completeSessionPCT = Double.parseDouble(keywordArr[6]);
    		errorTracePCT = Double.parseDouble(keywordArr[7]);
    		  log.debugLogAlways(className, "constructor", "", "", "Aruguments for tracing level tracingLevel = " + tracingLevel
    				  + ", errorCondition = " + errorCondition +  
    				  ", completeSessionPCT = " + completeSessionPCT +
    				  ", errorPCT = " + errorTracePCT);
    	}
    	catch (NumberFormatException e) {
    		  log.stackTraceLog(className, "CavJMTracer()", "", "", "Error in initializing keywords -", e);
		}
      // dumpReqResp and dumpUrl append a file suffix and ".dat" to these prefixes; they are built
      // even after a keyword field failed to parse.
      reqFileNameWithPath = CavJMBackendListener.basePathToTR + "/" + partitionId + "/" + "/ns_logs/req_rep/url_req_"; 
      repFileNameWithPath = CavJMBackendListener.basePathToTR + "/" + partitionId + "/" + "/ns_logs/req_rep/url_rep_"; 
      repBodyFileNameWithPath = CavJMBackendListener.basePathToTR + "/" + partitionId + "/" +  "/ns_logs/req_rep/url_rep_body_";
      respOrigFileNameWithPath = CavJMBackendListener.basePathToTR + "/" + partitionId + "/page_dump/docs/";
    }
    else
    {
      log.debugLog(className, "CavJMTracer()", "", "", "Error in parsing keyword = " + keyword);
    }
  }

  void dumpSample(VUser vuser, int pageId, SampleResult sampleResult, ByteBuffer bb, String parentTxName, byte urlPageType,
                              String parentPageName)
    {
       if(checkIfToDumpSample(vuser, sampleResult))
       {
    	   if(CavJMBackendListener.debugLevel > 0)
    	     log.debugLog(className, "dumpSample", "", "", " userId = " + vuser.getUserId() + ", sessionIndex = "
    			  + sessionIndex +  ", sessInstance = " + vuser.getSessionInstance() +
    			  ", pageInstance = " + vuser.getPageInstance() +
    			  ", pageId = " + pageId +
    			  ", sampleResult = " + sampleResult +
    			  ", bb = " + bb + 
    			  ", parentTxName = " + parentTxName + 
    			  ", parentPageName = " + parentPageName);
          
          // fileSuffix names the .dat dumps; the colon-joined origFileSuffix names the hard link
          // in page_dump and is also written into the page record.
          String fileSuffix = String.format(suffixFormat, childId, vuser.getUserId(), vuser.getSessionInstance(), vuser.getPageInstance(), groupId, 
                                     sessionIndex, pageId);

          String origFileSuffix = String.format("%d:%d:%s:%s:%d.orig", vuser.getUserId(), vuser.getSessionInstance(), sessionName, parentPageName,
                                        vuser.getPageInstance());  
          
          if(CavJMBackendListener.debugLevel > 0)
        	  log.debugLog(className, "dumpSample", "", "", "tracecount = " + traceCount + ", origFileSuffix = " + origFileSuffix + ", dumpFileSuffix = " + fileSuffix);
          
          if((urlPageType & JMETER_FLAGS_PAGE) == JMETER_FLAGS_PAGE)
          {
            dataHandler.writeMsgHeader(PAGEDUMP_OPCODE, vuser);
            writeBuffer(vuser.getUserId(), sessionIndex, vuser, pageId, sampleResult, bb, parentTxName, fileSuffix, 
                                    origFileSuffix);
            // writeMsgHeader must precede writeBuffer; bb.position() afterwards marks the end of
            // the record and is passed to updatePacketLengthInBuff.
            dataHandler.updatePacketLengthInBuff(bb.position());
          }

          // Exact comparison: a pure page sample gets no files, while one that also carries other
          // bits, such as the main-URL bit, gets both the record and the files.
          if(urlPageType != JMETER_FLAGS_PAGE)
          {
            if(tracingLevel == URL_TRACE)
              dumpUrl(sampleResult, fileSuffix);
            
            if(tracingLevel >= REQ_REP_TRACE)
              dumpReqResp(sampleResult, origFileSuffix, fileSuffix, urlPageType);
            
          }
      }
    }
  
  
  /**
   * A session already marked passes every sample; otherwise only failed samples can pass, each by
   * its own draw against errorTracePCT.
   */
  private boolean checkIfToDumpSample(VUser vuser, SampleResult sampleResult)
  {
    // check the session if it is to be traced return true
    if(vuser.isTraceSession())
      return true;
    
    if(!sampleResult.isSuccessful())
    {
       int randomPct = random.nextInt(10000);
      if(randomPct <=  errorTracePCT) // check the precedence point and if it is less then or eqaul then erropTracePot, return true
      { 
        // Marking the vuser lets its later samples pass the first check without a draw while the
        // mark stays set; both branches trace the current sample.
        if(errorCondition == TRACE_FAIL_SESSION)// complete session 
        {
          //make user session is to be trace 
          vuser.setTraceSession(true);
          return true;
        }
          return true; 
      }
        else
          return false;
    }
    return false;
  }
  
  /**
   * One draw per call against completeSessionPCT; sessionInstance appears only in the log message.
   */
  public boolean isToTraceSession(int sessionInstance){
    int randomPct = random.nextInt(10000);
    if(randomPct <=  completeSessionPCT) 
    { 
    	if(CavJMBackendListener.debugLevel > 1)
          log.debugLog(className, "isToTraceSample", "", "", "trace enabled for session instance : " + sessionInstance);
      return true;
    }
    else
      return false;
  }

  /**
   * Appends to the request and response files for this suffix and, for main-URL samples, writes a
   * separate body file and hard-links the page_dump name to it.
   */
  private void dumpReqResp(SampleResult sampleResult, String origFileName, String reqRepSuffFileName, byte urlPageType)
  {
    
    FileOutputStream fosReq = null, fosResBody = null, fosResponse = null;
    PrintStream psReq = null, psRespBody = null, psResponse = null;
    
    try
    {
      String reqFilePath = reqFileNameWithPath + reqRepSuffFileName + ".dat";
      String repFilePath  = repFileNameWithPath + reqRepSuffFileName  + ".dat";
      String repBodyFilePath  = repBodyFileNameWithPath + reqRepSuffFileName  + ".dat";
      String origFilePath  = respOrigFileNameWithPath + origFileName;
      
      File reqFile = new File(reqFilePath);
      File repFile = new File(repFilePath);

      fosReq = new FileOutputStream(reqFile, true);
      fosResponse = new FileOutputStream(repFile, true);

      psReq = new PrintStream(fosReq, false, "UTF-8");
      psResponse = new PrintStream(fosResponse, false, "UTF-8");
      
      //Update start of new request URL. If file is not empty then append this delimiter. 
      if(reqFile.length() != 0)
        psReq.print(REQ_RES_SEPARATOR);
      
      //Update start of new request response. If file is not empty then append this delimiter. 
       if(repFile.length() != 0)
         psResponse.print(REQ_RES_SEPARATOR);
       
       // The request entry is the URL summary line then request headers; the response entry is the
       // summary, response headers, a blank line and the body.
       psReq.print(String.format(summaryFormat, sampleResult.getUrlAsString()) + "\n" + sampleResult.getRequestHeaders());
       psResponse.print(String.format(summaryFormat, sampleResult.getUrlAsString()) + "\n" +  sampleResult.getResponseHeaders() + "\n" + "\n" + sampleResult.getResponseDataAsString());
       
      
       if((urlPageType & JMETER_FLAGS_MAIN_URL) == JMETER_FLAGS_MAIN_URL)
       {   
         // Opened without append, so a repeated suffix overwrites the body file.
         fosResBody = new FileOutputStream(new File(repBodyFilePath), false);
         psRespBody = new PrintStream(fosResBody, false, "UTF-8");
         
         psRespBody.print(sampleResult.getResponseDataAsString());
         // hard link the original document name to the dumped response body
         Files.createLink(Paths.get(origFilePath),Paths.get(repBodyFilePath));
         log.debugLog(className, "", "", "", "dumpSampleNum = " + traceCount 
        		 + ", responseBody = " + repBodyFilePath
        		 + ", sampleResult.getResponseDataAsString() = " + sampleResult.getResponseDataAsString().length());
       }
       log.debugLog(className, "", "", "", "dumpSampleNum = " + traceCount + ", request = " + reqFilePath);
       log.debugLog(className, "", "", "", "dumpSampleNum = " + traceCount + ", responseHeaders = " + repFilePath);
    }
    catch (Exception e)
    {
    	// Any failure, such as Files.createLink throwing FileAlreadyExistsException when the link
    	// name exists, skips the rest of the try block; finally still closes whichever streams
    	// were opened.
    	log.stackTraceLog(className, "", "", "", "Error in creating dump ", e);
    }
    finally
    {
      try
      {
        if(fosReq != null)
          fosReq.close();
        if(fosResBody != null)
          fosResBody.close();
        
        if(fosResponse != null)
          fosResponse.close();
        
        if(psResponse != null)
          psResponse.close();
        if(psReq != null)
          psReq.close();
        if(psRespBody != null)
          psRespBody.close();
      }
      catch (IOException e)
      {
    	  log.stackTraceLog(className, "", "", "", "Error in closing our stream for req resp dump ", e);
      }
    }
        
  }
  
  //  SamplingDumpBeginMsg
  //                                           //sizeof(long long) +    //startTime  
           // sizeof(long long) +    //endTime
           // sizeof(long long) +    //partitionId
           // sizeof(int) +            //sessionInstance
           // sizeof(int) +            //pageid
           // sizeof(int) +            //pageInstance
           // sizeof(int) +            //statuscode
           // sizeof(int) +            //pagetime
           // sizeof(short) +        // page_name_len
           // sizeof(short) +    // page_assertion_failure_len
           // sizeof(short) +// transaction_name_len
           // sizeof(short) +   // fetched_params_len
           // sizeof(short) + //parent_flow_name_len
           // sizeof(short) + //log_file_suffix_len
           // sizeof(short) + //rep_body_orig_name_len
           // sizeof(short);//parameter_len
  
  private void writeBuffer(int vuserIndex, int sessionGrpIndex, VUser vuser, int pageid, SampleResult sample, ByteBuffer bb, 
        String parentTxName, String fileSuffix, String origFileName) 
  {
       
      // Writes the layout listed above: three longs, five ints and eight shorts (60 bytes), then
      // page name, assertion text, transaction name, two empty fields, file suffix, original name
      // and an empty parameter, each ended by an uncounted zero byte; with "Home", no assertions,
      // "T1", a 19-byte suffix and a 20-byte original name the record is 60 + 45 + 8 = 113 bytes.
      String pageName;
      
      String assertionData = "";
      {
        AssertionResult[] assertionArr = sample.getAssertionResults();
        
        for(int i= 0; i < assertionArr.length; i++)
        {
          AssertionResult assertion = assertionArr[i];
          // Passing assertions are skipped; each failing or erroring one adds a newline-separated
          // line.
          if(!assertion.isFailure() && !assertion.isError())
            continue;
          if(assertionData.length() > 0)
            assertionData += "\n";
          assertionData += "Assertion \'" + assertion.getName() + "\' failed with message \'" + assertion.getFailureMessage() + "\'";
        }
        // Encoding comes before the length is taken below, so the length matches the encoded bytes
        // written.
        if(assertionData.length() > 0)
          assertionData = StringUtils.encodeHtml(assertionData);
      }
     
      //starttime
     bb.putLong( (sample.getStartTime() != 0)?sample.getStartTime():
              dataHandler.timeStamp);
      
      //endtime
      bb.putLong((sample.getEndTime() != 0)?sample.getEndTime():
              dataHandler.timeStamp);
      
      // The two longs above fall back to the handler's timeStamp when the sample reports 0.
      bb.putLong(partitionId);
      //sessionInstance
      bb.putInt(vuser.getSessionInstance());
      //pageId
      bb.putInt(pageid);
      //pageInstance
      bb.putInt(vuser.getPageInstance());
      //http status code
      bb.putInt(vuser.getLastHttpStatus());
      
      bb.putInt((int)sample.getTime());
      
      //creating buffer for sending data
      pageName = sample.getSampleLabel();

      // Each length is the byte count of its string as written below, in the default charset. The
      // cast to short wraps for strings over 32767 bytes.
      short page_name_len = (short) pageName.getBytes().length;
      short assertion_results_len = (short) assertionData.getBytes().length;
      short tx_name_len = (short)parentTxName.getBytes().length;
      // Zero to match the single zero bytes written for these empty fields below.
      short fetched_param_len = 0;
      short flow_name_len = 0;
       short log_file_sfx_len = (short)fileSuffix.getBytes().length;
      short rep_body_orig_name_len = (short)origFileName.getBytes().length;
      short parameter_len = 0;

      bb.putShort(page_name_len);
      bb.putShort(assertion_results_len);
      bb.putShort(tx_name_len);
      bb.putShort(fetched_param_len);
      bb.putShort(flow_name_len);
      bb.putShort(log_file_sfx_len);
      bb.putShort(rep_body_orig_name_len);
      bb.putShort(parameter_len);
      bb.put(pageName.getBytes());
      bb.put((byte)0);
      bb.put(assertionData.getBytes());
      bb.put((byte)0);
      bb.put(parentTxName.getBytes());
      bb.put((byte)0);
      bb.put((byte)0);//flow name
      bb.put((byte)0);//params
      bb.put(fileSuffix.getBytes());
      bb.put((byte)0);
      bb.put(origFileName.getBytes());
      bb.put((byte)0);
      bb.put((byte)0);//param
      
      log.debugLog(className, "writeBuffer", "", "", "");
      
  }

  /**
   * Appends the bare URL in the default charset, without a trailing newline, to the same url_req_
   * file dumpReqResp uses.
   */
  private void dumpUrl(SampleResult sampleResult, String fileSuffix)
  {
    
    FileOutputStream fosReq = null;
    
    try
    {
      String reqFilePath = reqFileNameWithPath + fileSuffix + ".dat";
      File reqFile = new File(reqFilePath);

      fosReq = new FileOutputStream(reqFile, true);
      // The append-mode open creates a missing file, so its length is 0 for the first entry and no
      // separator precedes it.
      if(reqFile.length() != 0)
        fosReq.write(REQ_RES_SEPARATOR.getBytes());

      fosReq.write(sampleResult.getUrlAsString().getBytes());
    }
    catch (Exception e)
    {
    	log.stackTraceLog(className, "", "", "", "Error in creating dump ", e);
    }
    finally
    {
      try
      {
        if(fosReq != null)
          fosReq.close();
      }
      catch (IOException e)
      {
    	  log.stackTraceLog(className, "", "", "", "Error in closing our stream for url dump ", e);
      }
    }
        
  }
}
