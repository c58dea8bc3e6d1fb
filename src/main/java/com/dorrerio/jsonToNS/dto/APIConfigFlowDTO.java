/*
 * Groups an ordered list of APIConfigRequestDTO requests with a flow-level header map;
 * APIConfigScriptsDTO keeps these flows by name, and both fields start null and are stored as
 * given.
 */
package com.dorrerio.jsonToNS.dto;

import java.util.ArrayList;
import java.util.HashMap;

public class APIConfigFlowDTO 
{
  //It keep the request dto that are group in one flow
  ArrayList <APIConfigRequestDTO> requests = null;
  HashMap <String, String> headers = null; 
  public HashMap<String, String> getHeaders() 
  {
    return headers;
  }
  public void setHeaders(HashMap<String, String> header) 
  {
    this.headers = header;
  }
  public ArrayList<APIConfigRequestDTO> getRequests() 
  {
    return requests;
  }
  public void setRequests(ArrayList<APIConfigRequestDTO> requests) 
  {
    this.requests = requests;
  }
  @Override
  public String toString() 
  {
    // Each request prints through its own toString, which leaves out inline requests, think time
    // and repeatInline.
    return "APIConfigFlowDTO [requests=" + requests + ", headers=" + headers + "]";
  }
}
