/*
 * Stand-in for the controller's pacRunlogic.RLTree (the controller's library is not available):
 * the runlogic tree, rooted at a node named after the runlogic.
 */
package pacRunlogic;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

public class RLTree
{
  public RLTreeNode rootNode;
  public DefaultTreeModel treeModel;
  public JTree tree;

  public RLTree(RunLogic runLogic)
  {
    rootNode = new RLTreeNode(runLogic, 1, runLogic.getName(), RLTreeNode.getBlockTypeByOp("sequence"), 0, "");
    treeModel = new DefaultTreeModel(rootNode);
    tree = new JTree(treeModel);
  }

  /** Appends the child as the parent's last child. */
  public RLTreeNode addObject(RLTreeNode parent, RLTreeNode child, boolean shouldBeVisible)
  {
    treeModel.insertNodeInto(child, parent, parent.getChildCount());
    return child;
  }
}
