/*
 * Stand-in for the controller's pacRunlogic.RunLogic (the controller's library is not available):
 * holds a script's runlogic tree, writes the default runlogic files through the project's own
 * com.dorrerio.common.utils.ScriptUtils and the multi-thread one (a thread per flow).
 */
package pacRunlogic;

import com.dorrerio.common.utils.ScriptUtils;

import pac1.Bean.ScriptFlowData;
import pac1.Bean.ScriptFlowUtils;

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

  /**
   * Writes runlogic/runlogic.<c|java> running each of the script's flows in a thread of its own
   * (pthreads in C, java.lang.Thread otherwise) after init_script, and ending the session once all
   * have finished.
   */
  public boolean createMultiThreadRunLogicFile(ScriptFlowData scriptFlowData)
  {
    this.scriptFlowData = scriptFlowData;
    java.util.List<String> flows = scriptFlowData.getAllFlowNames();
    StringBuilder definitions = new StringBuilder(), body = new StringBuilder();
    String pad = ScriptFlowUtils.appendIndent(), javaPad = ScriptFlowUtils.appendIndent(2);
    if (scriptFlowData.isTypeC())
    {
      definitions.append("#include <pthread.h>\n\n");
      for (String flow : flows)
        definitions.append("static void *" + flow + "_thread(void *arg)\n{\n" + pad + flow + "();\n" + pad + "return NULL;\n}\n\n");
      for (int i = 0; i < flows.size(); i++)
        body.append(pad + "pthread_t thread" + i + ";\n");
      for (int i = 0; i < flows.size(); i++)
        body.append(pad + "pthread_create(&thread" + i + ", NULL, " + flows.get(i) + "_thread, NULL);\n");
      for (int i = 0; i < flows.size(); i++)
        body.append(pad + "pthread_join(thread" + i + ", NULL);\n");
    }
    else
    {
      body.append(javaPad + "java.util.List<Thread> threads = new java.util.ArrayList<Thread>();\n");
      for (int i = 0; i < flows.size(); i++)
        body.append(javaPad + "threads.add(new Thread(() -> { try { flowObj" + i + ".execute(nsApi); } catch (Exception e) { e.printStackTrace(); } }));\n");
      body.append(javaPad + "for (Thread thread : threads)\n" + javaPad + pad + "thread.start();\n");
      body.append(javaPad + "for (Thread thread : threads)\n" + javaPad + pad + "thread.join();\n");
    }
    return RLSave.writeRunlogicFile(scriptFlowData, "/runlogic/", name, RLSave.getRunlogicText(scriptFlowData, name, flows, definitions.toString(), body.toString()));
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
