/*
 * Builds a two-tab dialog that turns the item behind the calling panel into a new reusable test
 * case: one tab holds a one-field form for the new name, the other a tree for picking the
 * destination folder. The constructor copies the item's id, name, order values and procedure and
 * detail content from the calling panel, which must be a TestcaseDetailsPanel. Submit checks the
 * folder choice and the name, then runs a fixed chain of writes: content row, reusable test case,
 * link, tag, form values and change entry. Any failed write stops the chain with a restart prompt,
 * and every path that closes the dialog runs cleanup before disposing it.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

public class AddReusableTestcasePanel2 extends ResultsTabsPanel implements TreeSpecHost {
	
	private final JTabbedPane tabbedPane;
	private final FormPanel detailsPanel;
	private final TreePanelFactory destinationPanel;

	private final ControlBar buttonBar;

	private int folderId = -1;
	private int itemId = -1;
	private String itemName = "";
	/**
	 * lowerBound receives the node's max order and upperBound its min order, and submit passes
	 * them to insertReusableTestcase in that order.
	 */
	private int lowerBound = 0;	
	private int upperBound = 0;	

	/**
	 * The content strings and type are read once in the constructor, so later edits to those
	 * fields in the calling panel do not reach submit; contentDetails keeps a reference to the
	 * panel's form instead.
	 */
	private String contentName = "";
	private short contentType = 1;
	private String contentPath = "";
	private String contentFolder = "";
	private FormPanel contentDetails = null;

	public AddReusableTestcasePanel2(final ResultsTabsPanel panel) {
		super(panel.getTreeTableNode());
		// The tree table node's user object must be a TestNode, or this cast throws
		// ClassCastException.
		final TestNode node = (TestNode) treeTableNode.getUserObject();
		this.itemId = node.getId();
		// Throws NumberFormatException if the reader returns a non-numeric folder id for
		// this item.
		this.folderId = Integer.parseInt(ServiceLocator.getReader().getFolderIdByItemId(this.itemId+""));
		this.itemName = node.getName();
		this.lowerBound = node.getMaxOrder();
		this.upperBound = node.getMinOrder();

		// Each of these casts assumes the caller is a TestcaseDetailsPanel; any other
		// ResultsTabsPanel subclass throws ClassCastException here.
		this.contentName 		= ((TestcaseDetailsPanel)panel).getProcedureTab().getTitle();
		this.contentType 		= ((TestcaseDetailsPanel)panel).getProcedureTab().getViewType();
		this.contentPath 		= ((TestcaseDetailsPanel)panel).getDetailsTab().getExpectedResult();
		this.contentFolder 		= ((TestcaseDetailsPanel)panel).getDetailsTab().getSteps();
		this.contentDetails 	= ((TestcaseDetailsPanel)panel).getDetailsTab().getDetailFields();
		
		buttonBar = new ControlBar(0L + 1L + 2L, this);

		StringBuffer outputBuffer = new StringBuffer();
		outputBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		outputBuffer.append("<form>");
		
		// Form item id "1" must match the detailsPanel.getItemValue(1) call in submit. The item
		// name is escaped so quotes or ampersands in it do not break the XML.
		outputBuffer.append("<formItem type=\"string\" ")
			.append(" id=\"").append("1").append("\"")
			.append(" name=\"").append(AppSettings.localization.getTerm("label.Name")).append("\"")
			.append(" value=\"").append(CTextUtils.escapeAttributeString(itemName)).append("\"")
			.append(" readOnly=\"").append("false").append("\"")
			.append(" mandatory=\"").append("true").append("\"")
			.append(" maxLength=\"128\"")
			.append("/>");

		outputBuffer.append("</form>");
		
		String xmlString = outputBuffer.toString();
		
		// The XML declaration is not a DOM node, so the document's first child is the form element
		// that FormPanel expects.
		Node node1 = CXmlDocumentFactory.createXMLDoc(xmlString).getFirstChild();
		
		detailsPanel = new FormPanel(this, null, node1);
		
		destinationPanel = new TreePanelFactory(this);
		
		Vector v = new Vector();		
		v.add((short) 3);
		
		// The destination tree works on a copy of the shared asset tree model, and indexTree fills
		// the two lookup tables for that copy before init consumes them.
		FilterableTreeNode rootNode = ObjectTreeManager.copyTree((short) 12, AppSettings.getAssetTreeModel());
		
		Hashtable nodeIndex = new Hashtable();
		Hashtable parentNodeIndex = new Hashtable();
		
		ObjectTreeManager.indexTree(rootNode, nodeIndex, parentNodeIndex);
		
		destinationPanel.init((short) 1, v, rootNode, nodeIndex, parentNodeIndex);
		
		tabbedPane = new JTabbedPane();
		tabbedPane.setFont(AppSettings.normalPlainFont);
		tabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		tabbedPane.setBorder(AppSettings.panelBorder);
		tabbedPane.addTab(AppSettings.localization.getTerm("label.Details"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), detailsPanel.getRootPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.some_details"));				
		tabbedPane.addTab(AppSettings.localization.getTerm("label.Destination_folder"), null, destinationPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.the_destination_folder"));				

		// core is the inherited container that hosts the tabs, with the button bar docked below
		// them.
		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		core.add(tabbedPane, BorderLayout.CENTER);
		core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);

	}

	/**
	 * Disposes all elements of this panel.
	 */
	@Override
	public void cleanup() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt tcrc]  ", "disposing all internal components of CPanel_AddReusableTestcase...");
		
		// Cleanup only empties the three panels' contents; every dispose path in this class calls
		// it first.
		detailsPanel.getRootPanel().removeAll();
		destinationPanel.getPanel().removeAll();		
		buttonBar.getButtonPanel().removeAll();
	}

	/**
	 * Executed when Cancel button is pressed.
	 */
	@Override
	public void cancel() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt tcrc]  ", "cancel pressed");
		cleanup();
		PanelNavigator.disposeConvertToReusableTestcase();
	}

	/**
	 * Executed when Submit button is pressed.
	 */
	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt tcrc]  ", "submit pressed");

		FilterableTreeNode destinationNode = destinationPanel.getChosenNode();

		// With no folder chosen, an error is shown and the dialog stays open so the user can pick
		// one.
		if (destinationNode == null){
			CUtils.showErrorMessage(core, 
					AppSettings.localization.getTerm("error.title.Missing_selection"), 
					AppSettings.localization.getTerm("error.content._Missing_selection", "element.reusable_testcase"), 
					AppSettings.localization.getTerm("error.resolution._Select_item", "element.some_reusable_testcases", "element.assets"),
					0);

			return;
		}

		// The chosen node's user object must be an AssetElement, because its id becomes the folder
		// id for both the duplicate check and the insert.
		AssetElement destinationFolderData = (AssetElement) destinationNode.getUserObject();

		String newItemName = detailsPanel.getItemValue(1);
		
		// check that the name is not already used in the destination folder
		int rc = ServiceLocator.getReader().countRows("table_rcase", "rcase_name", newItemName, "folder_id", destinationFolderData.getId()+"");

		// A count above zero means that name already exists in the chosen folder, so the submit is
		// rejected and the dialog stays open.
		if (rc > 0){
			
			CUtils.showErrorMessage(core, 
					AppSettings.localization.getTerm("error.title.Invalid_name"), 
					AppSettings.localization.getTerm("error.content.Item_already_exists"), 
					AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
					0);

			return;
		}
		
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt rcas]  ", "inserting new reusable testcase content...");

		// The timestamp is taken before the writes start and is reused for the change entry at the
		// end.
		Calendar now = CCalendarUtils.getTimezonedInstance();

		// The returned content id feeds the link, tag and form-value steps below, so a value of
		// zero or less aborts them all.
		int contentId = ServiceLocator.getInserter().insertTestcaseContent("table_rcase_data",
				contentName,
				contentFolder,
				contentPath,
				contentType+"",
				"1");

		if (contentId <= 0){
			ErrorHandler2.promptRestartOnSqlError();
			cleanup();
			PanelNavigator.disposeConvertToReusableTestcase();
			return;
		}

		int testcaseId = -1;

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt rcas]  ", "inserting new reusable testcase...");

		
		// The new test case is created in the chosen folder under the name typed in the form, not
		// under the original item name.
		testcaseId = 
				ServiceLocator.getInserter().insertReusableTestcase(destinationFolderData.getId()+"",
				newItemName,
				lowerBound+"",
				upperBound+""
				);

		if (testcaseId <= 0){
			ErrorHandler2.promptRestartOnSqlError();
			cleanup();
			PanelNavigator.disposeConvertToReusableTestcase();
			return;
		}

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt rcas]  ", "affecting the unique content to this new reusable testcase...");

		// Unlike the other steps, a return of 0 passes here; only a negative value aborts.
		if (ServiceLocator.getInserter().affectReusableTestcaseContent(testcaseId+"",
				contentId+""
				) < 0){
			ErrorHandler2.promptRestartOnSqlError();
			cleanup();
			PanelNavigator.disposeConvertToReusableTestcase();
			return;
		}

		if (ServiceLocator.getInserter().tagRcase(contentId+"", "10") <= 0){
			ErrorHandler2.promptRestartOnSqlError();
			cleanup();
			PanelNavigator.disposeConvertToReusableTestcase();
			return;
		}

		// Writes the detail fields captured from the calling panel against the new content id.
		if (ErrorHandler2.sendFormValues(contentDetails, contentId+"", true) <= 0){
			ErrorHandler2.promptRestartOnSqlError();
			cleanup();
			PanelNavigator.disposeConvertToReusableTestcase();
			return;
		}

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt rcas]  ", "inserting change entry on this new testcase...");

		// The result of insertChange is not checked: refresh and dispose run whatever it returns.
		ServiceLocator.getInserter().insertChange(
				"38",
				testcaseId+"",					// value id
				CCalendarUtils.calendarToString(now),	// date
				AppSettings.currentUserId+"",
				"1",
				newItemName
				);
		
		AppSettings.contentPanel.refresh();

		cleanup();
		PanelNavigator.disposeConvertToReusableTestcase();
	}

	public FormPanel getDetailsPanel() {
		return detailsPanel;
	}

	public ControlBar getButtonBar() {
		return buttonBar;
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		// TreeSpecHost callers therefore act on the destination folder tree.
		return destinationPanel;
	}

	@Override
	public void setSelectedColumns(Vector selectedColumns) {}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean showingOnlySelected) {}

}
