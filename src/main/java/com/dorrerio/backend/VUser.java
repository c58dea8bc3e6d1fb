/*
 * Per-user session state: session instance, page and transaction counters, timings, a trace flag,
 * and a stack of active transaction nodes. updatePgInsData records the current page instance under
 * the active transaction with the given id, pushing a pooled TxNode when none is active for that
 * id. getTxNode pops a transaction only when it is on top of the stack, so transactions must
 * finish in reverse order of their start. numActiveTx counts the nodes pushed here minus those
 * popped.
 */
package com.dorrerio.backend;

import java.util.Stack;

class VUser 
{
  private int userId;
  private int sessionInstance = -1; 
  /**
   * Starts at -1 so that the first incPageInstance yields page instance 0.
   */
  private short pageInstance = -1;
  private short transactionInstance = 0; 
  private long sessionStartTime;
  private long lastSampleEndTime;
  private byte lastHttpStatus = 0; 
  private boolean isTraceSession;
  private short numActiveTx; // number of active transactions
  private Stack<TxNode> txNodeList = new Stack<>();// active transactions
 
  public byte getLastHttpStatus()
  {
    return lastHttpStatus;
  }

  public void setLastHttpStatus(byte lastHttpStatus)
  {
    this.lastHttpStatus = lastHttpStatus;
  }

  VUser(int sessionInstance, long sampleStartTime, int userId)
  {
    this.sessionInstance =  sessionInstance;
    this.sessionStartTime = sampleStartTime;
    lastSampleEndTime = sampleStartTime;
    // The trace decision is computed once per session instance and cached; reset recomputes it for
    // the new instance.
    isTraceSession =  CavJMBackendListener.cavJMTracer.isToTraceSession(sessionInstance);
    setUserId(userId);
  }
  
  /**
   * Starts a new session for the same user: the counters return to their initial values and the
   * active-transaction stack is emptied.
   */
  public void reset(long newSampleStartTime /*startTime of a transaction or page*/, int sessionInstance)
  {
    pageInstance = -1;
    transactionInstance = 0;
    this.sessionInstance = sessionInstance;
    this.sessionStartTime = newSampleStartTime;
    lastHttpStatus = 0;
    isTraceSession = CavJMBackendListener.cavJMTracer.isToTraceSession(sessionInstance);
    txNodeList.clear();
  }
  
  public short getPageInstance()
  {
    return pageInstance;
  }

  public void setPageInstance(short pageIns)
  {
    this.pageInstance = pageIns;
  }
  
  public void incPageInstance()
  {
    pageInstance++;
  }

  public int getSessionInstance()
  {
    return sessionInstance;
  }

  public void setSessionInstance(int sessionInstance)
  {
    this.sessionInstance = sessionInstance;
  }

  public short getTransactionInstance()
  {
    return transactionInstance;
  }

  public void incTransactionInstance()
  {
    this.transactionInstance++;
  }
  
  public void setTransactionInstance(short txIns)
  {
    this.transactionInstance = txIns;
  }

  public long getSessionStartTime()
  {
    return sessionStartTime;
  }

  public void setSessionStartTime(long sessionStartTime)
  {
    this.sessionStartTime = sessionStartTime;
  }

  public long getLastSampleEndTime()
  {
    return lastSampleEndTime;
  }

  public void setLastSampleEndTime(long lastSampleEndTime)
  {
    this.lastSampleEndTime = lastSampleEndTime;
  }

  public int getUserId()
  {
    return userId;
  }

  public void setUserId(int userId)
  {
    this.userId = userId;
  }

  public boolean isTraceSession()
  {
    return isTraceSession;
  }

  public void setTraceSession(boolean isTraceSession)
  {
    this.isTraceSession = isTraceSession;
  }
  
  public void incAndUpdateNumActiveTx(final int currentTxId)
  {
  }
  
  public void updatePgInsData(final int currentTxId)
  {
    try
    {
      TxNode txNode = null;

      // The search is skipped when no transaction is active. Stack.stream runs from bottom to top,
      // so the oldest node with this id wins.
      if(numActiveTx != 0)
      {
        txNode  = txNodeList.stream().filter(ele -> ele.txId == currentTxId).findFirst().orElse(null);
        
        if(txNode != null)
        {
          // Example: with transaction 7 active and pageInstance 3, node 7 gains page 3 and no new
          // node is pushed.
          txNode.addPgInstance(pageInstance);
          return;
        }
      }
      
      // No active node has this id, so a pooled node starting with the current page is pushed and
      // the active count rises by one.
      txNodeList.add(TxNode.getTxNodeInstance(currentTxId, pageInstance));
      numActiveTx++;
    }
    catch(Exception e)
    {
      CavJMBackendListener.cavJMListenerLog.stackTraceLog( "VUser", "check2", "", "", "", e);
    }
    
    // Runs after the catch as well, so the state is logged even when the update failed.
    CavJMBackendListener.cavJMListenerLog.debugLog( "VUser", "updatePgInsData", "", "", 
        "PageInstance : " + pageInstance + ", currentTxId = " + currentTxId + 
        ", txNodeList = " + txNodeList + ", activeCount = " + numActiveTx);
  }
  
  
  // retrieve last element and decrement counter
  public TxNode getTxNode(final int txId)
  {
    try    
    {  
      CavJMBackendListener.cavJMListenerLog.debugLog( "VUser", "getTxNode", "", "", "txId = " + txId + " , size = " + txNodeList.size() + ", stack = " + txNodeList);
      
      TxNode txNode = null;

      // Only the top node is compared. A different id at the top, or an empty stack, returns the
      // shared emptyTxNode and leaves the stack and count unchanged. null is returned only when an
      // exception is caught.
      if(txNodeList.size() > 0)
      {
        txNode = txNodeList.peek();
       
        if(txId == txNode.txId)
        {
          txNodeList.pop();
          numActiveTx--;
          // The node goes back to the pool as it is popped.
          txNode.free();
          return txNode;
        }
        else
        {
          CavJMBackendListener.cavJMListenerLog.errorLog( "VUser", "getTxNode", "", "", 
              "txid not matched with last element is TXNode List , last tx id found is = " + txNode.txId + ", requested Tx id = "+ txId);
          return TxNode.emptyTxNode;
        }
      }
      else
      {
       return TxNode.emptyTxNode;
      }
    }
    catch(Exception e)
    {
      CavJMBackendListener.cavJMListenerLog.stackTraceLog( "VUser", "getTxNode", "", "", "Exception - " , e);
    }
    return null;
  }
  
  public short getNumActiveTx()
  {
    return numActiveTx;
  }
  
}
