/*
 * Holds a snapshot of virtual-user state counts and TCP connection counters, filled through
 * setters. It is emitted either as a pipe-separated text line tagged 0 or as raw binary through
 * writeInBuffer. The two outputs do not carry the same fields: the text line includes activeUser
 * while the buffer layout skips it, and opCode appears in neither. A change to field order has to
 * be made in each output separately.
 */
package com.dorrerio.backend.dto;

import java.nio.ByteBuffer;

public class VuserSampleDataHandlerDto {

  /**
   * Fixed at 0x00 with no setter, so every instance reports the same code.
   */
  private short opCode = 0x00;
  private int runningUser;
  private int activeUser;
  private int thinkingUser;
  private int waitingUser;
  private int idleUser;
  private int blockedUser;
  private int numConnections;
  private int syncPointUser;
  private int tcpConnOpen;
  private int tcpConnClose;
  private long tcpSendThroughput;
  private long tcpReceiveThroughput;

  public short getOpCode() {
    return opCode;
  }

  public int getRunningUser() {
    return runningUser;
  }

  public void setRunningUser(int runningUser) {
    this.runningUser = runningUser;
  }

  public int getActiveUser() {
    return activeUser;
  }

  public void setActiveUser(int activeUser) {
    this.activeUser = activeUser;
  }

  public int getThinkingUser() {
    return thinkingUser;
  }

  public void setThinkingUser(int thinkingUser) {
    this.thinkingUser = thinkingUser;
  }

  public int getWaitingUser() {
    return waitingUser;
  }

  public void setWaitingUser(int waitingUser) {
    this.waitingUser = waitingUser;
  }

  public int getIdleUser() {
    return idleUser;
  }

  public void setIdleUser(int idleUser) {
    this.idleUser = idleUser;
  }

  public int getBlockedUser() {
    return blockedUser;
  }

  public void setBlockedUser(int blockedUser) {
    this.blockedUser = blockedUser;
  }

  public int getNumConnections() {
    return numConnections;
  }

  public void setNumConnections(int numConnections) {
    this.numConnections = numConnections;
  }

  public int getSyncPointUser() {
    return syncPointUser;
  }

  public void setSyncPointUser(int syncPointUser) {
    this.syncPointUser = syncPointUser;
  }

  public int getTcpConnOpen() {
    return tcpConnOpen;
  }

  public void setTcpConnOpen(int tcpConnOpen) {
    this.tcpConnOpen = tcpConnOpen;
  }

  public int getTcpConnClose() {
    return tcpConnClose;
  }

  public void setTcpConnClose(int tcpConnClose) {
    this.tcpConnClose = tcpConnClose;
  }

  public long getTcpSendThroughput() {
    return tcpSendThroughput;
  }

  public void setTcpSendThroughput(long tcpSendThroughput) {
    this.tcpSendThroughput = tcpSendThroughput;
  }

  public long getTcpReceiveThroughput() {
    return tcpReceiveThroughput;
  }

  public void setTcpReceiveThroughput(long tcpReceiveThroughput) {
    this.tcpReceiveThroughput = tcpReceiveThroughput;
  }

  @Override
  public String toString() {

    // Writes the "%d" placeholder literally, then twelve values in declaration order and a
    // newline, e.g. "0|%d|10|8|2|0|0|0|4|0|...".
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("0|%d|");
    stringBuilder.append(getRunningUser());
    stringBuilder.append("|");
    stringBuilder.append(getActiveUser());
    stringBuilder.append("|");
    stringBuilder.append(getThinkingUser());
    stringBuilder.append("|");
    stringBuilder.append(getWaitingUser());
    stringBuilder.append("|");
    stringBuilder.append(getIdleUser());
    stringBuilder.append("|");
    stringBuilder.append(getBlockedUser());
    stringBuilder.append("|");
    stringBuilder.append(getNumConnections());
    stringBuilder.append("|");
    stringBuilder.append(getSyncPointUser());
    stringBuilder.append("|");
    stringBuilder.append(getTcpConnOpen());
    stringBuilder.append("|");
    stringBuilder.append(getTcpConnClose());
    stringBuilder.append("|");
    stringBuilder.append(getTcpSendThroughput());
    stringBuilder.append("|");
    stringBuilder.append(getTcpReceiveThroughput());
    stringBuilder.append("\n");

    return stringBuilder.toString();
  }

  /**
   * Writes nine ints and two longs, 36 plus 16 or 52 bytes, at the buffer's current position in
   * its byte order. The buffer needs at least 52 bytes remaining, or a put throws
   * BufferOverflowException after the earlier values are already written.
   */
  public void writeInBuffer(ByteBuffer output) {

    // activeUser is not written, so the second int here is thinkingUser, which differs from the
    // text line's second value.
    output.putInt(runningUser);
    output.putInt(thinkingUser);
    output.putInt(waitingUser);
    output.putInt(idleUser);
    output.putInt(blockedUser);

    output.putInt(numConnections);
    output.putInt(syncPointUser);
    output.putInt(tcpConnOpen);
    output.putInt(tcpConnClose);
    // The two throughput values are longs taking 8 bytes each, where every earlier value takes 4.
    output.putLong(tcpSendThroughput);

    output.putLong(tcpReceiveThroughput);
  }
}
