/*
 * Stand-in for the controller's pac1.Bean.ScriptFlowData (the controller's library is not
 * available): what the runlogic writers need to know about a script.
 */
package pac1.Bean;

import java.util.Vector;

public class ScriptFlowData
{
  private String scriptType = "C";
  private String projName = "";
  private String subProjName = "";
  private String scriptName = "";
  private String scriptAbsolPath = "";
  private String workspaceProfilePath = "";
  private Vector<String> allFlowNames = new Vector<String>();
  private Vector<String> usedFlowNames = null;

  public String getScriptType() { return scriptType; }
  public void setScriptType(String scriptType) { this.scriptType = scriptType; }
  public void setProjName(String projName) { this.projName = projName; }
  public void setSubProjName(String subProjName) { this.subProjName = subProjName; }
  public String getScriptName() { return scriptName; }
  public void setScriptName(String scriptName) { this.scriptName = scriptName; }
  public String getScriptAbsolPath() { return scriptAbsolPath; }
  public void setScriptAbsolPath(String scriptAbsolPath) { this.scriptAbsolPath = scriptAbsolPath; }
  public void setWorkspaceProfilePath(String workspaceProfilePath) { this.workspaceProfilePath = workspaceProfilePath; }
  public Vector<String> getAllFlowNames() { return allFlowNames; }
  public void setAllFlowNames(Vector<String> allFlowNames) { this.allFlowNames = allFlowNames; }
  /** The same Vector that was set (callers add to it); null when none was set. */
  public Vector<String> getUsedFlowNames() { return usedFlowNames; }
  public void setUsedFlowNames(Vector<String> usedFlowNames) { this.usedFlowNames = usedFlowNames; }

  public boolean isTypeC()
  {
    return scriptType.equalsIgnoreCase("C");
  }
}
