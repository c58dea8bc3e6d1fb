/*
 * Describes one request: its URL, label, method, headers, body file name and think time. Defaults
 * are an empty URL, the label Transaction_1 and the method GET. A request can hold further
 * APIConfigRequestDTO objects as inline requests, so requests form a tree, and repeatInline is
 * kept beside that list as text.
 */
package com.dorrerio.jsonToNS.dto;

import java.util.ArrayList;
import java.util.HashMap;

public class APIConfigRequestDTO 
{
  String url = "";
  String label = "Transaction_1"; 
  String method = "GET";
  //may have all the header defined for this one request
  HashMap <String, String> headers = null;
  String bodyFile = null;
  /**
   * Think time is a string that defaults to empty, so no numeric range or format is checked here.
   */
  String thinkTime = "";

  //for the inline transaction it keep the all request dto that belong to it
  ArrayList <APIConfigRequestDTO> inlineRequests = null;
  /**
   * Defaults to empty, and nothing in this class ties it to whether inlineRequests is set.
   */
  String repeatInline = "";
  
  public String getThinkTime() 
  {
    return thinkTime;
  }
  public void setThinkTime(String thinkTime) 
  {
    this.thinkTime = thinkTime;
  }
  public String getUrl() 
  {
    return url;
  }
  public void setUrl(String url) 
  {
    this.url = url;
  }
  public String getLabel() 
  {
    return label;
  }
  public void setLabel(String label) 
  {
    this.label = label;
  }
  public String getMethod() 
  {
    return method;
  }
  public void setMethod(String method) 
  {
    this.method = method;
  }
  public HashMap<String, String> getHeaders() 
  {
    return headers;
  }
  public void setHeaders(HashMap<String, String> headers) 
  {
    this.headers = headers;
  }
  public String getBodyFile() 
  {
    return bodyFile;
  }
  public void setBodyFile(String bodyFile) 
  {
    this.bodyFile = bodyFile;
  }
  public ArrayList<APIConfigRequestDTO> getInlineRequests() 
  {
    return inlineRequests;
  }
  public void setInlineRequests(ArrayList<APIConfigRequestDTO> inlineRequests) 
  {
    this.inlineRequests = inlineRequests;
  }
  public String getRepeatInline() 
  {
    return repeatInline;
  }
  
  public void setRepeatInline(String repeatInline) 
  {
    this.repeatInline = repeatInline;
  }
  
  @Override
  public String toString() 
  {
    // Two requests that differ only in thinkTime, inlineRequests or repeatInline print
    // identically.
    return "APIConfigRequestDTO [url=" + url + ", label=" + label + ", method=" + method + ", headers=" + headers + ", bodyFile=" + bodyFile + "]";
  }
}
