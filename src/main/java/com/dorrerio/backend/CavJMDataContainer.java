/*
 * Queues outgoing bytes from listener threads into a pool of fixed-size little-endian buffers and
 * drains them to a SendData sender from its own thread. writeList holds buffers free for filling,
 * with writeBuffer always its head, and readList holds filled buffers waiting to be sent, with
 * readBuffer its head. dumpData appends records, grows the pool up to maxBuffers when out of room
 * and otherwise discards and marks the state BUF_FULL. run calls sendDataToNS every 200 ms, which
 * sends each queued buffer, recycles it into writeList, sends heartbeats during quiet periods and
 * ends the JVM after a long idle or a failed send.
 */
package com.dorrerio.backend;

import com.dorrerio.common.log.CavJMListenerLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

public class CavJMDataContainer implements Runnable, CavJMConstants
{

  public String className = "CavJMDataContainer";
  public static final int NIO_STATE_INIT     = 0;
  public static final int NIO_STATE_ACTIVE   = 1;
  public static final int NIO_STATE_BUF_FULL = 2;
  public static final int NIO_STATE_CON_FAIL = 3;

  private static final int BREAK_CONNECTION = -1;
  
  private static final Object LOCKER = new Object();

  /**
   * Moves from ACTIVE to BUF_FULL when a record is discarded, back to ACTIVE once enough buffers
   * are recycled, and to CON_FAIL on a send failure or exception.
   */
  public int NIOState = NIO_STATE_INIT;
  
  /**
   * minBuffers is how many buffers one growth step adds, and maxBuffers caps the pool; each buffer
   * holds 256 * 1024 = 262144 bytes, so the default pool tops out at 16 * 262144 = 4 MiB.
   */
  public int minBuffers       = 2;
  public int maxBuffers       = 16;
  public int dataBufferSize   = (256 * 1024);
  /**
   * With 16 buffers in use, 25 * 16 / 100 = 4 free buffers are needed before a BUF_FULL container
   * returns to ACTIVE.
   */
  public int resumeBuffFreePct = 25;

  /**
   * While this is 0, one failed allocation stops allocateBuffers from trying again.
   */
  public int allocAfterFailure = 0;

  public ByteBuffer writeBuffer = null;
  public ByteBuffer readBuffer = null;
  
  
  private ArrayList<ByteBuffer> writeList = new ArrayList<ByteBuffer>();
  private ArrayList<ByteBuffer> readList = new ArrayList<ByteBuffer>();

  public int curBuffers = 0;
  public boolean noPrevAllocFailure = true;

  private int numberofAllocateBuffers = 0;
  private long totalSentToNSCBytes = 0;
  public int discardCount = 0;
  /**
   * Counts bytes accepted but not yet sent; it rises in addDataInSendBuffer and falls in
   * sendDataToNS.
   */
  public int bytesPending = 0;
  public boolean toStopThread = false;
  
  
  private CavJMListenerLog log = null;
  private SendData dataSender;

  private long lastWrittenTS; // this time stamp of last data written to NS.
  private long lastHeartBeatTS;
  int heartBeatCount = 0;
  ByteBuffer heartBeatBuff;
  /**
   * Both intervals come from system properties in milliseconds: a heartbeat after 60000 ms without
   * a send, and a JVM exit after 3600000 ms (one hour) without data.
   */
  long heartBeatTimeInterval = Long.getLong("cavHeartBeatTime", 60000);
  long idleTime = Long.getLong("cavIdleTime", 3600000);
  
  CavJMDataContainer(SendData sendData) {
    // 24 bytes is exactly the heartbeat layout: int 4, short 2, two single bytes, long 8 and two
    // ints 8.
    heartBeatBuff = ByteBuffer.allocate(24);
    heartBeatBuff.order(ByteOrder.LITTLE_ENDIAN);
    dataSender = sendData;
    // log must be set before allocateBuffersOnInit, which logs through it.
    log = CavJMBackendListener.cavJMListenerLog;
    allocateBuffersOnInit();
  }
  
  public int getNIOState() { return NIOState; }
  
  public boolean getToStopThread() { return toStopThread; }
  public void setToStopThread(boolean flag){ toStopThread = flag;}
  
  //called in thread context
  public int dumpData(ByteBuffer data, int len)
  {
    // Returns 0 when the record is queued, and also for null or empty input, which is only logged;
    // a negative value means the record was dropped.
    if(CavJMBackendListener.debugLevel > 0)
      log.debugLog(className, "dumpData","","","method called. Data Size = "+len);
    
    int ret;
    try
    {
      if((data == null) || (len == 0))
      {
        log.errorLog(className, "dumpData","","","Data Size is null or 0  | data : " + data + ", len = " + len);
        return 0;
      }

      ret = addDataInSendBuffer(data, len);
      if(ret >= 0)
        return 0;
      
      // Logs only on the 1st, 10001st, 20001st and so on discard, so a full buffer pool does not
      // flood the log.
      if(discardCount % 10000 == 1){
        log.debugLogAlways(className, "dumpData","","","Warning - No space left in buffer for sending data to NSCollector Before Allocating Buffer. " +
        "Return = " + ret + ". writeListSize = " + writeList.size() + ", readListSize = " + readList.size());
      }
      
      // The append is retried once, and only if at least one new buffer was actually allocated.
      if(allocateBuffers()) {
        ret = addDataInSendBuffer(data,len);
        if(ret < 0) {
          if(discardCount % 10000 == 1){
           log.debugLogAlways(className, "dumpData","","","Warning - No space left in buffer for sending data to NSCollector After Allocating Buffer. " +
           "Return = " + ret + ". writeListSize = " + writeList.size() + ", readListSize = " + readList.size());
          }
        }
      }
      
      // The state change is logged once per transition, not once per dropped record.
      if((ret < 0) && (NIOState != NIO_STATE_BUF_FULL)){
        log.debugLogAlways(className, "dumpData","","","No space left in buffer for sending data to NSCollector. Changing NIO state to buffer full state");
        NIOState = NIO_STATE_BUF_FULL;
      }
      return ret;
    }
    catch(Exception e)
    {
      log.stackTraceLog(className, "dumpData","","","Caught exception in adding monitor data in write buffer.",e);
      return -1;
    }
  }

  /*
   * Append data into the buffer
   * 
   * @return 0 if successfully added to buffer
   * -99 if writeBuffer is null and readBuffer is null
   * -2 if writeBuffer is null but readBuffer is not null
   * -1 if the buffer is full and can't append data
   * -9 if an exception occurred while appending
   */
  private synchronized int addDataInSendBuffer(ByteBuffer data, int bytesToWrite)
  {

    // Synchronized on this container, like moveToReadList and moveToWriteList, so a writer thread
    // and the sender thread never change the lists at the same time; the lock is re-entrant, so
    // the nested moveToReadList call does not block.
    try
    {

      if(null == writeBuffer) {
        log.debugLogAlways(className, "addDataInSendBuffer","","","" +
           " Bytes to Write=" + bytesToWrite + ", but current write buffer is null.");
        discardCount++;
        
        if(null == readBuffer)
          return -99;
        else
          return -2;
      }
      
      // data must be in write mode on entry. Setting the limit to bytesToWrite and the position to 0
      // turns it to read mode over what was written, and again on a retry after a failed append.
      data.limit(bytesToWrite).position(0);
      // Fits in the current buffer: a record that fills it exactly, e.g. 100 bytes into 100
      // remaining, leaves 0 and hands the buffer straight to the send queue.
      if(bytesToWrite <= writeBuffer.remaining())
      {
        writeBuffer.put(data);
        bytesPending += bytesToWrite;
        
        if (writeBuffer.remaining() == 0)
          moveToReadList();
        return 0;
      }
      else if(writeList.size() > 1)
      {
          // With a second free buffer available, the current one is queued for sending and the
          // record goes whole into the next, fresh buffer; a record larger than a whole buffer
          // makes put throw, which ends in the -9 return.
          bytesPending += bytesToWrite;
        int remainSize = writeBuffer.remaining();
        if(bytesToWrite > remainSize)
          moveToReadList();
        writeBuffer.put(data);  
        return 0;
      }
      
      // Only one free buffer left and it lacks room: handing it off would leave no write buffer,
      // so the record is dropped.
      discardCount++;
      return -1; 
    }
    catch(Exception er)
    {
      log.stackTraceLog(className, "addDataInSendBuffer","","","Caught exception in append monitor data into buffer. writeByffer = "+ writeBuffer.position(), er);
      logBufferInfoAtErrorLog(writeBuffer, "Buffer info at the time of exception");
      return -9;
    }
  }
 
  private void flushData()
  {

    log.debugLog(className, "flushData","","","Flusing data if any...");
    // A partly filled write buffer is queued first so its bytes are included in the flush.
    movePartialToReadList();
    int maxLoopCount = 100;
    int sleepTime = 100;
    int i = 0;
    // The loop ends as soon as sendDataToNS returns 0 or a negative value; only a positive return
    // waits 100 ms and sends again.
    for(; i < maxLoopCount; i++) 
    {
      int ret = sendDataToNS();
      if(ret > 0) 
      {
        try {Thread.sleep(sleepTime);}  catch (InterruptedException e) {}
      }
      else
      {
        break;
      }
    }
    // The log message reports the budget as 100 * 100 / 1000 = 10 seconds when every pass was
    // used.
    if(i == maxLoopCount)
      log.debugLog(className, "flushData","","","Flusing of BCI data is not complete in " +(sleepTime*maxLoopCount/1000)+"seconds.");
    else
      log.debugLog(className, "flushData","","","Flusing of BCI data is complete in " +((i+1)*sleepTime/1000)+"seconds.");
  }

  private String getBufferInfo(ByteBuffer bb)
  {
    if(bb == null)
      return "Buffer is null";

    return "ClassVariables :BufferInfo:"
        + " bufferPosition: " + bb.position()
        + ", limit: " + bb.limit()
        + ", remaining: " + bb.remaining()
        + ", totalSentToNSCBytes = "+totalSentToNSCBytes
        + ", PendingBytes = "+bytesPending;
  }

  private void logBufferInfoAtErrorLog(ByteBuffer bb, String msg)
  {
       log.debugLogAlways(className, "logBufferInfoAtErrorLog", "", "", "Message : " + msg + ", " + getBufferInfo(bb));
  }

  //go on send data to NS controller till there is some data in read buffers.
  // called in thread context
  public int sendDataToNS()
  {
    long currentTime;
    try
    {
      // isAvailableReadBuffer queues a partly filled write buffer when nothing is waiting, so data
      // goes out on every 200 ms pass even if no buffer filled up.
      while(isAvailableReadBuffer()) // check read buffers available or not for sending data
      {
        log.debugLog(className, "sendDataToNSC","","","Sending Data to NS Controller of size = "+readBuffer);
        // The size is taken before the send, since sending moves the buffer's position.
        int bytesWritten = readBuffer.remaining();
        if(sendDataToNS(readBuffer) < 0)  // sending data to NS Controller
          return -1;  // the buffer stays queued, to be sent again on the next call
        lastWrittenTS = System.currentTimeMillis();
        // Resetting the heartbeat clock here means heartbeats are only sent when no data has gone
        // out for a full interval.
        lastHeartBeatTS = lastWrittenTS;
           
        log.debugLog(className, "sendDataToNSC","","","Number of bytes written = "+bytesWritten);
        totalSentToNSCBytes += bytesWritten;
        bytesPending -= bytesWritten;

        // The sent buffer is cleared and returned to the free list, which can also end a BUF_FULL
        // state.
        moveToWriteList();
        if(getToStopThread())
          return BREAK_CONNECTION;
      }

      currentTime = System.currentTimeMillis();
      if(currentTime - lastHeartBeatTS >= heartBeatTimeInterval)
      {
        sendHeartBeat();
      }
      // lastWrittenTS changes only on data sends, not heartbeats, so a listener that sends only
      // heartbeats still exits once idleTime passes.
      if(currentTime - lastWrittenTS > idleTime) {
        log.debugLogAlways(className, "JML", "", "","ERROR : JMeter Listener is idle for more than "+idleTime+" ms hence exiting JVM ..");
        dataSender.close();
        System.exit(-1);
      }
      return 0; // when no data in readLsit for sending into NS
    }    
    catch(Exception e)
    {
      log.stackTraceLog(className, "sendDataToNSC","","","Caught exception sending data to NS",e);
      logBufferInfoAtErrorLog(readBuffer,"Exception sending data to NS Collector"+e+"\n");
      NIOState = NIO_STATE_CON_FAIL;
      return -1;
    }
  }
 
  private void sendHeartBeat()
  { 
    try
    {
      heartBeatCount++;
      log.debugLogAlways(className, "JML", "", "","HEART BEAT SENT... after interval of " + heartBeatTimeInterval + " ms , count = " + heartBeatCount);
      heartBeatBuff.clear();
      // Layout: length 20 (the bytes after this int), opcode, version, encoding, the heartbeat
      // count as a long, then two zero ints.
      heartBeatBuff.putInt(20);
      heartBeatBuff.putShort(HEART_BEAT_OPCODE);
      heartBeatBuff.put((byte)1);// Version
      heartBeatBuff.put((byte) 0);            // Encoding  
      heartBeatBuff.putLong(heartBeatCount);
      heartBeatBuff.putInt(0);
      heartBeatBuff.putInt(0);  // nxt date field
      lastHeartBeatTS = System.currentTimeMillis();
      sendDataToNS(heartBeatBuff);
    }
    catch(Exception e)
    {
      log.stackTraceLog(className, "sendHeartBeat","","","ERROR in sending heart beat to NS",e);
    }
  }
  
  // Sending Buffer to NS Controller
  private int sendDataToNS(ByteBuffer buffer)
  {
    try
    {
      // Any status other than -1 is passed back to the caller; -1 stops the thread, waits 60
      // seconds, closes the sender and ends the JVM.
      int status = dataSender.sendData(buffer);
      if(status != -1)
        return status;
      
      log.debugLogAlways(className, "sendDataToNSC","","","Changing state to connection fail state. ");
      NIOState = NIO_STATE_CON_FAIL;
      setToStopThread(true);
      Thread.sleep(60000);
      dataSender.close();
      log.debugLogAlways(className, "sendDataToNSC","","","connection break between JML and NVM and exiting JVM.. ");
      System.exit(-1);
    }catch(Exception e){
      log.stackTraceLog(className, "sendDataToNS", "", "","ERROR in sending data to NS",e);}
    
    return -1;
  }

  private void movePartialToReadList()
  {
    if(CavJMBackendListener.debugLevel > 0);
       log.debugLog(className, "movePartialToReadList","","","method called."+writeBuffer );
    // Only a buffer holding at least one byte is queued, so empty buffers are never sent.
    if ((null != writeBuffer) && (writeBuffer.position() > 0)) {
      moveToReadList();
    }
  }

 
  //this method will move buffer of write buffer list into readbuffer list.
  //this method has synchronized as it will be called by thread which is sending data and thread which is writing monitors data
  //this method returns true if a next write buffer is available after the move, else it returns false
  private synchronized boolean moveToReadList()
  {
    if(CavJMBackendListener.debugLevel > 0)
       log.debugLog(className, "moveToReadList","","","method called.");
    
    int readListSize = readList.size();
    int writeListSize = writeList.size();
    log.debugLog(className, "moveToReadList","","","writeListSize = "+writeListSize+", readListSize = "+readListSize);
    if (writeListSize == 0) return false; //no more buffer to move.
    // flip sets the limit to the bytes written and the position to 0, so the sender reads exactly
    // the filled part.
    writeBuffer.flip();// moving writeBuffer into read mode
    
    // Appending at the tail keeps buffers in the order they were filled; the removed head of
    // writeList is this same writeBuffer.
    readList.add(readListSize, writeBuffer);// moving buffer from writeList to read buffer list
    writeList.remove(0);// removing buffer from write buffer list     
    
    writeListSize = writeList.size();
    
    // readBuffer only follows the head of readList, so an existing one is left alone.
    if(readBuffer == null){
      readBuffer = readList.get(0);
    }
    
    // With no free buffer left, writeBuffer becomes null and appends return -2 until a buffer is
    // recycled or allocated.
    if (writeListSize == 0){
      writeBuffer = null;
      return false; 
    }
    
    writeBuffer = writeList.get(0);
   
		log.debugLog(className, "moveToReadList","","","readListSize = " + readListSize + "  writeListSize " + writeListSize);
		
    return true;
  }

  /**
   * Synchronized like moveToReadList, as it changes the same lists.
   */
  private synchronized boolean moveToWriteList()
  {
      log.debugLog(className, "moveToWriteList","","","method called.");
    int readListSize = readList.size();
    int writeListSize = writeList.size();
    log.debugLog(className, "moveToWriteList","","","readListSize = "+readListSize+", writeListSize = "+writeListSize);  
    if(readListSize > 0)
    {
      // The head of readList is the buffer just sent; clear resets its position to 0 and its limit
      // to the capacity for refilling.
      ByteBuffer bb = readList.remove(0);// removing buffer from read list
      bb.clear();// making buffer ready for writing
      writeList.add(writeListSize,bb);// adding buffer to write buffer list 

      if (readList.size() > 0) {
        readBuffer = readList.get(0);
      } else {
        readBuffer = null;
      }
      
      // A writer that was starved because writeBuffer was null can append again from here on.
      if(writeBuffer == null)
        writeBuffer = writeList.get(0);
      
      log.debugLog(className, "moveToWriteList","","","move to read list: readListSize = "+readListSize + "  writeListSize "+writeListSize);
      
      if(NIOState == NIO_STATE_BUF_FULL) {
          // Example: with curBuffers 16 and resumeBuffFreePct 25, state returns to ACTIVE once
          // writeList holds 4 buffers.
          if(writeList.size() >= (resumeBuffFreePct * curBuffers /100)) {
                 log.debugLog(className, "moveToWriteList","","","Free buffer count reached the resume percentage ("+resumeBuffFreePct+"%). Setting state to active."+
                 "  current buffers = "+curBuffers + ", readListSize (InUse Buffer Count) = "+ readList.size() + "  writeListSize (Free Buffer Count) = " + writeList.size());
                 NIOState = NIO_STATE_ACTIVE;
            }
      }
      
      return true;
    }
    readBuffer = null;
    return false;
  }


  private boolean isAvailableReadBuffer()
  {
    
    // if ReadBuffer is null move partial to read list and set it to readBuffer
    if (readBuffer == null) {
      movePartialToReadList();
      if (readBuffer == null) return false;
    }
    
    return true;
  }
  
  private void allocateBuffersOnInit()
  {

    log.debugLog(className, "allocateBuffersOnInit","","","method callled.");
    // With curBuffers at 0 this adds the first minBuffers buffers; freeAllBuffers then clears them
    // and points writeBuffer at the first.
    if (curBuffers < 100) allocateBuffers();
    freeAllBuffers();
  }
  
  public void freeAllBuffers()
  {
     log.debugLog(className, "freeAllBuffers","","","method callled."); 
    // Every queued buffer goes back to the free list and is cleared, so any unsent data is
    // dropped; stopMonitorDataContainer calls this only after flushData.
    if(readList.size() > 0)
    {
      Iterator<ByteBuffer> itr = readList.iterator();
      while (itr.hasNext())
      {
        ByteBuffer bb = itr.next();
        writeList.add(writeList.size(), bb);
        itr.remove();
      }
    }

    if(writeList.size() > 0)
    {
      Iterator<ByteBuffer> itr = writeList.iterator();
      while (itr.hasNext())
      {
        ByteBuffer bb = itr.next();
        bb.clear();
      }
    }
    
    if(writeList.size() > 0)
      writeBuffer = writeList.get(0);
    else
      writeBuffer = null;
    
    readBuffer = null;
    
  }


  //this method will allocate more buffers into the write list, up to maxBuffers
  private synchronized boolean allocateBuffers()
  {
    boolean allocDone = false; 
    // After a failed allocation, new attempts are made only when allocAfterFailure is non-zero.
    if((!noPrevAllocFailure) && (allocAfterFailure == 0)) return allocDone;
    int buffToAllocate = 0;
    
    // Example with minBuffers 2 and maxBuffers 16: at 0 buffers it adds 2, at 15 it adds 1, and at
    // 16 it adds none and returns false.
    if((curBuffers + minBuffers) <= maxBuffers) {
      buffToAllocate = minBuffers;
    } else { // We should allocate some buffers, but less than minBuffers
      buffToAllocate = maxBuffers - curBuffers;
      if(buffToAllocate <= 0) return false; // All Buffers allocated hence can not be allocate any more;    
    }
    
    for(int i = 0; i < buffToAllocate; i++)
    {
      ByteBuffer bb = allocate();
      // A single success sets noPrevAllocFailure back to true, so only a round in which the last
      // attempt failed blocks later rounds.
      if(bb == null) {
        log.debugLog(className, "allocateBuffers","","","Unable to allocate remaining buffer due to no more memory available"+i);
        noPrevAllocFailure = false;
      } else {
        allocDone = true;
        noPrevAllocFailure = true;
        curBuffers++;
        writeList.add(bb);
      }
    }
    log.debugLog(className, "allocateBuffers","","","readListSize = " + readList.size()
        + ", " + " writeListSize " + writeList.size() + 
        ", currBuffers = "+curBuffers+", minBuffers= "+minBuffers+", maxBuffers = "+ maxBuffers);
    
    if(writeBuffer == null && writeList.size() > 0)
      writeBuffer = writeList.get(0);
    
    return allocDone;    

  }
  
  @Override
  public String toString()
  {
	  String str = "Status:  MonitorDataContainer = "+NIOState+", writeList size = "+writeList.size()+", readList size = "+readList.size()+
           ", totalSentToNSCBytes  = "+totalSentToNSCBytes+ ", discardCount = " + discardCount + ", bytesPending = "+bytesPending+
           ", toStopThread = "+toStopThread + ", numberofAllocateBuffers = " + numberofAllocateBuffers + ", currBuffers = "+curBuffers+", minBuffers = " + minBuffers+
           ", maxBuffers = " +maxBuffers + ", AllocateAfterFailure = "+allocAfterFailure;
    return str;
  }
  
  private ByteBuffer allocate()
  {
    try 
    {
      ByteBuffer bb = ByteBuffer.allocate(dataBufferSize);
      // Little-endian order makes the multi-byte values that callers put into these buffers come
      // out least significant byte first.
      bb.order(ByteOrder.LITTLE_ENDIAN);
      bb.clear();
      numberofAllocateBuffers++;
      return bb ;   
    } 
    catch(Exception e) 
    {
      log.stackTraceLog(className, "allocate","","","caught exception in allocating buffer",e);
      return null;
    } 
  }
  

  
  public boolean stopMonitorDataContainer()
  {
    log.debugLogAlways(className, "stopMonitorDataContainer","","","method called.");
    flushData();
    freeAllBuffers();
    return true;
  }
  
  @Override
  public void run()
  {
    try
    {
      log.debugLogAlways(className, "run", "", "", "Data container thread started ..");
      // Both clocks start at thread start, so the first heartbeat and the idle exit are measured
      // from there.
      long currentTime = System.currentTimeMillis();
      lastWrittenTS = currentTime;
      lastHeartBeatTS = currentTime;
      while(true){
        Thread.sleep(200);
        currentTime = System.currentTimeMillis();
        sendDataToNS();           // sending data to NS controller
        
        // The flag is set by a failed send or by a caller through setToStopThread; the loop checks
        // it only after each 200 ms pass.
        if(getToStopThread()) break;  // exit if connection released between JML and NVM
      }
      log.debugLogAlways(className, "run", "", "", "Data container thread stopped ..");
    }
    catch (Exception e)
    {
      log.debugLogAlways(className, "run", "", "", "ERROR : Data container thread " + e.getMessage());
      log.stackTraceLog(className, "run", "", "", "exception in thread = ", e);
    }
  }
  
  private long getFreqInMilli(){

    // Values outside 500 to 10000 fall back to 1000, e.g. 200 gives 1000 while 5000 is kept.
    long interval = Long.getLong("listenerSampleInterval", 1000);
    if (interval < 500 || interval > 10000) {
      interval = 1000;
    }

    return interval;
  }
}
