/*
 * Stand-in for the controller's pacRunlogic.RLSave (the controller's library is not available):
 * writes <script>/runlogic/runlogic.<c|java> from a runlogic tree. Sequence blocks run their
 * children in order, count blocks run them between min and max times, switch blocks run the child
 * whose case matches the variable's value (the "Default" child otherwise), and flow nodes call
 * their flow.
 */
package pacRunlogic;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import com.dorrerio.common.utils.ScriptUtils;

import pac1.Bean.ScriptFlowData;
import pac1.Bean.ScriptFlowUtils;

public class RLSave
{
  private RunLogic runLogic;
  private boolean isTypeC;
  private List<String> flows = new ArrayList<String>();
  private int blockCount = 0;

  public RLSave(RunLogic runLogic, JTree tree)
  {
    this.runLogic = runLogic;
  }

  public boolean writeControlFlowFile(RLTreeNode rootNode, String fileName, StringBuffer errMsg, String dirName, boolean isMirror)
  {
    ScriptFlowData scriptFlowData = runLogic.getScriptFlowData();
    isTypeC = scriptFlowData.isTypeC();
    collectFlows(rootNode);
    StringBuilder body = new StringBuilder();
    for (int i = 0; i < rootNode.getChildCount(); i++)
      writeNode((RLTreeNode) rootNode.getChildAt(i), isTypeC ? 2 : 4, body);

    String text = getRunlogicText(scriptFlowData, fileName, flows, "", body.toString());
    if (!writeRunlogicFile(scriptFlowData, dirName, fileName, text))
    {
      errMsg.append("Unable to write " + fileName + " of " + scriptFlowData.getScriptAbsolPath());
      return false;
    }
    return true;
  }

  /**
   * A runlogic's text: the list of used flows (extern declarations in C, flow objects flowObj<i> in
   * Java), then cDefinitions (C only), then a function that runs init_script, the body and ends the
   * session.
   */
  static String getRunlogicText(ScriptFlowData scriptFlowData, String fileName, List<String> flows, String cDefinitions, String body)
  {
    StringBuilder data = new StringBuilder();
    if (scriptFlowData.isTypeC())
    {
      data.append("#include <stdio.h>\n#include <stdlib.h>\n#include <string.h>\n#include \"ns_string.h\"\n\n");
      data.append("extern int init_script();\nextern int exit_script();\n\ntypedef void FlowReturn;\n\n");
      data.append("// Note: Following extern declaration is used to find the list of used flows. Do not delete/edit it\n");
      data.append("// Start - List of used flows in the runlogic\n");
      for (String flow : flows)
        data.append("extern FlowReturn " + flow + "();\n");
      data.append("// End - List of used flows in the runlogic\n\n" + cDefinitions);
      data.append("void " + fileName + "()\n{\n" + indent(2) + "init_script();\n\n" + body);
      data.append("\n" + indent(2) + "ns_exit_session();\n}\n");
    }
    else
    {
      data.append("package " + scriptFlowData.getScriptName() + ".runlogic;\n\nimport " + scriptFlowData.getScriptName() + ".*;\nimport pacJnvmApi.NSApi;\n\n");
      data.append("public class " + fileName + "\n{\n");
      data.append(indent(2) + "// Note: Following extern declaration is used to find the list of used flows. Do not delete/edit it\n");
      data.append(indent(2) + "//Start - List of used flows in the runlogic\n");
      for (int i = 0; i < flows.size(); i++)
        data.append(indent(2) + flows.get(i) + " flowObj" + i + " = new " + flows.get(i) + "();\n");
      data.append(indent(2) + "//End - List of used flows in the runlogic\n\n");
      data.append(indent(2) + "public void execute(NSApi nsApi) throws Exception\n" + indent(2) + "{\n");
      data.append(indent(4) + "int initStatus = init_script.execute(nsApi);\n\n" + body);
      data.append("\n" + indent(4) + "nsApi.ns_end_session();\n" + indent(2) + "}\n}\n");
    }
    return data.toString();
  }

  /** Writes <script><dirName><fileName>.<c|java>. */
  static boolean writeRunlogicFile(ScriptFlowData scriptFlowData, String dirName, String fileName, String text)
  {
    String runlogicDir = scriptFlowData.getScriptAbsolPath() + dirName;
    new File(runlogicDir).mkdirs();
    File runlogicFile = new File(runlogicDir, fileName + (scriptFlowData.isTypeC() ? ".c" : ".java"));
    return ScriptUtils.writeDataToFile(runlogicFile.getPath(), text, false);
  }

  private void collectFlows(RLTreeNode node)
  {
    if (node.isFlow() && !flows.contains(node.getName()))
      flows.add(node.getName());
    for (Enumeration<TreeNode> e = node.children(); e.hasMoreElements();)
      collectFlows((RLTreeNode) e.nextElement());
  }

  private static String indent(int level)
  {
    return ScriptFlowUtils.appendIndent(level - 2);
  }

  private void writeNode(RLTreeNode node, int level, StringBuilder out)
  {
    String pad = indent(level);
    if (node.isFlow())
    {
      out.append(pad + (isTypeC ? node.getName() + "();" : "flowObj" + flows.indexOf(node.getName()) + ".execute(nsApi);") + "\n");
      return;
    }
    int id = blockCount++;
    String type = node.getBlockType();
    out.append(pad + "// " + type + " - " + node.getName() + "\n");
    if (type.equals("NS_CTRLBLOCK_COUNT"))
    {
      String range = node.getMin() + " + " + (isTypeC ? "rand() % " : "new java.util.Random().nextInt(") + (node.getMax() - node.getMin() + 1) + (isTypeC ? "" : ")");
      out.append(pad + "{\n" + indent(level + 2) + "int count" + id + " = " + range + ";\n");
      out.append(indent(level + 2) + "for (int i" + id + " = 0; i" + id + " < count" + id + "; i" + id + "++)\n");
      writeChildren(node, level + 2, out);
      out.append(pad + "}\n");
    }
    else if (type.equals("NS_CTRLBLOCK_SWITCH"))
    {
      String value = isTypeC ? "atoi(ns_eval_string(\"{" + node.getVariableName() + "}\"))"
          : "Integer.parseInt(nsApi.ns_eval_string(\"{" + node.getVariableName() + "}\"))";
      out.append(pad + "switch (" + value + ")\n" + pad + "{\n");
      for (int i = 0; i < node.getChildCount(); i++)
      {
        RLTreeNode child = (RLTreeNode) node.getChildAt(i);
        out.append(indent(level + 2) + (child.getCaseValue().equals("Default") ? "default:" : "case " + child.getCaseValue() + ":") + "\n");
        writeNode(child, level + 4, out);
        out.append(indent(level + 4) + "break;\n");
      }
      out.append(pad + "}\n");
    }
    else
      writeChildren(node, level, out);
  }

  private void writeChildren(RLTreeNode node, int level, StringBuilder out)
  {
    out.append(indent(level) + "{\n");
    for (int i = 0; i < node.getChildCount(); i++)
      writeNode((RLTreeNode) node.getChildAt(i), level + 2, out);
    out.append(indent(level) + "}\n");
  }
}
