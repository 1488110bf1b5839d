/*
 * Builds a creation screen for a named configuration: a one-field name form parsed from inline
 * XML, a FeatureConfigPanel tree seeded from the parent's current configuration or an empty root
 * object, and a control bar. Submit checks that the name is non-empty and unused in
 * table_monitoring_conf, stores the tree's XML under it, selects the new entry in the owning panel
 * and closes the screen. Cancel and a failed insert also clean up and close through
 * PanelNavigator.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ConfigCreatePanel extends ResultsTabsPanel
{
	private final ControlBar			buttonPanel;
	private final FormPanel				form;
	private final FeatureConfigPanel	tree;
	private final ConfigSelectPanel	owner;

	public ConfigCreatePanel(ConfigSelectPanel pFather, boolean useOldConfig)
	{
		super(pFather.getTreeView().getTreeTableNode());
		owner = pFather;
		buttonPanel = new ControlBar(1L + 2L, this);
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		sb.append("<form>");
		// The only field, id 0, is a mandatory string of at most 64 characters, read back by
		// submit through getItemValue(0).
		sb.append("<formItem type=\"string\" id=\"0\" name=\"" + AppContext.localization.getTerm("label.Name") + "\" value=\"\" readOnly=\"false\" mandatory=\"true\" maxLength=\"64\"/>");
		sb.append("</form>");
		Document doc = CXmlDocumentFactory.createXMLDoc(sb.toString());
		// The XML declaration is not a DOM child, so the first child is the form element itself.
		Node formDoc = doc.getFirstChild();
		form = new FormPanel(this, null, formDoc);
		form.getRootPanel().setPreferredSize(new CDimension(AppContext.scaleX, 620, 46));
		String sMonitoringDoc = null;
		Document tempDoc = null;
		if (useOldConfig)
		{
			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel crt conf]  ", "starting using the current configuration");
			sMonitoringDoc = pFather.getConfigXml();
		}
		else
		{
			CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel crt conf]  ", "starting using the virgin configuration");
			sMonitoringDoc = "<object type=\"root\"></object>";
		}
		tempDoc = CXmlDocumentFactory.createXMLDoc(sMonitoringDoc);
		// In the empty case the first child is the root object element, giving the tree a
		// configuration with no content to start from.
		Node tempNode = tempDoc.getFirstChild();
		tree = new FeatureConfigPanel(this, tempNode, true);
		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		core.add(form.getRootPanel(), BorderLayout.NORTH);
		core.add(tree.getPanel(), BorderLayout.CENTER);
		core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
	}

	@Override
	public void cleanup()
	{
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel crt conf]  ", "disposing all internal components of CPanel_CreateConfiguration...");
		// Empties the children of the three sub-panels; cancel and both post-insert paths of
		// submit run this before disposing the screen.
		form.getRootPanel().removeAll();
		tree.getPanel().removeAll();
		buttonPanel.getButtonPanel().removeAll();
	}

	@Override
	public void cancel()
	{
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel crt conf]  ", "cancel pressed");
		cleanup();
		PanelNavigator.disposeCreateMonitoringConf();
	}

	@Override
	public void submit()
	{
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel crt conf]  ", "submit pressed");
		String monitoringConfName = form.getItemValue(0);

		if (monitoringConfName.length() == 0)
		{
			CUtils.showErrorMessage(core,
				AppContext.localization.getTerm("error.title.Invalid_name"), AppContext.localization.getTerm("error.content.Empty_name"),
				AppContext.localization.getTerm("error.resolution.Set_valid_name"),
				0);
			return;
		}

		// A positive id means a configuration with exactly this name already exists, so submit
		// stops with a message and the screen stays open.
		int createConf = ServiceLocator.getReader().findIdByField("table_monitoring_conf", "monitoring_conf_name", monitoringConfName);
		if (createConf > 0)
		{
			CUtils.showErrorMessage(core,
				AppContext.localization.getTerm("error.title.Invalid_name"), AppContext.localization.getTerm("error.content.Item_already_exists"),
				AppContext.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
				0);
			return;
		}
		String strTree = tree.toXml();
		int insertConf = ServiceLocator.getInserter().insertMonitoringConfiguration(monitoringConfName, strTree);
		// A non-positive insert result prompts a restart and still closes the screen.
		if (insertConf <= 0)
		{
			ErrorHandler2.promptRestartOnSqlError();
			cleanup();
			PanelNavigator.disposeCreateMonitoringConf();
			return;
		}
		
		owner.selectConfiguration(monitoringConfName);
		cleanup();
		PanelNavigator.disposeCreateMonitoringConf();
	}

	public ControlBar getButtonPanel()
	{
		return buttonPanel;
	}
}
