/*
 * Decodes a buffer of back-to-back binary records and writes their fields to the debug log.
 * readByteBuff is the only public entry point. For each record it reads a fixed 24-byte header and
 * dispatches on the opcode to one private reader. That reader consumes the record's body, so the
 * next header starts where it stopped. Strings in every body have their length given by an earlier
 * short field and are followed by one terminator byte. Decoded values are only logged; nothing is
 * returned or stored.
 */
package com.dorrerio.backend;

import com.dorrerio.common.log.CavJMListenerLog;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The opcode constants such as HTTP_OPCODE are used unqualified because the class implements
 * CavJMConstants.
 */
public class CavJMUtils implements CavJMConstants
{

  /**
   * Static initialisation copies the reference held in CavJMBackendListener.readBufLog when this
   * class is first loaded, so that field must already be set by then.
   */
  static CavJMListenerLog log = CavJMBackendListener.readBufLog;
  /**
   * Passed as the source tag on every log call below.
   */
  private static String className = "CavJMUtils";
  
  /**
   * The buffer must hold only whole records laid out as header plus body. Multi-byte fields are
   * read in the buffer's current byte order. Any exception is caught below, so callers never see
   * one.
   */
  public static void readByteBuff(ByteBuffer byteBuff)
  {
    
    try
    {
      // A non-zero position means the buffer was just written to; flip sets the limit to the
      // written length and rewinds to 0 for reading. A buffer already at position 0 is read as it
      // is, up to its current limit.
      if(byteBuff.position() != 0)
      {
        byteBuff.flip();
      }
     
      // Each pass consumes one header and, through the readers below, that record's body. A heart
      // beat record takes exactly 24 bytes.
      while (byteBuff.position() < byteBuff.limit())
      {
        // The record length is only logged. The position moves by what the header and the chosen
        // reader consume, not by this value.
        int len = byteBuff.getInt();
        short opcode = byteBuff.getShort();
        // One byte between the opcode and the type is skipped. Header layout: 4 length + 2 opcode
        // + 1 skipped + 1 type + 8 sample count + 4 thread group/user id + 4 reserved = 24 bytes.
        byteBuff.get();
        byte type = byteBuff.get();
        long sampleCount = byteBuff.getLong();
        
        int threadGroupWithUserId = byteBuff.getInt();
        int reserved = byteBuff.getInt();

       
        // Only debug levels of 2 or more produce the per-record trace, and the same threshold is
        // used in every reader except readNewObjectMsg.
        if(CavJMBackendListener.debugLevel > 1)
          log.debugLog(className, "JMeterRecord_MsgHeader", "", "", "length ="+ len + ", sampleCount = " + sampleCount + ", opcode= " + opcode + 
                                      ", threadGroupWithUserId =" + threadGroupWithUserId + " 0x" + Integer.toHexString(threadGroupWithUserId) +
                                      ", pageUrlType = " + type + " [0x" + Integer.toHexString(type)+ "] , reserved = "  + reserved);

        // For an opcode matching none of the branches, no body bytes are consumed, so the next
        // pass reads the bytes right after this header as the next header.
        if(HTTP_OPCODE == opcode) // HTTP
        {
         readHttp(byteBuff);
        }
        else if (TX_OPCODE == opcode) // tx
        {
          readTxData(byteBuff);
        }
        else if(PAGEDUMP_OPCODE == opcode) // page dump
        {
          readPageDumpData(byteBuff);
        }
        else if(SESS_RECORD_OPCODE == opcode) // session
        {
          readSessionRecord(byteBuff);
        }
        else if(HEART_BEAT_OPCODE == opcode)
        {
          // nothing to read for this opcode
        }
        else if(JMETER_OPCODE_NEW_OBJECT == opcode) // new object name
        {
          readNewObjectMsg(byteBuff);
        }
        else 
          if(CavJMBackendListener.debugLevel > 1)
            log.debugLog(className, "JMeterRecord_MsgHeader", "", "", "ERROR in opcode");
      }
    }
    catch(Exception e)
    {
      // Any exception, including one from readPageDumpData, which has no handler of its own, ends
      // the loop, so records after the failing one are not decoded. ByteBuffer.toString reports
      // position, limit and capacity, which shows where decoding stopped.
      log.errorLog(className, "JMeterRecord_MsgHeader", "", "", "Error in reading packet- " + byteBuff);
      log.stackTraceLog(className, "JMeterRecord_MsgHeader", "", "", "Error trace :", e); 
    }
  }

  /**
   * Body layout: 4 id + 1 type + 1 padding + 2 name length + name bytes + 1 terminator. For a
   * 5-byte name that is 14 bytes.
   */
  private static void readNewObjectMsg(ByteBuffer byteBuff)
  { 
    try 
    {
      int id = byteBuff.getInt();
      byte type = byteBuff.get();
      // Skips the single padding byte so the name length is read from the right offset.
      byteBuff.position(byteBuff.position() + 1);
      short len = byteBuff.getShort();
      // A negative length read as a short raises NegativeArraySizeException, which the catch below
      // logs.
      byte b[] = new byte[len];
      byteBuff.get(b);
      byteBuff.get(); // Null Terminate of name
      // Decoded with the platform default charset.
      String name = new String(b);
      
      // This trace is written at every debug level, not only above 1.
      log.debugLog(className, "JMeterRecord_NewObject", "", "" , "id = " + id + ", type = "+ type + ", len = "+ len + ", name = " + name);
      
    }
    catch (Exception e) 
    {
      log.errorLog(className, "JMeterRecord_NewObject", "", "", "Error- " + e.getMessage());
      log.stackTraceLog(className, "JMeterRecord_NewObject", "", "", "Error trace :", e);
    }
  }

  /**
   * Fixed 21-byte body: 8 start time + 8 end time + 4 session instance + 1 status.
   */
  private static void readSessionRecord(ByteBuffer byteBuff)
  {
   
    try {
      long startTime = byteBuff.getLong();
      long endTime = byteBuff.getLong();
      int sessionInstance = byteBuff.getInt();
      byte status = byteBuff.get();
   
      if(CavJMBackendListener.debugLevel > 1)
        log.debugLog(className, "JMeterRecord_SessRecord", "", "", "startTime = " + startTime + ", endTime = " + endTime +
                                    ", sessionInstance = " +  sessionInstance + ", status = " + status );
    } catch (Exception e) {
      log.errorLog(className, "JMeterRecord_SessRecord", "", "", "Error- " + e.getMessage());
      log.stackTraceLog(className, "JMeterRecord_SessRecord", "", "", "Error trace :", e);
    }
  }

  /**
   * The fixed part is 3 longs + 5 ints + 8 shorts = 60 bytes, followed by eight strings that each
   * carry one terminator byte. With all eight lengths at 2, the body is 60 + 16 + 8 = 84 bytes.
   * Exceptions here are not caught locally and reach the handler in readByteBuff.
   */
  private static void readPageDumpData(ByteBuffer byteBuff)
  {  
    long startTime = byteBuff.getLong();
    long endTime = byteBuff.getLong();
    long partitionId = byteBuff.getLong(); 
    int sessInstance = byteBuff.getInt();
    int pageId = byteBuff.getInt();
    int pageIns = byteBuff.getInt();
    int pageStatus = byteBuff.getInt();
    int responseTime = byteBuff.getInt();

    // All eight lengths come before any string bytes, and the strings follow in this same order,
    // so reordering reads here or below misaligns every later string.
    short page_name_len = byteBuff.getShort(); // length of page name
    short assertion_results_len = byteBuff.getShort();
    short tx_name_len =  byteBuff.getShort();
    short fetched_param_len =  byteBuff.getShort();
    short flow_name_len =  byteBuff.getShort ();
    short log_file_sfx_len =  byteBuff.getShort ();
    short rep_body_orig_name_len =  byteBuff.getShort();
    short parameter_len =  byteBuff.getShort (); 

    // each string below is followed by a null terminator
    byte b[] = new byte[page_name_len];
    byteBuff.get(b);
    String pageName = new String(b);
    // Skips the terminator so the next string starts on its first byte.
    byteBuff.get();

    b = new byte[assertion_results_len];
    byteBuff.get(b);
    String assertionResult = new String(b);
    byteBuff.get();

    b = new byte[tx_name_len];
    byteBuff.get(b);
    String txName = new String(b);
    byteBuff.get();

    b = new byte[fetched_param_len];
    byteBuff.get(b);
    String fetchParamName = new String(b);
    byteBuff.get();

    b = new byte[flow_name_len];
    byteBuff.get(b);
    String flowName = new String(b);
    byteBuff.get();

    b = new byte[log_file_sfx_len];
    byteBuff.get(b);
    String dumpFileSuffix = new String(b);
    byteBuff.get();

    b = new byte[rep_body_orig_name_len];
    byteBuff.get(b);
    String origFileName = new String(b);
    byteBuff.get();

    b = new byte[parameter_len];
    byteBuff.get(b);
    String paramName = new String(b);
    byteBuff.get();   
    
    if(CavJMBackendListener.debugLevel > 1)
      log.debugLog(className, "JMeterRecord_PageDump", "", "", "startTime = " + startTime + ", endTime = " + endTime + ", partitionId = " + partitionId +
                                   ",= , sessInstance = " +sessInstance + ", pageId = " + pageId + ", pageIns = " +pageIns + ", pageStatus = " + pageStatus +
                                   ", responseTime = " + responseTime + 
                                   "page_name_len = " + page_name_len + ", assertion_results_len   = " + assertion_results_len +", tx_name_len = " + tx_name_len +
                                   ", fetched_param_len = " + fetched_param_len + ", flow_name_len = " + flow_name_len +
                                   ", log_file_sfx_len = " + log_file_sfx_len + ", rep_body_orig_name_len  = " + rep_body_orig_name_len +
                                   ", parameter_len = " + parameter_len + ", pageName = " + pageName + ", assertionResult = " + assertionResult +
                                   ", TxName = " + txName + ", fetchParamName = " + fetchParamName + ", flowName = " + flowName +
                                   ", dumpFileSuffix = " + dumpFileSuffix + ", origFileName = " + origFileName + ", paramName = " + paramName);
  }

  /**
   * The fixed part is 4 longs (32) + 8 ints (32) + 3 bytes and 1 padding byte (4) + 4 shorts (8) =
   * 76 bytes. Next come numPage shorts, then the name and its terminator. With numPage 3 and a
   * 4-byte name, the body is 76 + 6 + 4 + 1 = 87 bytes.
   */
  private static void readTxData(ByteBuffer byteBuff)
  {
    try {
    
    long byteSent = byteBuff.getLong();
    long bytesReceived = byteBuff.getLong();
    long startTime = byteBuff.getLong();
    long endTime = byteBuff.getLong();
    
    int transactionId = byteBuff.getInt();
    int sessionInstance = byteBuff.getInt();
    int runningUser = byteBuff.getInt ();
    int tx_duration = byteBuff.getInt ();  
    int edgeTime = byteBuff.getInt ();   
    int originTime = byteBuff.getInt ();  
    int lastNetCacheStatus = byteBuff.getInt(); 
    int errorCount = byteBuff.getInt();
    byte status = byteBuff.get();
    byte errorCode = byteBuff.get();
    byte lastHttpStatus = byteBuff.get();
    //dummy
    byteBuff.position(byteBuff.position() + 1);
    
    // The padding byte was skipped just above, so these four shorts start on a 2-byte boundary
    // after the three status bytes.
    short txnInstance = byteBuff.getShort();
    short totalSample = byteBuff.getShort();
    short len = byteBuff.getShort();
    // The name length is read before the page count, but in the body the page-instance shorts come
    // before the name bytes.
    short numPage = byteBuff.getShort();
    
    // A negative count raises NegativeArraySizeException, caught below; a count of 0 gives an
    // empty array and reads nothing.
    short pgInsArr[] = new short[numPage];
    for(int i = 0 ; i < numPage ; i++)
    {
      pgInsArr[i] = byteBuff.getShort();
    }
    byte b[] = new byte[len];
    byteBuff.get(b);
    String txName = new String(b);   

    // Consumed so the next record header starts at the right offset; its value is only logged.
    byte nullTerm = byteBuff.get(); // null terminated txName
    
    if(CavJMBackendListener.debugLevel > 1)
      log.debugLog(className, "JMeterRecord_Tx", "", "", "txnInstance = " + txnInstance + ", byteSent= " + byteSent + ", bytesReceived = " +
                                  bytesReceived +  ", startTime = " + startTime + ", endTime = " + endTime + ", transactionId = " + transactionId +
                                  ", sessionInstance = " + sessionInstance + ", runningUser= " + runningUser + ", tx_duration= " + tx_duration +
                                  ", edgeTime= " + edgeTime + ", originTime= " + originTime + ", lastNetCacheStatus = " + lastNetCacheStatus + ", errorCount= " + errorCount + ", txStatus= " +
                                  status  + ", errorCode= " + errorCode  + ", lastHttpStatus= " + lastHttpStatus  + ", totalSample= " + totalSample + ", txnNameLength= " + len  +
                                  ", txName= " + txName + ", TxNullTerm =" + nullTerm + ", numPages = " + numPage + ", pgInsArr = " + Arrays.toString(pgInsArr));
    
    } catch (Exception e) {
      log.errorLog(className, "JMeterRecord_Tx", "", "", "Error- " + e.getMessage());
      log.stackTraceLog(className, "JMeterRecord_Tx", "", "", "Error trace :", e);
    }
  }

  /**
   * The fixed part is 3 longs (24) + 10 ints (40) + status with 3 padding bytes (4) + 11 ints (44)
   * + 5 shorts (10) = 122 bytes, followed by URL + terminator and sample label + terminator. A
   * 20-byte URL and a 6-byte label give 122 + 21 + 7 = 150 bytes.
   */
  private static void readHttp(ByteBuffer byteBuff)
  {    
    try {  
    
    long timeStamp = byteBuff.getLong();
    long startTime = byteBuff.getLong();
    long endTime = byteBuff.getLong();

    int pageId = byteBuff.getInt();
    int transactionId = byteBuff.getInt();
    int sessionInstance = byteBuff.getInt();
    int runningUser = byteBuff.getInt();    
    int duration = byteBuff.getInt();
    int dns_time = byteBuff.getInt();
    int connectTime = byteBuff.getInt();
    int sslTime = byteBuff.getInt();
    int firstByteTime = byteBuff.getInt();
    int downloadTime = byteBuff.getInt();
    byte status = byteBuff.get();
    // Skips the three bytes after the one-byte status so the following ints resume at a 4-byte
    // boundary.
    byteBuff.position(byteBuff.position() + 3);
    int netCacheVal = byteBuff.getInt();
    int edgeTime = byteBuff.getInt();
    int originTime = byteBuff.getInt();
    int reqHeaderSize = byteBuff.getInt();
    int reqBodySize = byteBuff.getInt();
    int reqTotalSize = byteBuff.getInt();
    int repHeaderSize = byteBuff.getInt();
    int repBodySize = byteBuff.getInt();
    int repTotalSize = byteBuff.getInt();
    int errorCount = byteBuff.getInt();
    int repCode = byteBuff.getInt();
    short pageInstance = byteBuff.getShort();
    short transactionInstance = byteBuff.getShort();

    short urlLen = byteBuff.getShort();
    short sampleLength = byteBuff.getShort();
    // hostId is the last fixed field, so it comes before both strings even though it is logged
    // after them.
    short hostId = byteBuff.getShort();

   
    
    byte[] byteArr = new byte[urlLen];
    byteBuff.get(byteArr);
    byte urlNullTerm = byteBuff.get(); // null terminated
    String url = new String(byteArr);

    byteArr = new byte[sampleLength];
    byteBuff.get(byteArr);
    byte sampleNameNullTerm = byteBuff.get();
    String sampleLabel = new String(byteArr);

    // The summary string is built on every call, and only writing it depends on the debug level.
    String data = "pageInstance = " + pageInstance + ", transactionInstance = " + transactionInstance
        + ", timeStamp = " + timeStamp + ", startTime = " + startTime + ", endTime = " + endTime + ", pageId = " + pageId + ", transactionId =   " + transactionId
        + ", sessionInstance = " + sessionInstance  + ", runningUser = " + runningUser + ", duration = " + duration + ", dns_time = " + dns_time + ", connectTime = "
        + connectTime + ", sslTime = " + sslTime + ", firstByteTime = " + firstByteTime + ", downloadTime = " + downloadTime  + ", status = " + status
        + ", netCacheVal  = " + netCacheVal + " [0x" + Integer.toHexString(netCacheVal) +"] , edgeTime     = " + edgeTime + ", originTime   = " + originTime
        + ", reqHeaderSize= " + reqHeaderSize
        + ", reqBodySize  = " + reqBodySize + ", reqTotalSize = " + reqTotalSize + ", repHeaderSize= " + repHeaderSize + ", repBodySize  = " + repBodySize
        + ", repTotalSize = " + repTotalSize + ", errorCount   = " + errorCount + ", repCode      = " + repCode
        + ", url_len = " + urlLen + ", url = " + url + ", urlNullTerminate = " + urlNullTerm 
        + ", sample_len = " + sampleLength + ", sampleLabel = " + sampleLabel
        + ", sampleNullTerminate = " + sampleNameNullTerm + ", hostId = " + hostId;

    if(CavJMBackendListener.debugLevel > 1)
      log.debugLog(className, "JMeterRecord_URL", "", "", data);

    } catch (Exception e) {
      log.errorLog(className, "JMeterRecord_URL", "", "", "Error- " + e.getMessage());
      log.stackTraceLog(className, "JMeterRecord_URL", "", "", "Error trace :", e);
    }
  }
}
