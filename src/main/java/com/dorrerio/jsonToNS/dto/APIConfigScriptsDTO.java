/*
 * Bundles the parts of one named script: parameter lists keyed by name, a list of assertions,
 * flows keyed by name with APIConfigFlowDTO values, and a script type string. APIConfigDTO keeps
 * these objects by script name. The maps and list start null and are stored and returned as given,
 * while scriptType starts empty.
 */
package com.dorrerio.jsonToNS.dto;

import java.util.ArrayList;
import java.util.HashMap;

public class APIConfigScriptsDTO 
{
  //{"parameters":{},"assertions":{},"flows":{}}
  HashMap <String, ArrayList <HashMap<String, String>>> parameters = null;
  /**
   * Each assertion is one flat string map, and the list keeps assertions in the order they were
   * added.
   */
  ArrayList <HashMap <String, String>> assertions = null;
  //one profile may define multiple flows so we need to define this flows
  HashMap <String, APIConfigFlowDTO> flows =  null;
  //Split postfix, empty by default
  String scriptType = "";
  /**
   * Each parameter name maps to a list of rows, and every row is its own string map.
   */
  public HashMap<String, ArrayList<HashMap<String, String>>> getParameters() 
  {
    return parameters;
  }
  public void setParameters(HashMap<String, ArrayList<HashMap<String, String>>> parameters) 
  {
    this.parameters = parameters;
  }
  public ArrayList<HashMap<String, String>> getAssertions() 
  {
    return assertions;
  }
  public void setAssertions(ArrayList<HashMap<String, String>> assertions) 
  {
    this.assertions = assertions;
  }
  public HashMap<String, APIConfigFlowDTO> getFlows()
  {
    return flows;
  }
  public void setFlows(HashMap<String, APIConfigFlowDTO> flows) 
  {
    this.flows = flows;
  }
  public String getScriptType() 
  {
    return scriptType;
  }
  public void setScriptType(String scriptType) 
  {
    this.scriptType = scriptType;
  }
  @Override
  public String toString() 
  {
    // Flows print through APIConfigFlowDTO.toString, so their request details appear in this text
    // as well.
    return "APIConfigScriptsDTO [parameters=" + parameters + ", assertions=" + assertions + ", flows=" + flows + ", scriptType=" + scriptType + "]";
  }
}
