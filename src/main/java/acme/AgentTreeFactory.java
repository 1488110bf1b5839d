/*
 * Builds a tree-table of agent nodes with its toolbar panel, keeps parent counts and check states
 * in step with the children, and collects per-node values from checked nodes. buildTree stores its
 * arguments in inherited fields, creates the model and the FactTable, computes agent counts
 * bottom-up with propagateStatsUp, and then installs painters, column renderers and (only when
 * loaded is false) column editors. Finally it wraps the table in a scroll pane and a panel under a
 * FilterPanel toolbar. The getters and collectors read rootNode and panelState, so buildTree must
 * run before them.
 */
package acme;

import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.AgentTreePanel;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

public class AgentTreeFactory
  extends ObjectTreeManager
  implements ImportTask
{
  /**
   * Created anew on each buildTree call from the context and added to the tree, so rebuilding
   * replaces this reference.
   */
  public TreeExpansionHandler3 expansionListener;
  
  /**
   * The context is kept for the expansion handler, the FilterPanel and the AgentTreePanel check in
   * buildTree.
   */
  public AgentTreeFactory(TreeSpecHost context)
  {
    this.context = context;
  }
  
  public void buildTree(short rootType, FilterableTreeNode rootNode, Hashtable nodeIndex, Hashtable searchIndex)
  {
    // Passes an empty allowedTypes vector and, through the next overload, a null extraTypes.
    buildTree(rootType, new Vector(), rootNode, nodeIndex, searchIndex);
  }
  
  public void buildTree(short rootType, Vector allowedTypes, FilterableTreeNode rootNode, Hashtable nodeIndex, Hashtable searchIndex)
  {
    // extraTypes reaches RadioCellRenderer and ActionEditor as null through this overload.
    buildTree(rootType, allowedTypes, rootNode, null, nodeIndex, searchIndex);
  }
  
  public void buildTree(short rootType, Vector allowedTypes, FilterableTreeNode rootNode, Vector extraTypes, Hashtable nodeIndex, Hashtable searchIndex)
  {
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[agnt tree fact]  ", "   > building tree...");
    // All inherited fields are set before any of them is read below, since the model,
    // propagateStatsUp and the renderers use them.
    this.rootType = rootType;
    this.allowedTypes = allowedTypes;
    this.rootNode = rootNode;
    this.extraTypes = extraTypes;
    this.nodeIndex = nodeIndex;
    this.searchIndex = searchIndex;
    // loaded is true only for root types 8, 1 and 4; it picks the painter, renderer and background
    // style and decides whether any column editors are installed.
    this.loaded = ((rootType == 8) || (rootType == 1) || (rootType == 4));
    this.treeAccess = new TreeTableModel(rootType);
    this.treeAccess.setComparator(new NodeComparator3((TreeTableModel)this.treeAccess));
    // Counts are propagated after the root is set but before the table exists, so the first paint
    // already shows them.
    this.treeAccess.setRoot(this.rootNode);
    propagateStatsUp(this.rootNode);
    this.treeView = new FactTable(this.treeAccess, this);
    // Root type 6 gets selection mode 2; every other root type gets mode 1.
    if (rootType == 6) {
      this.treeView.getSelectionModel().setSelectionMode(2);
    } else {
      this.treeView.getSelectionModel().setSelectionMode(1);
    }
    this.treeView.getTableHeader().setReorderingAllowed(false);
    this.treeView.setAutoResizeMode(4);
    // The width arrays are indexed by column, so each must have at least getColumnCount entries.
    for (int i = 0; i < this.treeAccess.getColumnCount(); i++)
    {
      this.treeView.getColumnModel().getColumn(i).setPreferredWidth(((TreeTableModel)this.treeAccess).getPreferredWidths()[i]);
      this.treeView.getColumnModel().getColumn(i).setMinWidth(((TreeTableModel)this.treeAccess).getMinimumWidths()[i]);
      this.treeView.getColumnModel().getColumn(i).setMaxWidth(((TreeTableModel)this.treeAccess).getMaximumWidths()[i]);
    }
    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[agnt tree fact]  ", "setting renderer for the tree...");
    this.treeView.getTree().setUI(new TreeRowPainter((short)3, this.loaded));
    this.treeView.getTree().setCellRenderer(new AgentNodeRenderer(this.loaded));
    this.expansionListener = new TreeExpansionHandler3(this.context);
    this.treeView.getTree().addTreeExpansionListener(this.expansionListener);
    // Renderer and editor classes act only as tokens, matched by exact identity; a null entry or
    // an unlisted class leaves that column's default in place.
    for (int i = 0; i < this.treeAccess.getColumnCount(); i++)
    {
      Class rendererType = ((TreeTableModel)this.treeAccess).getRendererClasses()[i];
      if (rendererType != null)
      {
        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[agnt tree fact]  ", "setting renderer for column " + i + "...");
        if (rendererType == CheckboxCellRenderer.class) {
          this.treeView.getColumnModel().getColumn(i).setCellRenderer(new CheckboxCellRenderer(this.treeView, this.loaded));
        } else if (rendererType == CheckboxTableRendererVariant.class) {
          this.treeView.getColumnModel().getColumn(i).setCellRenderer(new CheckboxTableRendererVariant(this.treeView, this.loaded));
        } else if (rendererType == ModelCellRenderer.class) {
          this.treeView.getColumnModel().getColumn(i).setCellRenderer(new ModelCellRenderer(this.treeView, this.treeAccess, this.loaded));
        } else if (rendererType == RadioCellRenderer.class) {
          this.treeView.getColumnModel().getColumn(i).setCellRenderer(new RadioCellRenderer(this.treeView, allowedTypes, this, extraTypes, this.loaded));
        } else if (rendererType == BoundCellRenderer.class) {
          this.treeView.getColumnModel().getColumn(i).setCellRenderer(new BoundCellRenderer(this.treeView, this.loaded));
        } else if (rendererType == PercentCellRenderer.class) {
          this.treeView.getColumnModel().getColumn(i).setCellRenderer(new PercentCellRenderer(this.treeView, this.loaded));
        }
      }
      // When loaded is true no editors are set, so the columns keep only their renderers.
      if (!this.loaded)
      {
        Class editorType = ((TreeTableModel)this.treeAccess).getEditorClasses()[i];
        if (editorType != null)
        {
          CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[agnt tree fact]  ", "setting editor for column " + i + "...");
          if (editorType == CheckBoxCellEditor.class) {
            this.treeView.getColumnModel().getColumn(i).setCellEditor(new CheckBoxCellEditor(this.treeView, this));
          } else if (editorType == CheckboxCellEditor2.class) {
            this.treeView.getColumnModel().getColumn(i).setCellEditor(new CheckboxCellEditor2(this.treeView, this));
          } else if (editorType == ActionEditor.class) {
            this.treeView.getColumnModel().getColumn(i).setCellEditor(new ActionEditor(this.treeView, allowedTypes, this, extraTypes, this.loaded));
          } else if (editorType == NodeValueCellEditor.class) {
            this.treeView.getColumnModel().getColumn(i).setCellEditor(new NodeValueCellEditor(this.treeView, this, this.loaded, 1, 32));
          } else if (editorType == BoundNodeCellEditor.class) {
            this.treeView.getColumnModel().getColumn(i).setCellEditor(new BoundNodeCellEditor(this.treeView, this, this.loaded));
          }
        }
      }
    }
    this.scrollPane = new CScrollPane(AppContext.scaleX, this.treeView);
    this.scrollPane.getViewport().setBackground(TreeRowPainter.backgroundColor(this.loaded));
    // Each slot starts at zero and each addition is a distinct bit, so += acts as OR; slot 0 ends
    // as 1 + 2 + 8 = 11.
    long[] toolBarFlags = new long[25];
    toolBarFlags[0] += 1L;
    toolBarFlags[0] += 2L;
    toolBarFlags[0] += 8L;
    toolBarFlags[16] += 512L;
    // Slot 24 gets bit 1 only for root types 1 through 5.
    if ((rootType == 1) || (rootType == 2) || (rootType == 3) || (rootType == 4) || (rootType == 5)) {
      toolBarFlags[24] += 1L;
    }
    // Slot 1 gets bit 64 only when the context is an AgentTreePanel.
    if ((this.context instanceof AgentTreePanel)) {
      toolBarFlags[1] += 64L;
    }
    this.panelState = new FilterPanel(this.context, toolBarFlags, (short)3, searchIndex);
    this.panel = new JPanel(new BorderLayout());
    this.panel.setBorder(AppContext.dialogBorder);
    this.panel.add(this.panelState.getToolBar(), "North");
    this.panel.add(this.scrollPane, "Center");
  }
  
  /**
   * Post-order walk storing agent counts: a node of kind 3 or 1 sums its kind-3 children's counts
   * and adds one per kind-24 child, and other kinds get 0. For a kind-1 root with one kind-24
   * child and a kind-3 child holding two kind-24 leaves, the kind-3 child gets 2 and the root 2 +
   * 1 = 3. Kind-1 children add nothing to their parent.
   */
  public void propagateStatsUp(FilterableTreeNode node)
  {
    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[agnt tree fact]  ", "recursively propagating (ascending) stats for node " + getNodePath(node) + "...");
    int nbAgents = 0;
    AgentNodeInfo nodeInfo = (AgentNodeInfo)node.getUserObject();
    short kind = nodeInfo.getNodeKind();
    // Kind-24 nodes are left untouched and their subtrees are not visited.
    if (kind == 24) {
      return;
    }
    // Children are updated first so each kind-3 child's count is current when the second loop
    // reads it.
    Enumeration children = node.children();
    while (children.hasMoreElements()) {
      propagateStatsUp((FilterableTreeNode)children.nextElement());
    }
    children = node.children();
    while (children.hasMoreElements())
    {
      FilterableTreeNode child = (FilterableTreeNode)children.nextElement();
      AgentNodeInfo childInfo = (AgentNodeInfo)child.getUserObject();
      if ((kind == 3) || (kind == 1)) {
        switch (childInfo.getNodeKind())
        {
        case 3: 
          nbAgents += childInfo.getNbAgents();
          break;
        case 24: 
          nbAgents++;
        }
      }
    }
    if (nodeInfo != null) {
      nodeInfo.setNbAgents(nbAgents);
    }
  }
  
  /**
   * Pre-order walk writing the same state to the node and every descendant; parents above the node
   * are not updated here.
   */
  @Override
  public void setSelectStateAll(FilterableTreeNode node, short state)
  {
    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[agnt tree fact]  ", "recursively setting node select state all for \"" + node.getUserObject() + "\" with state " + AgentNodeInfo.checkStateName(state) + "...");
    ((AgentNodeInfo)node.getUserObject()).setCheckState(state);
    Enumeration children = node.children();
    while (children.hasMoreElements()) {
      setSelectStateAll((FilterableTreeNode)children.nextElement(), state);
    }
  }
  
  /**
   * Derives the node's state from its direct children only, so callers must update from the lowest
   * changed level upward. All children 2 gives 2, all 1 gives 1, and anything else gives 3,
   * including a node with no children. For children 2 and 1 the result is 3.
   */
  @Override
  public void updateSelectState(FilterableTreeNode node)
  {
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[agnt tree fact]  ", "checking node select state for " + node.getUserObject() + "...");
    AgentNodeInfo nodeInfo = (AgentNodeInfo)node.getUserObject();
    boolean anyChecked = false;
    boolean anyUnchecked = false;
    Enumeration children = node.children();
    while (children.hasMoreElements())
    {
      FilterableTreeNode child = (FilterableTreeNode)children.nextElement();
      switch (((AgentNodeInfo)child.getUserObject()).getCheckState())
      {
      case 2: 
        anyChecked = true;
        break;
      case 1: 
        anyUnchecked = true;
        break;
      // State 3 sets both flags, so a single child in state 3 makes the parent 3.
      case 3: 
        anyChecked = true;
        anyUnchecked = true;
        break;
      // An unknown state only traces and changes no flag.
      default: 
        CTraceUtils.trace((short)2, AppContext.traceLevel, true, "[agnt tree fact]  ", "state not identified");
      }
      // Once both flags are set the result is 3 whatever follows, so the scan stops.
      if ((anyChecked) && (anyUnchecked)) {
        break;
      }
    }
    if ((anyChecked) && (!anyUnchecked)) {
      nodeInfo.setCheckState((short)2);
    } else if ((!anyChecked) && (anyUnchecked)) {
      nodeInfo.setCheckState((short)1);
    } else {
      nodeInfo.setCheckState((short)3);
    }
  }
  
  public Hashtable getNbInstances()
  {
    return collectNbInstances(this.rootNode);
  }
  
  /**
   * Returns a map from node id to instance count for every checked (state 2) kind-24 node in the
   * subtree, searching below kind-24 nodes too. Each level builds its own map and copies the
   * children's entries in, so a repeated id keeps the value from the last child merged.
   */
  public Hashtable collectNbInstances(FilterableTreeNode node)
  {
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[agnt tree fact]  ", "recursively getting nb instances for checked nodes from \"" + node.getUserObject() + "...");
    Hashtable result = new Hashtable();
    AgentNodeInfo nodeInfo = (AgentNodeInfo)node.getUserObject();
    if ((nodeInfo.getNodeKind() == 24) && 
      (nodeInfo.getCheckState() == 2)) {
      result.put(nodeInfo.getNodeId(), nodeInfo.getNbInstances());
    }
    Enumeration children = node.children();
    while (children.hasMoreElements())
    {
      Hashtable childResult = collectNbInstances((FilterableTreeNode)children.nextElement());
      Enumeration keys = childResult.keys();
      while (keys.hasMoreElements())
      {
        // Node ids must be Integer objects or this cast throws.
        Integer key = (Integer)keys.nextElement();
        result.put(key, childResult.get(key));
      }
    }
    return result;
  }
  
  public Hashtable getSynchronization()
  {
    return collectSynchronization(this.rootNode);
  }
  
  /**
   * Same walk and merge as collectNbInstances, collecting synchronization values instead.
   */
  public Hashtable collectSynchronization(FilterableTreeNode node)
  {
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[agnt tree fact]  ", "recursively getting synchronization for checked nodes from \"" + node.getUserObject() + "...");
    Hashtable result = new Hashtable();
    AgentNodeInfo nodeInfo = (AgentNodeInfo)node.getUserObject();
    if ((nodeInfo.getNodeKind() == 24) && 
      (nodeInfo.getCheckState() == 2)) {
      result.put(nodeInfo.getNodeId(), nodeInfo.getSynchronization());
    }
    Enumeration children = node.children();
    while (children.hasMoreElements())
    {
      Hashtable childResult = collectSynchronization((FilterableTreeNode)children.nextElement());
      Enumeration keys = childResult.keys();
      while (keys.hasMoreElements())
      {
        Integer key = (Integer)keys.nextElement();
        result.put(key, childResult.get(key));
      }
    }
    return result;
  }
  
  /**
   * Parallel vectors: entry i of nbInstances, an Integer, goes to node i; nbInstances must be at
   * least as long as nodes, and its extra entries are ignored.
   */
  public void setNodeNbInstances(Vector nodes, Vector nbInstances)
  {
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[tree fact     ]  ", "setting node vector nbInstances...");
    for (int i = 0; i < nodes.size(); i++) {
      ((AgentNodeInfo)((FilterableTreeNode)nodes.get(i)).getUserObject()).setNbInstances(((Integer)nbInstances.get(i)).intValue());
    }
  }
  
  /**
   * Parallel vectors as in setNodeNbInstances, except the values must be Short objects.
   */
  public void setNodeSynchronization(Vector nodes, Vector synchronizations)
  {
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[tree fact     ]  ", "setting node vector synchronization...");
    for (int i = 0; i < nodes.size(); i++) {
      ((AgentNodeInfo)((FilterableTreeNode)nodes.get(i)).getUserObject()).setSynchronization(((Short)synchronizations.get(i)).shortValue());
    }
  }
  
  @Override
  public FilterPanel getTreeLayout()
  {
    // Returns null until buildTree has run.
    return this.panelState;
  }
  
  @Override
  public short getDefaultType()
  {
    return 3;
  }
}
