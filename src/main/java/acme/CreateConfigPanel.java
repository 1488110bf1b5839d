/*
 * Builds a form for naming a new configuration of one jar, plus a tabbed form holding its
 * settings, and stores the result on submit. The settings come from the template returned by
 * ConfigurationPanel.wrapConfiguration. When useCurrent is set, each formItem value from the
 * configuration stored at index is copied onto the matching item of that template, matched by its
 * parent form name and item name. Any failure to obtain or parse either document shows an
 * invalid-format error and leaves configForm null with no core panel built. submit checks the
 * name, inserts the form XML, adds the new category to configs and closes the panel; cancel only
 * cleans up and closes.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Editor for a new named configuration of one jar, seeded either from the stored configuration at
 * index or from the empty template, and saved through the inserter on submit.
 */
public class CreateConfigPanel extends ResultsTabsPanel
{
	private final ControlBar buttons;

	private final FormPanel nameForm;

	private final FormTabsPanel configForm;

	/**
	 * Supplies the stored configuration content and category list, and receives the new category
	 * once the insert succeeds.
	 */
	private final ConfigurationPanel configs;

	/**
	 * Position in the category list of configs; it selects both the name passed to the template
	 * builder and where addCategory places the new entry.
	 */
	private final int index;

	/**
	 * Used in the template lookup, in the duplicate-name check and, with its first "jar" replaced
	 * by "xml", in error messages (foo.jar becomes foo.xml).
	 */
	private final String jarName;

	public CreateConfigPanel(ConfigurationPanel configs, int index, String jarName, boolean useCurrent)
	{
		super(configs.getOwnerPanel().getTreeTableNode());
		this.configs = configs;
		this.index = index;
		this.jarName = jarName;
		buttons = new ControlBar(0L + 1L + 2L, this);
		// form holding the name of the new configuration
		StringBuffer bufx = new StringBuffer();
		bufx.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		bufx.append("<form>");
		// A single mandatory string item with id 0, at most 64 characters; submit reads the name
		// back through getItemValue(0), so the id must stay in step.
		bufx.append("<formItem type=\"" + "string" + "\" id=\"" + "0" + "\" name=\"" + AppContext.localization.getTerm("label.Name") + "\""
		        + " value=\"" + "" + "\" readOnly=\"" + "false" + "\" mandatory=\"" + "true" + "\" maxLength=\"" + "64" + "\"/>");
		bufx.append("</form>");
		String xml = bufx.toString();
		Document doc = CXmlDocumentFactory.createXMLDoc(xml);
		Node node = doc.getFirstChild();
		nameForm = new FormPanel(this, null, node);
		nameForm.getRootPanel().setPreferredSize(new CDimension(AppContext.scaleX, 620, 46));
		// The cast requires every entry of the category list to be a CategoryItem.
		String configName = ((CategoryItem) (configs.getCategories().get(index))).getName();
		Document doc2 = null;
		if (useCurrent)
		{
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt conf]  ", "starting using the current configuration");
			// base on the current configuration
			String base = configs.getConfigurationContent(index);
			// This and each later failure show the same error and return before the form is built;
			// configForm is set to null first because a final field must be assigned on every
			// path.
			if (base == null)
			{
				configForm = null;
				CUtils.showErrorMessage(AppSettings.contentPanel.getContainer(), AppSettings.localization.getTerm("error.title.Invalid_format"), AppSettings.localization.getTerm("error.content._Invalid_file_format", jarName.replaceFirst("jar", "xml")), AppSettings.localization.getTerm("error.resolution.Reinstall_xstudio"), 0);
				return;
			}
			Document doc1 = CXmlDocumentFactory.createXMLDoc(base);
			if (doc1 == null)
			{
				configForm = null;
				CUtils.showErrorMessage(AppSettings.contentPanel.getContainer(), AppSettings.localization.getTerm("error.title.Invalid_format"), AppSettings.localization.getTerm("error.content._Invalid_file_format", jarName.replaceFirst("jar", "xml")), AppSettings.localization.getTerm("error.resolution.Reinstall_xstudio"), 0);
				return;
			}
			// Maps an absolute XPath for each old item to its value; if two items yield the same
			// path, the later one wins.
			Hashtable<String, String> hsh = new Hashtable<String, String>();
			// find all formItem elements in the current configuration
			NodeList formItems = CXmlDocumentFactory.getNodeObjListFromXPath(doc1, "//formItem");
			for (int i = 0;i < formItems.getLength();i++)
			{
				Node item = formItems.item(i);
				// Each formItem's parent must carry a name attribute and the item itself name and
				// value, since these lookups are dereferenced directly.
				String parent = item.getParentNode().getAttributes().getNamedItem("name").getNodeValue();
				String name = item.getAttributes().getNamedItem("name").getNodeValue();
				String value = item.getAttributes().getNamedItem("value").getNodeValue();
				// For parent "General" and name "Timeout" the key is
				// /object[@type='root']/form[@name='General']/formItem[@name='Timeout'], so it
				// only matches a form lying directly under the root object of the template.
				String itemXPath = "/object[@type='root']/form[@name='" + parent + "']/formItem[@name='" + name + "']";
				hsh.put(itemXPath, value);
			}
			// The fresh template is built first and the old values laid over it, so items new to
			// the template keep their defaults and items it no longer has are dropped.
			String wrapped = ConfigurationPanel.wrapConfiguration(jarName, configName);
			if (wrapped == null)
			{
				configForm = null;
				CUtils.showErrorMessage(AppSettings.contentPanel.getContainer(), AppSettings.localization.getTerm("error.title.Invalid_format"), AppSettings.localization.getTerm("error.content._Invalid_file_format", jarName.replaceFirst("jar", "xml")), AppSettings.localization.getTerm("error.resolution.Reinstall_xstudio"), 0);
				return;
			}
			doc2 = CXmlDocumentFactory.createXMLDoc(wrapped);
			if (doc2 == null)
			{
				configForm = null;
				CUtils.showErrorMessage(AppSettings.contentPanel.getContainer(), AppSettings.localization.getTerm("error.title.Invalid_format"), AppSettings.localization.getTerm("error.content._Invalid_file_format", jarName.replaceFirst("jar", "xml")), AppSettings.localization.getTerm("error.resolution.Reinstall_xstudio"), 0);
				return;
			}
			// search the items in the hash table in the new configuration
			Enumeration enu1 = hsh.keys();
			while (enu1.hasMoreElements())
			{
				// it SHOULD be formItem
				String itemXPath = (String) enu1.nextElement();
				// Any failed lookup, such as an item missing from the template, is traced at level
				// 2 and skipped so the remaining values are still copied.
				try
				{
					Node item = CXmlDocumentFactory.getNodeFromXPath(doc2, itemXPath);
					item.getAttributes().getNamedItem("value").setNodeValue(hsh.get(itemXPath));
				}
				catch (Exception e)
				{
					CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[panel crt conf]  ", "form item [" + itemXPath + "] does not exist anymore in the new xml template");
					// do not do anything
				}
			}
		}
		else
		{
			String wrapped;
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt conf]  ", "starting using the virgin configuration");
			// build the new configuration from scratch
			wrapped = ConfigurationPanel.wrapConfiguration(jarName, configName);
			if (wrapped == null)
			{
				configForm = null;
				CUtils.showErrorMessage(AppSettings.contentPanel.getContainer(), AppSettings.localization.getTerm("error.title.Invalid_format"), AppSettings.localization.getTerm("error.content._Invalid_file_format", jarName.replaceFirst("jar", "xml")), AppSettings.localization.getTerm("error.resolution.Reinstall_xstudio"), 0);
				return;
			}
			doc2 = CXmlDocumentFactory.createXMLDoc(wrapped);
			if (doc2 == null)
			{
				configForm = null;
				CUtils.showErrorMessage(AppSettings.contentPanel.getContainer(), AppSettings.localization.getTerm("error.title.Invalid_format"), AppSettings.localization.getTerm("error.content._Invalid_file_format", jarName.replaceFirst("jar", "xml")), AppSettings.localization.getTerm("error.resolution.Reinstall_xstudio"), 0);
				return;
			}
		}
		// the form
		Node configNode = doc2.getFirstChild();
		// FormTabsPanel's toXml later produces the text that submit stores.
		configForm = new FormTabsPanel(this, -1, configNode, true);
		// Name form on top, settings tabs in the centre, buttons at the bottom.
		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		core.add(nameForm.getRootPanel(), BorderLayout.NORTH);
		core.add(configForm.getPanel(), BorderLayout.CENTER);
		core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
	}

	@Override
	public void cleanup()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt conf]  ", "disposing all internal components of CPanel_CreateConfiguration...");
		// Empties the three root panels of their child components; the panels themselves are kept.
		nameForm.getRootPanel().removeAll();
		configForm.getPanel().removeAll();
		buttons.getButtonPanel().removeAll();
	}

	@Override
	public void cancel()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt conf]  ", "cancel pressed");
		cleanup();
		PanelNavigator.disposeCreateConf();
	}

	@Override
	public void submit()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel crt conf]  ", "submit pressed");
		// create xml
		String name = nameForm.getItemValue(0);
		// An empty name stops here with an error shown over the panel, which stays open for
		// correction.
		if (name.length() == 0)
		{
			CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"), AppSettings.localization.getTerm("error.content.Empty_name"), AppSettings.localization.getTerm("error.resolution.Set_valid_name"), 0);
			return;
		}
		// Names must be unique per jar only: the count matches both conf_name and jar_name, so the
		// same name under another jar passes.
		if (ServiceLocator.getReader().countRecords("table_conf", "conf_name", name, "jar_name", jarName) > 0)
		{
			CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Invalid_name"), AppSettings.localization.getTerm("error.content.Item_already_exists"), AppSettings.localization.getTerm("error.resolution.Set_name_not_already_in_use"), 0);
			return;
		}
		String xml = configForm.toXml();
		// save to database
		int ret = ServiceLocator.getInserter().insertConfiguration(jarName, name, xml);
		// A non-positive result is treated as fatal: the user is prompted to restart and the panel
		// still closes without adding the category.
		if (ret <= 0)
		{
			// fatal
			ErrorHandler2.promptRestartOnSqlError();
			cleanup();
			PanelNavigator.disposeCreateConf();
			return;
		}
		// update the category
		configs.addCategory(index, jarName, name);
		// closing
		cleanup();
		PanelNavigator.disposeCreateConf();
	}

	public ControlBar getButtons()
	{
		return buttons;
	}
}
