package com.dorrerio.no_ns.dto;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What ServiceConfReader takes from one service.conf: the URL endpoint and, in file order, each
 * response template with the name of its request.
 */
public class ServiceConfDTO {
  /**
   * Empty rather than null until set. setUrlEndpoint stores whatever it is given, null included.
   */
  private String urlEndpoint = "";
  // Insertion-ordered, so the flow lists the requests in the order of the file.
  private Map<String, String> templateMap = new LinkedHashMap<String, String>();
  // Parameter declarations for registrations.spec; service.conf gives none, so it stays empty.
  private String paramListStr = "";

  public String getUrlEndpoint() {
    return urlEndpoint;
  }

  public void setUrlEndpoint(String urlEndpoint) {
    this.urlEndpoint = urlEndpoint;
  }

  /**
   * A template name seen again keeps its first place in the order but takes the new request name.
   */
  public void addTemplate(String templateName, String reqName) {
    templateMap.put(templateName, reqName);
  }

  /**
   * Returns the live map, so a caller's changes alter this object.
   */
  public Map<String, String> getTemplateMap() {
    return templateMap;
  }

  public String getParamListStr() {
    return paramListStr;
  }

  @Override
  public String toString() {
    return "ServiceConfDTO [urlEndpoint=" + urlEndpoint + ", templateMap=" + templateMap + "]";
  }
}
