/*
 * Bundles one JMeter HTTP sampler with the elements attached to it: its header manager, the
 * transaction names that open and close around it, a constant timer and any regex extractors. It
 * is a plain holder, and nothing is computed until toPrint builds a one-line summary string.
 */
package com.dorrerio.JmeterToNs.dto;

import java.util.ArrayList;

import org.apache.jmeter.extractor.RegexExtractor;
import org.apache.jmeter.protocol.http.control.HeaderManager;
import org.apache.jmeter.protocol.http.sampler.HTTPSamplerProxy;
import org.apache.jmeter.timers.ConstantTimer;

public class HttpSamplerManagerDTO {

  private HTTPSamplerProxy httpData = null;
  private HeaderManager headerManager = null;
  private String startTransName = "";
  private String endTransName = "";
  private ConstantTimer constantTimer;
  /**
   * Starts as an empty list so extractors can be added through the getter. The setter stores the
   * caller's list itself, so later changes through either reference are shared.
   */
  private ArrayList<RegexExtractor> searchParamArrList = new ArrayList<RegexExtractor>();

  public HTTPSamplerProxy getHttpData() {
    return httpData;
  }

  public void setHttpData(HTTPSamplerProxy httpData) {
    this.httpData = httpData;
  }

  public HeaderManager getHeaderManager() {
    return headerManager;
  }

  public void setHeaderManager(HeaderManager headerManager) {
    this.headerManager = headerManager;
  }

  public String getStartTransName() {
    return startTransName;
  }

  public void setStartTransName(String startTransName) {
    this.startTransName = startTransName;
  }

  public String getEndTransName() {
    return endTransName;
  }

  public void setEndTransName(String endTransName) {
    this.endTransName = endTransName;
  }

  public void setConstantTimer(ConstantTimer constantTimer) {
    this.constantTimer = constantTimer;
  }

  public ConstantTimer getConstantTimer() {
    return this.constantTimer;
  }

  public ArrayList<RegexExtractor> getSearchParamArrList() {
    return searchParamArrList;
  }

  public void setSearchParamArrList(ArrayList<RegexExtractor> searchParamArrList) {
    this.searchParamArrList = searchParamArrList;
  }

  public String toPrint() {
    StringBuffer buffer = new StringBuffer();
    // The header manager is null until set, and calling size() on null would throw, so it is
    // checked first.
    if (getHeaderManager() == null) {
      buffer.append(" Header Manager=null");
    } else {
      buffer.append(" Header Manager=" + getHeaderManager().size());
    }

    // String concatenation prints null for an unset sampler or timer instead of failing.
    buffer.append(", Http Data=" + getHttpData() + ", Start TransactionName=" + getStartTransName() + ", End TransactionName=" + getEndTransName() + ", Constant Timer=" + getConstantTimer() + ", Search ParameterList=" + getSearchParamArrList());
    return buffer.toString();
  }

}
