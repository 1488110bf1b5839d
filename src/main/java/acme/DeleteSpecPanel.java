/*
 * Confirmation panel for deleting the specifications selected in the content tree. The constructor
 * gathers the ids and names of the selected type-5 nodes and shows them with a warning above a
 * control bar. submit first deletes the requirements of those specifications, then the
 * specifications themselves. It then updates the tree, reruns the coverage checks, marks test-tree
 * types as changed and writes an audit entry. Both cancel and submit clean up and dispose the
 * panel.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.patch.CPatch_AutoCorrectCoverage;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeleteSpecPanel extends ResultsTabsPanel {
	private final ControlBar buttons;
  private final SpecificationNode nodeObject;
	private final Vector ids, names, selectedNodes;
	public DeleteSpecPanel(ItemDetailPanel parent) {
		super(parent.getTreeTableNode());
    nodeObject=(SpecificationNode)treeTableNode.getUserObject();
		buttons=new ControlBar(0L + 1L + 2L, this);
		selectedNodes = AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNodes();
		ids=new Vector();names=new Vector();
		// Only type-5 nodes are kept. ids holds their ids as strings and stays index-aligned with
		// names for the audit call in submit.
		for (int i=0; i<selectedNodes.size();i++){
			SpecificationNode node=(SpecificationNode)((FilterableTreeNode)selectedNodes.get(i)).getUserObject();
			if (node.getType()==5){
				ids.add(node.getId()+"");
				names.add(node.getName());
			}
		}
		JLabel description=new JLabel("<html><head>"+CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n   </style>\n")+"</head><body>"
			+AppSettings.localization.getTerm("warning.question._Delete_confirmation","element.the_specifications")
			+"<br><br/>"+AppSettings.localization.getTerm("label._about_to_be_deleted","element.Specifications")+":<br/>"
			+NodeInfo2.formatIdList(ids, (short) 5)+"</body></html>");
		core=new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));
		core.add(description, BorderLayout.NORTH);
		core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
	}
	public void cleanup(){
    CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel del spec]  ","disposing all internal components of CPanel_DeleteSpecification...");
    buttons.getButtonPanel().removeAll();
	}
	public void cancel(){
    CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel del spec]  ","cancel pressed");
    cleanup();    
    PanelNavigator.disposeDeleteSpecification();
  }
	public void submit(){
    CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel del spec]  ","submit pressed");
		// Specifications are deleted only if deleting their requirements did not return -1. A -1
		// from either step skips every update below, but the panel is still closed.
		int result=ServiceLocator.getDeleter().deleteRequirementsOfSpecifications(ids);
		if(result!=-1){
			result=ServiceLocator.getDeleter().deleteSpecifications(ids);
		}
    if (result!=-1){
    	// A read-only type-5 tree is only refreshed. Otherwise each deleted node is found by its
    	// unique id, removed from the tree manager, detached from its parent in the local model,
    	// and the view is then refreshed.
    	if (ServiceLocator.getTreeManager().isReadOnly((short) 5)){
    		AppSettings.contentPanel.refresh();
    	}
    	else{
        System.err.println("===> modifying the model locally to delete a node...");
    		for (FilterableTreeNode node : (Vector<FilterableTreeNode>)selectedNodes) {
          // This is the same type-5 filter as the constructor, so only the nodes listed in ids are
          // removed.
          if (((SpecificationNode)node.getUserObject()).getType()!=5) continue;
          NodeInfo2 currentNode = (NodeInfo2) node.getUserObject();
          String currentId = currentNode.getUniqueId();
          // The node is looked up again through specificationNodeIndex by unique id before it is detached
          // from its parent.
          FilterableTreeNode currentElement=(FilterableTreeNode)AppSettings.specificationNodeIndex.get(currentId);
      		ServiceLocator.getTreeManager().removeNode((short) 5,currentElement);
    			currentElement.removeFromParent();
    		}
  			AppSettings.contentPanel.refresh();
    	}      
      // After any successful deletion, coverage is rechecked and test-tree types 1, 2, 3 and 6 are
      // marked with "*".
      CPatch_AutoCorrectCoverage patch=new CPatch_AutoCorrectCoverage();
      patch.checkAllRequirementsCoverage();
      patch.checkAllSutsCoverage();
      AppSettings.testTreeChangedTypes.put((short) 1, "*");
      AppSettings.testTreeChangedTypes.put((short) 2, "*");
      AppSettings.testTreeChangedTypes.put((short) 3, "*");
      AppSettings.testTreeChangedTypes.put((short) 6, "*");
    }
    Calendar now=CCalendarUtils.getTimezonedInstance();
    // The audit entry is written only when the deletion did not return -1.
    if (result!=-1)
    ServiceLocator.getInserter().insertChangesWithInfos("5", ids, names, CCalendarUtils.calendarToString(now), AppSettings.currentUserId+"", "110");
		cleanup();
    PanelNavigator.disposeDeleteSpecification();
	}

	public ControlBar getButtons() {
		return buttons;
	}
}
