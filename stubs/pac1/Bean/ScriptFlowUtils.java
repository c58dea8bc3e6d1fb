/*
 * Stand-in for the controller's pac1.Bean.ScriptFlowUtils (the controller's library is not
 * available): creates scripts and the texts of their files. The texts come from the project's own
 * com.dorrerio.common.utils.ScriptUtils.
 */
package pac1.Bean;

import com.dorrerio.common.utils.ScriptUtils;

public class ScriptFlowUtils
{
  /** Extra indent of a request's arguments under its call. */
  public static int indent = 4;
  private static final ScriptUtils INDENT_UTILS = new ScriptUtils();

  private String workspaceWithProfile;
  private String userName = "";

  public ScriptFlowUtils(String workspaceWithProfile, String projName, String subProjName, String scriptName, Object parent)
  {
    this.workspaceWithProfile = workspaceWithProfile;
  }

  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  /**
   * Creates the script folder with .script.type, init_script, exit_script and an empty flow file;
   * false when the script exists or cannot be written.
   */
  public boolean createScript(String projName, String subProjName, String scriptName, String flowName, String scriptType)
  {
    ScriptUtils scriptUtils = new ScriptUtils("", userName);
    if (!scriptUtils.createScript(workspaceWithProfile, projName, subProjName, scriptName, flowName, scriptType))
      return false;
    boolean isTypeC = scriptType.equalsIgnoreCase("c");
    String flowData = (isTypeC ? scriptUtils.getHeaders(flowName) : scriptUtils.getHeadersForJavaType(flowName, scriptName))
        + scriptUtils.getFlowInitTemplate(flowName, isTypeC) + scriptUtils.getFlowEndTemplate(isTypeC);
    String scriptPath = ScriptUtils.getAbsoluteScriptPath(workspaceWithProfile, projName, subProjName, scriptName);
    return ScriptUtils.writeDataToFile(scriptPath + flowName + "." + scriptType.toLowerCase(), flowData, false);
  }

  public static String appendIndent()
  {
    return INDENT_UTILS.appendIndent();
  }

  public static String appendIndent(int indentVal)
  {
    return INDENT_UTILS.appendIndent(indentVal);
  }

  private static ScriptUtils getScriptUtils(boolean isForWizard, String userName, String buildVersion)
  {
    ScriptUtils scriptUtils = new ScriptUtils(buildVersion, userName);
    scriptUtils.setIsForWizard(isForWizard);
    return scriptUtils;
  }

  public static String getHeaders(String flowName, boolean isForWizard, String userName, String buildVersion)
  {
    return getScriptUtils(isForWizard, userName, buildVersion).getHeaders(flowName);
  }

  public static String getHeadersForJavaType(String flowName, String scriptName, boolean isForWizard, String userName, String buildVersion, String comments)
  {
    return getScriptUtils(isForWizard, userName, buildVersion).getHeadersForJavaType(flowName, scriptName);
  }

  public static String getDataForFile(String fileName, boolean isForWizard, String userName, String buildVersion)
  {
    return getScriptUtils(isForWizard, userName, buildVersion).getDataForFile(fileName);
  }

  public static String getDataForJavaTypeFile(String fileName, String scriptName, boolean isForWizard, String userName, String buildVersion)
  {
    return getScriptUtils(isForWizard, userName, buildVersion).getDataForJavaTypeFile(fileName, scriptName);
  }

  /** The .script.type text, as ScriptUtils.createScript writes it. */
  public static String getDataForScriptTypeFile(String scriptType, String protocol)
  {
    return "SCRIPT_TYPE=" + scriptType.toUpperCase() + "\nSCRIPT_VERSION=1.0\nRUNLOGIC=runlogic\n";
  }

  /** The flow file's comment header; C files also get their includes. */
  public static String getFlowHeadersTemplate(String scriptType, String flowName, boolean isForWizard, String userName, String buildVersion)
  {
    String headers = getHeaders(flowName, isForWizard, userName, buildVersion);
    return scriptType.equalsIgnoreCase("c") ? headers : headers.substring(0, headers.indexOf("#include"));
  }

  /** init_script or exit_script of a JavaScript script: a class whose execute returns 0. */
  public static String getDataForFileWithType(String scriptType, String fileName, boolean isForWizard, String userName, String buildVersion)
  {
    return getFlowHeadersTemplate(scriptType, fileName, isForWizard, userName, buildVersion)
        + "export class " + fileName + "\n{\n" + appendIndent() + "static async execute(nsApi)\n" + appendIndent() + "{\n"
        + appendIndent(4) + "return 0;\n" + appendIndent() + "}\n}\n";
  }
}
