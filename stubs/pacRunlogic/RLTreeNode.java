/*
 * Stand-in for the controller's pacRunlogic.RLTreeNode (the controller's library is not
 * available): a node of the runlogic tree, either a flow (kind 0) or a block (kind 1) of type
 * sequence, switch or count.
 */
package pacRunlogic;

import javax.swing.tree.DefaultMutableTreeNode;

public class RLTreeNode extends DefaultMutableTreeNode
{
  private int kind;
  private String name;
  private String blockType;
  private String caseValue = "";
  private int weight = 0;
  private String variableName = "";
  private int min = 0;
  private int max = 0;

  public RLTreeNode(RunLogic runLogic, int kind, String name, String blockType, int id, String description)
  {
    super(name);
    this.kind = kind;
    this.name = name;
    this.blockType = blockType;
  }

  public static String getBlockTypeByOp(String op)
  {
    if (op.equals("case"))
      return "NS_CTRLBLOCK_SWITCH";
    if (op.equals("count"))
      return "NS_CTRLBLOCK_COUNT";
    return "NS_CTRLBLOCK_SEQUENCE";
  }

  public boolean isFlow()
  {
    return kind == 0;
  }

  public String getName() { return name; }
  public String getBlockType() { return blockType; }
  public void setType(String blockType) { this.blockType = blockType; }
  public String getCaseValue() { return caseValue; }
  public void setCaseValue(String caseValue) { this.caseValue = caseValue; }
  public void setCaseValue(int caseValue) { this.caseValue = String.valueOf(caseValue); }
  public int getCaseValueNum() { return Integer.parseInt(caseValue); }
  public void setWeight(int weight) { this.weight = weight; }
  public String getVariableName() { return variableName; }
  public void setVariableName(String variableName) { this.variableName = variableName; }
  public int getMin() { return min; }
  public int getMax() { return max; }

  public void setMinMax(int min, int max)
  {
    this.min = min;
    this.max = max;
  }
}
