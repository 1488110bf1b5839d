/*
 * Builds and manages a two-column Swing form from the formItem children of an XML node. Each child
 * is parsed into a FormItem, laid out as a label cell and an editor cell on its own grid row, and
 * looked up later by item id. The constructor may first insert a read-only shareable-URL item into
 * that same XML node, then loads the items and optionally builds the panel, so calls that touch
 * itemsPanel need buildUi to have run. Rich-text items can be swapped in place for fresh editors,
 * which relies on each row adding exactly two components so that row i's editor sits at child
 * index 2*i+1. The first activation also reads the manual-run launcher and its test case and step
 * from the old editor's focus listeners, and later refreshes reuse them.
 */
package acme;

import com.toedter.calendar.JDateChooser;
import com.zenrano.xagent.launcher.CManualLauncher;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xlauncher.tabular_manual.CGuiFocusListener;
import com.zenrano.xlauncher.tabular_manual.CLauncherImpl;
import com.zenrano.xlauncher.tabular_step_manual.CGuiFocusListener_Step;
import com.zenrano.xlauncher.tabular_step_manual.CGuiFocusListener_Testcase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusListener;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FormPanel implements ImportTask, IConstantsStyle {

	final private ResultsTabsPanel owner;
	private JPanel rootPanel, itemsPanel;
	private GridBagLayout layout;
	final private String title, name;
	/**
	 * The form's XML element. The constructor may insert into it and reloadItems writes values
	 * back, so these changes appear in the document that owns it.
	 */
	final private Node xmlNode;
	/**
	 * Follows the formItem children in document order and stays null when there are none. The
	 * null-guarded getters allow that, but reloadItems, refreshItemComponent,
	 * activateItemComponent and getMissingMandatoryFields need it non-null.
	 */
	private FormItem[] items;
	// whether this form is iterative
	private boolean iterative = false;
	/**
	 * Every branch of the first discovery attempt in activateItemComponent sets this to false,
	 * whether or not a launcher is found, so the focus-listener search runs once per form.
	 */
	private boolean launcherDiscoverable = true;
	/**
	 * Holds the class name of the discovered focus listener, not of the launcher.
	 * refreshItemComponent compares it with listener class names to choose which launcher map
	 * receives the new text pane.
	 */
	private String launcherClassName = null;
	private CManualLauncher launcher = null;
	/**
	 * These stay -1 until discovery copies them from a listener. Wiring in refreshItemComponent
	 * needs testcaseId above zero, and only the step listeners set stepIndex.
	 */
	private int testcaseId = -1, stepIndex = -1;	// used for "manual" launchers

	public FormPanel(ResultsTabsPanel owner, String title, Node xmlNode) {	// owner can be null
		// Delegates with an empty name, builds the panel and allows the extra URL item.
		this(owner, title, xmlNode, "", true, true);
	}

	public FormPanel(ResultsTabsPanel owner, String title, Node xmlNode, String name) {
		this(owner, title, xmlNode, name, true, true);
	}

	public FormPanel(ResultsTabsPanel owner, String title, Node xmlNode, String name, boolean buildPanel, boolean enableExtraItem) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[form          ]  ", "form constructed");
		this.owner = owner;
		this.title = title;
		this.xmlNode = xmlNode;
		this.name = name;
		// The URL item is added only when the owner is one of the listed panel types, the app is
		// in trial mode and enableExtraItem is set.
		if (owner != null) {
			if (owner instanceof MainWindow || owner instanceof RequirementTabsPanel ||
					owner instanceof ItemDetailPanel || owner instanceof CategoryPanel || owner instanceof TestDetailsPanel ||
					owner instanceof TestcaseDetailsPanel || owner instanceof CampaignResultsPanel || owner instanceof SessionResultsPanel ||
					owner instanceof ScheduleItemTabs || owner instanceof TabbedOwner || owner instanceof DefectDetailsPanel ||
					owner instanceof ItemDetailPanel3 || owner instanceof ProjectDetailPanel || owner instanceof TabbedDetailsPanel ||
					owner instanceof SprintTabs || owner instanceof ItemDetailsPanel3 || owner instanceof UserTabsPanel ||
					owner instanceof TreeTableNodeWrapper || owner instanceof ObjectDetailsPanel || owner instanceof ItemDetailsPanel || 
						owner instanceof TabbedItemPanel || owner instanceof FolderDetailsPanel || 
						owner instanceof ProjectDetailPanel || owner instanceof ProjectDetailPanel || owner instanceof MainWindow) {
				if (AppContext.isTrialMode && enableExtraItem) {
					// getting the item id and building the url string
					String nodePath = "";
					// Assumes the owner's tree-table node carries a NodeInfo2 user object;
					// prefixedIdFor combines its type and id into the path used in the link.
					NodeInfo2 ni = (NodeInfo2) owner.getTreeTableNode().getUserObject();
					nodePath = NodeInfo2.prefixedIdFor(ni.getType(), ni.getId());

					String urlString = AppContext.serverUrl + "xstudio/xstudio.jsp?id=" + nodePath;

					// prepending the shareable url item to the form
					Element urlNode = xmlNode.getOwnerDocument().createElement("formItem");
					urlNode.setAttribute("type", "url_item");
					// An id of -10 stays below 1000, so getItemNames and getItemValues leave this
					// item out.
					urlNode.setAttribute("id", "-10");
					urlNode.setAttribute("name", AppContext.localization.getTerm("label.Shareable_url"));
					urlNode.setAttribute("value", urlString);
					urlNode.setAttribute("readOnly", "true");
					urlNode.setAttribute("mandatory", "false");

					xmlNode.insertBefore(urlNode, xmlNode.getFirstChild());
				}
			}
		}
		// Items are parsed after the possible insertion so the URL item is included, and buildUi
		// needs the items loaded first.
		loadItems(xmlNode);
		if (buildPanel) buildUi();
	}

	private void loadItems(Node xmlNode) {
		Node iterativeNode = xmlNode.getAttributes().getNamedItem("iterative");
		// Only an iterative attribute equal to true, in any letter case, sets the flag.
		if (iterativeNode != null && iterativeNode.getNodeValue().equalsIgnoreCase("true")) iterative = true;
		NodeList formItemNodes = CXmlDocumentFactory.getNodeObjListFromXPath(xmlNode, "formItem");
		int itemCount = formItemNodes.getLength();
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[form          ]  ", "form constructed: " + itemCount + " items");
		// With no formItem children, items stays null rather than becoming an empty array.
		if (itemCount > 0) {
			items = new FormItem[itemCount];
			for (int i = 0; i < itemCount; i++) {
				Node formItem = formItemNodes.item(i);
				items[i] = XmlNodeDecoder.parseFormItem(formItem, this);
			}
		}
	}

	private void buildUi() {
		rootPanel = new JPanel(new BorderLayout());
		rootPanel.setBorder(AppContext.cellBorder);
		layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		itemsPanel = new JPanel(layout);
		itemsPanel.setOpaque(false);
		boolean itemFieldRequiringToOccupyMaxSpace = false; // used to insert a fake Jlabel (used for occupying space at the bottom) whether there are not and items field which occupy vertical space like PseudoHtmlEditor, HtmlDescriptionPanel,...
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				// Each branch adds exactly two children to itemsPanel, so row i's second child is
				// at index 2*i+1. refreshItemComponent and activateItemComponent rely on this
				// mapping.
				if (items[i].getCore() instanceof SeparatorFormItem) {
					JSeparator sep = new JSeparator();
					c.gridx = 0;
					c.gridy = i;
					c.insets = new Insets(6, 0, 6, 0);
					c.fill = GridBagConstraints.HORIZONTAL;
					c.gridwidth = 2;
					layout.setConstraints(sep, c);
					itemsPanel.add(sep);
					// The empty label is the row's second child, which keeps the two-per-row count
					// even though the separator spans both columns.
					itemsPanel.add(new JLabel());
				} else {
					JPanel namePanel = new JPanel(new BorderLayout());
					namePanel.setBorder(BorderFactory.createEmptyBorder());
					// Mandatory items get a leading asterisk, so Name becomes * Name.
					String name = items[i].isMandatory() ? "* " + items[i].getName() : items[i].getName();
					JLabel nameLabel = new JLabel(name);
					nameLabel.setFont(AppContext.normalPlainFont);
					// The cast applies to scaleX before the multiply. At scaleX 1.5 the width
					// gains 2 (1*2) while the height is (int)(1.5*20) = 30, so a label 60 wide
					// becomes 62 by 30.
					nameLabel.setPreferredSize(new Dimension((int) nameLabel.getPreferredSize().getWidth() + (int) AppContext.scaleX * 2, (int) (AppContext.scaleX * 20)));
					nameLabel.setVerticalTextPosition(SwingConstants.TOP);
					nameLabel.setOpaque(true);
					namePanel.add(nameLabel, BorderLayout.WEST);
					if (items[i].getIcon() != null) {
						nameLabel.setHorizontalTextPosition(SwingConstants.LEADING);
						nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
						nameLabel.setIcon(items[i].getIcon());
						// With an icon, the already widened width grows again: at scaleX 1, 62
						// plus 27 gives 89.
						nameLabel.setPreferredSize(new Dimension((int) nameLabel.getPreferredSize().getWidth() + (int) AppContext.scaleX * 27, (int) (AppContext.scaleX * 20)));
					}
					if (items[i].getHelpString() != null && items[i].getHelpString().length() > 0) {
						HelpButton hb = new HelpButton(this, items[i].getHelpString());
						namePanel.add(hb.getButton(), BorderLayout.EAST);
					}

					// A read-only integer item whose name matches the localized Identifier label
					// is hidden in both cells. It still adds its two children, which keeps the
					// index mapping intact.
					if (items[i].getType().equalsIgnoreCase("integer") && items[i].getName().equalsIgnoreCase(AppContext.localization.getTerm("label.Identifier")) && items[i].isReadOnly()) {
						namePanel.removeAll();
						namePanel.setPreferredSize(new CDimension(AppContext.scaleX, 1, 1));
						namePanel.setVisible(false);
					}

					// When isMandatoryFlag is false, the label cell is collapsed and hidden,
					// leaving only the editor visible.
					if (!items[i].isMandatoryFlag()) {
						namePanel.setPreferredSize(new CDimension(AppContext.scaleX, 1, 1));
						namePanel.setVisible(false);
					}

					c.gridx = 0;
					c.gridy = i;
					c.insets = new Insets(2, 0, 0, 4);
					c.anchor = GridBagConstraints.FIRST_LINE_END;
					c.weightx = 0.0;
					c.weighty = 0.0;
					c.fill = GridBagConstraints.NONE;
					c.gridwidth = 1;
					layout.setConstraints(namePanel, c);
					itemsPanel.add(namePanel);

					JComponent coreComponent = items[i].getComponent();
					// The core keeps a reference to the name label, and its tooltip is set to the
					// form title.
					items[i].getCore().setLabel(nameLabel);
					items[i].getCore().setTooltip(title);

					if (items[i].getType().equalsIgnoreCase("integer") && items[i].getName().equalsIgnoreCase(AppContext.localization.getTerm("label.Identifier")) && items[i].isReadOnly()) {
						coreComponent.setPreferredSize(new CDimension(AppContext.scaleX, 1, 1));
						coreComponent.setVisible(false);
					}

					c.gridx = 1;
					c.gridy = i;
					c.insets = new Insets(2, 0, 2, 0);
					c.anchor = GridBagConstraints.FIRST_LINE_START;
					// These editor types fill the remaining width and height, and a single one of
					// them is enough to suppress the bottom filler.
					if (items[i].getCore() instanceof PseudoHtmlEditor || items[i].getCore() instanceof FullScreenTextPanel ||
							items[i].getCore() instanceof HtmlDescriptionPanel || items[i].getCore() instanceof TextPaneEditor ||
							items[i].getCore() instanceof SqlQueryField) {
						itemFieldRequiringToOccupyMaxSpace = true;
						c.weightx = 1.0;
						c.weighty = 1.0;
						c.fill = GridBagConstraints.BOTH;
					} else {
						c.weightx = 0.0;
						c.weighty = 0.0;
						c.fill = GridBagConstraints.NONE;
					}
					layout.setConstraints(coreComponent, c);
					itemsPanel.add(coreComponent);
				}
			}
			// the fake JLabel for occupying space at the bottom
			if (!itemFieldRequiringToOccupyMaxSpace) {
				JLabel l = new JLabel("");
				c.gridx = 1;
				c.gridy = items.length;
				c.insets = new Insets(2, 0, 2, 0);
				c.anchor = GridBagConstraints.FIRST_LINE_START;
				c.weightx = 1.0;
				c.weighty = 1.0;
				c.fill = GridBagConstraints.BOTH;
				layout.setConstraints(l, c);
				itemsPanel.add(l);
			}
		}

		if (title != null) {
			JLabel titleLabel = new JLabel(title);
			titleLabel.setBorder(BorderFactory.createEmptyBorder(1, 0, 5, 0));
			rootPanel.add(titleLabel, BorderLayout.NORTH);
		}
		JScrollPane scroll = new JScrollPane(itemsPanel);
		scroll.setOpaque(false);
		scroll.getViewport().setOpaque(false);
		scroll.setBorder(AppContext.cellBorder);
		// A unit increment of 16 sets how far one wheel or arrow step scrolls the item grid.
		scroll.getVerticalScrollBar().setUnitIncrement(16);
		rootPanel.add(scroll, BorderLayout.CENTER);

		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				// Launcher items are matched case-sensitively here and must have a ComboFormItem
				// core; resetValue runs only once the panel exists.
				if (items[i].getType().equals("launcher")) {
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[form          ]  ", "launcher field found: selecting the right launcher in the list...");
					((ComboFormItem) items[i].getCore()).resetValue();
				}
			}
		}

	}

	public void reloadItems() {
		// Needs items non-null and, for every item id, a formItem node with a value attribute. The
		// current value is read from the live item before that item is replaced, then written into
		// the XML and parsed into a new FormItem. With duplicate ids, getItemValue returns the
		// value of the first matching item.
		for (int i = 0; i < items.length; i++) {
			int itemId = items[i].getId();
			String itemValue = getItemValue(itemId);
			Node formItemNode = CXmlDocumentFactory.getNodeFromXPath(xmlNode, "formItem[@id='" + itemId + "']");
			formItemNode.getAttributes().getNamedItem("value").setNodeValue(itemValue);
			items[i] = XmlNodeDecoder.parseFormItem(formItemNode, this);
		}
	}

	/**
	 * Replaces the rich text editor of the given item with a new one in normal mode,
	 * re-registering the manual launcher's focus listener if one was discovered.
	 *
	 * @param itemId id of the item to refresh
	 */
	public void refreshItemComponent(int itemId) {
		// Stays -1 when no item has the id, which leads to the error message instead of a swap.
		int position = -1;
		String value = "";
		boolean allowTags = false, readOnly = false;
		int height = AppContext.applicationConfigBackup.defaultRichTextHeight;
		JLabel label = null;
		boolean required = false;
		String text = "";

		for (int i = 0; i < items.length; i++) {
			if (items[i].getId() == itemId) {
				position = i;

				// The matched item's core must be a PseudoHtmlEditor, otherwise the cast throws.
				// All of its state is copied so the replacement starts out the same.
				value = ((PseudoHtmlEditor) items[i].getCore()).getStringValue();
				allowTags = ((PseudoHtmlEditor) items[i].getCore()).getAllowTags();
				readOnly = ((PseudoHtmlEditor) items[i].getCore()).getReadOnly();
				height = ((PseudoHtmlEditor) items[i].getCore()).getHeight();
				label = ((PseudoHtmlEditor) items[i].getCore()).getLabel();
				required = ((PseudoHtmlEditor) items[i].getCore()).isRequired();
				text = ((PseudoHtmlEditor) items[i].getCore()).getText2();

				break;
			}
		}

		if (position >= 0) {
			GridBagConstraints c = new GridBagConstraints();

			c.gridx = 1;
			c.gridy = position;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.insets = new Insets(2, 0, 2, 0);
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			c.fill = GridBagConstraints.BOTH;

			// Mode 1 is passed here, whereas activateItemComponent builds its editor with mode 2.
			PseudoHtmlEditor pseudoHtmlEditorDummy = new PseudoHtmlEditor(value, this, (short) 1, itemId, allowTags, readOnly, height);

			// Wiring happens only after activateItemComponent has found a launcher and a positive
			// test case id. The new text pane then replaces the old one in the launcher's store
			// and gets its own focus listener.
			if (launcherClassName != null && launcher != null && testcaseId > 0) {
				if (launcherClassName.equals("com.zenrano.xlauncher.tabular_manual.CGuiFocusListener")) {
					((CLauncherImpl) launcher).hashmapTestcaseIdCommentTextPane.put(testcaseId, pseudoHtmlEditorDummy.getTextPane());
					pseudoHtmlEditorDummy.getTextPane().addFocusListener(new CGuiFocusListener((CLauncherImpl) launcher, testcaseId));
				} else if (launcherClassName.equals("com.zenrano.xlauncher.tabular_step_manual.CGuiFocusListener_Testcase")) {
					((com.zenrano.xlauncher.tabular_step_manual.CLauncherImpl) launcher).hashmapTestcaseIdCommentTextPane.put(testcaseId, pseudoHtmlEditorDummy.getTextPane());
					pseudoHtmlEditorDummy.getTextPane().addFocusListener(new CGuiFocusListener_Testcase((com.zenrano.xlauncher.tabular_step_manual.CLauncherImpl) launcher, testcaseId));
				} else if (launcherClassName.equals("com.zenrano.xlauncher.tabular_step_manual.CGuiFocusListener_Step")) {
					((com.zenrano.xlauncher.tabular_step_manual.CLauncherImpl) launcher).hashmapTestcaseIdStepIndexCommentTextPane.put(testcaseId + "-" + stepIndex, pseudoHtmlEditorDummy.getTextPane());
					pseudoHtmlEditorDummy.getTextPane().addFocusListener(new CGuiFocusListener_Step((com.zenrano.xlauncher.tabular_step_manual.CLauncherImpl) launcher, testcaseId, stepIndex));
				} else if (launcherClassName.equals("com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Testcase")) {
					((com.zenrano.xlauncher.tree_step_manual.CLauncherImpl) launcher).commentTextPane = pseudoHtmlEditorDummy.getTextPane();
					pseudoHtmlEditorDummy.getTextPane().addFocusListener(new com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Testcase((com.zenrano.xlauncher.tree_step_manual.CLauncherImpl) launcher, testcaseId));
				} else if (launcherClassName.equals("com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Step")) {
					((com.zenrano.xlauncher.tree_step_manual.CLauncherImpl) launcher).hashmapStepIndexCommentTextPane.put(stepIndex, pseudoHtmlEditorDummy.getTextPane());
					pseudoHtmlEditorDummy.getTextPane().addFocusListener(new com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Step((com.zenrano.xlauncher.tree_step_manual.CLauncherImpl) launcher, testcaseId, stepIndex));
				} else {
					System.err.println("- - -unknown launcher");
				}
			}

			pseudoHtmlEditorDummy.setLabel(label);
			pseudoHtmlEditorDummy.setRequired(required);
			pseudoHtmlEditorDummy.setText(text);

			JPanel tdPanel = (JPanel) pseudoHtmlEditorDummy.getComponent();
			layout.setConstraints(tdPanel, c);
			items[position].setCore(pseudoHtmlEditorDummy);
			try {
				// The editor is the row's second child at 1+2*position, so position 3 gives index
				// 7. If that index is out of range, the fallback uses 2*position, which is index
				// 6.
				itemsPanel.remove(1 + 2 * position);
				itemsPanel.add(tdPanel, 1 + 2 * position);
			} catch (ArrayIndexOutOfBoundsException e) {
				itemsPanel.remove(2 * position);
				itemsPanel.add(tdPanel, 2 * position);
			}
			// revalidate and repaint make the swapped component lay out and show.
			itemsPanel.revalidate();
			itemsPanel.repaint();
		} else {
			System.err.println("Component to replace not found!");
		}
	}
	
	/**
	 * Replaces the rich text editor of the given item with a new one in activated mode,
	 * first discovering the manual launcher from the current editor's focus listeners.
	 *
	 * @param itemId id of the item to activate
	 */
	public void activateItemComponent(int itemId) {
		int position = -1;
		String value = "";
		boolean allowTags = false, readOnly = false;
		int height = AppContext.applicationConfigBackup.defaultRichTextHeight;
		JLabel label = null;
		boolean required = false;
		String text = "";

		for (int i = 0; i < items.length; i++) {
			if (items[i].getId() == itemId) {
				position = i;

				value = ((PseudoHtmlEditor) items[i].getCore()).getStringValue();
				allowTags = ((PseudoHtmlEditor) items[i].getCore()).getAllowTags();
				readOnly = ((PseudoHtmlEditor) items[i].getCore()).getReadOnly();
				height = ((PseudoHtmlEditor) items[i].getCore()).getHeight();
				label = ((PseudoHtmlEditor) items[i].getCore()).getLabel();
				required = ((PseudoHtmlEditor) items[i].getCore()).isRequired();
				text = ((PseudoHtmlEditor) items[i].getCore()).getText2();

				break;
			}
		}

		if (position >= 0) {
			GridBagConstraints c = new GridBagConstraints();

			c.gridx = 1;
			c.gridy = position;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.insets = new Insets(2, 0, 2, 0);
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			c.fill = GridBagConstraints.BOTH;

			// Discovery digs into the current editor's component tree: the row's editor panel, its
			// child at index 1, that panel's child at index 1 as a CScrollPane, then the viewport
			// and its JTextPane. Any other shape throws and disables discovery.
			if (launcherDiscoverable) {
				FocusListener[] listeners = null;
				int listenerIndex = 0;
				try {
					// the text pane of the current editor, nested in its panel, scroll pane and viewport
					listeners = ((JTextPane) ((JViewport) ((CScrollPane) ((JPanel) ((JPanel) itemsPanel.getComponent(1 + 2 * position)).getComponent(1)).getComponent(1)).getComponent(0)).getComponent(0)).getFocusListeners();

					// Stops at the first listener whose class is in the com.zenrano.xlauncher
					// package. If none matches, listenerIndex ends equal to listeners.length.
					listener_lookup: for (listenerIndex = 0; listenerIndex < listeners.length; listenerIndex++) {
						String focusListenerClass = listeners[listenerIndex].getClass().getName();
						if (focusListenerClass.startsWith("com.zenrano.xlauncher.")) {
							break listener_lookup;
						}
					}
				} catch (Exception e) {
					launcherDiscoverable = false;
				}

				// A null listener array, or one with no xlauncher listener, ends discovery without
				// a launcher.
				if (listeners == null) {
					launcherDiscoverable = false;
				} else if (listenerIndex >= listeners.length && launcherDiscoverable) {
					launcherDiscoverable = false;
				} else if (launcher == null) {
					if (listeners[listenerIndex] instanceof CGuiFocusListener) {
						launcher = ((CGuiFocusListener) listeners[listenerIndex]).getLauncher();
						testcaseId = ((CGuiFocusListener) listeners[listenerIndex]).getTestcaseId();
					} else if (listeners[listenerIndex] instanceof CGuiFocusListener_Testcase) {
						launcher = ((CGuiFocusListener_Testcase) listeners[listenerIndex]).getLauncher();
						testcaseId = ((CGuiFocusListener_Testcase) listeners[listenerIndex]).getTestcaseId();
					} else if (listeners[listenerIndex] instanceof CGuiFocusListener_Step) {
						launcher = ((CGuiFocusListener_Step) listeners[listenerIndex]).getLauncher();
						testcaseId = ((CGuiFocusListener_Step) listeners[listenerIndex]).getTestcaseId();
						stepIndex = ((CGuiFocusListener_Step) listeners[listenerIndex]).getStepIndex();
					} else if (listeners[listenerIndex] instanceof com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Testcase) {
						launcher = ((com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Testcase) listeners[listenerIndex]).getLauncher();
						testcaseId = ((com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Testcase) listeners[listenerIndex]).getTestcaseId();
					} else if (listeners[listenerIndex] instanceof com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Step) {
						launcher = ((com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Step) listeners[listenerIndex]).getLauncher();
						testcaseId = ((com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Step) listeners[listenerIndex]).getTestcaseId();
						stepIndex = ((com.zenrano.xlauncher.tree_step_manual.CGuiFocusListener_Step) listeners[listenerIndex]).getStepIndex();
					} else {
						launcherDiscoverable = false;
					}
					// The class name is stored even for an unmatched xlauncher listener. In that
					// case launcher stays null, and refreshItemComponent skips the wiring.
					launcherClassName = listeners[listenerIndex].getClass().getName();
					launcherDiscoverable = false;	// already found
				}
			}

			((PseudoHtmlEditor) items[position].getCore()).setMode((short) 2);
			// The old editor is switched to mode 2 before a new mode 2 editor takes over the same
			// copied state.
			PseudoHtmlEditor pseudoHtmlEditorDummy = new PseudoHtmlEditor(value, this, (short) 2, itemId, allowTags, readOnly, height);
			pseudoHtmlEditorDummy.setLabel(label);
			pseudoHtmlEditorDummy.setRequired(required);
			pseudoHtmlEditorDummy.setText(text);


			JPanel tdPanel = (JPanel) pseudoHtmlEditorDummy.getComponent();
			layout.setConstraints(tdPanel, c);
			items[position].setCore(pseudoHtmlEditorDummy);
			// Focus is requested on the new editor before it replaces the old one at the same
			// indices that refreshItemComponent uses.
			pseudoHtmlEditorDummy.getComponent().requestFocus();
			try {
				itemsPanel.remove(1 + 2 * position);
				itemsPanel.add(tdPanel, 1 + 2 * position);
			} catch (ArrayIndexOutOfBoundsException e) {
				itemsPanel.remove(2 * position);
				itemsPanel.add(tdPanel, 2 * position);
			}
			itemsPanel.revalidate();
			itemsPanel.repaint();
		} else {
			System.err.println("Component to replace not found!");
		}
	}

	public JPanel getRootPanel() {
		return rootPanel;
	}

	public ResultsTabsPanel getOwner() {
		return owner;
	}

	public String getName2() {
		return name;
	}

	public JPanel getItemsPanel() {
		return itemsPanel;
	}

	public FormItem[] getItems() {
		return items;
	}

	/**
	 * Linear search returning the first item with the id and skipping null slots. It returns null
	 * when there is no match or when items is null.
	 */
	public FormItem getItem(int id) {
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null && items[i].getId() == id) return items[i];
			}
		}
		return null;
	}

	/**
	 * Only items with an id of 1000 or more count, so ids -10, 5, 1000 and 1003 give two names.
	 * The result is null, not empty, when the form has no items.
	 */
	public Vector getItemNames() {
		if (items != null) {
			Vector v = new Vector();
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null && items[i].getId() >= 1000) v.add(getItemName(items[i].getId()));
			}
			return v;
		}
		return null;
	}

	/**
	 * Uses the same filter and order as getItemNames, so the two vectors line up by position.
	 */
	public Vector getItemValues() {
		if (items != null) {
			Vector v = new Vector();
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null && items[i].getId() >= 1000) v.add(getItemValue(items[i].getId()));
			}
			return v;
		}
		return null;
	}

	public String getItemName(int id) {
		FormItem item = getItem(id);
		if (item != null) return item.getName();
		return null;
	}

	public String getItemValue(int id) {
		FormItem item = getItem(id);
		if (item != null) return item.getCore().getStringValue();
		return null;
	}

	public String getItemValueAt(int id, int pos) {
		FormItem item = getItem(id);
		// pos is passed through to the core's indexed getStringValue.
		if (item != null) return item.getCore().getStringValue(pos);
		return null;
	}

	public boolean isItemFlagged(int id) {
		// id must belong to an item, since a null result from getItem is dereferenced; the null
		// test covers only a missing core.
		FormField item = getItem(id).getCore();
		if (item != null) return item.isEnabled();
		return false;
	}

	public boolean isIterative() {
		return iterative;
	}

	public HashSet getModifiedValues() {
		// A core counts as modified when its required flag is set, the same flag clearModified
		// resets. The set is empty rather than null when there are no items.
		HashSet set = new HashSet();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					FormField core = items[i].getCore();
					if (core != null && core.isRequired()) set.add(core);
				}
			}
		}
		return set;
	}

	public void clearModified() {
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					FormField core = items[i].getCore();
					if (core != null && core.isRequired()) core.setRequired(false);
				}
			}
		}
	}

	public Vector getMissingMandatoryFields() {
		// Needs items non-null. An item is checked only if it is mandatory and not read-only, and
		// a null or empty string value adds its name. With duplicate ids, getItem returns the
		// first match, so that item's value is the one checked.
		Vector names = new Vector();
		for (int i = 0; i < items.length; i++) {
			// read only items are not checked
			boolean mandatory = items[i].isMandatory() && !items[i].isReadOnly();
			int id = items[i].getId();

			if (mandatory) {
				System.out.println("checking mandatory field " + items[i].getName() + "...");
				FormField item = getItem(id).getCore();
				String value = item.getStringValue();
				if (value == null || value.length() == 0) names.add(items[i].getName());
			}
		}
		return names;
	}

	public void cleanupDateChoosers() {
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				// Each date item's component is cast to JDateChooser and cleaned up; items must
				// have no null slots here.
				if (items[i].getCore() instanceof DateFormItem) {
					CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[form          ]  ", "cleaning up " + items[i] + "...");
					((JDateChooser) ((DateFormItem) items[i].getCore()).getComponent()).cleanup();
				}
			}
		}
	}

}
