/*
 * Stand-in for the controller's com.dorrerio.scenarioV2.dto.ScenRequestParam (the controller's
 * library is not available): what a request to save a scenario carries.
 */
package com.dorrerio.scenarioV2.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ScenRequestParam
{
  private String scenMode = "";
  private HashMap<String, LinkedHashMap<String, ArrayList<ArrayList<String>>>> keyValueData = null;
  private String userName = "";
  private String testRunNum = "";
  /** "project/subproject/scenario" */
  private String scenName = "";
  private boolean fromScript = false;

  public String getScenMode() { return scenMode; }
  public void setScenMode(String scenMode) { this.scenMode = scenMode; }
  /** section -> keyword -> rows, each row the keyword's columns */
  public HashMap<String, LinkedHashMap<String, ArrayList<ArrayList<String>>>> getKeyValueData() { return keyValueData; }
  public void setKeyValueData(HashMap<String, LinkedHashMap<String, ArrayList<ArrayList<String>>>> keyValueData) { this.keyValueData = keyValueData; }
  public String getUserName() { return userName; }
  public void setUserName(String userName) { this.userName = userName; }
  public String getTestRunNum() { return testRunNum; }
  public void setTestRunNum(String testRunNum) { this.testRunNum = testRunNum; }
  public String getScenName() { return scenName; }
  public void setScenName(String scenName) { this.scenName = scenName; }
  public void setFromScript(boolean fromScript) { this.fromScript = fromScript; }
}
