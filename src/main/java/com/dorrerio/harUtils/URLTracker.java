/*
 * Holds what was recorded for one captured request and its response: the URL, timings, headers as
 * text and as lists, post data, snapshot names before and after an action, redirect target, split
 * type, web socket details and response code. Most members are plain accessors. The exceptions are
 * the start and end time setters, which keep the first nonzero value; getUrlHost, which parses the
 * URL lazily and fills protocol as a side effect; getURI, which relies on that host text; and
 * setUrlId, which draws the next number from the shared counter Utils.urlId. toString and toPrint
 * render the headers, and they leave out post data for one recording engine type.
 */
package com.dorrerio.harUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import pac1.Bean.ScriptParsingData;

public class URLTracker {

  String url;
  boolean isMain = false;

  boolean isNextSplitted = false;

  /**
   * Zero means not yet recorded: the setters overwrite only while the value is zero, and toString
   * computes a load time only when both values are nonzero.
   */
  double startTime = 0;
  double endTime = 0;

  /**
   * Set independently of the double timings, with no first-value guard, so each setter call
   * overwrites them.
   */
  long endTimeInLong;
  long startTimeInLong;
  
  double pageThinkTime = 0;
  String requestHeaders;
  String responseHeader;
  /**
   * Stays null until setUrlHost assigns it or getUrlHost parses it from url; once it holds a
   * value, getUrlHost no longer parses.
   */
  String urlHost;
  String requestMethod;
  /**
   * Assigned only inside getUrlHost's parse, so it stays null if the host was set directly or the
   * URL failed to parse.
   */
  String protocol;
  List<String> requestHeadersList;
  List<String> responseHeadersList;
  String postData;
  
  /* Image after performing an action like click, submit etc.
  */
  String snapshotImage = "NA";

  /* Image before executing an action like click and submit.
 */ 
  String snapshotImageBeforeAction = "NA";
  
  String location;
  String comments;
  
  /**
   * Holds one of the split constants declared below; it is read and written through getAutoSplit
   * and setAutoSplit.
   */
  int splitType = URLTracker.NO_SPLIT;
  
  /**
   * Zero until setUrlId draws a number from the shared counter.
   */
  int urlId = 0;
  
  ScriptParsingData scriptParsingData = null;
  
  public static int NO_SPLIT = 0;
  public static int AUTO_SPLIT_FOR_HEADER_METHOD = 1;
  public static int AUTO_SPLIT_FOR_USER_EVENT = 2;
  public static int AUTO_SPLIT_FOR_TIME = 3;
  public static int AUTO_SPLIT_FOR_URL_TYPE = 4;

  //below code is for web_socket traffic in Browser
  private int webSocketId = -1; 
  /**
   * Defaults to 1000, the normal closure code in the WebSocket protocol.
   */
  private int webSocketCloseCode = 1000;
  private String webSocketCloseReason = "";
  private String webSocketMsgData = ""; 
  private int msgDataType = 0; 

   /**
    * -1 until setWebsocketApiType is called.
    */
   private int websocketApiType = -1;
  private int bytesRecieved = 0; 
 

  //for responsecode
  private String responseCode = null;
  
  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setWebSocketId(int wsId) {
    webSocketId=wsId; 
  }
  
  public int getWebSocketId() {
    return webSocketId;
  }

  public int getWebSocketCloseCode() {
    return webSocketCloseCode;
  }

  public void setWebSocketCloseCode(int webSocketCloseCode) {
    this.webSocketCloseCode = webSocketCloseCode;
  }

  public String getWebSocketCloseReason() {
    return webSocketCloseReason;
  }

  public void setWebSocketCloseReason(String webSocketCloseReason) {
    this.webSocketCloseReason = webSocketCloseReason;
  }

  public String getWebSocketMsgData() {
    return webSocketMsgData;
  }

  public void setWebSocketMsgData(String wsMsgData) {
    webSocketMsgData=wsMsgData;
  }

  public void setMsgDataType(int typ) {
    msgDataType=typ;
  }

  public int getMsgDataType() {
    return msgDataType;
  }

  public void setWebsocketApiType(int type){
    websocketApiType = type;
  }

  public int getWebsocketApiType(){
    return websocketApiType;
  }

  public double getStartTime() {
    return startTime;
  }

  /**
   * A zero argument leaves the field at zero, so a later call can still set it; for example
   * setStartTime(5.0) followed by setStartTime(7.0) keeps 5.0.
   */
  public void setStartTime(double startTime) {
    // only the first start time is kept
    if(this.startTime == 0)
      this.startTime = startTime;
  }

  public double getEndTime() {
    return endTime;
  }

  /**
   * Same first-nonzero rule as setStartTime: calls passing 0 and then 9.0 leave 9.0, and a later
   * 12.0 is ignored.
   */
  public void setEndTime(double endTime) {
    if(this.endTime == 0)
      this.endTime = endTime;
  }

  public void setEndTimeInLOng(long endTimeLong) {
    this.endTimeInLong = endTimeLong;
  }

  public long getEndTimeInLong() {
    return endTimeInLong;
  }

  public void setStartTimeInLOng(long startTimeLong) {
    this.startTimeInLong = startTimeLong;
  }

  public long getStartTimeInLong() {
    return startTimeInLong;
  }

  public String getRequestHeaders() {
    return requestHeaders;
  }

  public void setRequestHeaders(String requestHeaders) {
    this.requestHeaders = requestHeaders;
  }


  public String getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(String responseHeader) {
    this.responseHeader = responseHeader;
  }

  /**
   * Parses url only while urlHost is null and caches the result. On a MalformedURLException it
   * prints the stack trace and returns null, and the next call tries to parse again.
   */
  public String getUrlHost() {
    if (null == urlHost) {
      URL actualUrl;
      try {
        actualUrl = new URL(url);
        urlHost = actualUrl.getHost();
        if (actualUrl.getPort() != -1) {
          urlHost = urlHost + ":" + actualUrl.getPort();
        }
        
        protocol = actualUrl.getProtocol();
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }

    }
    return urlHost;
  }

  public void setUrlHost(String urlHost) {
    this.urlHost = urlHost;
  }

  public String getRequestMethod() {
    return requestMethod;
  }

  public void setRequestMethod(String requestMethod) {
    this.requestMethod = requestMethod;
  }


  public String getURI() {
    return url.substring(url.indexOf("://") + 3 + getUrlHost().length());
  }
  
  public void setRequestHeaderList(List<String> headersAsList) {
    this.requestHeadersList = headersAsList;
    
  }
  
  public void setResponseHeaderList(List<String> headersAsList) {
    this.responseHeadersList = headersAsList;
  }

  public List<String> getRequestHeadersList() {
    return requestHeadersList;
  }

  public List<String> getResponseHeadersList() {
    return responseHeadersList;
  }
  
  public boolean isMain() {
    return isMain;
  }

  public void setMain(boolean isMain) {
    this.isMain = isMain;
  }
  
  public void setPostData(String postData) {
    this.postData = postData;
  }

  public String getPostData() {
    return this.postData;
  }
  
  /**
   * This will have image after performing action like click, submit etc.
   * @param snapshot
   */
  public void setSnapshotImageAfterAction(String snapshot) {
    this.snapshotImage = snapshot;
  }

  public String getSnapshotImageAfterAction() {
    return this.snapshotImage;
  }
  
  
  public void setSnapshotImageBeforeAction(String snapshot) {
    this.snapshotImageBeforeAction = snapshot;
  }

  public String getSnapshotImageBeforeAction() {
    return this.snapshotImageBeforeAction;
  }
  
  public void setRedirectUrl(String location){
    this.location = location;
  }
  
  public String getRedirectUrl(){
    return this.location;
  }

  public String getComments() {
    return comments;
  }

  public void setComments(String comments) {
    this.comments = comments;
  }

  public boolean isNextSplitted() {
    return isNextSplitted;
  }

  public void setNextSplitted(boolean isNextSplitted) {
    this.isNextSplitted = isNextSplitted;
  }

  public double getPageThinkTime() {
    return pageThinkTime;
  }

  public void setPageThinkTime(double pageThinkTime) {
    this.pageThinkTime = pageThinkTime;
  }

  public int getAutoSplit() {
    return splitType;
  }

  public void setAutoSplit(int splitType) {
    this.splitType = splitType;
  }
  
  public int getUrlId() {
    return urlId;
  }

  /**
   * Increments the shared counter and stores the new value; with the counter at 4 this URL gets 5.
   * A second call replaces the id with a fresh one.
   */
  public synchronized void setUrlId() {
    this.urlId = ++Utils.urlId;
  }
  
  public ScriptParsingData getScriptParsingData() {
    return scriptParsingData;
  }

  public void setScriptParsingData(ScriptParsingData scriptParsingData) {
    this.scriptParsingData = scriptParsingData;
  }


  //responseCode
  public String getResponseCode() {
    return responseCode;
  }

  public void setResponseCode(String responseCode) {
    this.responseCode = responseCode;
  }

  //bytesRecieved
  public int getBytesRecieved() {
    return bytesRecieved;
  }

  public void setBytesRecieved(int bytesRecieved) {
    this.bytesRecieved = bytesRecieved;
  }

  /**
   * Request headers come first, then response headers, each followed by a newline, and a null
   * header renders as an empty string. Post data is appended as "\n POSTDATA ..." only for other
   * engine types and only when request headers exist.
   */
  @Override
  public String toString() {
    double timeToLoad = -1;
    
    if(endTime != 0 && startTime != 0) {
      timeToLoad = endTime - startTime;
    }
  
    if(Utils.getScriptBrowserSettings().getNSRecordingEngineType().equals("Mozilla")) {
      
      return (requestHeaders != null ? requestHeaders: "") + "\n" + (responseHeader != null ? responseHeader : "") + "\n";

    }else{
      String postDataContent = "";
      if(postData != null) {
        postDataContent = "\n POSTDATA " + postData;
      }
      return (requestHeaders != null ? requestHeaders + postDataContent : "") + "\n" + (responseHeader != null ? responseHeader : "") + "\n";
    }
  }

  /**
   * Uses the same engine split for the header section as toString, then appends a one-line summary
   * of the main fields.
   */
  public String toPrint() {
    StringBuffer sb = new StringBuffer();
    if(Utils.getScriptBrowserSettings().getNSRecordingEngineType().equals("Mozilla")) {
      sb.append("requestHeaders= " + (requestHeaders != null? requestHeaders: "") + "\n responseHeader= " +(responseHeader != null ? responseHeader : ""));
    }else{
      String postDataContent = "";
      if(postData != null) {
        postDataContent = "\n POSTDATA " + postData;
      }
      sb.append("requestHeaders= " + (requestHeaders != null ? requestHeaders + postDataContent : "") + 
                "\n responseHeader" + (responseHeader != null ? responseHeader : "") );
    }
    // Appended in both branches, after the header text.
    sb.append("url= " + url + " requestHeadersList= " + requestHeadersList + " isMain= " + isMain + " postData= " + postData + " snapshotImage= " + snapshotImage + " snapshotImageBeforeAction = "+snapshotImageBeforeAction + " splitType= " + splitType);
    return sb.toString();
  }
}
