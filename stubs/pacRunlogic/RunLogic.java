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
    StringBuilder data = new StringBuilder();
    String pad = ScriptFlowUtils.appendIndent(), pad2 = ScriptFlowUtils.appendIndent(2), pad4 = ScriptFlowUtils.appendIndent(4);
    if (scriptFlowData.isTypeC())
    {
      data.append("#include <stdio.h>\n#include <stdlib.h>\n#include <string.h>\n#include <pthread.h>\n#include \"ns_string.h\"\n\n");
      data.append("extern int init_script();\nextern int exit_script();\n\ntypedef void FlowReturn;\n\n");
      data.append("// Note: Following extern declaration is used to find the list of used flows. Do not delete/edit it\n");
      data.append("// Start - List of used flows in the runlogic\n");
      for (String flow : flows)
        data.append("extern FlowReturn " + flow + "();\n");
      data.append("// End - List of used flows in the runlogic\n\n");
      for (String flow : flows)
        data.append("static void *" + flow + "_thread(void *arg)\n{\n" + pad + flow + "();\n" + pad + "return NULL;\n}\n\n");
      data.append("void " + name + "()\n{\n");
      for (int i = 0; i < flows.size(); i++)
        data.append(pad + "pthread_t thread" + i + ";\n");
      data.append("\n" + pad + "init_script();\n\n");
      for (int i = 0; i < flows.size(); i++)
        data.append(pad + "pthread_create(&thread" + i + ", NULL, " + flows.get(i) + "_thread, NULL);\n");
      for (int i = 0; i < flows.size(); i++)
        data.append(pad + "pthread_join(thread" + i + ", NULL);\n");
      data.append("\n" + pad + "ns_exit_session();\n}\n");
    }
    else
    {
      data.append("package " + scriptFlowData.getScriptName() + ".runlogic;\n\nimport pacJnvmApi.NSApi;\n\n");
      data.append("public class " + name + "\n{\n");
      data.append(pad2 + "// Note: Following extern declaration is used to find the list of used flows. Do not delete/edit it\n");
      data.append(pad2 + "//Start - List of used flows in the runlogic\n");
      for (int i = 0; i < flows.size(); i++)
        data.append(pad2 + flows.get(i) + " flowObj" + i + " = new " + flows.get(i) + "();\n");
      data.append(pad2 + "//End - List of used flows in the runlogic\n\n");
      data.append(pad2 + "public void execute(NSApi nsApi) throws Exception\n" + pad2 + "{\n");
      data.append(pad4 + "int initStatus = init_script.execute(nsApi);\n\n");
      data.append(pad4 + "java.util.List<Thread> threads = new java.util.ArrayList<Thread>();\n");
      for (int i = 0; i < flows.size(); i++)
        data.append(pad4 + "threads.add(new Thread(() -> { try { flowObj" + i + ".execute(nsApi); } catch (Exception e) { e.printStackTrace(); } }));\n");
      data.append(pad4 + "for (Thread thread : threads)\n" + pad4 + pad + "thread.start();\n");
      data.append(pad4 + "for (Thread thread : threads)\n" + pad4 + pad + "thread.join();\n\n");
      data.append(pad4 + "nsApi.ns_end_session();\n" + pad2 + "}\n}\n");
    }
    String runlogicDir = scriptFlowData.getScriptAbsolPath() + "/runlogic";
    new java.io.File(runlogicDir).mkdirs();
    return ScriptUtils.writeDataToFile(runlogicDir + "/" + name + (scriptFlowData.isTypeC() ? ".c" : ".java"), data.toString(), false);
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
