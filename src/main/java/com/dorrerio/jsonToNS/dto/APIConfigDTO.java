/*
 * Holds the top-level API configuration as plain mutable maps and lists: general settings, a
 * schedule of string maps, named scripts each described by an APIConfigScriptsDTO, and a scenario
 * table. Every field starts null, and each getter returns the stored reference itself, so a map
 * taken from a getter is live and editing it changes this object.
 */
package com.dorrerio.jsonToNS.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class APIConfigDTO 
{
  //{"configuration":{}}
  HashMap<String, String> configuration = null;
  ArrayList <HashMap<String, String>> schedule = null;
  /**
   * Keys are script names; each value bundles that script's parameters, assertions and flows.
   */
  HashMap <String, APIConfigScriptsDTO> scripts = null;
  //using LinkedHashMap Keeps order as insertion order
  HashMap<String, LinkedHashMap <String, ArrayList <ArrayList <String>>> > scenario = null;
  public HashMap<String, String> getConfiguration() 
  {
    return configuration;
  }
  public void setConfiguration(HashMap<String, String> configuration) 
  {
    this.configuration = configuration;
  }
  public ArrayList<HashMap<String, String>> getSchedule() 
  {
    return schedule;
  }
  public void setSchedule(ArrayList<HashMap<String, String>> schedule) 
  {
    this.schedule = schedule;
  }
  public HashMap<String, APIConfigScriptsDTO> getScripts() 
  {
    return scripts;
  }
  /**
   * Only the inner level keeps insertion order; the outer HashMap iterates its keys in no fixed
   * order.
   */
  public HashMap<String, LinkedHashMap<String, ArrayList<ArrayList<String>>>> getScenario() 
  {
    return scenario;
  }
  public void setScenario(HashMap<String, LinkedHashMap<String, ArrayList<ArrayList<String>>>> scenario) 
  {
    this.scenario = scenario;
  }
  public void setScripts(HashMap<String, APIConfigScriptsDTO> scripts) 
  {
    this.scripts = scripts;
  }
}
