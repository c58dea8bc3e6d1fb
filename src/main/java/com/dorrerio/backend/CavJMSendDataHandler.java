package com.dorrerio.backend;

import com.dorrerio.common.log.CavJMListenerLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.jmeter.control.TransactionController;
import org.apache.jmeter.protocol.http.sampler.HTTPSampleResult;
import org.apache.jmeter.samplers.SampleResult;

public class CavJMSendDataHandler implements CavJMConstants {
  String className = CavJMSendDataHandler.class.getSimpleName();
  private ByteBuffer bb;
  int pcktLengthPosition = 0;
  CavJMListenerLog cavJMListenerLog = CavJMBackendListener.cavJMListenerLog;

  private int pageId = -1;
  private int transactionId = -1;
  private short gHostId = -1;
  private int sessionInstance = 0;
  long timeStamp = -1;
  private int netCacheVal = 0;
  private int edgeTime = -1;
  private int originTime = -1;
  private int totalEdgeTime = -1;
  private int totalOriginTime = -1;
  private long items = 0;
  private int lastNetCacheVal = 0;
  private ArrayList<VUser[]> threadGroupInfoList = null;

  private HashMap<String, Integer> pageTable = new HashMap<String, Integer>();
  private HashMap<String, Short> hostTable = new HashMap<String, Short>();
  private HashMap<String, Integer> transactionTable = new HashMap<String, Integer>();

  private CavJMDataContainer dataContainer;
  private boolean isRedirect;
  private boolean isMainUrl;
 public int pageTxMode;
  public int pageTxPrefix;
  public int pageTxParentSampMode;

  public ByteBuffer getReadBuffer()
  {
    return bb.asReadOnlyBuffer();
  }

  public ByteBuffer getBuffer()
  {
    return bb;
  }

  CavJMSendDataHandler(CavJMDataContainer dataContainer) {
    try {
      this.dataContainer = dataContainer;
      // One fixed 64000-byte buffer is reused for every sample. A sample whose packets together
      // exceed this throws BufferOverflowException, which the callers catch and log.
      bb = ByteBuffer.allocate(BUFFER_SIZE);
      // Every multi-byte field in every packet is written little-endian from here on.
      bb.order(ByteOrder.LITTLE_ENDIAN); // default is big endian
      
      threadGroupInfoList = new ArrayList<VUser[]>();
      //pageAsTrxStr is  0-0-0, 1-1-1, etc format, convert in pageTx names spearately
      String pageAsTrxStr = System.getProperty("cavPgAsTx");
      // When the property is absent, all three modes default to 1.
      if (pageAsTrxStr == null) pageAsTrxStr = "1-1-1";
      String modeArr[] = pageAsTrxStr.split("-");
      // Each part must be an integer. A non-numeric part throws, the constructor's catch logs it,
      // and the fields not yet parsed keep their default of 0.
      pageTxMode = modeArr.length > 0 ? Integer.parseInt(modeArr[0]) : 1;
      pageTxPrefix = modeArr.length > 1 ? Integer.parseInt(modeArr[1]) : 1;
      pageTxParentSampMode = modeArr.length > 2 ?  Integer.parseInt(modeArr[2]) : 1;
      
      cavJMListenerLog.debugLogAlways(className, "CavJMSendDataHandler()" , "", "", 
          "DataHandler initialized successfully... pageTxMode = " + pageTxMode + ", pageTxPrefix = " + pageTxPrefix + ", pageTxParentSampMode = " + pageTxParentSampMode);
      
        
    } catch (Exception e) {
      cavJMListenerLog.stackTraceLog(className, "contructor", "", "", "Error in initialization : ", e);
    }
  }

  /**
   * Resets the buffer and the per-sample server-timing and redirect state. It runs after each
   * top-level sample so that nothing carries over into the next one.
   */
  public void clearData()
  {
    bb.clear();
    netCacheVal = 0;
    edgeTime = -1;
    originTime = -1;
    totalEdgeTime = -1;
    totalOriginTime = -1;
    lastNetCacheVal = 0;
    isRedirect = false;
    isMainUrl = false;
  }

  public void updatePacketLengthInBuff(int totalPacketSize)
  {
    try {
      if (CavJMBackendListener.debugLevel == 4) cavJMListenerLog.debugLog(className, "updatePacketLengthInBuff" , "", "", "position " + pcktLengthPosition + ", length =" + (totalPacketSize - pcktLengthPosition - 4 )); 
      // Fills the 4-byte slot reserved by writeMsgHeader with the length of the packet after that
      // slot. For example, a slot at 100 and a total size of 180 give 180 - 100 - 4 = 76 bytes.
      bb.putInt(pcktLengthPosition, (totalPacketSize - pcktLengthPosition - 4) );
    } catch (Exception e) {
      cavJMListenerLog.stackTraceLog(className, "updatePacketLengthInBuff" , "", "", "sample " + items + "Exception occurs in updateing length of packet at position = " + pcktLengthPosition + ", total packet size = " + totalPacketSize, e);
    }
  }

  public void writeMsgHeader(short opCode, VUser vuser)
  {
    writeMsgHeader(opCode, (byte)0, vuser);
  }

  public void writeMsgHeader(short opCode, byte urlPageType, VUser vuser)
  {
    try {
      // Records where this packet starts so updatePacketLengthInBuff can patch its length in
      // later, and so error handlers can rewind the buffer to drop a half-written packet.
      pcktLengthPosition = bb.position();
      // Placeholder for the packet length. It is overwritten once the whole body has been written.
      bb.putInt(0); // legth position
      bb.putShort(opCode); // msg type
      bb.put((byte) 1); // TODO we need to find use of proto version
      bb.put(urlPageType); // we are using this field for urltype , used for http packet ony
      bb.putLong(items); // sample id
      bb.putInt(vuser.getUserId()); // userId
      bb.putInt(0); // hits/sesion (max value)
    } catch (Exception e) {
      cavJMListenerLog.stackTraceLog(className, "writeMsgHeader" , "", "", "sample " + items + "Exception - opcode =" + opCode + ", at position = " + bb.position(), e);
      // Rewinds to the packet start so a partly written header is not left in the buffer.
      bb.position(pcktLengthPosition);
    }
  }

  public void addJMeterSample(SampleResult sampleResult) {

    int threadGroupId = 0;
    int userId = 0;
    String threadName = null;
    try {
      timeStamp = System.currentTimeMillis();
      if(sampleResult.getEndTime() == 0){
        sampleResult.setEndTime(timeStamp);
      }
      items++;
      threadName = sampleResult.getThreadName();
      
      try {
        // A sample with no thread name is dropped without writing anything, but it has already
        // been counted in items.
        if (threadName == null || threadName.equals("")) {
          cavJMListenerLog.debugLogAlways(className, "addJMeterSample", "", "", "threadName is " + threadName + " for sample = " + sampleResult.getSampleLabel() + ", response Message :" + sampleResult.getResponseMessage());
          return;
        }
        //Note, if name of user is changed or some other change in string then check it 
        threadGroupId = Integer.parseInt(threadName.substring(threadName.lastIndexOf(" ") + 1, threadName.lastIndexOf("-")));
        userId = Integer.parseInt(threadName.substring(threadName.lastIndexOf("-") + 1, threadName.length()));
        threadGroupId--;//we are getting thread group id as name is Thread Group 1, so in java it starts with 0
      } catch (Exception e) {
        threadGroupId = 0;//put in defalt threadGroup
        userId = 0;//put it under default user
        cavJMListenerLog.stackTraceLog(className, "addSimpleModeSample", "", "", "Exception in getting threadid and user id from thread Name = " + threadName, e);
      }
      if (cavJMListenerLog.debugLevel > 0)
        cavJMListenerLog.debugLog(className, "addSimpleModeSample", "", "", "TG =" + threadGroupId + ", uid = " + userId);
      VUser vuser = updateThreadGroupList(threadGroupId, userId, sampleResult.getStartTime());
      // A new session starts when the user has been idle for SESSION_IDLE_LIMIT, when the session
      // has been open for THRESHOLD, or when it has reached MAX_PAGE_HIT_IN_SESSION pages. The old
      // session's end message is written before this sample's packets.
      if ((sampleResult.getStartTime() - vuser.getLastSampleEndTime() >= SESSION_IDLE_LIMIT) || (sampleResult.getStartTime() - vuser.getSessionStartTime() >= THRESHOLD) || (vuser.getPageInstance() >= MAX_PAGE_HIT_IN_SESSION)) {
        // end the last session bcoz new session started so
        endSession(vuser, sampleResult.getStartTime());
      }

      //pageAsTrxStr is  0-0-0, 1-1-1, etc format, convert in pageTx names, i.e. 0, 1 respectively...
      //  pageTxMode = 0 : Don't support page as transaction 
      //            1 : Page as transaction with name as {page name} or tx instance 
      //            2 : Page as transaction with name as {page name}_success/fail ...
      //            3 : Page as transaction with name as {page name}_{nserror string} ...
      parseJMeterSample(sampleResult, vuser, -1, "", -1, false, "");
      
      // The end time is recorded only after parsing, so the idle check for the next sample
      // measures from the end of this one.
      vuser.setLastSampleEndTime(sampleResult.getEndTime());
      // Everything written for this sample, including nested sub-samples, is sent as one block.
      // New-object messages are the exception, because they are sent and cleared as soon as they
      // are written.
      if (bb.position() != 0) {
        dataContainer.dumpData(getReadBuffer(), bb.position());
      }
      clearData();
    } catch (Exception e) {
      cavJMListenerLog.stackTraceLog(className, "addSimpleModeSample" , "", "", "sample " + items + "Exception occurs in adding sample - ", e);
    }
  }

  // dispatch the sample by its kind: http sample or transaction controller sample
  private void parseJMeterSample(SampleResult sampleResult, VUser vuser, int txId, String txName, int mainPageId,
      boolean isSubSample, String parentPageName) {
    if(sampleResult instanceof HTTPSampleResult){
      collectHttpData(sampleResult, vuser, txId, txName, mainPageId, isSubSample, parentPageName);
    }else if(TransactionController.isFromTransactionController(sampleResult)) {
      collectTransactionData(sampleResult, vuser, mainPageId, isSubSample);
    }else{
      //FIXME:: what to do in this case?
      cavJMListenerLog.debugLogAlways(className, "parseJMeterSample", "", "", "Unsupported Sample found .. " + sampleResult.getSamplerData());
    }
  }

  /**
   * Lazily grows the per-group user arrays and creates a VUser on first sight. Every VUser gets a
   * fresh value from the shared sessionInstance counter, and the start time falls back to
   * timeStamp when the sample has no start time. Any exception returns null, and the caller's
   * catch then ends up handling that sample.
   */
  private VUser updateThreadGroupList(int threadGroupId, int userId,  long sampleStartTime)
  {
    try {
      //update threadGroupList for new thread id
      if(threadGroupId >= threadGroupInfoList.size()){
        //make array of user for this threadId
        for(int i = threadGroupInfoList.size(); i<= threadGroupId; i++){
          threadGroupInfoList.add(i, new VUser[INIT_VUSER]);
        } 
      }

      VUser[] userArr = threadGroupInfoList.get(threadGroupId);

      //update user array to incorporate new user
      if(userId >= userArr.length){
        //resize the current user array to hold userId plus INCREMENT_VUSER more
        cavJMListenerLog.debugLogAlways(className, "updateTGA", "", "", "userid = " + userId + " is more than available vuser array for threadGroupId = " + threadGroupId + ", array size = " + userArr.length + "increasing  vuser array with increment size of " + INCREMENT_VUSER);
        VUser[] newUserArr = new VUser[userId + INCREMENT_VUSER];
        System.arraycopy(userArr, 0, newUserArr, 0, userArr.length);
        userArr = newUserArr;
        threadGroupInfoList.set(threadGroupId, userArr);
      }

      VUser vuser = userArr[userId];
      if(vuser == null){
        //vuser not exist, make it 
        if(cavJMListenerLog.debugLevel > 0){  
          cavJMListenerLog.debugLog(className, "updateTGA", "", "", "new user id = "  + userId + " started for threadId = " + threadGroupId);
        }
        // The packed id puts the group in the top 8 bits and the user in the low 24 bits.
        vuser = userArr[userId] = new VUser(sessionInstance, sampleStartTime != 0 ? sampleStartTime : timeStamp, calculateThreadGroupWithUserId(threadGroupId, userId));
        sessionInstance++;
      }
      return vuser;

    } catch (Exception e) {
      cavJMListenerLog.errorLog(className, "updateThreadGroupList", "", "", "threadgroupid = " + threadGroupId + ", userid = " + userId + ", threadgroup list size = " + threadGroupInfoList.size()); 
      cavJMListenerLog.stackTraceLog(className, "collectSimpleModeTransStats", "", "", "Exception = " , e);
      return null;
    }


  }


  /**
   * Sends end-session messages for every user whose session is still open, meaning pageInstance is
   * not -1. Output is flushed per thread group, so one group's messages must fit in the buffer.
   */
  void endSessionForAllVUSer(long endTime)
  {
    cavJMListenerLog.debugLogAlways(className, "endSessionForAllVUSer", "", "", "ending all user sessions called from teardown of jmeter");
    for(int threadId = 0; threadId < threadGroupInfoList.size(); threadId++)
    {
      int counter = 0;
      if(cavJMListenerLog.debugLevel >2)
        cavJMListenerLog.debugLog(className, "endSessionForAllVUSer", "", "", "ending all user sessions of threadId = "  + threadId);
      VUser[] userArr = threadGroupInfoList.get(threadId);
      if(userArr != null) {
        for(int userIndex = 0; userIndex < userArr.length; userIndex++){
          VUser vuser = userArr[userIndex];
          if(vuser != null && vuser.getPageInstance() != -1){ // true if user object exists and session not end yet
            sendEndSessionMsg(vuser, endTime);
            counter++;
          }  
        }
        cavJMListenerLog.debugLogAlways(className, "endSessionForAllVUSer", "", "", "end session done for " + counter + " vusers for threadId = "  + threadId);
        // This dump runs even when no user in the group had an open session.
        dataContainer.dumpData(getReadBuffer(), bb.position());
        bb.clear();
      }
    }
  }

  void sendEndSessionMsg(VUser vuser, long endTime)
  {
    writeMsgHeader(SESS_RECORD_OPCODE, vuser);
    bb.putLong(vuser.getSessionStartTime()); // session start time
    bb.putLong(endTime); // session end time (endTime of last component of session)
    bb.putInt(vuser.getSessionInstance()); // session inst on  user (0 based)
    // A last status of 0 ends the session with status 0. Code 26 maps to 3, and any other non-zero
    // code maps to 1.
    byte sessionStatus = vuser.getLastHttpStatus() == 0 ? vuser.getLastHttpStatus() : (vuser.getLastHttpStatus() == NS_USEONCE_ABORT ? NS_SESSION_ABORTED : NS_REQUEST_ERRMISC);
    bb.put(sessionStatus); //session status 
    updatePacketLengthInBuff(bb.position());
    if(cavJMListenerLog.debugLevel > 0)
      cavJMListenerLog.debugLog(className, "sendEndSessionMsg", "", "", "end session called for userId=" + vuser.getUserId() + " ,session instance = " + vuser.getSessionInstance());
  }

  /**
   * After reporting the old session, the user is reset with a fresh, globally unique session
   * instance that starts at the new sample's start time.
   */
  public void endSession(VUser vuser, long newSampleStartTime)
  {
    sendEndSessionMsg(vuser, newSampleStartTime);
    vuser.reset(newSampleStartTime, sessionInstance);
    sessionInstance++;
  }

  /**
   * Assigns transaction ids in order of first sighting, starting at 0. The first sighting also
   * sends, flushes and clears a type-2 new-object message, so this should not run while another
   * packet is only partly written.
   */
  public int getTxID(String currentTxName, VUser vuser)
  {
    int currentTxId;
    if (!transactionTable.containsKey(currentTxName)) {
      transactionId++;
      currentTxId = transactionId;
      transactionTable.put(currentTxName, transactionId);
      sendNewObjectDiscoveredMsg(TRANSACTION, transactionId, currentTxName, vuser);
    } else {
      currentTxId = transactionTable.get(currentTxName);
    }
    return currentTxId;
  }

  public void collectTransactionData(SampleResult sampleResult, VUser vuser, int pageId, boolean isSubSample){
    collectTransactionData(sampleResult, vuser, pageId, isSubSample, false);
  }
  
  /**
   * Sub-results are handled before this transaction's own packet is written. Their packets, and
   * any new-object messages they trigger, are therefore already in the buffer or already sent
   * before this header's start position is taken. Returns -1 if writing fails.
   */
  public int collectTransactionData(SampleResult sampleResult, VUser vuser, int pageId, boolean isSubSample, boolean isPageAsTransaction){


    try {
      String txName = getTxNameBasedOnMode(sampleResult, isPageAsTransaction);
      cavJMListenerLog.debugLog(className , "collectTransactionData", "", "", "txName : " + txName + "isTransactionAsPage : " + isPageAsTransaction);

      // processing for Parent Transaction Processing Start Here
      int currentTxId = getTxID(txName, vuser);
      // Incremented before the packet is written, so the instance written below already counts
      // this transaction.
      vuser.incTransactionInstance(); // increamenting TX instance;

      // processing for Parent Transaction Processing END Here
      if (!isPageAsTransaction) {
        //check for child transactions and process
        SampleResult[] subResults = sampleResult.getSubResults();
        // When a page is treated as a transaction, the sub-results are skipped here because
        // collectHttpData handles them under the page.
        for(SampleResult sample : subResults){
          parseJMeterSample(sample, vuser, currentTxId, txName, -1, isSubSample, "");
        }
      }
      
      writeMsgHeader(TX_OPCODE, vuser);
      long endTime = sampleResult.getEndTime() != 0 ? sampleResult.getEndTime() : timeStamp;
      long startTime = sampleResult.getStartTime() != 0 ? sampleResult.getStartTime() : timeStamp;
      bb.putLong(sampleResult.getSentBytes()); // bytes sent
      bb.putLong(sampleResult.getBytesAsLong()); // bytes received
      bb.putLong(startTime); // TX start time in ms
      bb.putLong(endTime); // TX end time in ms
      bb.putInt(currentTxId); // TX ID
      bb.putInt(vuser.getSessionInstance()); // session Instance
      bb.putInt(sampleResult.getAllThreads()); // number of active threads
      bb.putInt((int)sampleResult.getTime()); // completion time in ms
      bb.putInt(totalEdgeTime); // edgetime in ms
      bb.putInt(totalOriginTime); // origin time in ms
      bb.putInt(lastNetCacheVal); // content
      bb.putInt(sampleResult.getErrorCount()); //errorCount
      if (sampleResult.isSuccessful()) {
        bb.put((byte) 0); // succ status
      } else {
        bb.put((byte) 1); // fail status
      }
      bb.put((byte) -1); // ssl session reused
      bb.put(vuser.getLastHttpStatus());// http status
      // Leaves one byte unwritten for the page completion status. Because the buffer is cleared,
      // not zeroed, this byte holds whatever an earlier packet left there.
      bb.position(bb.position() + 1);// page completion status for transaction
      bb.putShort(vuser.getTransactionInstance());// transaction instance per session
      bb.putShort((short) -1);// commitOrRollback
      // The length is the byte count of the name as written below, in the default charset.
      bb.putShort((short) txName.getBytes().length);//TX Name length
      
      // write the data for ResponseTime and PageInstance List
      TxNode node = vuser.getTxNode(currentTxId);
      
      cavJMListenerLog.debugLog(className, "collectTransactionData", "", "", "node = " + node);
      // getTxNode is expected to return a node for this id. If it returns null, the exception
      // rewinds this packet.
      bb.putShort(node.getNumPages()); // no of pages in the page instance list
      for(Short pgIns: node.getPageInstanceList()){
        bb.putShort(pgIns.shortValue()); // pag instance list
      }
      bb.put(txName.getBytes());//TX Name
      bb.put((byte) 0); // null character
      updatePacketLengthInBuff(bb.position());

      resetTransactionStats(currentTxId, vuser.getTransactionInstance());
      return currentTxId;
    } catch (Exception e) {
      cavJMListenerLog.stackTraceLog(className, "collectSimpleModeTransStats" , "", "", "sample " + items + "Exception occurs in adding sample at buffer position  = " + bb.position(), e);
      bb.position(pcktLengthPosition); // reset the position
    }
    return -1;
  }
  
  /**
   * Without page-as-transaction, the sample label is used as is. Otherwise the name depends on
   * pageTxMode, and "tx_" is prefixed only when pageTxPrefix is 0. For example, in mode 2 with
   * prefix 0, a failed "Login" becomes "tx_Login_Fail". Any mode other than 1 to 3 returns the
   * bare label.
   */
  public String getTxNameBasedOnMode(SampleResult sampleResult, boolean isPageAsTransaction){
    String currentTxName = sampleResult.getSampleLabel();
    String prefix  = pageTxPrefix == PAGE_AS_TRANSACTION_PREFIX ? "tx_" : "";
    //TODO: check if jmeter give tx name as ""
    if(currentTxName == null || currentTxName.equals("")){
      currentTxName = "TxNameWithZeroLength";
    }        
    
    if (isPageAsTransaction == false) { 
      return currentTxName;
    }else if(pageTxMode == PAGE_AS_TRANSACTION){ //default mode
      return prefix + currentTxName; 
    }else if(pageTxMode == PAGE_AS_TRANSACTION_DIST_SUCC_FAIL){ //append success and failure based on transaction result 
      if(sampleResult.isSuccessful()){
        return prefix + currentTxName + _SUCCESS; 
      }else {
        return prefix + currentTxName + _FAIL;
      }
    }else if(pageTxMode == PAGE_AS_DIFF_TRANSACTION){ //append success or NS like failure type (_2xx, _ConFail, ...)
      if(sampleResult.isSuccessful()){
        return prefix + currentTxName + _SUCCESS; 
      } else {
        return prefix + currentTxName + getNSErrorMsg(getNSErrorCode(sampleResult));
      }
    }
    return currentTxName;
  }

  /**
   * Only the cache value is reset. The totals for edge and origin time are cleared solely by
   * clearData.
   */
  private void resetTransactionStats(int txId, short txInstance) {
    //reset stats of transaction to collect fresh stats for next Instance
    lastNetCacheVal = 0;
  }

  /**
   * Called from inside other packet writers, for example when getTxID or getHostId runs
   * mid-sample. It sends the buffer contents up to this point and then clears it.
   */
  private void sendNewObjectDiscoveredMsg(byte type, int id, String name, VUser vuser) {
    writeMsgHeader(JMETER_OPCODE_NEW_OBJECT, vuser);
    bb.putInt(id); // id
    bb.put(type); // object type (script = 0;page = 1;trx = 2;host = 3;)
    bb.position(bb.position() + 1);// padding byte
    bb.putShort((short) name.getBytes().length); // length of name
    bb.put(name.getBytes()); // add name as var len
    bb.put((byte) 0); // null charr
    updatePacketLengthInBuff(bb.position());

    // dump him
    dataContainer.dumpData(getReadBuffer(), bb.position());
    // Any packets written earlier in the same buffer are sent along with this one before the
    // clear.
    bb.clear(); // reset the buffer for last packet, clear will not clear the buffer but the positions and limit
  }


  private void collectHttpData(SampleResult sampleResult, VUser vuser, int txId, String txName, 
             int parentPageId, boolean isSubSample, String parentPageName) {

    // Until this sample's own packet is begun, the buffer holds only complete packets.
    boolean isPacketStarted = false;
    try {

      byte urlPageType = -1;

      /*1. find  transaction from transaction controller 
            //if there then parent is got if its a sub sample get its parent else dont
        2. find pageId, for new url API name "" use "UrlWithZeroLength" for ""and null"
        3. find urlId, for existing URL
        4. find hostId, which is internally done by these function
        5. code for page is page from all excpet API */
      String pageName = sampleResult.getSampleLabel();
      if (pageName == null || pageName.equals("")) {
        pageName = "UrlWithZeroLength";
        sampleResult.setSampleLabel(pageName);
      }
      cavJMListenerLog.debugLog(className , "collectHttpData", "", "", "outside collect -- txId = " + txId + " : TRANSACTION_AS_PAGE = " + pageTxMode);
      // A parentPageId of -1 marks a page-level sample. Sub-samples inherit the parent page id and
      // skip page and transaction bookkeeping.
      if (parentPageId == -1) {
        //URL is not sub URL url is pageURL
        
        //check if sample is independent TX of shall we count this in same TX as pageURL
        boolean isPageAsTX = ((txId == -1 || pageTxParentSampMode == GENERATE_PARENT_SAMPLE) && pageTxMode != NO_PAGE_AS_TRANSACTION ) ? true : false; 
         
        //TODO:check for APIs also if they are coming inside TG as controller or as HttpSample
        if (isPageAsTX) {
          String currentTxName = getTxNameBasedOnMode(sampleResult, true);
          //if not avalilable for first time, called new object discovered
          //this will add and start new session is 0,0 for this transaction and time is transaction start time
            txId = getTxID(currentTxName, vuser); // here we are taking txName = currentTxName for NS like error message.
        }
        //chack if page is already found or new page has came
        if (!pageTable.containsKey(pageName)) { //if not exist then add in table and send newObject Disccovedred msg
          pageId++;
          parentPageId = pageId;
          pageTable.put(pageName, pageId);
          sendNewObjectDiscoveredMsg(PAGE, pageId, pageName, vuser);
        } else { //if exist then get from table
          parentPageId = pageTable.get(pageName);
        }
        parentPageName = pageName;

        // The page instance is bumped for page-level samples only, before the transaction packet
        // and the page's own packet, so both carry the new value.
        vuser.incPageInstance(); // incresed page instance when context switch and url is page URL 

        // processing for Parent Transaction Processing Start Here
        if (txId != -1) {
          vuser.updatePgInsData(txId); //update poja/PageInstance/ResponseTime for current Pages
        }
       
        // processing for Parent Transaction Processing END Here
        if (isPageAsTX) {
          // The page's transaction packet is written before any resources and before the page's
          // own HTTP packet.
          collectTransactionData(sampleResult, vuser, -1,  isSubSample, true); //parent page -1 means no parent
          //TODO: send async msg for txd_trx_page_dtl (txid, pageId, avg of complation time, cout, min & max) for this transaction and page
        }
      }
      
      if (cavJMListenerLog.debugLevel > 1) { 
        cavJMListenerLog.debugLog(className , "collectHttpData", "", "", "SampleName = " + pageName + ", pageId = " + parentPageId + ",pageInstance = " + vuser.getPageInstance() + ", txId = " + txId + ", txName = " + txName + ", isSubSample = " + isSubSample + ", parentPageName = " + parentPageName);
      }

      //check for child transactions and process them
      SampleResult[] subResults = sampleResult.getSubResults();
      // Page type codes are 10 for a page without resources, 2 for a page with resources, 8 for a
      // sub-URL that is the main page URL, and 4 or 16 for other sub-URLs. For sub-samples, the
      // flags isRedirect and isMainUrl track a redirect chain so that the first non-redirect
      // response, or the first 2xx/304 after a redirect, is marked as the main URL.
      if (subResults.length == 0 && isSubSample == false) {
        urlPageType = 10; // page with no resources
      } else if (isSubSample == true) // if suburl then it is inline url
      {
        // A response code that is not numeric throws here, and the catch below drops this sample's
        // packet.
        if(isRedirectURL(sampleResult.getResponseCode())){
          isRedirect = true;
          urlPageType = JMETER_FLAGS_MAIN_REDURL;//ADD_RSrc_URL
        } else if (isMainUrl == false && isRedirect == false) {
          urlPageType = JMETER_FLAGS_MAIN_URL;// MAIN_PAGE_URL
          isMainUrl = true;
        } else if (isRedirect == true && is2XX(sampleResult.getResponseCode())){
          urlPageType = JMETER_FLAGS_MAIN_URL; // Main_PAGE_URL
          isRedirect = false;
          isMainUrl = true;
        }else {
          urlPageType = JMETER_FLAGS_INLINE_URL; // ADD_RSrc_URL
        }
      } else if (subResults.length > 0 && isSubSample == false) { // if parent sample and have child simson page type = 2
        //TODO: check for child transactions and process them
        // Each page looks for its own main URL, so no flag carries over from an earlier page.
        isRedirect = false;
        isMainUrl = false;
        for(SampleResult sample : subResults){
          // Child resources are written before the parent page's own packet.
          parseJMeterSample(sample, vuser, txId, txName, parentPageId, true, parentPageName);
        }
        urlPageType = JMETER_FLAGS_PAGE;// page with resources
      } else if (cavJMListenerLog.debugLevel > 0)
        cavJMListenerLog.debugLogAlways(className, "collectHttpData", "", "", "no page/url type found...");

      long endTime = sampleResult.getEndTime() != 0 ? sampleResult.getEndTime() : timeStamp;
      long startTime = sampleResult.getStartTime() != 0 ? sampleResult.getStartTime() : timeStamp;
      long latency =  sampleResult.getLatency(); 

      //function get headerinfo and get server timing from that
      getServerTimings(sampleResult.getResponseHeaders()); // get edge time net cache and origin time

      //get hostId from internal function of sampleResult's URL object
      short hostId = getHostId(sampleResult, vuser); //send newObject msg if this is new host

      // processing for Parent Transaction Processing Start Here
      // FIXME: last http status will be used only after the transaction closed.
      if (txId != -1) {
        //aggregate data to transaction
        lastNetCacheVal = netCacheVal;
      }

      isPacketStarted = true;
      writeHeaderForHttpData(sampleResult, vuser, urlPageType, parentPageId, txId, txName,
          pageName, hostId, endTime, startTime, latency);
      CavJMBackendListener.cavJMTracer.dumpSample(vuser, parentPageId, sampleResult, bb, txName, urlPageType, parentPageName);

    } catch (Exception e) {
      cavJMListenerLog.stackTraceLog(className , "collectHttpData", "", "",  "sample " + items + " Exception occurs in adding Http sample buffer position = " + bb.position(), e);
      if (isPacketStarted)
        bb.position(pcktLengthPosition); // reset the position
    }

  }

  /**
   * Field order and widths must match the reader's layout exactly. Changing any field shifts
   * everything after it.
   */
  private void writeHeaderForHttpData(SampleResult sampleResult, VUser vuser, byte urlPageType,
      int parentPageId, int txId, String txName, String pageName, short hostId, long endTime,
      long startTime, long latency) {
    //TODO::pending send header based on what is received from child
    //Note: see the order with header file
    //write packet length, packet type and packet version 
    writeMsgHeader(HTTP_OPCODE, urlPageType, vuser);
    int respTime = (int)sampleResult.getTime();
    bb.putLong(timeStamp);
    bb.putLong(startTime); // TODO:: check if it is correct
    bb.putLong(endTime);
    bb.putInt(parentPageId);
    bb.putInt(txId);
    bb.putInt(vuser.getSessionInstance());
    bb.putInt(sampleResult.getAllThreads());
    bb.putInt(respTime);
    bb.putInt(-1);  //FIXME: DNS lookup time, how to get this value from jmeter???
    bb.putInt((int) sampleResult.getConnectTime());
    bb.putInt(-1); // request write time (not used for engine)
    // Wait time is latency minus connect time. For example, a latency of 120 and a connect time of
    // 20 give 100.
    bb.putInt((int) latency - (int) sampleResult.getConnectTime());
    // Download time is response time minus latency, floored at 0. For example, 300 - 120 = 180.
    int downloadTime = (int) (respTime - latency);
    bb.putInt(downloadTime > 0 ? downloadTime : 0); // download time differnce of time and latency

    //find http response code from sampleResult for flag, we are finding api code instead
    byte status = -1;
    if (sampleResult.isSuccessful()) {
      status = 0;
    } else {
      status = getNSErrorCode(sampleResult);
    }
    
    vuser.setLastHttpStatus(status); // keeping http status in which session is going to terminated
    bb.put(status); // http status
    // Skips 3 reserved bytes without writing them.
    bb.position(bb.position() + 3);// (1 + 1+ 1)reserver, content encode and numClientCerts }
    
    bb.putInt((netCacheVal != 0) ? netCacheVal : 0 ); //or shall we dump -1
    bb.putInt(edgeTime);
    bb.putInt(originTime);
    aggAndResetServerTiming(vuser.getTransactionInstance()); // aggregate data to transaction
    bb.putInt(sampleResult.getRequestHeaders().length());
    int bytesSent = (int) sampleResult.getSentBytes();
    bb.putInt(bytesSent - sampleResult.getRequestHeaders().length());

    bb.putInt(bytesSent);
    bb.putInt(sampleResult.getHeadersSize());
    bb.putInt(sampleResult.getBodySize());
    bb.putInt(sampleResult.getBytes());
    // Writes -1 rather than 0 when there are no errors.
    bb.putInt((sampleResult.getErrorCount()) != 0 ? sampleResult.getErrorCount() : -1); //memory for error errCnt
    try {
      bb.putInt(Integer.parseInt(sampleResult.getResponseCode()));  //status cod
    }catch(NumberFormatException e){
      bb.putInt(0);
    }

    bb.putShort(vuser.getPageInstance()); //pageInstance
    bb.putShort(vuser.getTransactionInstance()); //transactionInstance
    String url = sampleResult.getUrlAsString();
    if(url == null || url.equals("")){
      url = "UrlWithZeroLength";
    }
    bb.putShort((short) url.getBytes().length); // url len
    
    bb.putShort((short) pageName.getBytes().length); // page name len
    bb.putShort(hostId); //host id

    //variable length string
    bb.put(url.getBytes()); // url
    bb.put((byte) 0); // null character
    bb.put(pageName.getBytes());
    bb.put((byte) 0);

    //update packet length
    updatePacketLengthInBuff(bb.position());
  }

  /**
   * Host ids come from a short counter starting at 0, and a new host triggers a type-3 new-object
   * message. If the URL or host cannot be read, the packet gets -1.
   */
  private short getHostId(SampleResult sampleResult, VUser vuser) {
    try {
      String host = sampleResult.getURL().getHost();
      cavJMListenerLog.debugLog(className , "getHostId", "", "", "host = " + host);
      if (!hostTable.containsKey(host)) {
        //send newObjectMsg for this host
        hostTable.put(host, ++gHostId);
        sendNewObjectDiscoveredMsg(HOST, gHostId, host, vuser);
      }
      return hostTable.get(host);
    } catch(Exception e){
      cavJMListenerLog.stackTraceLog(className , "getHostId", "", "", "Exception in getting hostId, sending -1 ", e);
      return -1;
    }
  }

  private boolean is2XX(String responseCode)
  {
    int respCode = Integer.parseInt(responseCode);
    //responseCode has xxx code, 304 is counted as well
    if(respCode/100 == 2 || respCode == 304) {
      return true;
    }
    return false;
  }
  
  private boolean isRedirectURL(String responseCode)
  {
    int respCode = Integer.parseInt(responseCode);
    //responseCode has xxx code, any 3xx except 304
    if(((respCode/100 == 3) & (respCode != 304 ))) {
      return true;
    }
    return false;
  }
  
  //FIXME:: return only null for success and dont send other string with _
  public String getNSErrorMsg(byte errorCode){
    if(errorCode == NS_REQUEST_CV_FAILURE){
      return "_CVFail";
    }else if(errorCode == NS_REQUEST_ERRMISC){
      return "_MiscErr";
    }else if(errorCode == NS_REQUEST_1xx){ 
      return "_1xx";
    }else if(errorCode == NS_REQUEST_2xx){ 
      return "_2xx";
    }else if(errorCode == NS_REQUEST_3xx){ 
      return "_3xx";
    }else if(errorCode == NS_REQUEST_4xx){ 
      return "_4xx";
    }else if(errorCode == NS_REQUEST_5xx){ 
      return "_5xx";
    }else if(errorCode == NS_REQUEST_BAD_HDR){ 
      return "_PartialHdr";
    }else if(errorCode == NS_REQUEST_CONFAIL){ 
      return "_ConFail";
    }else if(errorCode == NS_REQUEST_TIMEOUT){ 
      return "_T.O";
    }else if(errorCode == NS_REDIRECT_EXCEED){ 
      return "_RedirectLimit";
    }else if(errorCode == NS_DNS_LOOKUP_FAIL){ 
      return "_DNSLookUpFail";
    }else if(errorCode == NS_USEONCE_ABORT){ 
      return "_DataExhausted";
    }else{ 
      return "_MiscErr";
    }
  }

  /**
   * Maps a failed sample to an error code. Any assertion result gives 33, numeric codes map by
   * hundreds, and non-numeric codes are classified by exception name and message text. The numbers
   * must stay in step with getNSErrorMsg.
   */
  private byte getNSErrorCode(SampleResult sampleResult) {
    
    try {
      if(sampleResult.getAssertionResults().length > 0){
        return NS_REQUEST_CV_FAILURE; //assertion error
      }
      int respCode = Integer.parseInt(sampleResult.getResponseCode());
      respCode = respCode / 100;
      switch (respCode) {//FIXME::perhaps it will equal to int value of HTTP_CODE_1XX
        case 0:
          return NS_REQUEST_ERRMISC; // miscellaneous failue like connection timeout.
        case 1:
          return NS_REQUEST_1xx; //HTTP_CODE_1XX (1XX)
        case 2:
          return NS_REQUEST_2xx; // CPRequest::SUCCESS 2xx
        case 3:
          return NS_REQUEST_3xx; // CPRequest::REDIRECTION (3xx)
        case 4:
          return NS_REQUEST_4xx; //HTTP_CODE4XX (4xx)
        case 5:
          return NS_REQUEST_5xx; //HTTP_CODE5XX (5xx)
        // Codes from 600 to 699 are treated as 5xx. Codes of 700 and above fall through to the
        // miscellaneous code 1.
        case 6: // MORE THAN 599 RESPONSE CODE FALLS HERE
          return NS_REQUEST_5xx; //HTTP_CODE5XX (5xx)
        default://miscellaneous failue
          return NS_REQUEST_ERRMISC;
      }
    } catch(NumberFormatException e) {
    // means response is like "non Http respose code" so send protocol error
      String respMsg = sampleResult.getResponseMessage().toLowerCase();
      String respCodeStr = sampleResult.getResponseCode();
      if (CavJMBackendListener.debugLevel > 0) cavJMListenerLog.debugLog(className , "ResponseCodeErr", "", "",  "Response Code = " + respCodeStr + " , Response Message = " + respMsg);
      // A socket exception with some other message returns nothing from this branch and falls
      // through to the final return of 1.
      if (respCodeStr.contains("java.net.SocketException")) {
        if (respMsg.contains("connection reset"))
          return NS_REQUEST_BAD_HDR; // ConnectionBr..
        else if (respMsg.contains("connection refused") ) { // exception = Connection refused, filter as Connection failure
          return NS_REQUEST_CONFAIL; // ConnectionFr..
        }
      } else if (respCodeStr.contains("java.net.SocketTimeoutException")) {
        if (respMsg.contains("connect timed out")) { // exception = connect timed out, filter as Connection failure
          return NS_REQUEST_CONFAIL; // ConnectionFr..
        } else if (respMsg.contains("read timed out")) { // exception = Read timed out, filter as Network T.O
          return NS_REQUEST_TIMEOUT; // Network T.O
        }
      } else if (respCodeStr.contains("java.net.ConnectException") || respCodeStr.contains("org.apache.http.conn.httphostconnectexception") || respMsg.contains("connection refused") || respMsg.contains("connection timed out")) {
        return NS_REQUEST_CONFAIL; // ConnectionFr..
      } else if (respMsg.contains("exceeded the maximum number of redirects") || respCodeStr.contains("java.io.IOException")) {
        return NS_REDIRECT_EXCEED; // RedirectionLimit
      } else if (respCodeStr.contains("java.net.UnknownHostException")) {
        return NS_DNS_LOOKUP_FAIL; // DNS_LOOKUP_F..
      } else if (respMsg.indexOf("<EOF>") != -1) {
        return NS_USEONCE_ABORT; // DATA_EXHAUSTED
      } else {
        return NS_REQUEST_ERRMISC; // miscellaneous failue like connection timeout.
      }
    }
  
    return NS_REQUEST_ERRMISC; //miscellaneous failue
  }

  private void aggAndResetServerTiming(long txnInstance) {
    
    //TODO: find meaning of txn instance with no change in Perl engine.c
    if((txnInstance != 0 && edgeTime != -1 ) || originTime != -1){
      if(totalEdgeTime == -1) {
        totalEdgeTime = 0;
      }
      if(totalOriginTime == -1){
        totalOriginTime = 0;
      }
      if(edgeTime != -1) {
        totalEdgeTime += edgeTime;
      }
      if(originTime != -1){
        totalOriginTime += originTime;
      }
    }
  }
  
  // 0 = hit, 1 = miss, 2 = revalidate, -1 = unknown
  private int getCacheTypeByValue(String valType) {

    if (valType.startsWith("hit"))
      return 0;
    else if (valType.startsWith("miss"))
      return 1;
    else if (valType.startsWith("revalidate"))
      return 2;
    else
      return -1;
  }
  
  private void getServerTimings(String headers) {
    try {
      originTime = -1;
      edgeTime = -1;
      netCacheVal = 0;
    //Server-Timing: edge=13, origin=91.506, Cache: edge-miss, parent-hit, origin-hit
    //x-cache-hits: 1, 1
      String serverMarker = "server-timing:";
      String xCacheMarker = "x-cache:";
      String edgeMarker = "edge";
      String originMarker = "origin";
      // Headers are lowercased and stripped of spaces before matching. Unparseable edge or origin
      // values stay at -1.
      String[] headerArr = headers.split("\n");
     for(String headerLine: headerArr){
        headerLine = headerLine.toLowerCase();
        headerLine = headerLine.replaceAll(" ", "");
        //line : x-cache:hit, miss
        if(headerLine.startsWith(xCacheMarker)){
          String dataArr[] = headerLine.split(":");
          int result = -1;
          if(dataArr.length >= 2){
            result = getCacheTypeByValue(dataArr[1]);
            switch (result) {
              case 0:
                // Cache flags are ORed into netCacheVal across header lines. Unrecognised values
                // set 0x10000.
                netCacheVal |= HIT_FROM_CLOUD_FRONT;
                break;
              case 1:
                netCacheVal |= MISS_FROM_CLOUD_FRONT;
                break;
              default:
                netCacheVal |= NW_CACHE_STATS_CACHEABLE_UNKNOWN;
                break;
            }
          }
        //line : server-timing: edge=13, parent=2;desc=parent, orgin=0, edge-miss, parentf-hit   
        } else if(headerLine.startsWith(serverMarker)){
          headerLine = headerLine.substring((headerLine.indexOf(serverMarker) + serverMarker.length()));
          String[] dataArr = headerLine.split(",");
          for(String key: dataArr) {
            // For a key without "=", value stays null, and the key sets no cache flag.
            String val[] = key.split("=");
            String value = null; 
            if(val.length > 1){
              value = val[val.length-1].trim();
            }
            if(key.startsWith(edgeMarker)){
              try {
                edgeTime = Integer.parseInt(value);
              }catch(NumberFormatException e) {
                edgeTime = -1;
              }
            } else if(key.startsWith(originMarker)){
              try {
                originTime = Integer.parseInt(value);
              } catch(NumberFormatException e) {
                originTime = -1;
              }
            } else if(value != null) {
              //value : desc -v2
              switch(getCacheTypeByValue(value)){
                case 0:
                  netCacheVal |= TCP_HIT;
                  break;
                case 1:
                  netCacheVal |= TCP_MISS;
                  break;
                case 2:
                  // There is no break here, so revalidate also sets 0x10000.
                  netCacheVal |= TCP_REFRESH_HIT_AS_HIT;
                  // revalidate is marked as bypassed too
                default:
                  netCacheVal |= NW_CACHE_STATS_CACHEABLE_UNKNOWN;
                  break;
              }
            }
          }
        }
      }  
    } catch(Exception e) {
      if(CavJMBackendListener.debugLevel > 1){
        cavJMListenerLog.errorLog(className , "getServerTimings", "", "", "Headers data for ref = " + headers);
      }
      cavJMListenerLog.stackTraceLog(className ,    "getServerTimings", "", "", "Error - ", e);
    }
  }

  public int calculateThreadGroupWithUserId(int threadGroupId, int userId){
    // The shift assumes threadGroupId fits in 8 bits and userId in 24 bits. Larger values overlap
    // or overflow the sign bit.
    int threadGroupWithUserId = threadGroupId << 24; // upper 8 bit threadGroup Id and lower 24 bit user Id
    threadGroupWithUserId += userId;
    return threadGroupWithUserId;
  }
  
  void dumpRecords() {
    for(int i = 0;i< threadGroupInfoList.size();i++){
      VUser[] vuserArray = threadGroupInfoList.get(i);
      if(vuserArray != null) {
        for(int j =1;j<vuserArray.length && vuserArray[i]!=null;j++) {}
      }
    }
  }
}
