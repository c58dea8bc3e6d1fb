/*
 * Stand-in for the controller's pacRunlogic.RunLogic (the controller's library is not available):
 * holds a script's runlogic tree and writes the default runlogic files through the project's own
 * com.dorrerio.common.utils.ScriptUtils.
 */
package pacRunlogic;

import com.dorrerio.common.utils.ScriptUtils;

import pac1.Bean.ScriptFlowData;

public class RunLogic
{
  private String name;
  private ScriptFlowData scriptFlowData;
  private RLTree rlTree;

  public RunLogic(Object parent, String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  /** Writes runlogic/runlogic.<c|java> running all flows of the script in one sequence. */
  public boolean createDefaultRunLogicFile(ScriptFlowData scriptFlowData)
  {
    this.scriptFlowData = scriptFlowData;
    try
    {
      ScriptUtils scriptUtils = new ScriptUtils();
      if (scriptFlowData.isTypeC())
        scriptUtils.createRunlogicFileC(scriptFlowData.getScriptAbsolPath(), scriptFlowData.getAllFlowNames());
      else
        scriptUtils.createRunlogicFileJava(scriptFlowData.getScriptAbsolPath(), scriptFlowData.getScriptName(), scriptFlowData.getAllFlowNames());
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
  }

  public boolean createMultiThreadRunLogicFile(ScriptFlowData scriptFlowData)
  {
    return createDefaultRunLogicFile(scriptFlowData);
  }

  /** Keeps the script's data and starts an empty tree; the caller adds the blocks and saves it with RLSave. */
  public void createDefaultRunlogicFileForJmeter(ScriptFlowData scriptFlowData)
  {
    this.scriptFlowData = scriptFlowData;
    this.rlTree = new RLTree(this);
  }

  public RLTree getRLTree()
  {
    return rlTree;
  }

  public ScriptFlowData getScriptFlowData()
  {
    return scriptFlowData;
  }
}
