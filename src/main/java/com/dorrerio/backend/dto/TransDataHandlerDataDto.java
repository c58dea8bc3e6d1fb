/*
 * Holds transaction figures and renders them as one pipe-delimited line. The figures are started,
 * completed and successful counts per second; overall, success and failure response times with
 * their maxima and minima; and completed, success and failure totals. Callers set each value
 * through the setters and then call toString, which writes a "3|%d" prefix followed by all fifteen
 * values in a fixed order.
 */
package com.dorrerio.backend.dto;

/**
 * Unlike HttpRespCodeDataHandlerDto, every field is always written, zeros included, so each value
 * is identified by its position alone.
 */
public class TransDataHandlerDataDto {
	
	
	private int transStartedPerSec;
	private int transCompletedPerSec;
	private int transSuccessFullPerSec;
	private long transRespTime;
	private long maxTransRespTime;
	/**
	 * The minimum fields start at 0 like the rest, and this class never seeds them with another
	 * value. A fresh object therefore reports 0 for each minimum until a caller sets it.
	 */
	private long minTransRespTime;
	private long successTransRespTime;
	private long maxSuccessTransRespTime;
	private long minSuccessTransRespTime;
	private long failureTransRespTime;
	private long maxFailureTransRespTime;
	private long minFailureTransRespTime;
	private int transactionsCompleted;
	private int transSuccess;
	private int transFailure;
	
	
	public int getTransStartedPerSec() {
		return transStartedPerSec;
	}
	public void setTransStartedPerSec(int transStartedPerSec) {
		this.transStartedPerSec = transStartedPerSec;
	}
	public int getTransCompletedPerSec() {
		return transCompletedPerSec;
	}
	public void setTransCompletedPerSec(int transCompletedPerSec) {
		this.transCompletedPerSec = transCompletedPerSec;
	}
	public int getTransSuccessFullPerSec() {
		return transSuccessFullPerSec;
	}
	public void setTransSuccessFullPerSec(int transSuccessFullPerSec) {
		this.transSuccessFullPerSec = transSuccessFullPerSec;
	}
	public long getTransRespTime() {
		return transRespTime;
	}
	public void setTransRespTime(long transRespTime) {
		this.transRespTime = transRespTime;
	}
	public long getSuccessTransRespTime() {
		return successTransRespTime;
	}
	public void setSuccessTransRespTime(long successTransRespTime) {
		this.successTransRespTime = successTransRespTime;
	}
	public long getFailureTransRespTime() {
		return failureTransRespTime;
	}
	public void setFailureTransRespTime(long failureTransRespTime) {
		this.failureTransRespTime = failureTransRespTime;
	}
	public int getTransactionsCompleted() {
		return transactionsCompleted;
	}
	public void setTransactionsCompleted(int transactionsCompleted) {
		this.transactionsCompleted = transactionsCompleted;
	}
	public int getTransSuccess() {
		return transSuccess;
	}
	public void setTransSuccess(int transSuccess) {
		this.transSuccess = transSuccess;
	}
	public int getTransFailure() {
		return transFailure;
	}
	public void setTransFailure(int transFailure) {
		this.transFailure = transFailure;
	}
	public long getMaxTransRespTime() {
		return maxTransRespTime;
	}
	public void setMaxTransRespTime(long maxTransRespTime) {
		this.maxTransRespTime = maxTransRespTime;
	}
	public long getMinTransRespTime() {
		return minTransRespTime;
	}
	public void setMinTransRespTime(long minTransRespTime) {
		this.minTransRespTime = minTransRespTime;
	}
	public long getMaxSuccessTransRespTime() {
		return maxSuccessTransRespTime;
	}
	public void setMaxSuccessTransRespTime(long maxSuccessTransRespTime) {
		this.maxSuccessTransRespTime = maxSuccessTransRespTime;
	}
	public long getMinSuccessTransRespTime() {
		return minSuccessTransRespTime;
	}
	public void setMinSuccessTransRespTime(long minSuccessTransRespTime) {
		this.minSuccessTransRespTime = minSuccessTransRespTime;
	}
	public long getMaxFailureTransRespTime() {
		return maxFailureTransRespTime;
	}
	public void setMaxFailureTransRespTime(long maxFailureTransRespTime) {
		this.maxFailureTransRespTime = maxFailureTransRespTime;
	}
	public long getMinFailureTransRespTime() {
		return minFailureTransRespTime;
	}
	public void setMinFailureTransRespTime(long minFailureTransRespTime) {
		this.minFailureTransRespTime = minFailureTransRespTime;
	}

	
	
	
	/**
	 * Writes the fixed prefix, then each value preceded by "|" in the order the fields are
	 * declared, ending with a newline. A fresh instance yields "3|%d" followed by fifteen "|0"
	 * fields and "\n". Reordering or inserting an append shifts every later position for whatever
	 * reads the line.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder("");
		
		// As in the HTTP status code line, "%d" is literal text that this method leaves unfilled.
		sb.append("3|%d");
		sb.append("|");
		sb.append(getTransStartedPerSec());
		sb.append("|");
		sb.append(getTransCompletedPerSec());
		sb.append("|");
		sb.append(getTransSuccessFullPerSec());
		sb.append("|");
		sb.append(getTransRespTime());
		sb.append("|");
		sb.append(getMaxTransRespTime());
		sb.append("|");
		sb.append(getMinTransRespTime());
		sb.append("|");
		sb.append(getSuccessTransRespTime());
		sb.append("|");
		sb.append(getMaxSuccessTransRespTime());
		sb.append("|");
		sb.append(getMinSuccessTransRespTime());
		sb.append("|");
		sb.append(getFailureTransRespTime());
		sb.append("|");
		sb.append(getMaxFailureTransRespTime());
		sb.append("|");
		sb.append(getMinFailureTransRespTime());
		sb.append("|");
		sb.append(getTransactionsCompleted());
		sb.append("|");
		sb.append(getTransSuccess());
		sb.append("|");
		// The last value has no trailing "|", and the newline alone ends the record.
		sb.append(getTransFailure());
		sb.append("\n");
		return sb.toString();
	}
	
	
	
	
}
