/*
 * Holds a fixed set of int counters, five for the status classes 1xx to 5xx and the rest for named
 * failure kinds, and flattens them into one text line. Callers fill the counters through the
 * setters and then call toString, which reads each value back through its getter and joins the
 * values with pipes after a fixed header. The class keeps no other state and sums nothing itself,
 * so every value, including all, is printed exactly as it was last set.
 */
package com.dorrerio.backend.dto;

/**
 * The getters and setters work on plain int fields with no synchronization, so an instance filled
 * on one thread and printed on another needs coordination from outside.
 */
public class HttpFailuresDataHandlerDto {

	/**
	 * Every counter is an int that starts at 0, so a counter that is never set still appears in
	 * the toString output as 0 rather than being left out.
	 */
	private int _1xx;
	private int _2xx;
	private int _3xx;
	private int _4xx;
	private int _5xx;
	/**
	 * Stored independently; no setter changes it when the other counters change, so it holds
	 * whatever value the caller last gave it.
	 */
	private int all;
	private int authFail;
	private int badBodyChunked;
	private int badBodyConLen;
	private int badBodyNoSize;
	private int badResponse;
	private int clickAway;
	private int conFail;
	private int dataExhausted;
	private int incompleteExact;
	private int mailBoxErr;
	private int mailBoxStorageErr;
	private int miscErr;
	private int noRead;
	private int partialBody;
	private int partialHdr;
	private int rangeExhausted;
	private int redirectLimit;
	private int reload;
	private int sSLHshakeFail;
	private int sSLWriteFail;
	private int stopped;
	private int to;
	private int writeFail;
	public int get_1xx() {
		return _1xx;
	}
	/**
	 * Setters accept any int, including negatives, without checks, and a negative value is printed
	 * with its minus sign.
	 */
	public void set_1xx(int _1xx) {
		this._1xx = _1xx;
	}
	public int get_2xx() {
		return _2xx;
	}
	public void set_2xx(int _2xx) {
		this._2xx = _2xx;
	}
	public int get_3xx() {
		return _3xx;
	}
	public void set_3xx(int _3xx) {
		this._3xx = _3xx;
	}
	public int get_4xx() {
		return _4xx;
	}
	public void set_4xx(int _4xx) {
		this._4xx = _4xx;
	}
	public int get_5xx() {
		return _5xx;
	}
	public void set_5xx(int _5xx) {
		this._5xx = _5xx;
	}
	public int getAll() {
		return all;
	}
	public void setAll(int all) {
		this.all = all;
	}
	public int getAuthFail() {
		return authFail;
	}
	public void setAuthFail(int authFail) {
		this.authFail = authFail;
	}
	public int getBadBodyChunked() {
		return badBodyChunked;
	}
	public void setBadBodyChunked(int badBodyChunked) {
		this.badBodyChunked = badBodyChunked;
	}
	public int getBadBodyConLen() {
		return badBodyConLen;
	}
	public void setBadBodyConLen(int badBodyConLen) {
		this.badBodyConLen = badBodyConLen;
	}
	public int getBadBodyNoSize() {
		return badBodyNoSize;
	}
	public void setBadBodyNoSize(int badBodyNoSize) {
		this.badBodyNoSize = badBodyNoSize;
	}
	public int getBadResponse() {
		return badResponse;
	}
	public void setBadResponse(int badResponse) {
		this.badResponse = badResponse;
	}
	public int getClickAway() {
		return clickAway;
	}
	public void setClickAway(int clickAway) {
		this.clickAway = clickAway;
	}
	public int getConFail() {
		return conFail;
	}
	public void setConFail(int conFail) {
		this.conFail = conFail;
	}
	public int getDataExhausted() {
		return dataExhausted;
	}
	public void setDataExhausted(int dataExhausted) {
		this.dataExhausted = dataExhausted;
	}
	public int getIncompleteExact() {
		return incompleteExact;
	}
	public void setIncompleteExact(int incompleteExact) {
		this.incompleteExact = incompleteExact;
	}
	public int getMailBoxErr() {
		return mailBoxErr;
	}
	public void setMailBoxErr(int mailBoxErr) {
		this.mailBoxErr = mailBoxErr;
	}
	public int getMailBoxStorageErr() {
		return mailBoxStorageErr;
	}
	public void setMailBoxStorageErr(int mailBoxStorageErr) {
		this.mailBoxStorageErr = mailBoxStorageErr;
	}
	public int getMiscErr() {
		return miscErr;
	}
	public void setMiscErr(int miscErr) {
		this.miscErr = miscErr;
	}
	public int getNoRead() {
		return noRead;
	}
	public void setNoRead(int noRead) {
		this.noRead = noRead;
	}
	public int getPartialBody() {
		return partialBody;
	}
	public void setPartialBody(int partialBody) {
		this.partialBody = partialBody;
	}
	public int getPartialHdr() {
		return partialHdr;
	}
	public void setPartialHdr(int partialHdr) {
		this.partialHdr = partialHdr;
	}
	public int getRangeExhausted() {
		return rangeExhausted;
	}
	public void setRangeExhausted(int rangeExhausted) {
		this.rangeExhausted = rangeExhausted;
	}
	public int getRedirectLimit() {
		return redirectLimit;
	}
	public void setRedirectLimit(int redirectLimit) {
		this.redirectLimit = redirectLimit;
	}
	public int getReload() {
		return reload;
	}
	public void setReload(int reload) {
		this.reload = reload;
	}
	/**
	 * The accessor names keep the field's lowercase first letter after get and set, so anything
	 * that finds properties by name must use getsSLHshakeFail and setsSLHshakeFail as spelled.
	 */
	public int getsSLHshakeFail() {
		return sSLHshakeFail;
	}
	public void setsSLHshakeFail(int sSLHshakeFail) {
		this.sSLHshakeFail = sSLHshakeFail;
	}
	public int getsSLWriteFail() {
		return sSLWriteFail;
	}
	public void setsSLWriteFail(int sSLWriteFail) {
		this.sSLWriteFail = sSLWriteFail;
	}
	public int getStopped() {
		return stopped;
	}
	public void setStopped(int stopped) {
		this.stopped = stopped;
	}
	public int getTo() {
		return to;
	}
	public void setTo(int to) {
		this.to = to;
	}
	public int getWriteFail() {
		return writeFail;
	}
	public void setWriteFail(int writeFail) {
		this.writeFail = writeFail;
	}

	/**
	 * Builds a record of 31 pipe-separated tokens: the literal header pair, then the 29 counters
	 * in declaration order. With _1xx = 3, _4xx = 2 and everything else 0, the output begins
	 * 4|%d|3|0|0|2|0|0| and ends with |0 and a newline.
	 */
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		// pipe-separated record of type 4; "%d" is kept as a literal placeholder
		sb.append("4|%d|");
		// The order of these appends is the record's layout: a reader splitting on the pipe finds
		// _1xx at index 2 and writeFail at index 30. Inserting or reordering a counter shifts
		// every later index.
		sb.append(get_1xx());
		sb.append("|");
		sb.append(get_2xx());
		sb.append("|");
		sb.append(get_3xx());
		sb.append("|");
		sb.append(get_4xx());
		sb.append("|");
		sb.append(get_5xx());
		sb.append("|");
		// all is written as its own column right after the five status-class counts, and it is not
		// computed from them here.
		sb.append(getAll());
		sb.append("|");
		sb.append(getAuthFail());
		sb.append("|");
		sb.append(getBadBodyChunked());
		sb.append("|");
		sb.append(getBadBodyConLen());
		sb.append("|");
		sb.append(getBadBodyNoSize());
		sb.append("|");
		sb.append(getBadResponse());
		sb.append("|");
		sb.append(getClickAway());
		sb.append("|");
		sb.append(getConFail());
		sb.append("|");
		sb.append(getDataExhausted());
		sb.append("|");
		sb.append(getIncompleteExact());
		sb.append("|");
		sb.append(getMailBoxErr());
		sb.append("|");
		sb.append(getMailBoxStorageErr());
		sb.append("|");
		sb.append(getMiscErr());
		sb.append("|");
		sb.append(getNoRead());
		sb.append("|");
		sb.append(getPartialBody());
		sb.append("|");
		sb.append(getPartialHdr());
		sb.append("|");
		sb.append(getRangeExhausted());
		sb.append("|");
		sb.append(getRedirectLimit());
		sb.append("|");
		sb.append(getReload());
		sb.append("|");
		sb.append(getsSLHshakeFail());
		sb.append("|");
		sb.append(getsSLWriteFail());
		sb.append("|");
		sb.append(getStopped());
		sb.append("|");
		sb.append(getTo());
		sb.append("|");
		// The last value gets no trailing pipe. The newline ends the record instead, so several
		// records joined end to end split cleanly, one per line.
		sb.append(getWriteFail());
		sb.append("\n");
		return sb.toString();
	}

}
