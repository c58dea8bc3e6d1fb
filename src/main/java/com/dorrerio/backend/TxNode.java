/*
 * A reusable record of one transaction id and the page instances added under it. getTxNodeInstance
 * takes a node from a static stack of freed nodes and reinitialises it, or constructs a new one
 * when the stack is empty. free() pushes a node back onto that stack without clearing it, and
 * clearing happens on reuse. emptyTxNode is a single shared node with id -1 and no pages.
 */
package com.dorrerio.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

class TxNode
{
  int txId = -1;
  short numPages = 0;
  List<Short> pageInstanceList = new ArrayList<>(); 
  
  static Stack<TxNode> freeTxNodeObjList = new Stack<>(); //currently free object
  static TxNode emptyTxNode = new TxNode();
  
  public static TxNode  getTxNodeInstance(final int txId, final short pageInstance)
  {
    // A reused node is cleared before set() so pages from its previous use are not carried over.
    if(freeTxNodeObjList.size() > 0)
    {
      TxNode node = freeTxNodeObjList.pop();
      
      //reinitialise object
      node.pageInstanceList.clear();
      node.numPages = 0;
      node.txId = -1;
      
      node.set(txId, pageInstance);//set new
      
      return node;
    }
    else
    {
      return new TxNode(txId, pageInstance);
    }
  }
  
  public TxNode(final int txId, final short pageInstance)
  {
    this.txId = txId;
    addPgInstance(pageInstance); 
  }
  
  public TxNode()
  {
  }
  
  
  public void set(final int txId, final short pageInstance)
  {
    this.txId = txId;
    addPgInstance(pageInstance); 
  }
  
  public List<Short> getPageInstanceList()
  {
    return pageInstanceList;
  }
  
  public short getNumPages()
  {
    return numPages;
  }
  
  /**
   * numPages and the list size rise together here, and the clear on reuse resets both.
   */
  public void addPgInstance(final short pageInstance)
  {
    pageInstanceList.add(pageInstance);
    numPages++;
  }
  
  public void free()
  {
    freeTxNodeObjList.push(this);
  }
  
  @Override
  public String toString()
  {
    return "TxNode [txId = " + txId  + ", numPages = " + numPages + ", pageInstanceList = " + pageInstanceList +  "]";
  }
  
}
