/*
 * Builds a step tree from a result XML node and exports trees back to testplan XML. buildTree
 * creates a StepsTreeModel, fills it recursively from the XML object elements, and wraps it in a
 * FactTable with a row painter, cell renderer and selection listener. It then adds a FilterPanel
 * toolbar and a panel holding both. validateTree walks a built tree and stops at the first rule
 * break, showing an error dialog. Two exportNodes versions turn either the built tree or a raw XML
 * node into testplan XML, feeding toXml and nodeToXml. The inherited fields set in buildTree must
 * exist before the other instance methods are used.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the step tree table, its panelState and the enclosing panel from a result XML node, and
 * exports the tree back to testplan XML.
 */
public class StepTreePanel extends ObjectTreeManager implements IConstantsResults {
	
	// simple mode (tree type 1): drives the row painter, the cell renderer and the background
	private boolean simpleMode		= false;
	
	
	//	---	C'tor	---
		
	public StepTreePanel(TreeSpecHost context) {
		
		super();
		// Kept for the FilterPanel that buildTree creates later.
		this.context	= context;
		
	}


	//	---	Operations	-----------------------------------
		
	// ---> create the tree
	public void buildTree(short treeType, Node resultTreeNode) {
		
		// Delegates with an empty SUT list and no target node.
		buildTree(treeType, new Vector(), resultTreeNode);
		
	}
	
	
	// ---> create the tree
	public void buildTree(short treeType, Vector suts, Node resultTreeNode) {
		
		buildTree(treeType, suts, resultTreeNode, null);
		
	}
	
	
	// ---> create the tree
	public void buildTree(short treeType, Vector suts, Node resultTreeNode, FilterableTreeNode targetNode) {
		
		long[] layout;
		
		// build the tree model
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[step tree fact]  ", "   > building tree...");
		
		// Tree type 1 selects simple mode, which also keeps the extra toolbar bits below off
		// whatever the permissions.
		simpleMode		= (treeType == 1);
		
		// Each build replaces the model, so the nodes and root of any earlier tree are dropped.
		treeAccess		= new StepsTreeModel(treeType);
		
		treeAccess.setNodeHandler(new NodeTextComparator((StepsTreeModel)treeAccess));
		
		rootNode		= (FilterableTreeNode)treeAccess.getRoot();
		// The root's own data comes from the result node itself, while populateNode adds only its
		// descendants.
		rootNode.setUserObject(XmlNodeDecoder.parseProcedureNode(resultTreeNode));
		
		// Both tables are recreated on every build, so a rebuild drops lookup and search entries
		// left from a previous tree.
		nodeIndex		= new Hashtable();
		searchIndex		= new Hashtable();
		
		// recursively populate the tree model
		populateNode(resultTreeNode, rootNode);
		
		// generate the explorer view
		treeView		= new FactTable(treeAccess, this);
		treeView.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		treeView.getTableHeader().setReorderingAllowed(false);
		treeView.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// The three width arrays are indexed by column, so each needs at least getColumnCount
		// entries.
		for (int i=0; i<treeAccess.getColumnCount(); i++) {
			treeView.getColumnModel().getColumn(i).setPreferredWidth(( (StepsTreeModel)treeAccess).getPreferredWidths()[i]);
			treeView.getColumnModel().getColumn(i).setMinWidth(( (StepsTreeModel)treeAccess).getMinimumWidths()[i]);
			treeView.getColumnModel().getColumn(i).setMaxWidth(( (StepsTreeModel)treeAccess).getMaximumWidths()[i]);
		}
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[step tree fact]  ", "setting renderer for the tree...");
		// The painter, the renderer and the viewport background below all receive the same
		// simpleMode flag, so their colours follow one mode.
		treeView.getTree().setUI(new TreeRowPainter((short) 14, simpleMode));
		treeView.getTree().setCellRenderer(new StepTreeCellRenderer(simpleMode));
		treeView.getTree().addTreeSelectionListener(new StepTreeListener(treeView.getTree(),
				this));
		scrollPane		= new CScrollPane(AppSettings.scaleX, treeView);
		scrollPane.getViewport().setBackground(TreeRowPainter.backgroundColor(simpleMode));
		
		// populate panelState
		layout			= new long[25];
		// Each slot is a bit mask built by adding distinct powers of two, e.g. slot 0 becomes
		// 1+2+8 = 11 and slot 16 becomes 512. Adding the same bit twice would carry into another
		// bit.
		layout[0]		+= 1L;
		layout[0]		+= 2L;
		layout[0]		+= 8L;
		layout[16]		+= 512L;
		// Permission 633 outside simple mode gives slot 2 twelve bits: 1+2+4+16+32+64 = 119, plus
		// 1024 through 32768 = 64512, for a total of 64631.
		if ((AppSettings.hasPermission(633)) && (treeType != 1)) {
			layout[2]		+= 1L;
			layout[2]		+= 2L;
			layout[2]		+= 4L;
			layout[2]		+= 16L;
			layout[2]		+= 32L;
			layout[2]		+= 64L;
			layout[2]		+= 1024L;
			layout[2]		+= 2048L;
			layout[2]		+= 4096L;
			layout[2]		+= 8192L;
			layout[2]		+= 16384L;
			layout[2]		+= 32768L;
		}
		// The panelState's quick search gets the same searchIndex that populateNode fills, so it must
		// be created after population.
		panelState			= new FilterPanel(context, this, layout, (short) 14, searchIndex);
		
		// compose panel
		panel		= new JPanel(new BorderLayout());
		panel.setBorder(AppContext.dialogBorder);
		// Toolbar above and scrolling table in the centre.
		panel.add(panelState.getToolBar(), BorderLayout.NORTH);
		panel.add(scrollPane, BorderLayout.CENTER);
		
	}


	// recursively populate the tree from the XML child objects
	public void populateNode(Node xmlNode, FilterableTreeNode linkerNode) {
		
		String xPathExpr;
		NodeList subChildList;
		Node subChild;
		FilterableTreeNode subNode;
		StepTreeNodeData nodeData;
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[step tree fact]  ", "recursively populating step tree for node " + getNodePath(linkerNode) + "...");
		
		// register this node in the lookup table
		registerNode(linkerNode);
		
		// scan child elements, skipping attributes
		xPathExpr		= "object[@type!='attribute']";
		subChildList	= CXmlDocumentFactory.getNodeObjListFromXPath(xmlNode, xPathExpr);
		
		// Children are added before their own children are scanned, so the tree is filled
		// depth-first in document order. Recursion depth equals the XML nesting depth.
		for (int i=0; i<subChildList.getLength(); i++) {
			subChild		= subChildList.item(i);
			nodeData		= XmlNodeDecoder.parseProcedureNode(subChild);
			subNode			= new FilterableTreeNode(nodeData);
			linkerNode.add(subNode);
			populateNode(subChild, subNode);
		}
		
	}


	// recursively check the tree model
	public boolean validateTree(FilterableTreeNode branchNode) {
		
		// The user object must be a StepTreeNodeData, or the cast throws.
		StepTreeNodeData nodeData	= (StepTreeNodeData)branchNode.getUserObject();
		int nbChildren		= branchNode.getChildCount();
		
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[step tree fact]  ", "recursively checking tree node " + branchNode + "...");
		
		switch(nodeData.getNodeType()) {
			
			case 1 :
				// Returning here gives the same result as the loop below, which would find nothing
				// to visit.
				if (nbChildren == 0) return(true);
				break;
					
			case 14 :
				// Operators 0 and 1 need at least one child and operator 2 exactly one; any other
				// operator value passes this check.
				switch(nodeData.getModel().getOperator()) {
					case 0 :
						if (nbChildren == 0) {
							CUtils.showErrorMessage(panel,
									AppSettings.localization.getTerm("error.title.Invalid_testplan"),
									AppSettings.localization.getTerm("error.content.Testplan_and_empty"),
									AppSettings.localization.getTerm("error.resolution.Add_operator_or_check"),
									0);
							return(false);
						}
						break;
					case 1 :
						if (nbChildren == 0) {
							CUtils.showErrorMessage(panel,
									AppSettings.localization.getTerm("error.title.Invalid_testplan"),
									AppSettings.localization.getTerm("error.content.Testplan_or_empty"),
									AppSettings.localization.getTerm("error.resolution.Add_operator_or_check"),
									0);
							return(false);
						}
						break;
					case 2 :
						// For example, an operator-2 node with two children fails here, and so
						// does one with no children.
						if (nbChildren != 1) {
							CUtils.showErrorMessage(panel,
									AppSettings.localization.getTerm("error.title.Invalid_testplan"),
									AppSettings.localization.getTerm("error.content.Testplan_not_empty"),
									AppSettings.localization.getTerm("error.resolution.Add_operator_or_check"),
									0);
							return(false);
						}
						break;
				}
				break;
					
			case 18 :
				// Types 18 and 20 must be leaves, so a single child is enough to fail.
				if (nbChildren > 0) {
					CUtils.showErrorMessage(panel,
							AppSettings.localization.getTerm("error.title.Invalid_testplan"),
							AppSettings.localization.getTerm("error.content.Testplan_parameter_leaf"),
							AppSettings.localization.getTerm("error.resolution.Ensure_parameter_is_leaf"),
							0);
					return(false);
				}
				break;
					
			case 20 :
				if (nbChildren > 0) {
					CUtils.showErrorMessage(panel,
							AppSettings.localization.getTerm("error.title.Invalid_testplan"),
							AppSettings.localization.getTerm("error.content.Testplan_check_leaf"),
							AppSettings.localization.getTerm("error.resolution.Ensure_check_is_leaf"),
							0);
					return(false);
				}
				break;
					
			default :
				break;
			
		}
		
		// Children are checked in order and the first failure returns false at once, so one call
		// shows at most one error dialog.
		for (int i=0; i<nbChildren; i++) {
			if (!validateTree( (FilterableTreeNode)branchNode.getChildAt(i))) return(false);
		}
		
		return(true);
		
	}


	// recursively build the testplan XML from tree nodes
	private void exportNodes(FilterableTreeNode branchNode, StringBuffer sbuf) {
		
		FilterableTreeNode subNode;
		StepTreeNodeData nodeData;
		int nbChildren			= branchNode.getChildCount();
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[step tree fact]  ", "recursively exporting testplan for node " + branchNode.getPath() + "...");
		
		// Node types outside the switch produce no output here, and their subtrees are skipped.
		for (int i=0; i<nbChildren; i++) {
			subNode			= (FilterableTreeNode)branchNode.getChildAt(i);
			nodeData		= (StepTreeNodeData)subNode.getUserObject();
			switch(nodeData.getNodeType()) {
						
				case 1 :
					sbuf.append(XmlNodeDecoder.rootOpenTag());
					exportNodes(subNode, sbuf);
					sbuf.append(XmlNodeDecoder.rootCloseTag());
					break;
						
				case 14 :
					sbuf.append(XmlNodeDecoder.operatorOpenTag(nodeData.getModel()));
					exportNodes(subNode, sbuf);
					sbuf.append(XmlNodeDecoder.operatorCloseTag());
					break;
						
				case 16 :
					sbuf.append(XmlNodeDecoder.stepOpenTag(nodeData.getValue()));
					exportNodes(subNode, sbuf);
					sbuf.append(XmlNodeDecoder.stepCloseTag());
					break;
						
				case 17 :
					sbuf.append(XmlNodeDecoder.parametersOpenTag());
					exportNodes(subNode, sbuf);
					sbuf.append(XmlNodeDecoder.parametersCloseTag());
					break;
						
				// Types 18 and 20 emit a single tag and never recurse, unlike the wrapping types.
				case 18 :
					sbuf.append(XmlNodeDecoder.parameterTag(nodeData.getValue()));
					break;
						
				case 19 :
					sbuf.append(XmlNodeDecoder.checksOpenTag());
					exportNodes(subNode, sbuf);
					sbuf.append(XmlNodeDecoder.checksCloseTag());
					break;
						
				case 20 :
					sbuf.append(XmlNodeDecoder.checkTag(nodeData.getValue()));
					break;
						
			}
		}
		
	}


	// export the tree to testplan XML
	public String toXml() {
		
		StringBuffer sbuf	= new StringBuffer();
		
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[step tree fact]  ", "tree to testplan xml...");
		
		sbuf.append(XmlNodeDecoder.rootOpenTag());
		// rootNode is not written as an element of its own; its children sit inside one root tag,
		// and a type 1 child opens a nested root.
		exportNodes(rootNode, sbuf);
		sbuf.append(XmlNodeDecoder.rootCloseTag());
		return(sbuf.toString());
		
	}


	// recursively build the testplan XML from XML nodes
	private static void exportNodes(Node resultTreeNode, StringBuffer sbuf) {
		
		Node subNode;
		StepTreeNodeData nodeData;
		NodeList subNodes		= null;
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[step tree fact]  ", "recursively exporting testplan for node " + resultTreeNode + "...");
		
		// Unlike populateNode, this XPath does not filter out attribute-type objects, so they
		// reach the switch below.
		subNodes		= CXmlDocumentFactory.getNodeObjListFromXPath(resultTreeNode, "object");
		
		for (int i=0; i<subNodes.getLength(); i++) {
			subNode					= subNodes.item(i);
			nodeData				= XmlNodeDecoder.parseProcedureNode(subNode);
			
			// The tag mapping matches the tree-based exportNodes, but unknown types are traced
			// before being skipped with their subtrees.
			switch(nodeData.getNodeType()) {
				
				case 1 :
					sbuf.append(XmlNodeDecoder.rootOpenTag());
					exportNodes(subNode, sbuf);
					sbuf.append(XmlNodeDecoder.rootCloseTag());
					break;
					
				case 14 :
					sbuf.append(XmlNodeDecoder.operatorOpenTag(nodeData.getModel()));
					exportNodes(subNode, sbuf);
					sbuf.append(XmlNodeDecoder.operatorCloseTag());
					break;
					
				case 16 :
					sbuf.append(XmlNodeDecoder.stepOpenTag(nodeData.getValue()));
					exportNodes(subNode, sbuf);
					sbuf.append(XmlNodeDecoder.stepCloseTag());
					break;
					
				case 17 :
					sbuf.append(XmlNodeDecoder.parametersOpenTag());
					exportNodes(subNode, sbuf);
					sbuf.append(XmlNodeDecoder.parametersCloseTag());
					break;
					
				case 18 :
					sbuf.append(XmlNodeDecoder.parameterTag(nodeData.getValue()));
					break;
					
				case 19 :
					sbuf.append(XmlNodeDecoder.checksOpenTag());
					exportNodes(subNode, sbuf);
					sbuf.append(XmlNodeDecoder.checksCloseTag());
					break;
					
				case 20 :
					sbuf.append(XmlNodeDecoder.checkTag(nodeData.getValue()));
					break;
					
				default :
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true,
							"[step tree fact]  ", "UNKNOWN procedure node type");
					break;
				
			}
		}
		
	}


	// export the XML node to testplan XML
	public static String nodeToXml(Node resultTreeNode) {
		
		// Static and reads only the XML node, so it works without a built tree.
		StringBuffer sbuf	= new StringBuffer();
		
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[step tree fact]  ", "node to testplan xml...");
				
		sbuf.append(XmlNodeDecoder.rootOpenTag());
		exportNodes(resultTreeNode, sbuf);
		sbuf.append(XmlNodeDecoder.rootCloseTag());
		return(sbuf.toString());
		
	}


	//	---	Accessors	-------------------------------------

	@Override
	public FilterPanel getTreeLayout() {
		
		// Stays null until buildTree has run.
		return(panelState);
		
	}
	
	
}
