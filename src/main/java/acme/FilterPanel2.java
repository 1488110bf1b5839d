/*
 * Builds an editing panel for a filter expression tree, with a toolbar on top, the tree in the
 * centre and a control bar at the bottom. The constructor fills the tree from one of two sources:
 * a root-only XML document, or XML exported from the host's selected node. The open, save,
 * save-as, rename and delete actions share the fields confContent, confId, confName, modified,
 * newName and confOpened. Some actions call a PanelNavigator chooser with this panel and then read
 * confOpened and newName, which change only through setSearchExists and setCustomName. setModified
 * drives the border title and the toolbar buttons, and submit validates the tree before handing it
 * to the host.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class FilterPanel2 extends ResultsTabsPanel implements SearchActions, TreeSpecHost
{

	protected FilterTreeFactory filterTree;
	protected FilterPanel toolbar;
	protected JPanel treePanel;
	protected ControlBar statusBar;
	private final TreeHost2 host;
	private String confContent;
	private String confId;
	private String confName;
	private boolean modified;
	private String newName;
	private boolean confOpened;

	/**
	 * Order matters here: toolbar and treePanel are created before the setSearch/setModified calls
	 * below. setModified calls updateTitle, which sets treePanel's border, and it also enables
	 * toolbar buttons, so creating either later would throw NullPointerException.
	 */
	public FilterPanel2(TreeHost2 treeHost)
	{
		super();
		host = treeHost;
		core = new JPanel();
		core.setLayout(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		// Only slot 3 is set, built up to 1+2+4+8+16+32 = 63, so its low six bits are on; every
		// other slot stays 0.
		long[] flags = new long[25];
		flags[3] += 1L;
		flags[3] += 2L;
		flags[3] += 4L;
		flags[3] += 8L;
		flags[3] += 16L;
		flags[3] += 32L;
		toolbar = new FilterPanel(this, flags);
		// The mask passed is 0+1+2 = 3.
		statusBar = new ControlBar(0L + 1L + 2L, this);
		treePanel = new JPanel();
		treePanel.setLayout(new BorderLayout());
		FilterableTreeNode selectedNode = treeHost.getSelectedNode();
		Node def;
		if (selectedNode == null)
		{
			// no filter selected yet: default content, no id or name
			String xml = XmlNodeDecoder.rootTag();
			// The first child of the parsed document is the root element the tree is built from.
			def = CXmlDocumentFactory.createXMLDoc(xml).getFirstChild();
			setSearchContent(xml);
			setSearchId(null);
			setSearchName(null);
			// setSearchName runs before setModified, so with a null name the title falls back to
			// the localized new-filter label.
			setModified(false);
		} else
		{
			//editing existing filter
			String xml = exportFilterXml(selectedNode);
			def = CXmlDocumentFactory.createXMLDoc(xml).getFirstChild();
			setSearchContent(xml);
			setSearchId(treeHost.getProjectName());
			setSearchName(treeHost.getPath());
			// The modified flag mirrors the host's editable flag, so an editable selection opens
			// with save enabled and open/delete disabled.
			setModified(treeHost.isEditable());
		}

		filterTree = new FilterTreeFactory(this);
		// The tree is built only after the content fields are set, from the same root element.
		filterTree.build((short) 0, def);
		filterTree.expandAll();

		treePanel.add(filterTree.getPanel(), "Center");
		core.add(toolbar.getPanel(), "North");
		core.add(treePanel, "Center");
		core.add(statusBar.getButtonPanel(), "South");
	}

	/**
	 * Depth-first serializer that dispatches on each child's ExpressionNodeData type. Type 1 wraps
	 * the child's subtree in root tags, type 14 wraps it in operator tags built from the model,
	 * and type 15 writes the expression XML and then recurses. Any other type writes nothing, and
	 * its subtree is skipped. Example: a type-14 child holding two type-15 leaves gives
	 * operator-open, expr, expr, operator-close. Every child must carry an ExpressionNodeData, or
	 * the cast throws ClassCastException.
	 */
	private void appendFilterNodes(FilterableTreeNode node, StringBuffer buffer)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel filt    ]  ", "recursively exporting filter for node " + node.getPath() + "...");
		int childCount = node.getChildCount();
		for (int i = 0; i < childCount; ++i)
		{
			FilterableTreeNode child = (FilterableTreeNode) node.getChildAt(i);
			ExpressionNodeData data = (ExpressionNodeData) child.getUserObject();
			switch (data.getType())
			{
				case 1:
					buffer.append(XmlNodeDecoder.rootOpenTag());
					appendFilterNodes(child, buffer);
					buffer.append(XmlNodeDecoder.rootCloseTag());
					break;
				case 14:
					buffer.append(XmlNodeDecoder.operatorOpenTag(data.getModel()));
					appendFilterNodes(child, buffer);
					buffer.append(XmlNodeDecoder.operatorCloseTag());
					break;
				case 15:
					buffer.append(XmlNodeDecoder.expressionToXml(data.getExpression()));
					appendFilterNodes(child, buffer);
				default:
					;
			}
		}
	}

	/**
	 * Only the descendants of node are emitted, inside one outer root element; node itself adds no
	 * tag.
	 */
	private String exportFilterXml(FilterableTreeNode node)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel filt    ]  ", "tree to filter xml...");
		StringBuffer buffer = new StringBuffer();
		buffer.append(XmlNodeDecoder.rootOpenTag());
		appendFilterNodes(node, buffer);
		buffer.append(XmlNodeDecoder.rootCloseTag());
		return buffer.toString();
	}

	@Override
	public void resetSearch()
	{
		// The existing root node is kept and emptied, so the tree factory keeps the same root
		// object.
		FilterableTreeNode rootNode = filterTree.getRootNode();
		rootNode.removeAllChildren();
		String xml = XmlNodeDecoder.rootTag();
		setSearchContent(xml);
		setSearchId(null);
		setSearchName(null);
		// Clearing id and name means a later saveSearch only logs until the user does save-as.
		setModified(false);
		//create a new filter dom tree
		Node firstChild = CXmlDocumentFactory.createXMLDoc(xml).getFirstChild();
		//populate the root node
		filterTree.populateNode(firstChild, rootNode);
		// The model is refreshed after repopulating and before expanding, so the view shows the
		// new children.
		filterTree.refreshModel();
		filterTree.expandAll();
	}

	@Override
	public void openSearch()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel filt    ]  ", "opening filter conf...");
		Object unused = null;
		PanelNavigator.showFilterReqChooser(this);
		if (confOpened)
		{
			// confContent is parsed only when confOpened is true after the chooser returns.
			Document document = CXmlDocumentFactory.createXMLDoc(confContent);
			FilterableTreeNode rootNode = filterTree.getRootNode();
			rootNode.removeAllChildren();
			// This refresh makes the view drop the old nodes before they are repopulated from the
			// new document.
			filterTree.refreshModel();
			setModified(false);
			// The XPath picks the object element whose type attribute is root as the source for
			// repopulation.
			Node filterRoot = CXmlDocumentFactory.getNodeFromXPath(document, "object[@type='root']");
			filterTree.populateNode(filterRoot, rootNode);
			filterTree.refreshModel();
			filterTree.expandAll();
		}
	}

	@Override
	public void saveSearch()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel filt    ]  ", "saving filter conf...");
		FilterTreeModel model = (FilterTreeModel) filterTree.getTreeAccess();
		FilterableTreeNode rootNode = filterTree.getRootNode();
		if (model != null)
		{
			// The tree is serialized into confContent before the null checks, so the stored
			// content is refreshed even when no update is sent.
			setSearchContent(exportFilterXml(rootNode));
			if (confId != null && confName != null && confContent != null)
			{
				int result = ServiceLocator.getUpdater().updateFilterReqContent(confId, confContent);
				// Any result of zero or more counts as success and clears the modified flag; a
				// negative result leads to the restart prompt.
				if (result >= 0)
				{
					setModified(false);
				} else
				{
					ErrorHandler2.promptRestartOnSqlError();
				}
			} else
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel filt    ]  ", "filterId, filterName or filterContent is null !");
			}
		} else
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel filt    ]  ", "filter tree model is null!");
		}
	}

	@Override
	public void saveSearchAs()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel filt    ]  ", "saving as filter conf...");
		FilterTreeModel model = (FilterTreeModel) filterTree.getTreeAccess();
		FilterableTreeNode rootNode = filterTree.getRootNode();
		if (model != null)
		{
			setSearchContent(exportFilterXml(rootNode));
			// The content is exported before the name chooser opens, so the inserted filter
			// matches the tree at the moment of the click.
			PanelNavigator.showFilterReqNameChooser((SearchActions) this);
			if (confOpened)
			{
				if (newName != null && confContent != null)
				{
					int newId = ServiceLocator.getInserter().insertRequirementFilter(newName, confContent);
					// A result of -1 means the insert failed. Any other id is stored as a decimal
					// string, for example 42 becomes "42", and later saveSearch and renameSearch
					// calls then use it.
					if (newId != -1)
					{
						setSearchId("" + newId);
						setSearchName(newName);
						setModified(false);
					} else
					{
						ErrorHandler2.promptRestartOnSqlError();
					}
				} else
				{
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel filt    ]  ", "customrName or filterContent is null !");
				}
			}
		} else
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel filt    ]  ", "filter tree model is null !");
		}
	}

	@Override
	public void renameSearch()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel filt    ]  ", "renaming filter conf...");
		// The name chooser opens only for a filter that already has an id.
		if (confId != null)
		{
			PanelNavigator.showFilterReqNameChooser((SearchActions) this);
			if (confOpened)
			{
				// newName goes straight to the update; on success it also becomes the title.
				int result = ServiceLocator.getUpdater().updateFilterReqName(confId, newName);
				if (result >= 0)
				{
					setSearchName(newName);
					setModified(false);
				} else
				{
					ErrorHandler2.promptRestartOnSqlError();
				}
			}
		} else
		{
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel filt    ]  ", "filterId is null !");
		}
	}

	@Override
	public void deleteSearch()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel filt    ]  ", "deleting filter conf...");
		if (confId != null)
		{
			int result = ServiceLocator.getDeleter().deleteFilterReqs(confId);
			// Any result other than -1 counts as success. resetSearch then clears the tree, id and
			// name, so saveSearch no longer targets the deleted filter.
			if (result != -1)
			{
				resetSearch();
			} else
			{
				ErrorHandler2.promptRestartOnSqlError();
			}
		} else
		{
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel filt    ]  ", "filterId is null !");
		}
	}

	/**
	 * Example: ("Filter A", true) gives the border " *Filter A ", and ("Filter A", false) gives "
	 * Filter A ".
	 */
	public void updateTitle(String title, boolean isModified)
	{
		StringBuffer buffer = new StringBuffer();
		if (isModified)
		{
			buffer.append(" *");
		} else
		{
			buffer.append(" ");
		}

		buffer.append(title + " ");
		treePanel.setBorder(BorderFactory.createTitledBorder(buffer.toString()));
	}

	@Override
	public void setSearchContent(String content)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel filt    ]  ", "setting conf content to " + content);
		confContent = content;
	}

	@Override
	public void setSearchId(String id)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel filt    ]  ", "setting conf id to " + id);
		confId = id;
	}

	@Override
	public void setSearchName(String name)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel filt    ]  ", "setting conf name to " + name);
		confName = name;
	}

	/**
	 * Button states by case: modified with a name enables save and disables open and delete.
	 * Modified without a name disables all three. Unmodified disables save and enables open and
	 * delete. When there is no name, the title is the localized label.New term in brackets.
	 */
	public void setModified(boolean isModified)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel filt    ]  ", "setting conf modified to " + isModified);
		modified = isModified;
		if (confName == null)
		{
			updateTitle("[" + AppSettings.localization.getTerm("label.New") + "]", isModified);
		} else
		{
			updateTitle(confName, isModified);
		}

		if (isModified)
		{
			if (confName == null)
			{
				toolbar.getSaveButton().setEnabled(false);
			} else
			{
				toolbar.getSaveButton().setEnabled(true);
			}

			toolbar.getOpenButton().setEnabled(false);
			toolbar.getDeleteButton().setEnabled(false);
		} else
		{
			toolbar.getSaveButton().setEnabled(false);
			toolbar.getOpenButton().setEnabled(true);
			toolbar.getDeleteButton().setEnabled(true);
		}

	}

	@Override
	public void setCustomName(String name)
	{
		// Read by saveSearchAs and renameSearch after the name chooser returns.
		newName = name;
	}

	@Override
	public void setSearchExists(boolean opened)
	{
		// Read by openSearch, saveSearchAs and renameSearch to decide whether to go on after a
		// chooser.
		confOpened = opened;
	}

	@Override
	public void cancel()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel filt    ]  ", "canceling...");
		// host.getTreeFactory() must be a RequirementTreeFactory, or the cast throws
		// ClassCastException.
		PanelNavigator.disposeFilterReqAttributesSettings(false, ((RequirementTreeFactory) host.getTreeFactory()).getTreeLayout());
	}

	@Override
	public void submit()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel filt    ]  ", "submitting...");
		FilterableTreeNode rootNode = filterTree.getRootNode();
		// Only a tree that passes validateNode reaches the host. The host gets confId as title,
		// confName as status and the modified flag as read-only; the dispose call then passes
		// true, where cancel passes false.
		if (filterTree.validateNode(rootNode))
		{
			host.selectNode(rootNode);
			host.setTitle(confId);
			host.setStatus(confName);
			host.setReadOnly(modified);
			PanelNavigator.disposeFilterReqAttributesSettings(true, ((RequirementTreeFactory) host.getTreeFactory()).getTreeLayout());
		}

	}

	@Override
	public ObjectTreeManager getTreeFactory()
	{
		// The filter tree factory serves as this host's tree manager.
		return filterTree;
	}

	@Override
	public void setSelectedColumns(Vector columns)
	{
	}

	@Override
	public boolean getShowingOnlySelectedNodes()
	{
		// Always false, and the matching setter ignores its argument.
		return false;
	}

	public ControlBar getStatusBar()
	{
		return statusBar;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean showingOnlySelected)
	{
	}
}
