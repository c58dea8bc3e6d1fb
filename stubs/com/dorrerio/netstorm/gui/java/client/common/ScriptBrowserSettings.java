/*
 * Stand-in for the controller's com.dorrerio.netstorm.gui.java.client.common.ScriptBrowserSettings
 * (the controller's library is not available): the recorder's settings. What the converter sets
 * it reads back under the same field; the settings no caller sets keep defaults that let a plain
 * HAR convert (the controller's build version, no extra headers, no recording engine, no real
 * browser, the header-recording flags off, no time split).
 */
package com.dorrerio.netstorm.gui.java.client.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pac1.Bean.ScriptUtilsBean;

public class ScriptBrowserSettings
{
  private String scriptName = "";
  private String scriptPath = "";
  private String flowName = "flow";
  private String protocol = "";
  private String userName = "";
  private String buildVersion = ScriptUtilsBean.getBuildVersion(userName);
  private String nsRecordingEngineType = "";
  private String nameValueEscapeChars = "";
  private String browserUserProfileText = "";
  private String harLogDir = "";
  private String vncDisplayId = "";
  private String pageLoadWaitTime = "";
  private int harRenameFlag = 0;
  private double pageSplitLimit = 0;
  private double bodyInCavinclude = 0;
  private boolean isSelected = false;
  private boolean enableDisableNameValuePair = false;
  private boolean recordToExistedScript = false;
  private boolean addTransaction = false;
  private boolean userClickEvent = false;
  private boolean enableSnapshot = false;
  private boolean enablePreSnapshot = false;
  private boolean splitForPost = false;
  private boolean splitForPut = false;
  private boolean splitForDelete = false;
  private boolean splitForHead = false;
  private boolean splitForHeader = false;
  private boolean splitForURLType = false;
  private boolean recordingHostHeader = false;
  private boolean recordingUserAgentHeader = false;
  private boolean recordingAcceptEncodingHeader = false;
  private boolean recordingKeepAliveHeader = false;
  private boolean recordingRefererHeader = false;
  private boolean recordingAcceptHeader = false;
  private boolean recordingConnectionHeader = false;
  private List filteredUrls = new ArrayList();
  private Map<String, String> headerMap = new HashMap<String, String>();
  private ArrayList<Long> pauseTimeList = new ArrayList<Long>();
  private ArrayList<Long> resumeTimeList = new ArrayList<Long>();

  public String getScriptName() { return scriptName; }
  public void setScriptName(String scriptName) { this.scriptName = scriptName; }
  public String getScriptPath() { return scriptPath; }
  public String getFlowName() { return flowName; }
  public void setFlowName(String flowName) { this.flowName = flowName; }
  public String getProtocol() { return protocol; }
  public void setProtocol(String protocol) { this.protocol = protocol; }
  public String getUserName() { return userName; }
  public String getBuildVersion() { return buildVersion; }
  public String getNSRecordingEngineType() { return nsRecordingEngineType; }
  public String getnameValueEscapeChars() { return nameValueEscapeChars; }
  public String getbrowserUserProfileText() { return browserUserProfileText; }
  public String getHarLogDir() { return harLogDir; }
  public String getVncDisplayId() { return vncDisplayId; }
  public String getPageLoadWaitTime() { return pageLoadWaitTime; }
  public int getHarRenameFlag() { return harRenameFlag; }
  public double getPageSplitLimit() { return pageSplitLimit; }
  public double getBodyInCavinclude() { return bodyInCavinclude; }
  public void setBodyInCavinclude(double bodyInCavinclude) { this.bodyInCavinclude = bodyInCavinclude; }
  public boolean getIsSelected() { return isSelected; }
  public boolean getEnableDisableNameValuePair() { return enableDisableNameValuePair; }
  public boolean isRecordToExistedScript() { return recordToExistedScript; }
  public void setRecordToExistedScript(boolean recordToExistedScript) { this.recordToExistedScript = recordToExistedScript; }
  public boolean isAddTransaction() { return addTransaction; }
  public void setisAddTransaction(boolean addTransaction) { this.addTransaction = addTransaction; }
  public boolean isUserClickEvent() { return userClickEvent; }
  public boolean isEnableSnapshot() { return enableSnapshot; }
  public void setEnableSnapshot(boolean enableSnapshot) { this.enableSnapshot = enableSnapshot; }
  public boolean isEnablePreSnapshot() { return enablePreSnapshot; }
  public void setEnablePreSnapshot(boolean enablePreSnapshot) { this.enablePreSnapshot = enablePreSnapshot; }
  public boolean isSplitForPost() { return splitForPost; }
  public void setSplitForPost(boolean splitForPost) { this.splitForPost = splitForPost; }
  public boolean isSplitForPut() { return splitForPut; }
  public void setSplitForPut(boolean splitForPut) { this.splitForPut = splitForPut; }
  public boolean isSplitForDelete() { return splitForDelete; }
  public void setSplitForDelete(boolean splitForDelete) { this.splitForDelete = splitForDelete; }
  public boolean isSplitForHead() { return splitForHead; }
  public void setSplitForHead(boolean splitForHead) { this.splitForHead = splitForHead; }
  public boolean isSplitForHeader() { return splitForHeader; }
  public void setSplitForHeader(boolean splitForHeader) { this.splitForHeader = splitForHeader; }
  public boolean isSplitForURLType() { return splitForURLType; }
  public void setSplitForURLType(boolean splitForURLType) { this.splitForURLType = splitForURLType; }
  public boolean isRecordingHostHeader() { return recordingHostHeader; }
  public boolean isRecordingUserAgentHeader() { return recordingUserAgentHeader; }
  public boolean isRecordingAcceptEncodingHeader() { return recordingAcceptEncodingHeader; }
  public boolean isRecordingKeepAliveHeader() { return recordingKeepAliveHeader; }
  public boolean isRecordingRefererHeader() { return recordingRefererHeader; }
  public boolean isRecordingAcceptHeader() { return recordingAcceptHeader; }
  public boolean isRecordingConnectionHeader() { return recordingConnectionHeader; }
  public List getFilteredUrls() { return filteredUrls; }
  public void setFilteredUrls(List filteredUrls) { this.filteredUrls = filteredUrls; }
  public Map<String, String> getHeaderMap() { return headerMap; }
  public ArrayList<Long> getPauseTimeList() { return pauseTimeList; }
  public ArrayList<Long> getResumeTimeList() { return resumeTimeList; }
}
