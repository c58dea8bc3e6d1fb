/*
 * Holds one transaction's per-interval statistics as plain fields set one by one through setters,
 * and renders them with toString as a single pipe-separated line tagged 6. The line starts with a
 * literal "%d" field that this class never fills. Next comes a name field built from the shared
 * counter map in CavJMBackendListener. The timing and count fields follow in a fixed order that
 * differs from the declaration order. Whatever reads the line depends on that order, so adding,
 * moving or dropping an append changes the format.
 */
package com.dorrerio.backend.dto;

import com.dorrerio.backend.CavJMBackendListener;

public class TransStatsHandlerDataDto {

  /**
   * Unset fields stay 0, so a transaction with no samples still writes 0 for each of these
   * timings.
   */
  private long transactionTimePerSecond;
  private long maxTransactionTimePerSecond;
  private long minTransactionTimePerSecond;
  private int transCompletedPerSec;
  private int netCacheHitsPerSec;
  /**
   * transFailure has a getter and setter, but toString never writes it, so the line carries no
   * failure count.
   */
  private int transFailure;
  private long transSuccessFulTimePerSec;
  private long maxTransSuccessFulTimePerSec;
  private long minTransSuccessFulTimePerSec;
  private long transFailureTimePerSec;
  private long maxTransFailureTimePerSec;
  private long minTransFailureTimePerSec;
  private long transNetCacheHitRespTimePerSec;
  private long transNetCacheMissRespTimePerSec;
  private double transThinkTime;
  private String transName;
  /**
   * Declared last but written as the eighth field, right after the cache-hit count and ahead of
   * the success timings.
   */
  private int transSuccess;

  public int getTransSuccess() {
    return transSuccess;
  }

  public void setTransSuccess(int transSuccess) {
    this.transSuccess = transSuccess;
  }

  public String getTransName() {
    // Prefixes a colon so the value can follow the counter map entry directly in toString; a null
    // name yields ":null" rather than an exception.
    return ":" + transName;
  }

  public void setTransName(String transName) {
    this.transName = transName;
  }

  public long getTransactionTimePerSecond() {
    return transactionTimePerSecond;
  }

  public void setTransactionTimePerSecond(long transactionTimePerSecond) {
    this.transactionTimePerSecond = transactionTimePerSecond;
  }

  public int getTransCompletedPerSec() {
    return transCompletedPerSec;
  }

  public void setTransCompletedPerSec(int transCompletedPerSec) {
    this.transCompletedPerSec = transCompletedPerSec;
  }

  public int getNetCacheHitsPerSec() {
    return netCacheHitsPerSec;
  }

  public void setNetCacheHitsPerSec(int netCacheHitsPerSec) {
    this.netCacheHitsPerSec = netCacheHitsPerSec;
  }

  public int getTransFailure() {
    return transFailure;
  }

  public void setTransFailure(int transFailure) {
    this.transFailure = transFailure;
  }

  public long getTransSuccessFulTimePerSec() {
    return transSuccessFulTimePerSec;
  }

  public void setTransSuccessFulTimePerSec(long transSuccessFulTimePerSec) {
    this.transSuccessFulTimePerSec = transSuccessFulTimePerSec;
  }
  
  public long getTransFailureTimePerSec() {
    return transFailureTimePerSec;
  }

  public void setTransFailureTimePerSec(long transFailureTimePerSec) {
    this.transFailureTimePerSec = transFailureTimePerSec;
  }
  
  public long getTransNetCacheHitRespTimePerSec() {
    return transNetCacheHitRespTimePerSec;
  }

  public void setTransNetCacheHitRespTimePerSec(long transNetCacheHitRespTimePerSec) {
    this.transNetCacheHitRespTimePerSec = transNetCacheHitRespTimePerSec;
  }

  public long getTransNetCacheMissRespTimePerSec() {
    return transNetCacheMissRespTimePerSec;
  }

  public void setTransNetCacheMissRespTimePerSec(long transNetCacheMissRespTimePerSec) {
    this.transNetCacheMissRespTimePerSec = transNetCacheMissRespTimePerSec;
  }

  public double getTransThinkTime() {
    return transThinkTime;
  }

  public void setTransThinkTime(double transThinkTime) {
    this.transThinkTime = transThinkTime;
  }

  public long getMaxTransactionTimePerSecond() {
    return maxTransactionTimePerSecond;
  }

  public void setMaxTransactionTimePerSecond(long maxTransactionTimePerSecond) {
    this.maxTransactionTimePerSecond = maxTransactionTimePerSecond;
  }

  public long getMinTransactionTimePerSecond() {
    return minTransactionTimePerSecond;
  }

  public void setMinTransactionTimePerSecond(long minTransactionTimePerSecond) {
    this.minTransactionTimePerSecond = minTransactionTimePerSecond;
  }

  public long getMaxTransSuccessFulTimePerSec() {
    return maxTransSuccessFulTimePerSec;
  }

  public void setMaxTransSuccessFulTimePerSec(long maxTransSuccessFulTimePerSec) {
    this.maxTransSuccessFulTimePerSec = maxTransSuccessFulTimePerSec;
  }

  public long getMinTransSuccessFulTimePerSec() {
    return minTransSuccessFulTimePerSec;
  }

  public void setMinTransSuccessFulTimePerSec(long minTransSuccessFulTimePerSec) {
    this.minTransSuccessFulTimePerSec = minTransSuccessFulTimePerSec;
  }

  public long getMaxTransFailureTimePerSec() {
    return maxTransFailureTimePerSec;
  }

  public void setMaxTransFailureTimePerSec(long maxTransFailureTimePerSec) {
    this.maxTransFailureTimePerSec = maxTransFailureTimePerSec;
  }

  public long getMinTransFailureTimePerSec() {
    return minTransFailureTimePerSec;
  }

  public void setMinTransFailureTimePerSec(long minTransFailureTimePerSec) {
    this.minTransFailureTimePerSec = minTransFailureTimePerSec;
  }

  @Override
  public String toString() {

    // Produces eighteen pipe-separated fields ending in a newline, for example
    // "6|%d|3:login|120|300|40|5|1|4|...", where 3 is the map value and "login" the name.
    StringBuilder stringBuilder = new StringBuilder();
    // The "%d" is not filled here, so the returned text still contains it as written.
    stringBuilder.append("6|%d|");
    // Looks up the raw name, not the colon-prefixed one, in the shared static map and joins the
    // result straight to the colon and name with no pipe between them, so a map value of 3 and the
    // name "login" give "3:login".
    stringBuilder.append(CavJMBackendListener.transnameCounterMap.get(transName) + getTransName());
    stringBuilder.append("|");
    stringBuilder.append(getTransactionTimePerSecond());
    stringBuilder.append("|");
    stringBuilder.append(getMaxTransactionTimePerSecond());
    stringBuilder.append("|");
    stringBuilder.append(getMinTransactionTimePerSecond());
    stringBuilder.append("|");
    stringBuilder.append(getTransCompletedPerSec());
    stringBuilder.append("|");
    stringBuilder.append(getNetCacheHitsPerSec());
    stringBuilder.append("|");
    stringBuilder.append(getTransSuccess());
    stringBuilder.append("|");
    stringBuilder.append(getTransSuccessFulTimePerSec());
    stringBuilder.append("|");
    stringBuilder.append(getMaxTransSuccessFulTimePerSec());
    stringBuilder.append("|");
    stringBuilder.append(getMinTransSuccessFulTimePerSec());
    stringBuilder.append("|");
    stringBuilder.append(getTransFailureTimePerSec());
    stringBuilder.append("|");
    stringBuilder.append(getMaxTransFailureTimePerSec());
    stringBuilder.append("|");
    stringBuilder.append(getMinTransFailureTimePerSec());
    stringBuilder.append("|");
    stringBuilder.append(getTransNetCacheHitRespTimePerSec());
    stringBuilder.append("|");
    stringBuilder.append(getTransNetCacheMissRespTimePerSec());
    stringBuilder.append("|");
    // Think time is a double, so it prints with a decimal point, such as 2.5 or 0.0, unlike the
    // whole-number fields before it.
    stringBuilder.append(getTransThinkTime());
    stringBuilder.append("\n");

    return stringBuilder.toString();
  }
}
