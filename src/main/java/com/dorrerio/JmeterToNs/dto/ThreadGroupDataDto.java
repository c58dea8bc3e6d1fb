/*
 * Carries the thread-group settings and the project, sub-project and script names for one script
 * as plain values. toPrint joins them into one summary string. Every field has a default, so an
 * object read before any setter is called still yields values.
 */
package com.dorrerio.JmeterToNs.dto;

public class ThreadGroupDataDto {

  /**
   * Names start empty rather than null, so toPrint shows null only if a setter was given one.
   */
  private String scriptName = "";
  private String projectName = "";
  private String subProjectName = "";

  public String getProjectName() {
    return projectName;
  }

  public void setProjectName(String projectName) {
    this.projectName = projectName;
  }

  public String getSubProjectName() {
    return subProjectName;
  }

  public void setSubProjectName(String subProjectName) {
    this.subProjectName = subProjectName;
  }

  /**
   * Defaults are one thread, ramp-up, delay and duration of 1, and scheduling off; the code gives
   * no unit for these numbers.
   */
  private int numOfThreads = 1;
  private int rampUpTime = 1;
  private long delay = 1;
  private long duration = 1;
  private boolean isSchedule = false;
  /**
   * Starts at -1, and toPrint leaves the loop count out of its summary.
   */
  private int loopCount = -1;

  public String getScriptName() {
    return scriptName;
  }

  public void setScriptName(String scriptName) {
    this.scriptName = scriptName;
  }

  public int getNumOfThreads() {
    return numOfThreads;
  }

  public void setNumOfThreads(int numOfThreads) {
    this.numOfThreads = numOfThreads;
  }

  public int getRampUpTime() {
    return rampUpTime;
  }

  public void setRampUpTime(int rampUpTime) {
    this.rampUpTime = rampUpTime;
  }

  public long getDelay() {
    return delay;
  }

  public void setDelay(long delay) {
    this.delay = delay;
  }

  public long getDuration() {
    return duration;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public boolean isSchedule() {
    return isSchedule;
  }

  /**
   * The parameter shadows the field, so this. is needed to assign it.
   */
  public void setSchedule(boolean isSchedule) {
    this.isSchedule = isSchedule;
  }

  public int getLoopCount() {
    return loopCount;
  }

  public void setLoopCount(int loopCount) {
    this.loopCount = loopCount;
  }

  public String toPrint() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(" ProjectName=" + getProjectName() + ", SubProject Name=" + getSubProjectName() + ", Script Name=" + getScriptName() + ", Number of Threads" + getNumOfThreads() + ", RampUp Time=" + getRampUpTime() + ", Delay=" + getDelay() + ", Duration="
            + getDuration() + ", Schedule=" + isSchedule());
    return buffer.toString();
  }
}
