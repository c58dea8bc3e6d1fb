/*
 * Holds the recorded properties of one page element and turns some of them into quoted "key=value"
 * argument lines for generated script calls. A recorded xpath string can carry up to three
 * "@@@@"-separated variants. setXpath and setIframeXpath split that string into separate fields,
 * and getFinalXpath and getIframeXpathData later emit those fields as numbered xpath or
 * IFRAMEXPATH arguments. The output helpers indent with ScriptFlowUtils, so each argument ends
 * with a comma, a newline and the indent for the next argument. Each concrete element type
 * supplies its own getSimpleName.
 */
package com.dorrerio.harUtils;

import java.util.ArrayList;
import java.util.Map;

import pac1.Bean.ScriptFlowUtils;

/**
 * Base class for recorded page elements such as
 *                      ns_element
 *                      ns_span
 *                      ns_button
 *                      ns_edit_field
 *                      ns_list
 */
public abstract class AbstractElement {
  String name;
  String type;
  String xpath;
  String cssPath;
  String iframeXpath;
  /*
   * Alternate xpaths taken from the "@@@@"-separated recorded xpath.
   */
  String minimalXpath = "";
  /**
   * Second "@@@@" part of the recorded iframe xpath. It stays empty when the recorded value has
   * only one part.
   */
  String minimalIframeXpath = "";
  /**
   * Third "@@@@" part of the recorded element xpath. getFinalXpath emits it first, under the plain
   * "xpath=" key.
   */
  String minimalChromeTypeXpath = "";
  String value;
  String tagName;
  String userAction;
  /**
   * id and classAttribute start empty, so getIdClassStr can call equals on them even if no setter
   * has run.
   */
  String id = "";
  String classAttribute = "";
  String eventType;
  String description;
  Map attributes;
  String stepname; 
  String href;
  String simpleName;
  String action;
  String imageFile;
  int ordinal;
  String content = "";
  
  public static String NS_BUTTON = "ns_button";
  public static String NS_EDIT_FIELD = "ns_edit_field";
  public static String NS_CHECK_BOX = "ns_check_box";
  public static String NS_FORM_SUBMIT = "ns_form";
  public static String NS_MAP_AREA = "ns_map_area";
  public static String NS_LINK = "ns_link";
  public static String NS_BROWSER = "ns_browser";
  public static String NS_RADIO_GROUP = "ns_radio_group";
  public static String NS_ELEMENT = "ns_element";
  public static String NS_LIST = "ns_list";
  public static String NS_SPAN = "ns_span";
   public static String NS_TEXT_AREA = "ns_text_area";
  long pageTimeStamp;

  /**
   * Stays null until setCommentList is called, and getCommentList returns null until then.
   */
  ArrayList<String> commentList = null;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setCssPath(String cssPath) {
    this.cssPath = cssPath;
  }
  
  public String getCssPath() {
    return cssPath;
  }

  public String getXpath() {
    return xpath;
  }
  
  public String getIframeXpath() {
    return iframeXpath;
  }  

  /**
   * Splits on "@@@@" into up to three parts. For example, "a @@@@ b @@@@ c" gives xpath "a",
   * minimalXpath "b" and minimalChromeTypeXpath "c", each trimmed.
   */
  public void setXpath(String fullXpath) {
    try
    {
      xpath = fullXpath.split("@@@@")[0].trim();
      setMinimalXpath(fullXpath);
      setMinimalChromeTypeXpath(fullXpath);
    }catch(Exception e)
    {
      // Any exception, such as a null argument reaching split, is printed and swallowed, and the
      // xpath fields keep their earlier values.
      e.printStackTrace();
    }
    
  }
  /**
   * Works like setXpath but uses only two parts: the first becomes iframeXpath and the second
   * becomes minimalIframeXpath.
   */
  public void setIframeXpath(String iframeXpath){
      try{
          this.iframeXpath = iframeXpath.split("@@@@")[0].trim();
          setIframeMinimalXpath(iframeXpath);
      }catch(Exception e){
          e.printStackTrace();
      }
  }
  /**
   * If there are fewer than two parts, minimalXpath keeps its previous value, which is "" unless
   * it was set before.
   */
  public void setMinimalXpath(String fullXpath){
      String[] xp = fullXpath.split("@@@@");
      if(xp.length < 2)
        return;
      minimalXpath = xp[1].trim();
  }

  /**
   * Needs at least three parts. With one or two parts, minimalChromeTypeXpath is left unchanged.
   */
  public void setMinimalChromeTypeXpath(String fullXpath)
  {
    String[] xp = fullXpath.split("@@@@");
    if(xp.length < 3)
      return;
    minimalChromeTypeXpath = xp[2].trim();
  }
  
  public void setIframeMinimalXpath(String iframeXpath){
      String[] xp = iframeXpath.split("@@@@");
      if(xp.length < 2)
          return;
      minimalIframeXpath = xp[1].trim();
  }

  /**
   * Gives one indented "ID=..." line and one "class=..." line, each only when its value is
   * non-empty. With both empty it returns "".
   */
  public String getIdClassStr()
  {
    String str ="";
    if(!getId().equals(""))
      str = ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"ID=" + getId() + "\",\n";
    if(!getClassAttribute().equals(""))
      str = str + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"class=" + getClassAttribute() + "\",\n";

    return str;
  }

  /**
   * Returns "" for a blank iframe xpath. Otherwise it gives an IFRAMEXPATH line for the minimal
   * part, then an IFRAMEXPATH1 line for the first part, each followed by the indent for the next
   * argument.
   */
  public String getIframeXpathData()
  {
      if(iframeXpath.trim().equals("")){
          return "";
      }
      String indent= ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
      String returnStr="";
      if(!minimalIframeXpath.trim().equals(""))
       returnStr=returnStr+"\"IFRAMEXPATH="+minimalIframeXpath+"\",\n"+indent; 
      if(!iframeXpath.trim().equals(""))
       returnStr=returnStr+"\"IFRAMEXPATH1="+iframeXpath+"\",\n"+indent; 
      
      
     // An iframe xpath ending in a quoted value is emitted as an IFRAMEID, with the xpaths commented out
     if(iframeXpath.trim().charAt(iframeXpath.length()-2)=='"'){
       // The "//" is added once, at the very front of the string built above, so it sits before
       // the first of those xpath lines.
       returnStr="\"IFRAMEID="+iframeXpath.trim().substring(10, iframeXpath.length()-3)+"\",\n"+indent+
               "//"+returnStr;
     }
      return returnStr;
  }
  /**
   * Keys are numbered in emit order. With all three set, the output is xpath=chrome-type,
   * xpath1=minimal, xpath2=full. With only the full xpath set, it is just xpath=full. The last
   * entry gets no trailing indent.
   */
  public String getFinalXpath()
  {
    String indent= ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);
    String finals = "";
    int counter = 0;
    if(!minimalChromeTypeXpath.equals("")){
        finals = "\"xpath=" + minimalChromeTypeXpath + "\",\n" + indent;
        counter ++;
     }
    if(!minimalXpath.equals(""))
    {
      if(counter > 0)
        finals += "\"xpath" +counter+ "=" + minimalXpath + "\",\n" + indent;
      else
        finals += "\"xpath=" + minimalXpath + "\",\n" + indent;
      counter ++;
    }
    if(!xpath.equals(""))
    {
      if(counter > 0)
        finals += "\"xpath" +counter+ "=" + xpath + "\",\n";
      else
        finals += "\"xpath=" + xpath + "\",\n";
    }

    return finals;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getTagName() {
    return tagName;
  }

  public void setTagName(String tagName) {
    this.tagName = tagName;
  }

  public String getUserAction() {
    return userAction;
  }

  public void setUserAction(String userAction) {
    this.userAction = userAction;
  }

  public String getClassAttribute() {
    return classAttribute;
  }

  public void setClassAttribute(String classAttribute) {
    this.classAttribute = classAttribute;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getEventType() {
    return eventType;
  }

  public void setEventType(String eventType) {
    this.eventType = eventType;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Map getAttributes() {
    return attributes;
  }

  public void setAttributes(Map attributes) {
    this.attributes = attributes;
  }

    public long getPageTimeStamp() {
        return pageTimeStamp;
    }

    public void setPageTimeStamp(long timeStamp) {
        this.pageTimeStamp = timeStamp;
    }
    
    public String getStepName() {
        return stepname;
    }

    public void setStepName(String name) {
        this.stepname = name;
    }
    public String getHref() {
    return href;
  }

  public void setHref(String href) {
    this.href = href;
  }
  public String getAction()
  {
    return action;
  }
  public void setAction(String action)
  {
    this.action = action;
  }
  public String getImageFile() {
    return imageFile;
  }

  public void setImageFile(String imageFile) {
    this.imageFile = imageFile;
  }

  public int getIntOrdinal() {
    return ordinal;
  }

  /**
   * Emits an ordinal argument only when ordinal is above 1. A value of 0 or 1 gives "".
   */
  public String getOrdinal() {
    String ordinalStr = "";
    if(ordinal > 1)
      ordinalStr = "\"ordinal="+ordinal+"\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent);

    return ordinalStr;
  }

  public void setOrdinal(int ordinal) {
    this.ordinal = ordinal;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public ArrayList<String> getCommentList() {
    return commentList;
  }

  public void setCommentList(ArrayList<String> commentList) {
    if(this.commentList == null)
      this.commentList = new ArrayList<String>();
    this.commentList = commentList;
  }
  
  public abstract String getSimpleName();

  @Override
  public String toString() {
    // Builds one ns_abstract_element(...) call text with one argument per line. Null fields print
    // as "null" through string concatenation, and attributes is formatted by Utils.getMapString.
    return "ns_abstract_element(\""+name+"\",\n"
                                  + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) +"\"url="+href+"\",\n" 
                                  + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) +"\"type="+type+"\",\n" 
                                  + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) +"\"xpath="+xpath+"\",\n"
                                  + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) +"\"value="+value+"\",\n"
                                  + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) +"\"tagName="+tagName+"\",\n"
                                  + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) +"\"userAction="+userAction+"\",\n"
                                  + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) +"\"id="+id+"\",\n"
                                  + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) +"\"eventType="+eventType+"\",\n"
                                  + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) +"\"description="+description+"\",\n"
                                  + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) +"attributes="+Utils.getMapString(attributes)+",\n"
                                  + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) +"\"Snapshot="+imageFile+"\");";
  }
}
