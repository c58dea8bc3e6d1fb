/*
 * Carries one snapshot of request counts, per-second rates, response-time aggregates and
 * received-body byte figures, and writes it out as a single pipe-separated line. Callers set each
 * value, then call toString, which emits all 18 values after a fixed header. Response times come
 * in three triples (overall, successful and failed), each made of a value, a maximum and a
 * minimum. The class stores what it is given and derives none of these values.
 */
package com.dorrerio.backend.dto;

public class HttpRequestDataHandlerDto {

	/**
	 * The order in which the fields are declared, not the order of the accessors below, sets the
	 * column order in toString.
	 */
	private int requestStartedPerSec;
	private int requestSent;
	private int requestCompletedPerSec;
	private int requestSuccessfulPerSec;
	/**
	 * Times are longs. No setter checks that min ≤ value ≤ max, so a min that is never set prints
	 * 0 even when the max is larger.
	 */
	private long responseTime;
	private long maxResponseTime;
	private long minResponseTime;
	private long successRespTime;
	private long maxSuccessRespTime;
	private long minSuccessRespTime;
	private long failureRespTime;
	private long maxFailureRespTime;
	private long minFailureRespTime;
	private int requestCompleted;
	private int requestSuccessful;
	private int requestFailure;
	/**
	 * Both byte figures are longs, and they fill the last two columns, throughput first and then
	 * the total.
	 */
	private long httpBoodyReceivedThroughput;
	private long HTTPBodyTotalReceiveBytes;
	
	
	/***********************************Getter and settors area************************************************/	
	
	public int getRequestStartedPerSec() {
		return requestStartedPerSec;
	}


	public void setRequestStartedPerSec(int requestStartedPerSec) {
		this.requestStartedPerSec = requestStartedPerSec;
	}


	public int getRequestSent() {
		return requestSent;
	}


	public void setRequestSent(int requestSent) {
		this.requestSent = requestSent;
	}


	public int getRequestCompletedPerSec() {
		return requestCompletedPerSec;
	}


	public void setRequestCompletedPerSec(int requestCompletedPerSec) {
		this.requestCompletedPerSec = requestCompletedPerSec;
	}


	public int getRequestSuccessfulPerSec() {
		return requestSuccessfulPerSec;
	}


	public void setRequestSuccessfulPerSec(int requestSuccessfulPerSec) {
		this.requestSuccessfulPerSec = requestSuccessfulPerSec;
	}


	public long getResponseTime() {
		return responseTime;
	}


	public void setResponseTime(long responseTime) {
		this.responseTime = responseTime;
	}


	public long getSuccessRespTime() {
		return successRespTime;
	}


	public void setSuccessRespTime(long successRespTime) {
		this.successRespTime = successRespTime;
	}


	public long getFailureRespTime() {
		return failureRespTime;
	}


	public void setFailureRespTime(long failureRespTime) {
		this.failureRespTime = failureRespTime;
	}


	public int getRequestCompleted() {
		return requestCompleted;
	}


	public void setRequestCompleted(int requestCompleted) {
		this.requestCompleted = requestCompleted;
	}


	public int getRequestSuccessful() {
		return requestSuccessful;
	}


	public void setRequestSuccessful(int requestSuccessful) {
		this.requestSuccessful = requestSuccessful;
	}


	public int getRequestFailure() {
		return requestFailure;
	}


	public void setRequestFailure(int requestFailure) {
		this.requestFailure = requestFailure;
	}


	public long getHttpBoodyReceivedThroughput() {
		return httpBoodyReceivedThroughput;
	}


	public void setHttpBoodyReceivedThroughput(long httpBoodyReceivedThroughput) {
		this.httpBoodyReceivedThroughput = httpBoodyReceivedThroughput;
	}


	public long getHTTPBodyTotalReceiveBytes() {
		return HTTPBodyTotalReceiveBytes;
	}


	public void setHTTPBodyTotalReceiveBytes(long hTTPBodyTotalReceiveBytes) {
		// No this. is needed because the parameter's spelling differs from the field's. If the
		// parameter were renamed to HTTPBodyTotalReceiveBytes, this line would assign the
		// parameter to itself and leave the field unchanged.
		HTTPBodyTotalReceiveBytes = hTTPBodyTotalReceiveBytes;
	}


	/**
	 * These max and min accessors come after the byte accessors, yet toString still writes each
	 * one right after its matching value field.
	 */
	public long getMaxResponseTime() {
		return maxResponseTime;
	}


	public void setMaxResponseTime(long maxResponseTime) {
		this.maxResponseTime = maxResponseTime;
	}


	public long getMinResponseTime() {
		return minResponseTime;
	}


	public void setMinResponseTime(long minResponseTime) {
		this.minResponseTime = minResponseTime;
	}


	public long getMaxSuccessRespTime() {
		return maxSuccessRespTime;
	}


	public void setMaxSuccessRespTime(long maxSuccessRespTime) {
		this.maxSuccessRespTime = maxSuccessRespTime;
	}


	public long getMinSuccessRespTime() {
		return minSuccessRespTime;
	}


	public void setMinSuccessRespTime(long minSuccessRespTime) {
		this.minSuccessRespTime = minSuccessRespTime;
	}


	public long getMaxFailureRespTime() {
		return maxFailureRespTime;
	}


	public void setMaxFailureRespTime(long maxFailureRespTime) {
		this.maxFailureRespTime = maxFailureRespTime;
	}


	public long getMinFailureRespTime() {
		return minFailureRespTime;
	}


	public void setMinFailureRespTime(long minFailureRespTime) {
		this.minFailureRespTime = minFailureRespTime;
	}


	/**
	 * Produces 20 tokens: the literal header pair, then 18 values. With requestStartedPerSec = 5,
	 * requestSent = 10 and everything else 0, the result is 1|%d|5|10| followed by sixteen
	 * pipe-separated zeros and a final newline.
	 */
	@Override
	public String toString(){
		
		StringBuilder sb = new StringBuilder();
		// pipe-separated record of type 1; "%d" is kept as a literal placeholder
		sb.append("1|%d|");
		sb.append(getRequestStartedPerSec());
		sb.append("|");
		sb.append(getRequestSent());
		sb.append("|");
		sb.append(getRequestCompletedPerSec());
		sb.append("|");
		sb.append(getRequestSuccessfulPerSec());
		sb.append("|");
		// Counting the two header tokens as indexes 0 and 1, indexes 6 to 14 hold the three value,
		// max, min triples in the order overall, success, failure.
		sb.append(getResponseTime());
		sb.append("|");
		sb.append(getMaxResponseTime());
		sb.append("|");
		sb.append(getMinResponseTime());
		sb.append("|");
		sb.append(getSuccessRespTime());
		sb.append("|");
		sb.append(getMaxSuccessRespTime());
		sb.append("|");
		sb.append(getMinSuccessRespTime());
		sb.append("|");
		sb.append(getFailureRespTime());
		sb.append("|");
		sb.append(getMaxFailureRespTime());
		sb.append("|");
		sb.append(getMinFailureRespTime());
		sb.append("|");
		// The absolute counts sit at indexes 15 to 17, after the time triples. The per-second
		// rates are at 2, 4 and 5, and requestSent is at 3.
		sb.append(getRequestCompleted());
		sb.append("|");
		sb.append(getRequestSuccessful());
		sb.append("|");
		sb.append(getRequestFailure());
		sb.append("|");
		sb.append(getHttpBoodyReceivedThroughput());
		sb.append("|");
		sb.append(getHTTPBodyTotalReceiveBytes());
		// The newline takes the place of a trailing pipe, so the total byte count at index 19 is
		// the last column of the line.
		sb.append("\n");
		return  sb.toString(); 
	}
	
	
}
