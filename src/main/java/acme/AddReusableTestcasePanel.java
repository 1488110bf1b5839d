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
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Node;

/**
 * Panel for linking a reusable testcase under a parent test, one link per parameter row, with each
 * link's index taken from the form.
 */
public class AddReusableTestcasePanel extends ResultsTabsPanel implements TreeSpecHost {
	
	/// panel components:
	/** La tabbed pane qui contiendra les deux panels permettant de sélectionner le
	 * testcase réutilisable à lier, d'une part, et de spécifier les combinaisons de
	 * paramètres à réutiliser, d'autre part.
	 */
	private final JTabbedPane tabbedPane;
	/**  Display and edition form. */
	private final FormPanel form;
	/**  Reusable testcase tree selection panel. */
	private final TreePanelFactory treeSelection;
	
	/**  Main panel. */
	private final JPanel selectionPanel;
	/**  Param combinations defining panel. */
	private final ParamCombinationPanel paramsPanel;
	/** The control bar. */
	private final ControlBar buttonBar;
	
	/** The id of the parent test. */
	private int parentId = -1;

	/**
	 * Initialise this panel.
	 * @param parent the base panel.
	 */
	public AddReusableTestcasePanel(ResultsTabsPanel parent) {
		// The superclass stores the parent's tree node as treeTableNode, which the branches below
		// read to resolve parentId.
		super(parent.getTreeTableNode());
		
		if (parent instanceof TestDetailsPanel) {
			// For a test parent the node id is already the parent test id.
			int id = ((NodeInfo2) treeTableNode.getUserObject()).getId();
			
			this.parentId = id;
		} else if (parent instanceof TestcaseDetailsPanel) {
			int id = ((NodeInfo2) treeTableNode.getUserObject()).getId();
			
			// For a testcase or release context the node id is mapped through getParentTestId,
			// whose result must parse as an int or the constructor throws NumberFormatException.
			this.parentId = Integer.parseInt(ServiceLocator.getReader().getParentTestId(id + ""));
		} else if (parent instanceof ReleaseContext) {
			int id = ((NodeInfo2) treeTableNode.getUserObject()).getId();
			
			parentId = Integer.parseInt(ServiceLocator.getReader().getParentTestId(id + ""));
		}
		
		/// 1) set-up the toolbar
		buttonBar = new ControlBar(0L + 1L + 2L, this);
		
		// Proposed default index; if no branch above matched, parentId is still -1 and is passed
		// as "-1".
		String index = ServiceLocator.getReader().getNextIndexOf(parentId + "");
		
		/// 2) set-up the panel
		org.w3c.dom.Node parentNode = null;
		org.w3c.dom.Document doc = null;
		String xmlStringDefaultForm;
		
		/// set default form definition
		xmlStringDefaultForm = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form><formItem type=\"integer\" id=\"0\" name=\""
			+ AppSettings.localization.getTerm("label.Index")
			+ "\" value=\"" + index
			+ "\" readOnly=\"false\" mandatory=\"true\"/></form>";
		
		// The localized label and index are concatenated into the XML unescaped, so a quote or
		// angle bracket in them would break parsing.
		doc = CXmlDocumentFactory.createXMLDoc(xmlStringDefaultForm);
		
		// The first child of the document is the form element that FormPanel reads its items from.
		parentNode = doc.getFirstChild();
		
		// The form has a single item with id 0, which submit reads back through getItemValue(0).
		form = new FormPanel(this, null, parentNode);
		
		/// 3) set-up the reusable testcase tree selection panel
		treeSelection = new TreePanelFactory(this);
		
		// Only nodes of type 38 can be chosen in the tree.
		Vector selectableTypes = new Vector();
		
		selectableTypes.add(Short.valueOf((short) 38));
		
		// The tree is a copy, so the selection panel does not share nodes with the main tree
		// model.
		FilterableTreeNode spec = ObjectTreeManager.copyTree((short) 12, AppSettings.getAssetTreeModel());
		
		Hashtable fullIndex = new Hashtable();
		Hashtable fullIndexByName = new Hashtable();
		
		// Both indexes are filled here and handed to init, so lookups by id and by name cover the
		// copied tree.
		ObjectTreeManager.indexTree(spec, fullIndex, fullIndexByName);
		
		treeSelection.init((short) 1,
			selectableTypes, spec,
			fullIndex, fullIndexByName);
		
		/// 4) set-up the param combinations panel
		paramsPanel = new ParamCombinationPanel(this);
		
		selectionPanel = new JPanel(new BorderLayout());
		
		selectionPanel.add(form.getRootPanel(), BorderLayout.NORTH);
		selectionPanel.add(treeSelection.getPanel(), BorderLayout.CENTER);
		
		tabbedPane = new JTabbedPane();
		tabbedPane.setFont(AppContext.normalPlainFont);
		tabbedPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		tabbedPane.setBorder(AppContext.panelBorder);
		
		tabbedPane.addTab(
				AppSettings.localization.getTerm("element.Reusable_testcase"),
				ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
				selectionPanel,
				AppSettings.localization.getTerm("tooltip.item._select", "element.the_reusable_testcase"));

		tabbedPane.addTab(
				AppContext.localization.getTerm("label.Params"),
				null,
				paramsPanel.getView(),
				AppContext.localization.getTerm("tooltip.item._set", "label.the_params"));

		core = new JPanel(new BorderLayout());
		
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		
		core.add(tabbedPane, BorderLayout.CENTER);
		core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Clean all panels components in order to allow the GC to dispose them.
	 */
	@Override
	public void cleanup() {
		// Only clears child components; the panel stays usable only after it is rebuilt.
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt tcrc]  ", "disposing all internal components of CPanel_AddReusableTestcase...");
		
		/// dispose the form panel
		form.getRootPanel().removeAll();

		/// dispose the tree
		treeSelection.getPanel().removeAll();
		
		/// dispose the button bar
		buttonBar.getButtonPanel().removeAll();
	}
	
	/**
	 * Cancel this panel. It will remove all internal components to allow garbage collection.
	 * It should usually be used to hide the panel.
	 */
	@Override
	public void cancel() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt tcrc]  ", "cancel pressed");
		
		// Cleanup runs before closePanel so the components are released even if closing fails.
		cleanup();
		
		PanelNavigator.disposeAddReusableTestcase();
	}

	/**
	 * Validate and submit the form input contained in this panel,
	 * before closing it and returning to consultation mode. 
	 */
	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt tcrc]  ", "submit pressed");
		
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");

		Vector missingFields = form.getMissingMandatoryFields();
		
		// The index is mandatory, so an empty field stops the submit here before any database
		// work.
		if (missingFields.size() > 0) {
    		CUtils.showErrorMessage(
    				core, 
    				AppContext.localization.getTerm("error.title.Operation_impossible"),
    				(missingFields.size() == 1 ?
    						AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", "<b>" + CTextUtils.removeLeadingAndEndingBrackets(missingFields.toString())) + "</b>"
    						:
    						AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", missingFields.size() + "", "<b>" + CTextUtils.removeLeadingAndEndingBrackets(missingFields.toString())) + "</b>"),
    					AppContext.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"),
    					0);
		
		} else {
			FilterableTreeNode fNode = treeSelection.getChosenNode();
			
			if (fNode == null) {
				CUtils.showErrorMessage(
						core, 
						AppContext.localization.getTerm("error.title.Missing_selection"),
						AppSettings.localization.getTerm("error.content._Missing_selection", "element.reusable_testcase"),
						AppSettings.localization.getTerm("error.resolution._Select_item", "element.some_reusable_testcases", "element.assets"),
						0);
				
			} else {
				// The chosen node's user object is expected to be an AssetElement; other types
				// throw ClassCastException.
				AssetElement asset = (AssetElement) fNode.getUserObject();
				
				
				/// 1) load the param combinations
				this.paramsPanel.loadTable();
				
				// loadTable must run first, since the combination check and the getters below read
				// the freshly loaded table.
				if (this.paramsPanel.isTooManyCombinations()) {
	        		CUtils.showErrorMessage(
	        				core, 
	        				AppContext.localization.getTerm("error.title.Operation_impossible"),
	        				AppSettings.localization.getTerm("error.content.Too_many_combinations"),
	        				0);

					
				} else {
					List params = this.paramsPanel.getParamIds();
					List paramTypes = this.paramsPanel.getParamTypes();
					String[] columns = paramsPanel.getColumnNames();
					String[][] values = paramsPanel.getTableValues();
					int rows = paramsPanel.getRowCount();
					int columnCount = paramsPanel.getColumnCount();
					
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt tcrc]  ", "computing the first testcase index...");
					
					String indexValue = form.getItemValue(0);
					
					try {
						// Only validates the format; the string value is still used for the
						// lookups below.
						Integer.parseInt(indexValue);
					} catch (NumberFormatException e) {
						CUtils.showErrorMessage(
								core, 
								AppContext.localization.getTerm("error.title.Invalid_format"),
								AppSettings.localization.getTerm("error.content._Testcase_index_not_a_number", indexValue),
								AppSettings.localization.getTerm("error.resolution.Enter_a_number"),
								0);
						
						return;
					}
					
					/// this is the index of the reusable testcase,
					/// or the index of the first iteration
					int index = -1;
					
					/// if there are parameter values to apply
					if ( (columns != null) && (values != null) && (rows > 0) && (columnCount > 0) ) {
						// With N parameter rows the parent needs N consecutive free indexes
						// starting at indexValue; a negative result means the range is taken.
						index = TestStatusUtils.findFreeTestCaseIndex(parentId + "", indexValue, rows);
						
						if (index < 0) {
			        		CUtils.showErrorMessage(
			        				core, 
			        				AppSettings.localization.getTerm("error.title.Invalid_index"),
			        				AppContext.localization.getTerm("error.content.Item_already_exists"),
			        				AppContext.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
			        				0);
							return;
						}
					
					/// if there is no parameter value to apply
					} else {
						// With no parameters a single link is made, so only this one index is
						// checked against table_case for the parent test.
						int nb = ServiceLocator.getReader().countRows("table_case", "testcase_index", indexValue, "test_id", parentId + "");
						
						if (nb > 0) {
			        		CUtils.showErrorMessage(
			        				core, 
			        				AppSettings.localization.getTerm("error.title.Invalid_index"),
			        				AppContext.localization.getTerm("error.content.Item_already_exists"),
			        				AppContext.localization.getTerm("error.resolution.Set_name_not_already_in_use"),
			        				0);
							return;
						}
						
						index = Integer.parseInt(indexValue);
					}
					
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt tcrc]  ", "(first) testcase index: " + index);
					
					/// 2) get information of testcase
					int uid = asset.getId();
					
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt tcrc]  ", "reusable testcase id: " + uid);
					
					String uName = asset.getName();
					
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt tcrc]  ", "reusable testcase name: " + uName);
					
					org.w3c.dom.Node spec = ServiceLocator.getReader().getTestcaseXml(uid + "", false, AppSettings.localization, AppSettings.currentTimetagId + "");
					// Form item 8 carries the manual-run readiness and item 3 the automated one;
					// both are copied into every created link.
					String sReady4Manual = CXmlDocumentFactory.getNodeStringValueFromXPath(spec, "//formItem[@id='8']/@value");
					String sReady4Auto = CXmlDocumentFactory.getNodeStringValueFromXPath(spec, "//formItem[@id='3']/@value");
					
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt tcrc]  ", "ready for manual run: " + sReady4Manual);
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt tcrc]  ", "ready for automated run: " + sReady4Auto);
					
					
					int campaignId = -1; /// unused: not in campaign
					
					int testcaseId = -1;
					
					/// replicate the testcase as many times as needed, according to
					/// param combinations
					for (int i = 0; i < rows; i++) {
						CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt tcrc]  ", "inserting new link to reusable testcase (" + i + ")...");
						
						String iName;
						
						// With a single row the name stays unchanged; with several rows the row's
						// values are put into the name so the links can be told apart.
						if (rows > 1) {
							iName = CTextUtils.insertParamValues(uName, columns, values, i);
						} else {
							iName = uName;
						}
						
						// Indexes run index, index+1, and so on, matching the range reserved by
						// findFreeTestCaseIndex; for example, start 5 with 3 rows gives 5, 6 and
						// 7.
						testcaseId = ServiceLocator.getInserter().insertTestcase((index + i) + "", iName, sReady4Auto, sReady4Manual, parentId + "", uid + "");
						
						// A failure stops the loop partway, and links already inserted stay in
						// place.
						if (testcaseId <= 0) {
							/// handle SQL error
							ErrorHandler2.promptRestartOnSqlError();
							
							cleanup();
							
							PanelNavigator.disposeAddReusableTestcase();
							
							return;
						}
						
						/// 3) add the params
						for (int j = 0; j < columnCount; j++) {
							int pId = ((Integer) params.get(j)).intValue();
							short pType = ((Short) paramTypes.get(j)).shortValue();
							String pValue = values[i][j];
							
							int correctId = -1;
							
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt tcrc]  ", "affecting param value \"" + pValue + "\" to this new testcase (index row=" + i + ")...");
							
							// Only types 1, 2 and 3 are stored; any other type is skipped without
							// notice.
							switch (pType) {
								case 1 :
									correctId = ServiceLocator.getInserter().addTestcaseIntegerParam(testcaseId + "", pId + "", pValue);
									
									if (correctId < 0) {
										/// handle SQL error
										ErrorHandler2.promptRestartOnSqlError();
										
										cleanup();
										
										PanelNavigator.disposeAddReusableTestcase();
										
										return;
									}
									
									break;
									
								case 2 :
									correctId = ServiceLocator.getInserter().addTestcaseStringParam(testcaseId + "", pId + "", pValue);
									
									if (correctId < 0) {
										/// handle SQL error
										ErrorHandler2.promptRestartOnSqlError();
										
										cleanup();
										
										PanelNavigator.disposeAddReusableTestcase();
										
										return;
									}
									
									break;
									
								case 3 :
									correctId = ServiceLocator.getInserter().addTestcaseBooleanParam(testcaseId + "", pId + "", pValue);
									
									if (correctId < 0) {
										/// handle SQL error
										ErrorHandler2.promptRestartOnSqlError();
										
										cleanup();
										
										PanelNavigator.disposeAddReusableTestcase();
										
										return;
									}
									
									break;
							}
						}
					
						/// add change entry for this
				    	Calendar cal = CCalendarUtils.getTimezonedInstance();
				    	
					    // The owner recorded in the change entry is the reusable asset's owner.
					    ServiceLocator.getInserter().insertChange("7", testcaseId + "", CCalendarUtils.calendarToString(cal), AppSettings.currentUserId + "", "127", asset.getOwner());
					    
					}
				    // Runs once after all links are made, not per row.
				    TestStatusUtils.updateTestExecutabilityInTree(parentId + "");
					
	        		
	        		/// refresh the toolbar
					if (ServiceLocator.getTreeManager().isReadOnly((short) 7)) {
	        			AppContext.contentPanel.refresh();
					} else {
						System.err.println("===> modifying the model locally to insert a new node...");
						
		        		String tId = NodeInfo2.uniqueIdFor((short) 6, parentId);
		        		
		        		/// step 1: update the run tree model
		        		FilterableTreeNode tNode = (FilterableTreeNode) AppSettings.testNodeIndex.get(tId);
		        		// Assumes the parent test is present in testNodeIndex; otherwise tNode is null
		        		// and this line throws.
		        		TestNode testNode = (TestNode) tNode.getUserObject();
		        		testNode.nbTestcases += rows;
						
	        		
						/// now, reload the tree and select the new testcase
						AppSettings.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short) 6, parentId), true);
					}
					
					// Marking these states as 1 makes the views reload with the default status
					// filter set below.
					if (AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
						/// step 2: reset filters for reports
						if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
							/// only if feature is enabled! --> SELECT FA as well
							AppSettings.loadStateFA = 1;
						}
						
						AppSettings.loadStateRuns = 1;
						AppContext.loadStateEW = 1;
						
						/// reset default statuses
						Vector s = new Vector();
						
						if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
							// Status 5 is added only when specification lifecycle is enabled,
							// matching the FA reload flag above.
							s.add(Short.valueOf((short) 5));
						}
						
						s.add(Short.valueOf((short) 4));
						s.add(Short.valueOf((short) 2));
						
						AppSettings.viewSettings.addThreads(s);
					}

					// Invalidates cache entry 8 so it is rebuilt on next use.
					AppContext.campaignTreeChangedTypes.put((short) 8, "*");
					
					/// 4) select the new testcase

					/// a) get det panel
					TreeFactoryImpl2 host = (TreeFactoryImpl2) AppSettings.contentPanel.getTreePanel().getTreeFactory();
					SubCasePanel det = host.getDetailPanel();
					ObjectTreeManager det2 = det.getTreeFactory();
					
					/// b) select it
					ThreadSafeTreeUtils.selectTreeNode(det2, NodeInfo2.uniqueIdFor((short) 7, testcaseId), false);
					
					cleanup();
					
					PanelNavigator.disposeAddReusableTestcase();
				}
			}
		}
	}

	/**
	 * Return the display and edition form.
	 * @return a panel.
	 */
	public FormPanel getForm() {
		return form;
	}

	/**
	 * Return the button bar.
	 * @return a button bar.
	 */
	public ControlBar getButtonBar() {
		return buttonBar;
	}

	// Implementation of TreeSpecHost
	/**
	 * Return the tree factory.
	 * @return a tree factory.
	 */
	@Override
	public ObjectTreeManager getTreeFactory() {
		// Returns the selection tree, so tree events handled through the host act on the reusable
		// testcase chooser.
		return treeSelection;
	}

	/**
	 * Unused: for compatibility with TreeSpecHost.
	 * @param columns unused.
	 */
	@Override
	public void setSelectedColumns(Vector columns) {
		/// NOTHING
	}

	/**
	 * Unused: for compatibility with TreeSpecHost.
	 * @return false.
	 */
	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}

	/**
	 * Unused: for compatibility with TreeSpecHost.
	 * @param showingOnlySelectedNodes unused.
	 */
	@Override
	public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
		/// NOTHING
	}
}
