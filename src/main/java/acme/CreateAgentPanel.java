/*
 * Builds a three-field form (name, OS choice, description) from an XML string and shows it above a
 * submit/cancel bar. On submit it validates the name, then creates an agent under the node this
 * panel was opened on. After a successful insert it either refreshes the content panel or adds the
 * new node to the local tree in sorted position and selects it. Every outcome except a validation
 * error ends with cleanup and disposing the panel.
 */
package acme;

import com.zenrano.xcommon.CNetworkInfo;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class CreateAgentPanel extends ResultsTabsPanel
{
	private final FormPanel form;

	private final ControlBar buttonBar;

	// the node data on which the action relates
	private final AgentNodeData nodeData;

	public CreateAgentPanel(FolderDetailsPanel parentPanel)
	{
		super(parentPanel.getTreeTableNode());

		// The tree node's user object must be an AgentNodeData. Its id becomes the parent id
		// passed to createAgent.
		this.nodeData = (AgentNodeData) treeTableNode.getUserObject();

		// display submit/cancel at the bottom of the form
		this.buttonBar = new ControlBar(1L | 2L, this);

		// Field ids 0, 1 and 2 in this XML are the indexes that submit later reads back through
		// getItemValue.
		StringBuffer formXmlStr = new StringBuffer();

		// document
		formXmlStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");

		// form
		formXmlStr.append("<form>");

		// field 0: name
		formXmlStr.append("<formItem type=\"string\"");
		formXmlStr.append("        id=\"0\" ");
		formXmlStr.append("        name=\"" + AppContext.localization.getTerm("label.Name") + "\" ");
		formXmlStr.append("        value=\"\" ");
		formXmlStr.append("        readOnly=\"false\" ");
		formXmlStr.append("        mandatory=\"true\" ");
		formXmlStr.append("        maxLength=\"128\"/>");

		// field 1: OS
		formXmlStr.append("<formItem type=\"string_choice\"");
		formXmlStr.append(" id=\"1\" ");
		formXmlStr.append(" name=\"" + AppContext.localization.getTerm("label.Os") + "\" ");
		// The first entry of OS_ARRAY is the default value, and the loop adds one choice for each
		// entry.
		formXmlStr.append(" value=\"" + CNetworkInfo.OS_ARRAY[0] + "\" ");
		formXmlStr.append(" readOnly=\"false\">");

		for (int i = 0; i < CNetworkInfo.OS_ARRAY.length; i++)
		{
			formXmlStr.append("<choice value=\"" + CNetworkInfo.OS_ARRAY[i] + "\"/>");
		}

		formXmlStr.append("</formItem>");

		// field 2: description
		formXmlStr.append("<formItem type=\"html\" id=\"2\" name=\"" +
		                  AppContext.localization.getTerm("label.Description") + "\" " + "value=\"\" readOnly=\"false\" mode=\"edit\"/>");

		// end form
		formXmlStr.append("</form>");

		Document doc = CXmlDocumentFactory.createXMLDoc(formXmlStr.toString());

		// The XML declaration is not a DOM child, so the first child of the document is the form
		// element.
		Node formNode = doc.getFirstChild();

		this.form = new FormPanel(this, null, formNode);

		// core is the inherited display panel: the form sits in the centre and the buttons at the
		// bottom.
		this.core = new JPanel(new BorderLayout());
		this.core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		this.core.add(this.form.getRootPanel(), BorderLayout.CENTER);
		this.core.add(this.buttonBar.getButtonPanel(), BorderLayout.SOUTH);
	}

	@Override
	public void cleanup()
	{
		CTraceUtils.trace((short) 3,
		      AppContext.traceLevel, true,
		      "[panel crt agnt]  ", "disposing all internal components of CPanel_CreateAgent...");

		// Both cancel and submit call this before disposeCreateAgent, emptying the form and button
		// panels.
		this.form.getRootPanel().removeAll();
		this.buttonBar.getButtonPanel().removeAll();
	}

	@Override
	public void cancel()
	{
		CTraceUtils.trace((short) 3,
		      AppContext.traceLevel, true,
		      "[panel crt agnt]  ", "cancel pressed");

		cleanup();

		PanelNavigator.disposeCreateAgent();
	}

	@Override
	public void submit()
	{
		CTraceUtils.trace((short) 3,
		      AppContext.traceLevel, true,
		      "[panel crt agnt]  ", "submit pressed");

		// The value is not trimmed, so a name made only of spaces has a non-zero length and passes
		// the empty check.
		String agentName = this.form.getItemValue(0);

		// check that the agent name is not empty and not already existing
		if (agentName.length() == 0)
		{
			CUtils.showErrorMessage(this.core,
			                      AppSettings.localization.getTerm("error.title.Invalid_name"),
			                      AppSettings.localization.getTerm("error.content.Empty_name"),
			                      AppSettings.localization.getTerm("error.resolution.Set_valid_name"),
			                      0);

			return;
		}
		else if (ServiceLocator.getReader().getIdByName("table_agent", "agent_name", agentName) > 0)
		{
			CUtils.showErrorMessage(this.core,
			                      AppSettings.localization.getTerm("error.title.Invalid_name"),
			                      AppSettings.localization.getTerm("error.content.Item_already_exists"),
			                      AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
			                      0);

			return;
		}

		String os          = this.form.getItemValue(1);
		String description = this.form.getItemValue(2);

		// The parent id is passed as a string. A positive return is the new agent's id; anything
		// else counts as failure.
		int newAgentId = ServiceLocator.getInserter().createAgent("" + this.nodeData.getId(),
		                                             agentName, os, description);

		if (newAgentId > 0)
		{
			// agent successfully inserted: perform post-creation task
			if (ServiceLocator.getTreeManager().isReadOnly((short) 3))
			{
				// use the service
				AppSettings.contentPanel.refresh();
			}
			else
			{
				// modify the model manually
				System.err.println("===> modifying the model locally to insert a new node...");

				// Kind 24 is used consistently for the payload, for insertIndex and for
				// uniqueIdFor, so the new node is placed and found as an agent.
				AgentNodeData nodePayload = new AgentNodeData((short) 24,
				                         newAgentId,
				                         agentName,
				                         os);

				FilterableTreeNode newNode = new FilterableTreeNode(nodePayload);

				// The parent is looked up by unique id in agentNodeIndex rather than taken from
				// treeTableNode, so the insert happens in the tree that index maps to.
				FilterableTreeNode node = (FilterableTreeNode) AppContext.agentNodeIndex.get(this.nodeData.getUniqueId());

				// insertIndex works out the position from the name among the parent's children, so
				// the new node lands in sibling order.
				node.insert(newNode, TreeNodeUtils.insertIndex(node,
				                                               agentName,
				                                               (short) 24));

				ServiceLocator.getTreeManager();
				// Listeners of tree 3 are told about the inserted node before the node is
				// selected.
				TreeNotifier.addNode((short) 3,
				                                                    newNode);

				// display the newly created agent
				AppContext.contentPanel.selectNode(false,
				                                                             NodeInfo2.uniqueIdFor((short) 24,
				                                                                                   newAgentId),
				                                                             true);
			}

			// remove this panel
			cleanup();
			PanelNavigator.disposeCreateAgent();
		}
		else
		{
			// fatal error handling & situation
			ErrorHandler2.promptRestartOnSqlError();

			// remove this panel
			cleanup();
			// The failure path also removes the panel, after prompting for a restart.
			PanelNavigator.disposeCreateAgent();
		}
	}

	// =====================
	// accessors
	// =====================

	public ControlBar getButtonBar()
	{
		return this.buttonBar;
	}

	public FormPanel getForm()
	{
		return this.form;
	}
}
