/*
 * Holds one flow's name and the ordered list of per-sampler data gathered for it. Both fields
 * start non-null, as an empty string and an empty list, so callers can add to the list without
 * setting it first.
 */
package com.dorrerio.JmeterToNs.dto;

import java.util.ArrayList;

public class ControllerDataDTO {

  private String flowName = "";
  private ArrayList<HttpSamplerManagerDTO> arrManagerData = new ArrayList<HttpSamplerManagerDTO>();

  public ArrayList<HttpSamplerManagerDTO> getArrManagerData() {
    return arrManagerData;
  }

  public void setArrManagerData(ArrayList<HttpSamplerManagerDTO> arrManagerData) {
    this.arrManagerData = arrManagerData;
  }

  public String getFlowName() {
    return flowName;
  }

  public void setFlowName(String flowName) {
    this.flowName = flowName;
  }

  public String toPrint() {
    StringBuffer buffer = new StringBuffer();
    // The list renders through each element's toString, not through its toPrint method.
    buffer.append(" Flow Name=" + getFlowName() + ", Manager Data=" + getArrManagerData());
    return buffer.toString();
  }

}
