/*
 * Shared strings: a line ending, nested indent levels, and the JSON keys checkForCollectionVersion
 * uses to tell v1 collections (requests) from v2 (info plus item).
 */
package com.dorrerio.postman;

import pac1.Bean.ScriptFlowUtils;

public interface PostmanConstant {
  
  public static final String END_OF_LINE = "\n";
  
  public static final String TAB_LEVEL1 = ScriptFlowUtils.appendIndent();
  /**
   * Each level adds one more TAB_LEVEL1 unit, so TAB_LEVEL3 holds three indents.
   */
  public static final String TAB_LEVEL2 = TAB_LEVEL1 + TAB_LEVEL1;
  public static final String TAB_LEVEL3 = TAB_LEVEL2 + TAB_LEVEL1;
  public static final String TAB_LEVEL4 = TAB_LEVEL3 + TAB_LEVEL1;
  public static final String TAB_LEVEL5 = TAB_LEVEL4 + TAB_LEVEL1;
  public static final String TAB_LEVEL6 = TAB_LEVEL5 + TAB_LEVEL1;
  public static final String TAB_LEVEL7 = TAB_LEVEL6 + TAB_LEVEL1;

  public static final String flow = "flow";
  public static final String registrations = "registrations";
  
  public static final String INFO = "info";
  public static final String ITEM = "item";
  public static final String REQUESTS= "requests";

}
