/*
 * Holds the settings of one find step as fields: the match text, or a prefix and suffix with regex
 * and ignore-case flags for each, a fail-on condition with the action to take, an optional count
 * variable, and checksum, cookie and file comparison options. Most members are plain field
 * accessors. The exception is getSearch_Type_String, which derives a label from the int search
 * type and caches it in a field. Unset fields keep Java defaults, apart from failOn, which starts
 * as NOTFOUND, and actionOnFail, which starts as STOP_ON_ERROR.
 */
package com.dorrerio.jsonToNS.dto;

public class ScriptWebFindVarData 
{
  private int line;

  private String matchTextValue;
  private boolean isRegularExp;
  private boolean isIgnoreCase;
  /**
   * The ForSuffix flags are separate fields from isRegularExp and isIgnoreCase, and each pair is
   * set independently.
   */
  private boolean isRegularExpForSuffix;
  private boolean isIgnoreCaseForSuffix;
  private String failOn = "NOTFOUND";
  private String pageName;
  private String idValue;
  private boolean isTextMatch;
  private boolean isCountVarNameEnabled;
  /**
   * This flag is separate from the failOn text, and nothing in this class links the two.
   */
  private boolean chkFailOn;
  private boolean isCompareFile;
  private boolean isCompareChecksum; 
  private boolean isCompareChecksumCookie;
  
  private String prefixValue;
  private String suffixValue;
  private String saveCountVarName;
  private int actionOnFail = 0; //Default 0:STOP_ON_ERROR
  private String compareChecksumCookie;
  private String checksum;
  private String compareFileName;
  
  /**
   * These are the named values for actionOnFail, but setActionOnFail accepts any int unchanged.
   */
  public static final int STOP_ON_ERROR = 0;                                       
  public static final int CONTINUE_ON_ERROR = 1;
  
  /**
   * Codes for search_Type; getSearch_Type_String turns each into a label, so SEARCH_VAR_PFX_SFX,
   * which is 4, gives VAR_PFX_SFX.
   */
  public static final int SEARCH_STR     = 0;
  public static final int SEARCH_VAR_TXT = 1;
  public static final int SEARCH_VAR_PFX = 2;
  public static final int SEARCH_VAR_SFX = 3;
  public static final int SEARCH_VAR_PFX_SFX = 4;
  public static final int SEARCH_TXT_BOTH = 5;
  
  /**
   * Written only by getSearch_Type_String, and it stays null until that method first sees a known
   * code.
   */
  private String search_Type_String;
  /**
   * Defaults to 0, which is SEARCH_STR, so a new object reports STR.
   */
  private int search_Type;
  private int SearchIN_index;
  private boolean isSearchINFlag;
  
  public int getSearch_Type() 
  {
    return search_Type;
  }
  public void setSearch_Type(int search_Type) 
  {
    this.search_Type = search_Type;
  }

  //Maps the search type code to its label; unknown codes keep the last label
  public String getSearch_Type_String() 
  {
    // For example, set the type to 2 and call to get VAR_PFX. Set it to 9 and call again, and you
    // still get VAR_PFX; with no earlier known code you would get null.
    switch(getSearch_Type())
    {
      case ScriptWebFindVarData.SEARCH_STR:
        search_Type_String = "STR";
        break;
      case ScriptWebFindVarData.SEARCH_VAR_TXT:
        search_Type_String = "VAR_TXT";
        break;
      case ScriptWebFindVarData.SEARCH_VAR_PFX:
        search_Type_String = "VAR_PFX";
        break;
      case ScriptWebFindVarData.SEARCH_VAR_SFX:
        search_Type_String = "VAR_SFX";
        break;
      case ScriptWebFindVarData.SEARCH_VAR_PFX_SFX:
        search_Type_String = "VAR_PFX_SFX";
        break;
      case ScriptWebFindVarData.SEARCH_TXT_BOTH:
        search_Type_String = "TXT_BOTH";
        break;
    }
    return search_Type_String;
  }

  public int getLine() {
    return line;
  }

  public String getMatchTextValue() {
    return matchTextValue;
  }
  
  /**
   * Boolean accessors here are named getIsX and setIsX, so by JavaBeans naming their property is
   * isX, not X.
   */
  public boolean getIsRegularExp() {
    return isRegularExp;
  }

  public boolean getIsRegularExpForSuffix() {
    return isRegularExpForSuffix;
  }
  
  public boolean getIsTextMatch() {
    return isTextMatch;
  }

  public boolean getIsCountVarNameEnabled() {
    return isCountVarNameEnabled;
  }

  public boolean getIsIgnoreCase() {
    return isIgnoreCase;
  }
  
  public boolean getIsIgnoreCaseForSuffix() {
    return isIgnoreCaseForSuffix;
  }

  public String getFailOn() {
    return failOn;
  }

  public String getPrefixValue() {
    return prefixValue;
  }
  
  public String getSuffixValue() {
    return suffixValue;
  }
  
  public String getSaveCountVarName() {
    return saveCountVarName;
  }

  public int getActionOnFail() {
    return actionOnFail;
  }

  public String getPageName() {
    return pageName;
  }

  /**
   * Several accessor names differ from their fields: getIDValue reads idValue, getCompareFileValue
   * reads compareFileName and getCompareChecksumValue reads checksum. Search for the accessor, not
   * the field.
   */
  public String getIDValue() {
    return idValue;
  }

  public void setLine(int line) {
    this.line = line;
  }

  public void setMatchTextValue(String matchTextValue) {
    this.matchTextValue= matchTextValue;
  }

  public void setIsRegularExp(boolean isRegularExp) {
    this.isRegularExp = isRegularExp;
  }

  public void setIsRegularExpForSuffix(boolean isRegularExpForSuffix) {
    this.isRegularExpForSuffix = isRegularExpForSuffix;
  }
  
  public void setIsTextMatch(boolean isTextMatch) {
    this.isTextMatch = isTextMatch;
  }

  public void setIsCountVarNameEnabled(boolean isCountVarNameEnabled) {
    this.isCountVarNameEnabled = isCountVarNameEnabled;
  }

  public void setIsIgnoreCase(boolean isIgnoreCase) {
    this.isIgnoreCase = isIgnoreCase;
  }
  
  public void setIsIgnoreCaseForSuffix(boolean isIgnoreCaseForSuffix) {
    this.isIgnoreCaseForSuffix = isIgnoreCaseForSuffix;
  }

  public void setFailOn(String failOn) {
    this.failOn = failOn;
  }

  public void setPrefixValue(String prefixValue) {
    this.prefixValue = prefixValue;
  }
  
  public void setSuffixValue(String suffixValue) {
    this.suffixValue = suffixValue;
  }

  /**
   * The parameter is named countVarName, but it fills saveCountVarName.
   */
  public void setSaveCountVarName(String countVarName) {
    this.saveCountVarName= countVarName;
  }

  public void setActionOnFail(int actionOnFail) 
  {
    this.actionOnFail = actionOnFail;
  }

  public void setPageName(String pageName) 
  {
    this.pageName= pageName;
  }

  public void setIDValue(String idValue) 
  {
    this.idValue= idValue;
  }

  public String getCompareChecksumCookieValue() 
  {
    return compareChecksumCookie;
  }

  public void setCompareChecksumCookieValue(String compareChecksumCookieValue) 
  {
    this.compareChecksumCookie = compareChecksumCookieValue;
  }
  
  /**
   * The HTTPCookie accessors read and write the field isCompareChecksumCookie.
   */
  public boolean getIsCompareChecksumHTTPCookie() 
  {
    return isCompareChecksumCookie;
  }
  
  public void setIsCompareChecksumHTTPCookie(boolean isCompareChecksumCookie) 
  {
    this.isCompareChecksumCookie = isCompareChecksumCookie;
  }
  
  public boolean getIsCompareChecksum() 
  {
    return isCompareChecksum;
  }
  
  public void setIsCompareChecksum(boolean isCompareChecksum) 
  {
    this.isCompareChecksum = isCompareChecksum;
  }
  
  public String getCompareFileValue() 
  {
    return compareFileName;
  }

  public void setCompareFileValue(String compareFileValue) 
  {
    this.compareFileName = compareFileValue;
  }
  
  public boolean getIsCompareFile() 
  {
    return isCompareFile;
  }
  
  public void setIsCompareFile(boolean isCompareFile) 
  {
    this.isCompareFile = isCompareFile;
  }
  
  public boolean getChkFailOn() 
  {
    return chkFailOn;
  }
  
  public void setChkFailOn(boolean chkFailOn) 
  {
    this.chkFailOn = chkFailOn;
  }
  
  public String getCompareChecksumValue() 
  {
    return checksum;
  }
  
  public void setCompareChecksumValue(String compareChecksumValue) 
  {
    this.checksum = compareChecksumValue;
  }
  public int getSearchIN_index() {
    return SearchIN_index;
  }
  /**
   * The assignment works without this because the parameter's lowercase name differs from the
   * capitalised field; a parameter named SearchIN_index would shadow the field and the write would
   * be lost.
   */
  public void setSearchIN_index(int searchIN_index) {
    SearchIN_index = searchIN_index;
  }
  /**
   * Unlike the getIsX accessors above, this pair uses the isX and setX form, so JavaBeans sees the
   * property as searchINFlag.
   */
  public boolean isSearchINFlag() {
    return isSearchINFlag;
  }
  public void setSearchINFlag(boolean isSearchINFlag) {
    this.isSearchINFlag = isSearchINFlag;
  }
}
