/*
 * Builds a panel that lists the tests of a manual launch session in a selectable tree and tags
 * each node with the number of bugs already linked to it, so the user can create external bugs for
 * the selected tests. The constructor reads the session, instance and test ids from the launcher
 * and counts the initial bugs for each test. stop() reloads those counts from the reader with the
 * same loop and turns generation off. generateBugs() picks a bug tracker project and creates one
 * defect per selected test. Submit, cancel and any failure in generateBugs end with cleanup()
 * followed by the launcher's disposeGenerateBugs().
 */
package acme;

import com.zenrano.xagent.launcher.CManualLauncher;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio.gui.SolidColorIcon;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class BugGenerationPanel
		extends ResultsTabsPanel
		implements LauncherStatus, TreeSpecHost {
	/**
	 * Tree builder handed to the navigator through getState() and getTreeFactory(); its node index
	 * maps unique node keys to tree nodes.
	 */
	protected TreeFactoryImpl2 treeFactory;

	private boolean showingOnlySelectedNodes = false;
	private final CManualLauncher launcher;
	/**
	 * Maps a test id (Integer) to a Vector of linked bugs; it starts as the constructor argument
	 * and stop() replaces it with freshly read data.
	 */
	private Hashtable bugsByTest;

	ControlBar buttons;

	int campaignSessionId;
	int instanceId;		// used by Defect generation
	/**
	 * Integer test ids of the session, read once from the launcher; both the constructor and
	 * stop() walk them in this order.
	 */
	Vector testIds;

	public BugGenerationPanel(String phosicalTitle, CManualLauncher pLauncher, FilterableTreeNode root
			, Hashtable statuses, Hashtable weights, Hashtable initialBugs) {
		launcher = pLauncher;
		bugsByTest = initialBugs;
		campaignSessionId = launcher.getCampaignSessionId();
		instanceId = launcher.getInstanceId();

		testIds = launcher.getTestIdVector();

		// Extra ControlBar flags: 2 is always added below, and 2048 only when the first bug
		// tracker is of type 10 and synchronous, so the mask is either 2 or 2050.
		long buttonMask = 0;

		if (AppSettings.bugTrackingDatabaseTypes[0] == 10 &&
				AppSettings.bugTrackingConfigBackup.isSynchronous(0)) {
			buttonMask += 2048L;
		}
		buttons = new ControlBar(buttonMask + 2L, this);

		// The ControlBar may have no generate button; when it has one, the button gets its label
		// and a flat grey 320 by 30 icon, and it starts in its off state.
		if (buttons.getGenerateButton() != null) {
			buttons.getGenerateButton().setText(AppSettings.localization.getTerm("button.Generate_bugs_automatically"));

			buttons.getGenerateButton().setIcon(new SolidColorIcon(IConstantsStyle.COLOR_EXTREMELY_LIGHT_GREY, 320, 30));

			buttons.updateGenerateIcon(false);

		}

		// create the class that builds the tree....
		treeFactory = new TreeFactoryImpl2(this);
		treeFactory.setSelectStateMode(true);

		treeFactory.buildTree((short) 13, (short) -1
				, (short) 7, root, statuses, weights);

		Hashtable initialBugCount = new Hashtable();
		FilterableTreeNode firstNode = null;
		boolean allNodesAreLinked = true;
		Vector initialSelectedNodes = new Vector();
		for(int test=0; test<testIds.size(); test++) {
			// Test nodes are keyed by uniqueIdFor with type 6 and the test id. A test whose key is
			// not in the node index is not selected, but it still counts toward allNodesAreLinked.
			String childKey = NodeInfo2.uniqueIdFor((short) 6, ((Integer)testIds.get(test)).intValue());
			int initialBugsForTest = 0;
			if(initialBugs.get(testIds.get(test))!=null) {
				initialBugsForTest = ((Vector)initialBugs.get(testIds.get(test))).size();
			}
			// A single test without bugs makes allNodesAreLinked false. For example, tests 5 and 9
			// with initialBugs holding two bugs for 5 give counts 2 and 0, so the flag ends false.
			if(initialBugsForTest==0) {
				allNodesAreLinked = false;
			}
			FilterableTreeNode childTreeNode = (FilterableTreeNode)treeFactory.getNodeIndex().get(childKey);
			if (childTreeNode != null) {
				initialSelectedNodes.add(childTreeNode);
				initialBugCount.put(childTreeNode, initialBugsForTest);
				if (firstNode == null) {
					firstNode = childTreeNode;
				}
			}
		}
		// Counts are pushed before the select state. Every test node that was found is put in
		// select state 2, and then the navigator filter is applied for this host.
		treeFactory.setNbDefectsOnNodes(initialBugCount);
		treeFactory.setNodesSelectState(initialSelectedNodes, (short) 2);
		PanelNavigator.applySelectedNodesFilter((TreeSpecHost) this, true);
		// The tree is fully expanded only when fewer nodes are selected than the configured
		// maximum.
		if (initialSelectedNodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
			treeFactory.expandAllFromRoot();
		}

		// Submit is shown as ready when every test has at least one bug, or when bugs are not
		// required for failed manual tests. With the example above and the requirement on,
		// updateSubmitIcon receives false.
		buttons.updateSubmitIcon(allNodesAreLinked || !AppSettings.applicationConfigBackup.isBugsMandatoryForFailedTestsWithManualTesting());

		JLabel renamingHint = null;

		// The two hints differ only in their term key (synchronous or non-synchronous tracking);
		// the other four keys are passed as arguments to the localized term.
		if (AppSettings.bugTrackingConfigBackup.isSynchronous(0)) {
			renamingHint = new JLabel("<html>" + ManualLauncherUtils.htmlHead
				+"<body>"
				+ AppSettings.localization.getTerm("label._Generate_automatically_ext_bug_explaination_sync"
				, "button.Generate_bugs_automatically", "label.Failed_tests_to_be_linked", "tooltip.create_bugs"
				, "tooltip.link_to_bugs")
				+"</body></html>");
		} else {
			renamingHint = new JLabel("<html>" + ManualLauncherUtils.htmlHead
					+"<body>"
					+ AppSettings.localization.getTerm("label._Generate_automatically_ext_bug_explaination_nosync"
					, "button.Generate_bugs_automatically", "label.Failed_tests_to_be_linked", "tooltip.create_bugs"
					, "tooltip.link_to_bugs")
					+"</body></html>");
		}
		renamingHint.setBorder(BorderFactory.createEmptyBorder(4, 4, 18, 4));

		JPanel treePanel = new JPanel(new BorderLayout());
		treePanel.setBorder(AppSettings.cellBorder);
		treePanel.add(treeFactory.getPanel(), BorderLayout.CENTER);
		// buttons.getPanel() is also added to core below, and a Swing component has only one
		// parent, so the second add moves it to the bottom of core.
		treePanel.add(buttons.getPanel(), BorderLayout.SOUTH);

		JTabbedPane tabbedPanel = new JTabbedPane();
		tabbedPanel.setFont(AppSettings.normalPlainFont);
		tabbedPanel.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		tabbedPanel.setBorder(AppSettings.panelBorder);
		tabbedPanel.addTab(AppSettings.localization.getTerm("label.Failed_tests_to_be_linked"),
				ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),
				treePanel, AppSettings.localization.getTerm("tooltip.item._set", "element.the_tests"));

		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		core.add(renamingHint, BorderLayout.NORTH);
		core.add(tabbedPanel, BorderLayout.CENTER);
		core.add(buttons.getPanel(), BorderLayout.SOUTH);

	}

	/**
	 * Re-reads the session's defects per test; if parsing throws, bugsByTest stays an empty table
	 * and every count becomes 0. Unlike the constructor, it leaves select states alone, compares
	 * the test count rather than the found-node count with the expansion limit, and turns off the
	 * tree toolbar and the generate button.
	 */
	@Override
	public void stop() {
		Hashtable bugCount = new Hashtable();
		FilterableTreeNode firstNode = null;
		boolean allNodesAreLinked = true;

		String getter = ServiceLocator.getReader().getSessionDefectsByTestXml(0, "1=1",""+campaignSessionId);
		bugsByTest = new Hashtable();
		try {
			bugsByTest = ErrorHandler2.parseHashtableWithSession(0, getter, null);
		} catch(Exception ee) {
		}
		for(int test=0; test<testIds.size(); test++) {
			String childKey = NodeInfo2.uniqueIdFor((short) 6, ((Integer)testIds.get(test)).intValue());
			int initialBugsForTest = 0;
			if(bugsByTest.get(testIds.get(test))!=null) {
				initialBugsForTest = ((Vector)bugsByTest.get(testIds.get(test))).size();
			}
			if(initialBugsForTest==0) {
				allNodesAreLinked = false;
			}
			FilterableTreeNode childTreeNode = (FilterableTreeNode)treeFactory.getNodeIndex().get(childKey);
			if (childTreeNode != null) {
				bugCount.put(childTreeNode, initialBugsForTest);
				if (firstNode == null) {
					firstNode = childTreeNode;
				}
			}
		}
		treeFactory.setNbDefectsOnNodes(bugCount);

		PanelNavigator.applySelectedNodesFilter((TreeSpecHost) this, true);
		if(testIds.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()){
			treeFactory.expandAllFromRoot();
		}

		treeFactory.getTreeLayout().getToolbar().setEnabled(false);
		treeFactory.getTreeLayout().getToolbar().setEnabled(false);

		setGenerateEnabled(false);

		buttons.updateSubmitIcon(allNodesAreLinked || !AppSettings.applicationConfigBackup.isBugsMandatoryForFailedTestsWithManualTesting());
	}

	/**
	 * Creates bugs only when the first bug tracker is synchronous; otherwise it does nothing. For
	 * type 10 the project comes from the tracker's project list. For any other type projectName
	 * stays empty and is passed on as it is.
	 */
	public void generateBugs() {
		Hashtable bugTrackerColumnTexts = new Hashtable();
		Vector projectNames = new Vector();
		Hashtable projectIds = new Hashtable();
		String projectName = "";
		if (AppSettings.bugTrackingConfigBackup.isSynchronous(0)) {
			switch (AppSettings.bugTrackingDatabaseTypes[0]) {
				case 10:
					// ask for the project
					Enumeration projectElements = ServiceLocator.getBugTrackingEngine(0).getProjectIssues().elements();
					while (projectElements.hasMoreElements()) {
						LabeledItem projectItem = (LabeledItem) projectElements.nextElement();
						String projectNameMember = projectItem.label;
						String projectId = ""+projectItem.index;
						projectNames.add(projectNameMember);
						projectIds.put(projectNameMember, projectId);
					}

					// With several projects the user must choose one, and the first is
					// preselected; closing the dialog returns without creating anything. A single
					// project is used directly. With no project, the panel closes after a restart
					// prompt.
					if (projectNames.size()>1) {
						String[] params = new String[projectNames.size()];
						for (int i=0; i<projectNames.size(); i++) {
							params[i] = (String) projectNames.get(i);
						}

						Object o = JOptionPane.showInputDialog(
										null, AppSettings.localization.getTerm("element.Project")
										+ ":", AppSettings.localization.getTerm("info.title.Select_dest_project"),
									JOptionPane.QUESTION_MESSAGE, null, params, params[0]);
						if (o != null) {
							projectName = (String) o;
						} else {
							return;
						}

					} else if (projectNames.size()==1) {
						projectName = (String) projectNames.get(0);
					} else {
						CTraceUtils.trace((short) 1
							, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't retrieve project list!");

						ErrorHandler2.promptRestartOnSqlError();

						cleanup();

						launcher.disposeGenerateBugs();
						return;
					}
					break;
			}

			Vector nodeCollectionToCreate = treeFactory.getSelectedNodes();
			if (nodeCollectionToCreate!=null
				&& nodeCollectionToCreate.size()>0) {
				// create the bug for this test
				for (int i=0; i<nodeCollectionToCreate.size(); i++) {
					FilterableTreeNode node = (FilterableTreeNode)nodeCollectionToCreate.get(i);
					TestNode testNode = (TestNode)node.getUserObject();
					// Only selected nodes of type 6 become bugs; other selected nodes are passed
					// over.
					if (testNode.getType()==6) {
						// create bug
						int testId = testNode.getId();
						String testName = testNode.getName();
						String testDescription = (String) launcher.testDescriptionLinkedHashMap.get(testId);
						int sutId = launcher.getSutId();

						int testWarningId = CreateExternalDefectPanel.createDefect(
								projectName,
								"" + "Auto-generated: " + testName,
								"" + "(Bug created from XStudio Manual launcher running test " +
									"[b]T_" + testId + "[/b] on SUT [b]SU_" + sutId + "[/b] in session " +
									"[b]CS_" + campaignSessionId + "[/b])" + "\n\n" +
									"[u]TestDescription:[/u]" + "\n" + testDescription,
								campaignSessionId,
								testId,
								instanceId
							);
						// The loop stops at the first negative id; bugs already created for
						// earlier nodes are kept.
						if (testWarningId < 0) {
							CTraceUtils.trace((short) 1
									, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't generate the bugs!");

							ErrorHandler2.promptRestartOnSqlError();

							cleanup();

							launcher.disposeGenerateBugs();
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Submit and cancel behave the same: both tear down the panel and ask the launcher to dispose
	 * of it.
	 */
	@Override
	public void submit() {
		cleanup();

		launcher.disposeGenerateBugs();
	}

	@Override
	public void cancel() {
		cleanup();

		launcher.disposeGenerateBugs();
	}

	/**
	 * Empties the tree panel and the button panel of their children; it runs before every
	 * disposeGenerateBugs call in this class.
	 */
	@Override
	public void cleanup() {
		CTraceUtils.trace((short) 3
			, AppSettings.traceLevel, true, "[panel gen dfct]  ", "disposing all internal components of CPanel_CreateTest...");

		treeFactory.getPanel().removeAll();
		buttons.getPanel().removeAll();
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return showingOnlySelectedNodes;
	}

	@Override
	public TreeFactoryImpl2 getState() {
		return treeFactory;
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return treeFactory;
	}

	@Override
	public void setSelectedColumns(Vector cols) {

	}

	/**
	 * Returns the campaign session id.
	 */
	@Override
	public int getPort() {
		return campaignSessionId;
	}

	/**
	 * Returns the instance id read from the launcher.
	 */
	@Override
	public int getPid() {
		return instanceId;
	}

	@Override
	public CManualLauncher getLauncher() {
		return launcher;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
		CTraceUtils.trace((short) 3
				, AppSettings.traceLevel, true, "[panel gen dfct]  ", "setting showing only selected nodes to " + showingOnlySelectedNodes + "...");

		this.showingOnlySelectedNodes = showingOnlySelectedNodes;
	}

	/**
	 * Passes the state on to the ControlBar's generate icon; stop() calls it with false.
	 */
	public void setGenerateEnabled(boolean status) {
		buttons.updateGenerateIcon(status);
	}
}
