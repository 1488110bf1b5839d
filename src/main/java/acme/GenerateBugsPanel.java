/*
 * Builds a tabbed panel for turning a manual test session's tests into defects. The tabs are a
 * tree of the session's tests, an assignee user tree, a destination folder tree and a CC user
 * tree. The constructor pre-selects each test from the launcher's test id list and shows how many
 * links each one has. generateBugs reads the chosen folder, the assignees and the selected tests,
 * then runs a fixed chain of inserter calls per test: defect, data, tag, SUT link, change, CC
 * emails, execution and association. Any failed step tears the panel down through cleanup and
 * launcher.disposeGenerateBugs. stop re-reads the links and refreshes the counts; submit and
 * cancel only tear down.
 */
package acme;

import com.zenrano.xagent.launcher.CManualLauncher;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio.gui.SolidColorIcon;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class GenerateBugsPanel
    extends ResultsTabsPanel
    implements LauncherStatus, TreeSpecHost
{
    /**
     * Tree of the tests to link, built in the constructor. It is returned by both getState and
     * getTreeFactory, and its selected nodes drive generateBugs.
     */
    protected TreeFactoryImpl2 tree;
    /**
     * Flag stored by setShowingOnlySelectedNodes and read back through
     * getShowingOnlySelectedNodes.
     */
    private boolean showingOnlySelected = false;
    private final TreePanelProvider folderPanel;
    private final SubTreePanel assigneePanel;
    private final TreePanelHolder ccPanel;
    private final CManualLauncher launcher;
    /**
     * Maps a test id, as held in testIds, to a Vector whose size is that test's link count; a
     * missing entry counts as zero links. stop replaces it with freshly parsed data.
     */
    private Hashtable testLinks;
    ControlBar actionBar;
    /**
     * Taken from the launcher once in the constructor, and returned by getPort. It is also used in
     * the link query, the defect body and the execution lookup.
     */
    int campaignSessionId;
    /**
     * Launcher instance id, returned by getPid and passed to the execution lookup and to
     * saveTestResult.
     */
    int instanceId;
    /**
     * Integer test ids from the launcher. Both the constructor and stop walk this list to key
     * nodes and count links.
     */
    Vector testIds;

    public GenerateBugsPanel(final String name,final CManualLauncher launcher,
                             FilterableTreeNode rootNode,Hashtable testsHT,Hashtable requirementsHT, Hashtable testLinks)
    {
        this.launcher = launcher;
        this.testLinks=testLinks;
        campaignSessionId = launcher.getCampaignSessionId();
        instanceId = launcher.getInstanceId();
        testIds = launcher.getTestIdVector();
        actionBar = new ControlBar(0L + 2048L + 2L,this);
        actionBar.getGenerateButton().setText(AppContext.localization.getTerm("button.Generate_bugs_automatically"));
        actionBar.getGenerateButton().setIcon(new SolidColorIcon(IConstantsStyle.COLOR_EXTREMELY_LIGHT_GREY,320,30));
        actionBar.updateGenerateIcon(false);

        // Each picker gets its own tree copied by copyTree from a model in AppSettings. indexTree
        // then fills the two hashtables that the panel is built with.
        FilterableTreeNode folderNode = ObjectTreeManager.copyTree((short) 9,AppSettings.getDefectTreeModel());
        Hashtable nodeIndex = new Hashtable();
        Hashtable keyIndex = new Hashtable();
        ObjectTreeManager.indexTree(folderNode,nodeIndex,keyIndex);
        folderPanel = new TreePanelProvider(this,folderNode,nodeIndex,keyIndex);

        FilterableTreeNode assigneeRootNode = ObjectTreeManager.copyTree((short) 1,AppSettings.getUserTreeModel());
        Hashtable nodeIndex2 = new Hashtable();
        Hashtable keyIndex2 = new Hashtable();
        ObjectTreeManager.indexTree(assigneeRootNode,nodeIndex2,keyIndex2);
        assigneePanel = new SubTreePanel(this,assigneeRootNode,nodeIndex2,keyIndex2);

        // When a default user id is set (above zero) and auto-selection is on, that user's node is
        // looked up by key, given select state 2 and expanded. Otherwise the whole assignee tree
        // expands only when its index holds fewer nodes than the auto-expand limit. With a limit
        // of 50, a tree of 30 nodes expands and one of 50 does not.
        if((AppSettings.applicationConfigBackup.defaultUserId > 0) && (AppSettings.applicationConfigBackup.defaultUserAutomaticallySelectedInGUI == true))
        {
            CTraceUtils.trace( (short) 3, AppSettings.traceLevel,true,
                    "[panel gen dfct]  ", "pre-selecting assignee "+AppSettings.applicationConfigBackup.defaultUserId+"..." );

            String targetKey = NodeInfo2.uniqueIdFor((short) 12,AppSettings.applicationConfigBackup.defaultUserId);
            FilterableTreeNode assigneeNode = assigneePanel.getTreeFactory().findNodeByKey( targetKey );
            Vector nodes = new Vector();
            nodes.add(assigneeNode);
            // findNodeByKey can yield a node the current user cannot reach. Any exception from
            // selecting or expanding it is only traced, so the panel still opens with nothing
            // pre-selected.
            try
            {
                assigneePanel.getTreeFactory().setNodesSelectState(nodes,(short) 2);
                assigneePanel.getTreeFactory().expandToNode(assigneeNode);
            }
            catch(Exception e)
            {
                CTraceUtils.trace( (short) 2, AppSettings.traceLevel,true,
			    "[panel gen dfct]  ", "object not visible with current access rights" );
            }
        }
        else
        {
            if( nodeIndex2.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
            {
                assigneePanel.getTreeFactory().expandAll();
            }
        }

        // The CC tab gets its own copy of the user tree through a separate copyTree call, indexed
        // into separate tables, so its checks are read apart from the assignee tab's.
        FilterableTreeNode ccRootNode = ObjectTreeManager.copyTree((short) 1,AppSettings.getUserTreeModel());
        Hashtable nodeIndex3 = new Hashtable();
        Hashtable keyIndex3 = new Hashtable();
        ObjectTreeManager.indexTree(ccRootNode,nodeIndex3,keyIndex3);
        ccPanel = new TreePanelHolder(this,ccRootNode,nodeIndex3,keyIndex3);

        tree = new TreeFactoryImpl2(this);
        tree.setSelectStateMode( true );
        // The test tree is built from the caller's root node and the tests and requirements
        // hashtables. Its node index is what the loop below searches by key.
        tree.buildTree((short) 13,(short) -1,(short) 7,rootNode,
				testsHT,requirementsHT);
        Hashtable linksCountPerNode = new Hashtable();
        int numberEmptyLinks=0;
        FilterableTreeNode firstNodeFound = null;
        Vector nodes = new Vector();
        // For each test id, this counts its links (zero when testLinks has no entry) and tallies
        // the tests with none. It also collects the matching tree node when the id is in the tree.
        // With testIds [5, 8] and testLinks {5: two links}, node 5 shows 2, node 8 shows 0, and
        // numberEmptyLinks ends at 1.
        for(int i=0;i<testIds.size();i++)
        {
            // The key is built with the same type code and id scheme as the tree's node index, so
            // an id missing from the tree yields null and is skipped.
            String key = NodeInfo2.uniqueIdFor( (short) 6, ((Integer)testIds.get(i)).intValue() );
            int nbLinks=0;
            if (testLinks.get(testIds.get(i)) != null)
                        nbLinks=((Vector)testLinks.get(testIds.get(i))).size();
            if (nbLinks==0) numberEmptyLinks++;

            FilterableTreeNode node = (FilterableTreeNode)tree.getNodeIndex().get(key);
            if( node != null )
            {
				nodes.add(node);
                linksCountPerNode.put(node , nbLinks);
                if( firstNodeFound == null )
                    firstNodeFound = node;
            }
        }

        // Link counts go onto the nodes before the found nodes are selected. The selected-nodes
        // filter is then applied through this panel as the TreeSpecHost.
        tree.setNbDefectsOnNodes(linksCountPerNode);
        tree.setNodesSelectState(nodes,(short) 2);
        PanelNavigator.applySelectedNodesFilter((TreeSpecHost) this,true);
        // Expansion here is decided by the number of nodes actually found, not by the length of
        // testIds.
        if(nodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
        {
            tree.expandAllFromRoot();
        }
        // The submit icon is set ready when every test has at least one link, or when the setting
        // that makes bugs mandatory for failed manual tests is off. With one test lacking links
        // and that setting on, it is set not ready.
        actionBar.updateSubmitIcon(((numberEmptyLinks==0) || (AppSettings.applicationConfigBackup.isBugsMandatoryForFailedTestsWithManualTesting()==false)));

        // The explanation text is an HTML label. Its localized term takes four further term keys
        // as arguments, naming the button and tabs it refers to.
        JLabel label = new JLabel("<html>"+ManualLauncherUtils.htmlHead+"<body>"+
                                  AppContext.localization.getTerm("label._Generate_automatically_bug_explaination", "button.Generate_bugs_automatically","label.Failed_tests_to_be_linked",
                                                                  "tooltip.create_bugs","tooltip.link_to_bugs")+
                                                            "</body></html>");
        label.setBorder(BorderFactory.createEmptyBorder(4,4,18,4));

        JPanel treePanel = new JPanel(new BorderLayout());
        treePanel.setBorder(AppContext.cellBorder);
        treePanel.add(tree.getPanel(),BorderLayout.CENTER);
        treePanel.add(actionBar.getButtonPanel(),BorderLayout.SOUTH);

        JTabbedPane tabsPane = new JTabbedPane();
        tabsPane.setFont(AppContext.normalPlainFont);
        tabsPane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        tabsPane.setBorder(AppContext.panelBorder);
        tabsPane.addTab(AppContext.localization.getTerm("label.Failed_tests_to_be_linked"),ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),treePanel,
                    AppContext.localization.getTerm("tooltip.item._set","element.the_tests"));
        tabsPane.addTab(AppContext.localization.getTerm("label.Assigned_to"),ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),assigneePanel.getPanel(),
                    AppContext.localization.getTerm("tooltip.item._set","label.the_author"));
        tabsPane.addTab(AppContext.localization.getTerm("label.Destination_folder"),ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"),folderPanel.getPanel(),
                    AppContext.localization.getTerm("tooltip.item._set","label.the_destination_folder"));
        tabsPane.addTab(AppContext.localization.getTerm("label.CCEmails"), null,ccPanel.getPanel(),
                    AppContext.localization.getTerm("tooltip.item._set","label.the_ccemails"));

        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
        core.add(label,BorderLayout.NORTH);
        core.add(tabsPane,BorderLayout.CENTER);
        // Adding the button panel here takes it out of treePanel, since a Swing component has a
        // single parent, so it sits below the tabs.
        core.add(actionBar.getButtonPanel(),BorderLayout.SOUTH);
    }

    @Override
    public void stop()
    {
        // Repeats the constructor's counting with link data read fresh for this campaign session,
        // but does not change which nodes are selected.
        Hashtable linksCountPerNode = new Hashtable();
        int numberEmptyLinks=0;
        FilterableTreeNode firstNodeFound = null;

        String results = ServiceLocator.getReader().findTestLinks(0,"1=1",""+campaignSessionId);
        // If parsing throws, testLinks stays this empty table. Every test then counts as having no
        // links, and the submit icon depends only on the mandatory-bugs setting.
        testLinks = new Hashtable();
        try
		{
			testLinks = ErrorHandler2.parseHashtable( 0,results );
		}
		catch(Exception e ) { }

        for(int i=0;i<testIds.size();i++)
        {
            String key = NodeInfo2.uniqueIdFor( (short) 6, ((Integer)testIds.get(i)).intValue() );
            int nbLinks=0;
            if (testLinks.get(testIds.get(i)) != null) nbLinks=((Vector)testLinks.get(testIds.get(i))).size();
            if (nbLinks==0) numberEmptyLinks++;

            FilterableTreeNode node = (FilterableTreeNode)tree.getNodeIndex().get(key);
            if( node != null )
            {
                linksCountPerNode.put(node , nbLinks);
                if( firstNodeFound == null )
                    firstNodeFound = node;
            }
        }

        tree.setNbDefectsOnNodes(linksCountPerNode);
        PanelNavigator.applySelectedNodesFilter((TreeSpecHost) this,true);
        // Unlike the constructor, expansion here is decided by the length of testIds rather than
        // by the number of nodes found.
        if( testIds.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
        {
            tree.expandAllFromRoot();
        }

        // Disables the test tree's two layout buttons and the generate button, so only the submit
        // icon is refreshed after a stop.
        tree.getTreeLayout().getFirstButton().setEnabled(false);
        tree.getTreeLayout().getSecondButton().setEnabled(false);
        setButtonsEnabled(false);
        actionBar.updateSubmitIcon((numberEmptyLinks==0) || (AppSettings.applicationConfigBackup.isBugsMandatoryForFailedTestsWithManualTesting()==false));
    }

    public void generateBugs()
    {
        // A destination folder must be chosen first; otherwise the error in the else branch is
        // shown and nothing is created.
        FilterableTreeNode chosenFolder = folderPanel.getTreeFactory().getChosenNode();
        if( chosenFolder != null )
        {
            DefectTreeNode descr = (DefectTreeNode)chosenFolder.getUserObject();
            int folderRef = descr.getId();

            // A folder id of zero or less is treated as an invalid target. The user is prompted to
            // restart, and the panel is torn down instead of reporting a selection error.
            if( folderRef <= 0 )
            {
                CTraceUtils.trace( (short) 1, AppSettings.traceLevel,true,
                            "[panel gen dfct]  ", "chosen folder is not a valid target" );
                ErrorHandler2.promptRestartOnSqlError();
                cleanup();
                launcher.disposeGenerateBugs();
                return;
            }

            // At least one checked user of type 12 is required as assignee. With none, an error
            // dialog is shown and the panel stays open for another try.
            Vector assigneeV=assigneePanel.getTreeFactory().getCheckedIdsOfType((short) 12);
            if( assigneeV.size() == 0 )
            {
                CUtils.showErrorMessage( core,AppContext.localization.getTerm("error.title.Missing_selection"),
                                        AppContext.localization.getTerm("error.content._Missing_selection","element.user"),
                                        AppContext.localization.getTerm("error.resolution._Select_item",
                                        "element.a_user","element.users"),0 );
                return;
            }

            // The first checked assignee becomes the stored default user id, which a later
            // constructor reads to pre-select the assignee.
            AppSettings.applicationConfigBackup.setDefaultUserId((Integer)assigneeV.get(0));

            // Each selected node's user object is cast to TestNode. Only nodes of type 6 produce a
            // defect; the rest are passed over.
            Vector samples = tree.getSelectedNodes();
            if(samples != null)
            {
                if (samples.size() > 0)
                {
                    System.err.println("- - - -  tests to generate bug upon: "+samples);
                    for(int i=0;i<samples.size();i++)
                    {
                        TestNode node = (TestNode) ((FilterableTreeNode)samples.get(i)).getUserObject();
                        if (node.getType()==6)
                        {
                            int testId = node.getId();
                            String testName = node.getName();
                            // The description comes from the launcher's map, keyed by the boxed
                            // test id.
                            String testDescription = (String)launcher.testDescriptionLinkedHashMap.get(testId);
                            int sutId = launcher.getSutId();
                            String title = "Auto-generated: "+testName;
                            System.err.println("- - - -  tests to generate bug upon: "+testId+" ==> "+testDescription);

                            //------------- create the new defect
                            String body = "(Bug created from XStudio Manual launcher running test [b]T_"+testId+"[/b] on SUT [b]SU_"+sutId+"[/b] in session [b]CS_"+campaignSessionId+"[/b])\n\n[u]TestDescription:[/u]\n"+testDescription;
                            // Each of the following steps checks its result and aborts the whole
                            // run on failure. Defects already created for earlier tests in the
                            // loop stay in place.
                            int id = ServiceLocator.getInserter().insertDefectWithAssignees (title,""+folderRef,""+AppSettings.currentUserId,assigneeV);
                            if( id <= 0 )
                            {
                                CTraceUtils.trace( (short) 1, AppSettings.traceLevel,true,
                                            "[panel gen dfct]  ", "error inserting defect" );
                                cleanup();
                                launcher.disposeGenerateBugs();
                                return;
                            }
                            //------------- create the defect content
                            int id2 = ServiceLocator.getInserter().insertDefectData(""+id,body,"20","30","10","","30","1","1","NULL","","0","1","","","1");
                            if( id2 <= 0 )
                            {
                                CTraceUtils.trace( (short) 1, AppSettings.traceLevel,true,
                                            "[panel gen dfct]  ", "error inserting defect content" );
                                cleanup();
                                launcher.disposeGenerateBugs();
                                return;
                            }
                            //------------- time tag
                            int res = ServiceLocator.getInserter().tagDefect(""+id2,"10");
                            if( res <= 0 )
                            {
                                CTraceUtils.trace( (short) 1, AppSettings.traceLevel,true,
                                            "[panel gen dfct]  ", "error associating timetag" );
                                cleanup();
                                launcher.disposeGenerateBugs();
                                return;
                            }
                            //------------- link SUT to defect
                            Vector v = new Vector();
                            v.add((Integer)sutId);
                            // The returned count of linked SUTs must equal the one-element
                            // vector's size, so a result other than 1 aborts.
                            int nb = ServiceLocator.getInserter().linkDefectsToSuts((short) 1,""+id,v,false );
                            if( nb != v.size())
                            {
                                CTraceUtils.trace( (short) 1, AppSettings.traceLevel,true,
                                            "[panel gen dfct]  ", "couldn't link the defect to the SUT!" );
                                cleanup();
                                launcher.disposeGenerateBugs();
                                return;
                            }

                            //------------- insert a change
                            Calendar cal = CCalendarUtils.getTimezonedInstance();
                            // Only a negative result aborts here, so a returned zero is accepted,
                            // unlike in the earlier steps.
                            int idc = ServiceLocator.getInserter().insertChange("10",""+id,CCalendarUtils.calendarToString(cal),""+AppSettings.currentUserId,"1",title);
                            if( idc < 0 )
                            {
                                CTraceUtils.trace( (short) 1, AppSettings.traceLevel,true,
                                            "[panel gen dfct]  ", "error inserting change" );
                                cleanup();
                                launcher.disposeGenerateBugs();
                                return;
                            }

                            //============ insert cc recipients
                            Vector ccV = ccPanel.getTreeFactory().getCheckedIdsOfType((short) 12);
                            if( ccV.size() > 0 )
                            {
                                int r = ServiceLocator.getInserter().insertDefectCcEmails(ccV,""+id);
                                if( r != ccV.size() )
                                {
                                    CTraceUtils.trace( (short) 1, AppSettings.traceLevel,true,
                                                "[panel gen dfct]  ", "number of inserted cc emails: "
								                            +r+" - should be "+ccV.size()+" !!!" );
                                    ErrorHandler2.promptRestartOnSqlError();
                                    cleanup();
                                    launcher.disposeGenerateBugs();
                                    return;
                                }
                            }

                            //====== grab or create the test execution entry
                            int execution=0;
                            try
                            {
                                // An unparsable lookup result leaves execution at 0. A new result
                                // is then saved with status 0 and the change's timestamp, and an
                                // id of zero or less from that save aborts.
                                execution = Integer.parseInt(ServiceLocator.getReader().lookupTestExecutionId(
                                                    ""+campaignSessionId,""+ testId,""+instanceId));
                            }
                            catch(NumberFormatException e)
                            {}
                            if( execution <= 0 )
                            {
                                execution = ServiceLocator.getInserter().saveTestResult(
                                                campaignSessionId,testId,instanceId,(short) 0,cal.getTimeInMillis());
                                if( execution <= 0 )
                                {
                                    CTraceUtils.trace( (short) 1, AppSettings.traceLevel,true,
                                                "[panel gen dfct]  ", "error getting test execution id" );
                                    cleanup();
                                    launcher.disposeGenerateBugs();
                                    return;
                                }
                            }

                            //======= create associations between test execution result and the new bug
                            Vector executionV = new Vector();
                            executionV.add(execution);
                            if( ServiceLocator.getInserter().addTestExecutionsToDefect(0,executionV,""+id) != v.size() )
                            {
                                CTraceUtils.trace( (short) 1, AppSettings.traceLevel,true,
                                            "[panel gen dfct]  ", "error associating defect to test execution id" );
                                cleanup();
                                launcher.disposeGenerateBugs();
                                return;
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // Shown only when no destination folder is chosen; the panel stays open.
            CUtils.showErrorMessage( core,AppContext.localization.getTerm("error.title.Missing_selection"),
                                    AppContext.localization.getTerm("error.content._Missing_selection","element.folder"),
                                    AppContext.localization.getTerm("error.resolution._Select_item",
                                    "element.a_folder","element.defects"),0 );
        }
    }

    @Override
    public void submit()
    {
        // Submitting creates nothing: it performs the same teardown as cancel.
        cleanup();
        launcher.disposeGenerateBugs();
    }

    @Override
    public void cancel()
    {
        cleanup();
        launcher.disposeGenerateBugs();
    }

    @Override
    public void cleanup()
    {
        // Empties the test tree, the three picker panels and the button bar. Every abort path in
        // generateBugs calls this before disposing through the launcher.
        CTraceUtils.trace( (short) 3, AppSettings.traceLevel,true,
                                "[panel gen dfct]  ", "disposing all internal components of CPanel_CreateTest..." );
        tree.getPanel().removeAll();
        folderPanel.getTreeFactory().getPanel().removeAll();
        assigneePanel.getTreeFactory().getPanel().removeAll();
        ccPanel.getTreeFactory().getPanel().removeAll();
        actionBar.getButtonPanel().removeAll();
    }

    @Override
    public boolean getShowingOnlySelectedNodes()
    {
        return( showingOnlySelected );
    }

    @Override
    public TreeFactoryImpl2 getState()
    {
        return( tree );
    }

    @Override
    public ObjectTreeManager getTreeFactory()
    {
        return( tree );
    }

    /**
     * Intentionally does nothing; column choices have no effect on this panel.
     */
    @Override
    public void setSelectedColumns(Vector v)
    {
    }

    @Override
    public int getPort()
    {
        return(campaignSessionId);
    }

    @Override
    public int getPid()
    {
        return(instanceId);
    }

    @Override
    public CManualLauncher getLauncher()
    {
        return(launcher);
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean b)
    {
        CTraceUtils.trace( (short) 3, AppSettings.traceLevel,true,
                                "[panel gen dfct]  ", "setting showing only selected nodes to "+b+"..." );
        showingOnlySelected = b;
    }

    public void setButtonsEnabled(boolean enabled)
    {
        actionBar.updateGenerateIcon(enabled);
    }
}
