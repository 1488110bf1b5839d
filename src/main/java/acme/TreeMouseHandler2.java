/*
 * Turns mouse presses on a tree table into node selection, a rebuilt detail panel and a context
 * pop-up. The constructor maps the class of the tree's model to a numeric kind (1 to 12, or -1
 * when none matches), and that kind later picks which tree to reload and which toolbar supplies
 * the pop-up. mousePressed first asks for confirmation of pending edits when the selection differs
 * from the current session node, for containers that can hold edits. It then passes single right
 * and left clicks to onNodeSelected, and right clicks also open the pop-up afterwards.
 * onNodeSelected checks through isNodeStillValid that the node still exists, then rebuilds a panel
 * through the static refreshRightPanel, updates button states or marks a choosable node, depending
 * on the container and kind. State is shared through lastSelectedKey and through the panel fields
 * of AppSettings.contentPanel, which refreshRightPanel replaces and showPopupMenu reads.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xlauncher.tree_step_manual.CTreePanel;
import com.zenrano.xstudio.gui.DefectTreePanel;
import com.zenrano.xstudio.gui.RequirementTreeContainer;
import com.zenrano.xstudio.gui.TestTreeContainer;
import com.zenrano.xstudio.gui.TreeContainerBase;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree Mouse handler
 */
public class TreeMouseHandler2 implements ImportTask, MouseListener {

    // model kinds
    short modelKind = -1;

    // content Container
    FactTable treeContainer;

    // last selected key
    String lastSelectedKey;

    // selectable nodes
    Vector selectableNodes;
    /**
     * Passed to RadioCellRenderer.canMove together with selectableNodes. Whether selectableNodes
     * is null, empty or filled decides which branch of onNodeSelected handles a plain click
     * outside a TreeContainerBase: for the test kind only a non-empty list reaches the choice
     * branch.
     */
    Vector selectableExclusions;

    /**
     * Constructor
     *
     * @param treeContainer the tree table this handler listens to
     */
    public TreeMouseHandler2(FactTable treeContainer) {

        // The container must already have its tree manager and tree model in place when the
        // handler is built, since the lines below read both immediately.
        this.treeContainer = treeContainer;
        // Both lists are read from the tree manager once, here. If the manager later hands out a
        // different Vector object, this handler keeps using the references taken at construction.
        selectableNodes = treeContainer.getTreeManager().getSelectableNodes();
        selectableExclusions = treeContainer.getTreeManager().getCheckedNodes();

        // manage the model kind
        if (treeContainer.getTree().getModel() instanceof UserTreeTableModel) {

            // The model tests run in order and the first match wins, so if one listed model class
            // extended another, the earlier test would decide the kind. With no match modelKind
            // keeps its initial -1, which matches no case in the reload switch of onNodeSelected
            // or in showPopupMenu. For such a tree a vanished node clears the session without
            // reloading any tree, and a right click shows no pop-up.
            modelKind = 1;

        } else if (treeContainer.getTree().getModel() instanceof SutTreeTableModel) {

            // Kind 2 is the one whose tree reload in onNodeSelected takes three arguments (false,
            // null, false); every other kind passes a single false.
            modelKind = 2;

        } else if (treeContainer.getTree().getModel() instanceof TreeTableModel) {

            // Kind 3 pairs with refreshAgentTree on reload and with the agent panel's toolbar for
            // the pop-up.
            modelKind = 3;

        } else if (treeContainer.getTree().getModel() instanceof RequirementTreeModel) {

            // Kind 4 pairs with refreshRequirementTree and the requirement panel's toolbar.
            modelKind = 4;

        } else if (treeContainer.getTree().getModel() instanceof SpecificationTreeModel) {

            // Kind 5 pairs with refreshSpecificationTree and the specification panel's toolbar.
            modelKind = 5;

        } else if (treeContainer.getTree().getModel() instanceof ProjectTreeModel) {

            // Kind 6 pairs with refreshProjectTree and the project panel's toolbar.
            modelKind = 6;

        } else if (treeContainer.getTree().getModel() instanceof TestTreeTableModel) {

            // Kind 7 is the only kind with extra handling in onNodeSelected. After a refresh it
            // calls onNodeChanged on a TreeFactoryImpl2 manager, it takes the container-specific
            // branch when no selectable nodes are set, and it is the kind tested in the modifier
            // branch.
            modelKind = 7;

        } else if (treeContainer.getTree().getModel() instanceof CampaignTreeModel) {

            // Kind 8 pairs with refreshCampaignTree and the campaign panel's toolbar.
            modelKind = 8;

        } else if (treeContainer.getTree().getModel() instanceof ColumnLayout) {

            // Kind 9 reloads through refreshDefectTreeKeeping and uses the defect panel's toolbar.
            modelKind = 9;

        } else if (treeContainer.getTree().getModel() instanceof DocumentTreeModel) {

            // Kind 10 pairs with refreshDocumentTree and the document panel's toolbar.
            modelKind = 10;

        } else if (treeContainer.getTree().getModel() instanceof ColumnIds) {

            // Kind 11 pairs with refreshSqlReportTree and the report panel's toolbar.
            modelKind = 11;

        } else if (treeContainer.getTree().getModel() instanceof AssetTreeColumns) {

            // Kind 12 pairs with refreshAssetTree and the asset panel's toolbar.
            modelKind = 12;

        }
    }

    /**
     * Handles a mouse press on the tree: right-click shows the command pop-up, left-click selects the node
     *
     * @param e the mouse event
     */
    @Override
    public void mousePressed(MouseEvent e) {

        // check if a node has been selected by the user and ask for save if necessary
        if (!(treeContainer.getTreeManager().getContentContainer() instanceof TestCaseEditorPanel) && !(treeContainer.getTreeManager().getContentContainer() instanceof UserRightsPanel) && !(treeContainer.getTreeManager().getContentContainer() instanceof NodeTreeTab) && !((treeContainer.getTreeManager().getContentContainer() instanceof TaskPanel)) && !(treeContainer.getTreeManager().getContentContainer() instanceof FilterConfPanel) && !(treeContainer.getTreeManager().getContentContainer() instanceof FilterPanel2)) {

            // Every failure while reading the two nodes is caught below. JTree's getSelectionPath
            // returns null when nothing is selected, which makes getLastPathComponent throw.
            // AppSettings.currentSession is set to null by onNodeSelected after a vanished node,
            // so the next press throws on it as well. In these cases the pending-edit check is
            // skipped and the press carries on.
            try {

                // get the selected node
                DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) treeContainer.getTree().getSelectionPath().getLastPathComponent();
                // The tree's user objects are cast to NodeInfo2. A ClassCastException here is
                // swallowed by the same catch, and the edit check is then skipped.
                NodeInfo2 selNode = (NodeInfo2) dmtn.getUserObject();

                // get the current session node
                NodeInfo2 locNode = (NodeInfo2) AppSettings.currentSession.getTreeTableNode().getUserObject();

                // if node selection has changed
                if (!selNode.getUniqueId().equals(locNode.getUniqueId())) {

                    // do trace
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[tree fact     ]  ", "A node has been selected manually (from tree container " + treeContainer.getTreeManager().getContentContainer() + ") checking if there are some information being edited at the moment...");

                    // ask the user if he wants to save the changes before selection
                    if (!ErrorHandler2.confirmPendingEdits()) {
                        // When confirmPendingEdits returns false the whole press is dropped: no
                        // row is selected, no panel is rebuilt and no pop-up appears.
                        return;
                    }
                }

            } catch (Exception ex) {
                // Reached for any mouse button when there is no selection, no current session or a
                // user object of another type. Processing continues with the button handling
                // below.
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[tree fact     ]  ", "left click: no node selected");
            }

        } else {

            // do not check since this tree do not provide means to edit information
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[tree fact     ]  ", "A node has been selected manually in a non-tracked tree - do NOT check if there are some information being edited at the moment...");
        }

        // The row under the pointer is used only by the right-click branch, which selects it
        // before reading the selection.
        int selRow = treeContainer.rowAtPoint(e.getPoint());

        // getClickCount counts rapid successive presses, so the second press of a double click has
        // a count of 2 and falls through to the last else, where it is only traced. The
        // right-button test comes first; the left-button test runs only when it fails.
        if ((SwingUtilities.isRightMouseButton(e) && e.getClickCount() == 1)) {

            // Right clicks act only inside TreeContainerBase or SubCasePanel containers. In any
            // other container they update the activity time and stop there.
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[tree fact     ]  ", "right-click detected");

            // update current time
            AppContext.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();

            // session tree: update command pop-up
            if (treeContainer.getTreeManager().getContentContainer() instanceof TreeContainerBase
            || treeContainer.getTreeManager().getContentContainer() instanceof SubCasePanel) {

                // select the row (right click so the row is not selected by the handler
                if (!treeContainer.isRowSelected(selRow)) {
                    // The selection changes only when the row under the pointer is not already
                    // selected, so right-clicking inside a multiple selection keeps that
                    // selection. getSelectionPath then returns the first selected path, which is
                    // not necessarily the clicked row.
                    treeContainer.getTree().setSelectionRow(selRow);
                }

                // Declared before the try so the lookup result can still be tested after it.
                DefaultMutableTreeNode selNode = null;

                try {

                    // With no selection getSelectionPath returns null and getLastPathComponent
                    // throws, which sends control to the catch below.
                    selNode = (DefaultMutableTreeNode) treeContainer.getTree().getSelectionPath().getLastPathComponent();

                }

                catch (Exception ex) {

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[tree fact     ]  ", "right-click: no node selected");
                    // Nothing selected means no node update and no pop-up for this press.
                    return;
                }

                // correct behavior: a node has been selected
                if (selNode != null) {

                    // Modifiers of 0 send right clicks down the same path as a plain left click
                    // without Shift or Ctrl, so right-clicking a new node rebuilds its panel. This
                    // call has to come before the pop-up, because showPopupMenu takes its menu
                    // from the panel stored in AppSettings.contentPanel, which refreshRightPanel
                    // may just have replaced. The cast is outside the try, so the tree's nodes
                    // must be FilterableTreeNode instances. The menu is then placed 10 pixels
                    // below the press point.
                    onNodeSelected((FilterableTreeNode) selNode, 0);

                    // show the command menu
                    showPopupMenu(e.getComponent(), e.getX(), e.getY() + 10);
                }

            }
        } else if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {

            // Unlike right clicks, left clicks act in every container, and they update the same
            // activity time.
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[tree fact     ]  ", "left-click detected");

            // update the current time
            AppContext.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();

            // get the selected node
            DefaultMutableTreeNode selNode;

            try {

                // Reads the first selected path of the JTree. With no selection, the resulting
                // NullPointerException is mapped to a null node below.
                selNode = (DefaultMutableTreeNode) treeContainer.getTree().getSelectionPath().getLastPathComponent();

            } catch (Exception ex) {

                // no node selected
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[tree fact     ]  ", "left click: no node selected");
                // A null node skips onNodeSelected, so a press on empty space leaves the panels
                // and lastSelectedKey untouched.
                selNode = null;
            }

            // correct behavior: a node has been selected
            if (selNode != null) {

                // The raw AWT modifiers go through unchanged, and onNodeSelected tests only the
                // two lowest bits, SHIFT_MASK (1) and CTRL_MASK (2). A plain left press reports
                // BUTTON1_MASK (16), and 16 & 3 is 0, so it takes the plain-selection path. With
                // Ctrl held the value is 18, 18 & 3 is 2, and the modifier branch is taken
                // instead.
                onNodeSelected((FilterableTreeNode) selNode, e.getModifiers());
            }

        } else {

            // Middle-button presses and repeated presses end here, without updating the activity
            // time or reaching onNodeSelected.
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[tree fact     ]  ", "Not a left-click nor a right-click");
        }
    }

    /**
     * Only presses are acted on. This callback and the three below exist to satisfy MouseListener
     * and do nothing.
     */
    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    /**
     * On node selected
     *
     * @param sNode the selected node
     * @param state the modifiers of the mouse event
     */
    public void onNodeSelected(FilterableTreeNode sNode, int state) {

        // Stays null when sNode is null, and in that case the method does nothing at all.
        NodeInfo2 info = null;
        // Filled from the tree's selection model in the two branches that enable or disable
        // buttons.
        TreePath[] nodes;

        // get node info
        if (sNode != null) {

            // The next test treats a repeat of the manager's current key within 600 ms as an
            // expand or collapse. Where getCurrentTime() returns 10000, a call at 10450 is below
            // 10600 and skipped, while one at 10700 goes on to the database check. A different key
            // is never skipped by this test, whatever the timing.
            info = (NodeInfo2) sNode.getUserObject();

            // same node selected again within 600 ms: do not refresh right panel
            if (info.getUniqueId().equals(treeContainer.getTreeManager().getCurrentKey()) && CCalendarUtils.getCurrentTimeMillis() < treeContainer.getTreeManager().getCurrentTime() + 600L) {

                // case of expand or collapse operation
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[tree fact     ]  ", "Expand or collapse detected so do not refresh right panel!");

            } else {

                // check if selected node really still exists in the database
                if (!isNodeStillValid(info)) {

                    // Reached only when isNodeStillValid returns false, which needs an actual
                    // database lookup; containers that skip the lookup never get here.
                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[test tree     ]  ", "***** Node " + info + " seems to be not existing anymore in the database! refreshing the tree *****");

                    // signal that current node doesn't exist anymore
                    switch (modelKind) {

                        // The reload follows the modelKind set in the constructor. Kind -1 matches
                        // no case, so nothing is reloaded, but the session is still cleared below.
                        case 1:
                            AppSettings.contentPanel.refreshUserTree(false);
                            break;
                        case 2:
                            AppSettings.contentPanel.refreshSutTree(false, null, false);
                            break;
                        case 3:
                            AppSettings.contentPanel.refreshAgentTree(false);
                            break;
                        case 4:
                            AppSettings.contentPanel.refreshRequirementTree(false);
                            break;
                        case 5:
                            AppSettings.contentPanel.refreshSpecificationTree(false);
                            break;
                        case 6:
                            AppSettings.contentPanel.refreshProjectTree(false);
                            break;
                        case 7:
                            AppSettings.contentPanel.refreshTestTree(false);
                            break;
                        case 8:
                            AppSettings.contentPanel.refreshCampaignTree(false);
                            break;
                        case 9:
                            AppSettings.contentPanel.refreshDefectTreeKeeping(false);
                            break;
                        case 10:
                            AppSettings.contentPanel.refreshDocumentTree(false);
                            break;
                        case 11:
                            AppSettings.contentPanel.refreshSqlReportTree(false);
                            break;
                        case 12:
                            AppSettings.contentPanel.refreshAssetTree(false);
                            break;

                    }

                    // With the session cleared, the next mousePressed fails on
                    // AppSettings.currentSession inside its try, so that press skips the
                    // pending-edit check.
                    AppSettings.currentSession = null;
                    // Returns before any panel refresh, button update or choice change, and
                    // lastSelectedKey is not updated.
                    return;

                }

                // no shift or ctrl modifier
                if ((state & 3) == 0) {

                    // check if the selected node has changed
                    if (!info.getUniqueId().equals(lastSelectedKey)) {

                        // A plain click on a node other than lastSelectedKey in a
                        // TreeContainerBase runs these steps in order: history entry, panel
                        // rebuild, the test-kind notification, and finally recording the key.
                        if ((treeContainer.getTreeManager().getContentContainer() instanceof TreeContainerBase)) {

                            // send to history
                            if (AppSettings.isReady && info.getType() != 29) {

                                // Skipped until AppSettings.isReady is true and for nodes of type
                                // 29, so those selections get no navigation history entry.
                                AppSettings.navigationHistory.addEntry(new PageEntry(modelKind, info));
                            }

                            // refreshRightPanel picks its branch from the class of the tree
                            // manager, so modelKind plays no part in which panel is built.
                            refreshRightPanel(treeContainer.getTreeManager(), sNode);

                            // For kind 7 the manager is cast to TreeFactoryImpl2 without a check,
                            // so a kind-7 tree in a TreeContainerBase needs a manager of that
                            // class.
                            if (modelKind == 7) {

                                ((TreeFactoryImpl2) treeContainer.getTreeManager()).onNodeChanged(sNode);
                            }

                            // Recorded last, so if an earlier step throws, the key stays unchanged
                            // and the next click on the same node again counts as a new selection.
                            lastSelectedKey = info.getUniqueId();

                        } else if (modelKind == 7 && (selectableNodes == null || selectableNodes.isEmpty())) {

                            // Within the test tree kind, the handling depends on the container
                            // that hosts this tree; a tree with choosable node types (move and
                            // copy dialogs) takes the choice branch below.
                            if (treeContainer.getTreeManager().getContentContainer() instanceof SubCasePanel) {

                                // send to history
                                if (AppSettings.isReady && info.getType() != 29) {

                                    // In a SubCasePanel the test kind repeats the
                                    // TreeContainerBase steps except the onNodeChanged call.
                                    AppSettings.navigationHistory.addEntry(new PageEntry(modelKind, info));
                                }

                                // Records the key after the rebuild, as in the TreeContainerBase
                                // path, so a later plain click on this node takes the
                                // already-selected branch.
                                refreshRightPanel(treeContainer.getTreeManager(), sNode);

                                lastSelectedKey = info.getUniqueId();

                            } else if (treeContainer.getTreeManager().getContentContainer() instanceof CTreePanel) {

                                // refresh the panel for tests and testcases
                                if (info.getType() == 6
                                        || info.getType() == 7) {

                                    // Only tests (type 6) and testcases (type 7) update the panel
                                    // here. For a TreeFactoryImpl2 manager whose model reference
                                    // is a CTreePanel, refreshRightPanel updates that panel's GUI
                                    // builder rather than replacing
                                    // AppSettings.contentPanel.testPanel.
                                    refreshRightPanel(treeContainer.getTreeManager(), sNode);

                                }

                                // enable/disable buttons depending on current tree selection
                                // check whether selected nodes are all tests
                                nodes = treeContainer.getTreeManager().getTreeView().getTree().getSelectionModel().getSelectionPaths();

                                // Both the selection array and the button panel are checked for
                                // null; if either is missing, the buttons keep their current
                                // state.
                                if (nodes != null && treeContainer.getTreeManager().getButtonPanel() != null) {

                                    // The first and second buttons of the panel are always
                                    // switched on or off together below.
                                    JButton testcase = treeContainer.getTreeManager().getButtonPanel().getFirstButton();
                                    JButton test = treeContainer.getTreeManager().getButtonPanel().getSecondButton();

                                    if (test != null && testcase != null) {

                                        // Starts true and is cleared by any selected node whose
                                        // type is not 6. Two selected tests keep it true and
                                        // enable both buttons; adding a testcase (type 7) clears
                                        // it. An empty array skips the loop and leaves it true.
                                        boolean onlyTests = true;

                                        for (int i = 0; i < nodes.length; i++) {

                                            FilterableTreeNode aNode = (FilterableTreeNode) nodes[i].getLastPathComponent();

                                            if (aNode != null) {

                                                // User objects are cast to TestNode here, so this
                                                // tree must hold TestNode objects.
                                                if (((TestNode) aNode.getUserObject()).getType() != 6) {

                                                    onlyTests = false;
                                                }
                                            }
                                        }

                                        if (onlyTests == true) {
                                            testcase.setEnabled(true);
                                            test.setEnabled(true);
                                        } else {
                                            testcase.setEnabled(false);
                                            test.setEnabled(false);
                                        }
                                    }
                                }

                            } else if (treeContainer.getTreeManager().getContentContainer() instanceof RequestPanel
                                    || treeContainer.getTreeManager().getContentContainer() instanceof SpecificationTestListPanel
                                    || treeContainer.getTreeManager().getContentContainer() instanceof SutTestPanel) {

                                // do nothing

                            } else if (treeContainer.getTreeManager().getContentContainer() instanceof SubCasePanel) {

                                // nothing to do from here

                            } else if (treeContainer.getTreeManager().getContentContainer() instanceof CampaignTestsPanel) {

                                // Campaign test panels only receive onNodeChanged, and only while
                                // the manager's selected type is not -1. The right panel and the
                                // buttons are left as they are.
                                if (treeContainer.getTreeManager().getSelectedType() != -1) {

                                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[test tree     ]  ", "refreshing subnodes tree for node: " + info.getName());

                                    treeContainer.getTreeManager().onNodeChanged(sNode);
                                }

                            } else if (treeContainer.getTreeManager().getContentContainer() instanceof SessionDisplayPanel2
                                    || treeContainer.getTreeManager().getContentContainer() instanceof GenerateBugsPanel
                                    || treeContainer.getTreeManager().getContentContainer() instanceof BugGenerationPanel) {

                                // refresh the subnodes tree
                                if (treeContainer.getTreeManager().getSelectedType() != -1) {

                                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[test tree     ]  ", "refreshing subnodes tree for node: " + info.getName());

                                    treeContainer.getTreeManager().onNodeChanged(sNode);

                                }

                                // enable/disable bug generation
                                nodes = treeContainer.getTreeManager().getTreeView().getTree().getSelectionModel().getSelectionPaths();

                                // This path calls getButtonPanel() with no null check, so these
                                // three containers need a button panel once a selection array
                                // exists.
                                if (nodes != null) {

                                    JButton testcase = treeContainer.getTreeManager().getButtonPanel().getFirstButton();
                                    JButton test = treeContainer.getTreeManager().getButtonPanel().getSecondButton();

                                    if (test != null && testcase != null) {

                                        // Both flags are needed: onlyTests is cleared by any
                                        // non-test, and oneTest is set by any test. A selection of
                                        // {6, 6} enables the buttons. A selection of {6, 7}
                                        // disables them, and so does an empty selection, because
                                        // oneTest stays false.
                                        boolean onlyTests = true;
                                        boolean oneTest = false;

                                        for (int i = 0; i < nodes.length; i++) {

                                            // get selected node
                                            FilterableTreeNode aNode = (FilterableTreeNode) nodes[i].getLastPathComponent();

                                            if (aNode != null) {

                                                // The same TestNode cast as in the CTreePanel
                                                // branch; a non-test node clears onlyTests and a
                                                // test sets oneTest.
                                                if (((TestNode) aNode.getUserObject()).getType() != 6) {

                                                    onlyTests = false;

                                                } else {

                                                    oneTest = true;
                                                }
                                            }
                                        }

                                        // disable generate bugs button in case we have not only test(s) selected
                                        if (onlyTests == true && oneTest == true) {

                                            // Besides the two buttons, the container's own
                                            // controls follow the same state: setButtonsEnabled on
                                            // a GenerateBugsPanel, setGenerateEnabled on a
                                            // BugGenerationPanel, and nothing extra for a
                                            // SessionDisplayPanel2.
                                            testcase.setEnabled(true);
                                            test.setEnabled(true);

                                            if (treeContainer.getTreeManager().getContentContainer() instanceof GenerateBugsPanel) {

                                                ((GenerateBugsPanel) treeContainer.getTreeManager().getContentContainer()).setButtonsEnabled(true);

                                            } else if (treeContainer.getTreeManager().getContentContainer() instanceof BugGenerationPanel) {

                                                ((BugGenerationPanel) treeContainer.getTreeManager().getContentContainer()).setGenerateEnabled(true);
                                            }

                                        } else {

                                            // Mirrors the enabling branch with false, so container
                                            // controls and buttons stay in step.
                                            testcase.setEnabled(false);
                                            test.setEnabled(false);

                                            if (treeContainer.getTreeManager().getContentContainer() instanceof GenerateBugsPanel) {

                                                ((GenerateBugsPanel) treeContainer.getTreeManager().getContentContainer()).setButtonsEnabled(false);

                                            } else if (treeContainer.getTreeManager().getContentContainer() instanceof BugGenerationPanel) {

                                                ((BugGenerationPanel) treeContainer.getTreeManager().getContentContainer()).setGenerateEnabled(false);
                                            }
                                        }
                                    }
                                }
                            }

                        } else {

                            // check if node is choosable
                            if (selectableNodes != null) {

                                // ready to activate node
                                if (RadioCellRenderer.canMove(sNode, selectableNodes, treeContainer.getTreeManager(), selectableExclusions)
                                        && !treeContainer.getTreeManager().isLoaded()) {

                                    // Reached for a plain click on a new node when the container
                                    // is not a TreeContainerBase and, for the test kind,
                                    // selectableNodes is non-empty. The node becomes the chosen
                                    // one only when canMove accepts it against the selectable and
                                    // excluded lists and the manager reports isLoaded as false.
                                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[tree fact     ]  ", "new selected node is choosable");

                                    // activate that node
                                    info.setChoiceState(true);

                                    // reset the old activated node - if any
                                    FilterableTreeNode toReset = treeContainer.getTreeManager().getChosenNode();

                                    // a node was already active
                                    if (toReset != null
                                            && toReset != sNode) {

                                        ((NodeInfo2) toReset.getUserObject()).setChoiceState(false);

                                    }

                                    // set the new available node
                                    treeContainer.getTreeManager().setChosenNode(sNode);

                                    // repaint the tree (revalidate before)
                                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[tree fact     ]  ", "repainting...");

                                    // Before this, the new node's choice state is switched on, the
                                    // previous chosen node is switched off only when it is a
                                    // different node, and the manager stores sNode as chosen.
                                    // Reselecting the chosen node therefore keeps it on.
                                    // Revalidating and then repainting makes the tree draw the new
                                    // states.
                                    treeContainer.revalidate();
                                    treeContainer.repaint();

                                }
                            }
                            else if (treeContainer.getTreeManager().isFiltered()) {

                            }
                        }
                    } else {

                        // node already selected: refresh only if the displayed panel does not match
                        if (treeContainer.getTreeManager().getContentContainer() instanceof TreeContainerBase
                                && info.getType() == 6
                                && AppSettings.contentPanel.testPanel instanceof TestcaseDetailsPanel) {

                            // Reselecting the current node normally does nothing, but here the
                            // panel is rebuilt. For a test in a TreeContainerBase while a
                            // TestcaseDetailsPanel is showing, a TreeFactoryImpl2 manager whose
                            // model reference is a TreeContainerBase builds a TestDetailsPanel.
                            refreshRightPanel(treeContainer.getTreeManager(), sNode);

                        } else if (treeContainer.getTreeManager().getContentContainer() instanceof SubCasePanel
                                && info.getType() == 7
                                && AppSettings.contentPanel.testPanel instanceof TestDetailsPanel) {

                            // For a testcase in a SubCasePanel while a TestDetailsPanel is
                            // showing, the rebuild yields a ReleaseContext or a
                            // TestcaseDetailsPanel, provided the SubCasePanel's owner is a
                            // TestTreeContainer.
                            refreshRightPanel(treeContainer.getTreeManager(), sNode);

                        } else {

                            // lastSelectedKey already equals this node's id, so nothing is updated
                            // here.
                            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[tree fact     ]  ", "######## skipped! node already selected so do not refresh right panel!");

                        }
                    }
                } else {

                    // With Shift or Ctrl held, none of the statements reached changes anything.
                    // The right panel, lastSelectedKey and the chosen node stay as they were.
                    if (modelKind == 7
                            && treeContainer.getTreeManager().getTreeRootType() == 12
                            && treeContainer.getTreeManager().getSelectedType() == 14) {

                    } else {

                        if (modelKind == 7
                                && treeContainer.getTreeManager().getTreeRootType() == 15) {

                        }
                    }
                }

            }
        }
    }

    /**
     * Is node still valid
     *
     * @param info the node to check
     * @return false if the node no longer exists in the database
     */
    private boolean isNodeStillValid(NodeInfo2 info) {

        // The database lookup is skipped, and the node counts as valid, in two cases: for a
        // DefectTreePanel when the first bug-tracking database type is not 1, and for a
        // RequirementTreeContainer when the first requirement database type is not 1.
        if (treeContainer.getTreeManager().getContentContainer() instanceof DefectTreePanel
                && AppSettings.bugTrackingDatabaseTypes[0] != 1) {

            // ignore

        } else if (treeContainer.getTreeManager().getContentContainer() instanceof RequirementTreeContainer
                && AppContext.requirementDatabaseTypes[0] != 1) {

            // ignore

        } else {

            // get table and key field name
            String tname = NodeInfo2.tableName(info.getType());
            // The table and key column come from the node type through NodeInfo2's static lookups,
            // so a type unknown to those lookups decides what is queried.
            String kname = NodeInfo2.idColumnName(info.getType());

            // exception for sub cases
            if (treeContainer.getTreeManager().getContentContainer() instanceof SubCasePanel
                    && info.getType() == 38) {

                // A type-38 node shown inside a SubCasePanel is looked up in table_case by
                // case_id, instead of the table its type maps to.
                tname = "table_case";
                kname = "case_id";

            }

            // check if node still exists in the database
            if (!TreeNodeUtils.checkNodeExistsByKey(treeContainer.getTreeManager().getContentContainer(), tname, kname, info)) {

                // node doesn't exists anymore
                return false;
            }
        }

        // Also returned when the lookup was skipped above. A false result therefore means that the
        // lookup ran and checkNodeExistsByKey reported no match.
        return true;
    }

    /**
     * refresh right panel
     *
     * @param token the tree manager of the selected node
     * @param sNode the selected node
     */
    public static void refreshRightPanel(ObjectTreeManager token, FilterableTreeNode sNode) {

        // The branch is chosen by the runtime class of the manager, tested in a fixed order, and
        // then by node type; a type with no case leaves the previous panel in place. Each handled
        // case follows the same order: cleanup() and getCore().removeAll() on the panel still
        // stored in the AppSettings.contentPanel field, then a new panel built from sNode is
        // stored in that field and passed with its split pane to refreshPropertyPanel. Cleanup
        // must come first, because after the assignment the old panel is no longer reachable from
        // here.
        NodeInfo2 sinfo = (NodeInfo2) sNode.getUserObject();

        // check all targets
        if (token instanceof SutTreePanel) { // ******   SUT   ****** //

            // SUT managers handle types 1, 3, 11 and 13, each replacing sutPanel in the SUT split
            // pane.
            switch (sinfo.getType()) {

                // project root
                case 1:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sut tree      ]  ", "refreshing Panel for root: " + sinfo.getName());
                    // refresh sut panel
                    AppSettings.contentPanel.sutPanel.cleanup();
                    AppSettings.contentPanel.sutPanel.getCore().removeAll();
                    // Across every manager branch, type 1 builds a RootNodeTabPanel and type 3
                    // builds a FolderDetailsPanel.
                    AppSettings.contentPanel.sutPanel = new RootNodeTabPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getSutSplitPane(), AppSettings.contentPanel.sutPanel);

                    break;

                // folder
                case 3:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sut tree      ]  ", "refreshing Panel for folder: " + sinfo.getName());
                    // refresh sut panel
                    AppSettings.contentPanel.sutPanel.cleanup();
                    AppSettings.contentPanel.sutPanel.getCore().removeAll();
                    AppSettings.contentPanel.sutPanel = new FolderDetailsPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getSutSplitPane(), AppSettings.contentPanel.sutPanel);

                    break;

                // sut tab panel
                case 11:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sut tree      ]  ", "refreshing Panel for sut: " + sinfo.getName());
                    // refresh sut panel
                    AppSettings.contentPanel.sutPanel.cleanup();
                    AppSettings.contentPanel.sutPanel.getCore().removeAll();
                    AppSettings.contentPanel.sutPanel = new MainWindow(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getSutSplitPane(), AppSettings.contentPanel.sutPanel);

                    break;

                // company: tabbed company panel
                case 13:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sut tree      ]  ", "refreshing Panel for company: " + sinfo.getName());
                    // refresh sut panel
                    AppSettings.contentPanel.sutPanel.cleanup();
                    AppSettings.contentPanel.sutPanel.getCore().removeAll();
                    AppSettings.contentPanel.sutPanel = new TabbedItemPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getSutSplitPane(), AppSettings.contentPanel.sutPanel);

                    break;
            }
        } else if (token instanceof RequirementTreeFactory) {

            // ******   Requirement   ****** //
            switch (sinfo.getType()) {

                // project root
                case 1:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[req tree      ]  ", "refreshing Panel for root: " + sinfo.getName());
                    // refresh requirement panel
                    AppSettings.contentPanel.requirementPanel.cleanup();
                    AppSettings.contentPanel.requirementPanel.getCore().removeAll();
                    AppSettings.contentPanel.requirementPanel = new RootNodeTabPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getRequirementSplitPane(), AppSettings.contentPanel.requirementPanel);

                    break;

                // folder
                case 3:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[req tree      ]  ", "refreshing Panel for folder: " + sinfo.getName());
                    // refresh requirement panel
                    AppSettings.contentPanel.requirementPanel.cleanup();
                    AppSettings.contentPanel.requirementPanel.getCore().removeAll();
                    AppSettings.contentPanel.requirementPanel = new FolderDetailsPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getRequirementSplitPane(), AppSettings.contentPanel.requirementPanel);

                    break;

                // requirement
                case 4:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[req tree      ]  ", "refreshing Panel for requirement: " + sinfo.getName());

                    // do the job depending upon user preferences
                    switch (AppSettings.requirementDatabaseTypes[0]) {

                        // For a requirement, the panel follows the first entry of
                        // AppSettings.requirementDatabaseTypes: 1 gives RequirementTabsPanel, 2
                        // gives RequirementDetailsPanel3, and 6, 8, 10, 13 or 16 give
                        // RequirementDetailsPanel. Any other value leaves the previous panel.
                        case 1:
                            AppSettings.contentPanel.requirementPanel.cleanup();
                            AppSettings.contentPanel.requirementPanel.getCore().removeAll();
                            AppSettings.contentPanel.requirementPanel = new RequirementTabsPanel(sNode);
                            AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getRequirementSplitPane(), AppSettings.contentPanel.requirementPanel);
                            break;

                        case 2:

                            AppSettings.contentPanel.requirementPanel.cleanup();
                            AppSettings.contentPanel.requirementPanel.getCore().removeAll();
                            AppSettings.contentPanel.requirementPanel = new RequirementDetailsPanel3(sNode);
                            AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getRequirementSplitPane(), AppSettings.contentPanel.requirementPanel);

                            break;

                        case 6:
                        case 8:
                        case 10:
                        case 13:
                        case 16:

                            AppSettings.contentPanel.requirementPanel.cleanup();
                            AppSettings.contentPanel.requirementPanel.getCore().removeAll();
                            AppSettings.contentPanel.requirementPanel = new RequirementDetailsPanel(sNode);
                            AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getRequirementSplitPane(), AppSettings.contentPanel.requirementPanel);
                            break;
                    }

                    break;
            }

            // ******   Specification   ****** //
        } else if (token instanceof CopyTreeFactory) {

            // CopyTreeFactory managers drive specificationPanel in the specification split pane
            // for types 1, 2, 3 and 5.
            switch (sinfo.getType()) {

                // Specification root
                case 1:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[spec tree     ]  ", "refreshing Panel for root: " + sinfo.getName());
                    // refresh specification panel
                    AppSettings.contentPanel.specificationPanel.cleanup();
                    AppSettings.contentPanel.specificationPanel.getCore().removeAll();
                    AppSettings.contentPanel.specificationPanel = new RootNodeTabPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getSpecificationSplitPane(), AppSettings.contentPanel.specificationPanel);

                    break;

                // category panel
                case 2:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[spec tree     ]  ", "refreshing Panel for category: " + sinfo.getName());
                    // refresh specification panel
                    AppSettings.contentPanel.specificationPanel.cleanup();
                    AppSettings.contentPanel.specificationPanel.getCore().removeAll();
                    AppSettings.contentPanel.specificationPanel = new CategoryPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getSpecificationSplitPane(), AppSettings.contentPanel.specificationPanel);

                    break;

                // folder
                case 3:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[spec tree     ]  ", "refreshing Panel for folder: " + sinfo.getName());
                    // refresh specification panel
                    AppSettings.contentPanel.specificationPanel.cleanup();
                    AppSettings.contentPanel.specificationPanel.getCore().removeAll();
                    AppSettings.contentPanel.specificationPanel = new FolderDetailsPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getSpecificationSplitPane(), AppSettings.contentPanel.specificationPanel);

                    break;

                case 5:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[spec tree     ]  ", "refreshing Panel for specification: " + sinfo.getName());
                    // refresh panel
                    AppSettings.contentPanel.specificationPanel.cleanup();
                    AppSettings.contentPanel.specificationPanel.getCore().removeAll();
                    AppSettings.contentPanel.specificationPanel = new ItemDetailPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getSpecificationSplitPane(), AppSettings.contentPanel.specificationPanel);

                    break;
            }


            // ******   Test   ****** //
        } else if (token instanceof TreeFactoryImpl2) {

            // Test managers replace testPanel directly for types 1, 2 and 3. For types 6 and 7 the
            // action depends on the manager's model reference, and several of those paths leave
            // testPanel untouched.
            switch (sinfo.getType()) {

                // project root
                case 1:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[test tree     ]  ", "refreshing Panel for root: " + sinfo.getName());
                    // refresh test panel
                    AppSettings.contentPanel.testPanel.cleanup();
                    AppSettings.contentPanel.testPanel.getCore().removeAll();
                    AppSettings.contentPanel.testPanel = new RootNodeTabPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getTestSplitPane(), AppSettings.contentPanel.testPanel);

                    break;

                case 2:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[test tree     ]  ", "refreshing Panel for category: " + sinfo.getName());
                    // refresh test panel
                    AppSettings.contentPanel.testPanel.cleanup();
                    AppSettings.contentPanel.testPanel.getCore().removeAll();
                    AppSettings.contentPanel.testPanel = new CategoryPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getTestSplitPane(), AppSettings.contentPanel.testPanel);

                    break;

                // folder branch
                case 3:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[test tree     ]  ", "refreshing Panel for folder: " + sinfo.getName());
                    // refresh test panel
                    AppSettings.contentPanel.testPanel.cleanup();
                    AppSettings.contentPanel.testPanel.getCore().removeAll();
                    AppSettings.contentPanel.testPanel = new FolderDetailsPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getTestSplitPane(), AppSettings.contentPanel.testPanel);

                    break;

                // test
                case 6:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[test tree     ]  ", "refreshing Panel for test: " + sinfo.getName());

                    // check where we come from
                    if (token.getTreeModelRef() instanceof TreeContainerBase) {

                        // A test from a TreeContainerBase gets a TestDetailsPanel. From a
                        // CTreePanel, only that panel's GUI builder is updated, with the node cast
                        // to TestNode. From a SessionDisplayPanel2 or any other source, only a
                        // trace is written.
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[test tree     ]  ", ">>> test from the sidebar test tree: " + sinfo.getName());

                        // refresh test panel
                        AppSettings.contentPanel.testPanel.cleanup();
                        AppSettings.contentPanel.testPanel.getCore().removeAll();
                        AppSettings.contentPanel.testPanel = new TestDetailsPanel(sNode);
                        AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getTestSplitPane(), AppSettings.contentPanel.testPanel);

                    } else if (token.getTreeModelRef() instanceof CTreePanel) {

                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[test tree     ]  ", ">>> test from a tree panel (manual launcher): " + sinfo.getName());

                        // update general information panel
                        ((CTreePanel) token.getTreeModelRef()).getGuiBuilder().updateTestPanel((TestNode) sinfo);

                    } else if (token.getTreeModelRef() instanceof SessionDisplayPanel2) {

                        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test tree     ]  ", ">>> nothing to do");
                    } else {

                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[test tree     ]  ", ">>> test from an unknown source!" + token.getTreeModelRef());
                    }

                    break;

                // testcase
                case 7:
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[test tree     ]  ", "refreshing Panel for testcase: " + sinfo.getName());

                    // check where we come from
                    if (token.getTreeModelRef() instanceof SubCasePanel) {

                        // A testcase from a SubCasePanel gets a new panel only when that panel's
                        // owner is a TestTreeContainer. A SessionDisplayPanel2 owner or any other
                        // owner leads only to a trace.
                        if (((SubCasePanel) token.getTreeModelRef()).getOwner() instanceof TestTreeContainer) {

                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[test tree     ]  ", ">>> testcase from the sidebar test tree: " + sinfo.getName());

                            // refresh test panel
                            AppSettings.contentPanel.testPanel.cleanup();
                            AppSettings.contentPanel.testPanel.getCore().removeAll();

                            // Reusable testcases get a ReleaseContext and others a
                            // TestcaseDetailsPanel; the user object is cast to TestNode to ask.
                            if (((TestNode) sinfo).isReusable()) {

                                AppSettings.contentPanel.testPanel = new ReleaseContext(sNode);

                            } else {

                                AppSettings.contentPanel.testPanel = new TestcaseDetailsPanel(sNode);
                            }

                            AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getTestSplitPane(), AppSettings.contentPanel.testPanel);

                        } else if (((SubCasePanel) token.getTreeModelRef()).getOwner() instanceof SessionDisplayPanel2) {

                            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test tree     ]  ", ">>> nothing to do");

                        } else {

                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[test tree     ]  ", ">>> testcase from an unknown source!");
                        }

                    } else if (token.getTreeModelRef() instanceof CTreePanel) {

                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[test tree     ]  ", ">>> testcase from a tree panel (manual launcher): " + sinfo.getName());

                        ((CTreePanel) token.getTreeModelRef()).getGuiBuilder().updateTestcasePanel((TestNode) sinfo);
                    }

                    break;
            }

            // ******   Campaign   ****** //
        } else if (token instanceof CampTreeFactory) {

            // Campaign managers handle types 1, 3, 8, 9, 25 and 35, replacing campaignPanel in the
            // campaign split pane.
            switch (sinfo.getType()) {

                case 1:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[campaign tree ]  ", "refreshing Panel for root: " + sinfo.getName());
                    // refresh campaign panel
                    AppSettings.contentPanel.campaignPanel.cleanup();
                    AppSettings.contentPanel.campaignPanel.getCore().removeAll();
                    AppSettings.contentPanel.campaignPanel = new RootNodeTabPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getCampaignSplitPane(), AppSettings.contentPanel.campaignPanel);

                    break;

                case 3:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[campaign tree ]  ", "refreshing Panel for folder: " + sinfo.getName());

                    AppSettings.contentPanel.campaignPanel.cleanup();
                    AppSettings.contentPanel.campaignPanel.getCore().removeAll();
                    AppSettings.contentPanel.campaignPanel = new FolderDetailsPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getCampaignSplitPane(), AppSettings.contentPanel.campaignPanel);

                    break;

                case 8:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[campaign tree ]  ", "refreshing Panel for campaign: " + sinfo.getName());
                    // refresh campaign panel
                    AppSettings.contentPanel.campaignPanel.cleanup();
                    AppSettings.contentPanel.campaignPanel.getCore().removeAll();
                    AppSettings.contentPanel.campaignPanel = new CampaignResultsPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getCampaignSplitPane(), AppSettings.contentPanel.campaignPanel);

                    break;

                case 9:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[campaign tree ]  ", "refreshing Panel for campaignsession: " + sinfo.getName());
                    // refresh campaign panel
                    AppSettings.contentPanel.campaignPanel.cleanup();
                    AppSettings.contentPanel.campaignPanel.getCore().removeAll();
                    AppSettings.contentPanel.campaignPanel = new Campaign(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getCampaignSplitPane(), AppSettings.contentPanel.campaignPanel);

                    break;

                case 25:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[campaign tree ]  ", "refreshing Panel for schedule: " + sinfo.getName());

                    // refresh campaign panel
                    AppSettings.contentPanel.campaignPanel.cleanup();
                    AppSettings.contentPanel.campaignPanel.getCore().removeAll();
                    AppSettings.contentPanel.campaignPanel = new ScheduleItemTabs(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getCampaignSplitPane(), AppSettings.contentPanel.campaignPanel);

                    break;

                case 35:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[campaign tree ]  ", "refreshing Panel for exploratory session: " + sinfo.getName());
                    // refresh campaign panel
                    AppSettings.contentPanel.campaignPanel.cleanup();
                    AppSettings.contentPanel.campaignPanel.getCore().removeAll();
                    AppSettings.contentPanel.campaignPanel = new TabbedOwner(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getCampaignSplitPane(), AppSettings.contentPanel.campaignPanel);

                    break;
            }

            // ******   Defect   ****** //
        } else if (token instanceof DefectTreeFactory) {

            // Defect managers handle types 1, 3 and 10, replacing defectPanel in the defect split
            // pane.
            switch (sinfo.getType()) {

                case 1:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[defect tree   ]  ", "refreshing Panel for root: " + sinfo.getName());
                    // refresh defect panel
                    AppSettings.contentPanel.defectPanel.cleanup();
                    AppSettings.contentPanel.defectPanel.getCore().removeAll();
                    AppSettings.contentPanel.defectPanel = new RootNodeTabPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getDefectSplitPane(), AppSettings.contentPanel.defectPanel);

                    break;

                case 3:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[defect tree   ]  ", "refreshing Panel for folder: " + sinfo.getName());
                    // refresh defect panel
                    AppSettings.contentPanel.defectPanel.cleanup();
                    AppSettings.contentPanel.defectPanel.getCore().removeAll();
                    AppSettings.contentPanel.defectPanel = new FolderDetailsPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getDefectSplitPane(), AppSettings.contentPanel.defectPanel);

                    break;

                case 10:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[defect tree   ]  ", "refreshing Panel for defect: " + sinfo.getName());

                    // do the job depending upon user preferences
                    switch (AppSettings.bugTrackingDatabaseTypes[0]) {

                        // The integrated module (1) and the generic connector (2) read the defect
                        // from the database; values 3 to 16 ask the connector's engine.
                        case 1:
                            // Values of the first bug-tracking database type outside 1 to 16 match
                            // no case and keep the previous defect panel. Values 2 through 16 all
                            // build the same DefectDetailPanel.
                            AppSettings.contentPanel.defectPanel.cleanup();
                            AppSettings.contentPanel.defectPanel.getCore().removeAll();
                            AppSettings.contentPanel.defectPanel = new DefectDetailsPanel(sNode);
                            AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getDefectSplitPane(), AppSettings.contentPanel.defectPanel);
                            break;

                        case 2:
                            AppSettings.contentPanel.defectPanel.cleanup();
                            AppSettings.contentPanel.defectPanel.getCore().removeAll();
                            AppSettings.contentPanel.defectPanel = new DefectDetailPanel(sNode);
                            AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getDefectSplitPane(), AppSettings.contentPanel.defectPanel);
                            break;

                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                            AppSettings.contentPanel.defectPanel.cleanup();
                            AppSettings.contentPanel.defectPanel.getCore().removeAll();
                            AppSettings.contentPanel.defectPanel = new DefectDetailPanel(sNode);
                            AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getDefectSplitPane(), AppSettings.contentPanel.defectPanel);
                            break;
                    }

                    break;
            }

            // ******   Project   ****** //
        } else if (token instanceof ProjectTreeFactory) {

            // Project managers handle types 1, 3, 26, 27, 28 and 29, replacing projectPanel in the
            // project split pane.
            switch (sinfo.getType()) {

                case 1:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[proj tree     ]  ", "refreshing Panel for root: " + sinfo.getName());
                    // refresh project panel
                    AppSettings.contentPanel.projectPanel.cleanup();
                    AppSettings.contentPanel.projectPanel.getCore().removeAll();
                    AppSettings.contentPanel.projectPanel = new RootNodeTabPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getProjectSplitPane(), AppSettings.contentPanel.projectPanel);

                    break;

                // Types 3 and 29 share this case and both get a FolderDetailsPanel.
                case 3:
                case 29:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[proj tree     ]  ", "refreshing Panel for folder: " + sinfo.getName());
                    // refresh project panel
                    AppSettings.contentPanel.projectPanel.cleanup();
                    AppSettings.contentPanel.projectPanel.getCore().removeAll();
                    AppSettings.contentPanel.projectPanel = new FolderDetailsPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getProjectSplitPane(), AppSettings.contentPanel.projectPanel);

                    break;

                case 26:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[proj tree     ]  ", "refreshing Panel for project: " + sinfo.getName());
                    // refresh project panel
                    AppSettings.contentPanel.projectPanel.cleanup();
                    AppSettings.contentPanel.projectPanel.getCore().removeAll();
                    AppSettings.contentPanel.projectPanel = new MainWindow2(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getProjectSplitPane(), AppSettings.contentPanel.projectPanel);

                    break;

                case 27:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[proj tree     ]  ", "refreshing Panel for task: " + sinfo.getName());

                    // refresh project panel
                    AppSettings.contentPanel.projectPanel.cleanup();
                    AppSettings.contentPanel.projectPanel.getCore().removeAll();
                    AppSettings.contentPanel.projectPanel = new TabbedDetailsPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getProjectSplitPane(), AppSettings.contentPanel.projectPanel);

                    break;

                case 28:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[proj tree     ]  ", "refreshing Panel for sprint: " + sinfo.getName());

                    // refresh project panel
                    AppSettings.contentPanel.projectPanel.cleanup();
                    AppSettings.contentPanel.projectPanel.getCore().removeAll();
                    AppSettings.contentPanel.projectPanel = new SprintTabs(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getProjectSplitPane(), AppSettings.contentPanel.projectPanel);

                    break;
            }

            // ******   User   ****** //
        } else if (token instanceof UserTreeFact) {

            // User managers handle types 1, 3, 12, 13 and 33, replacing userPanel in the user
            // split pane.
            switch (sinfo.getType()) {

                case 1:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[user tree     ]  ", "refreshing Panel for root: " + sinfo.getName());
                    // refresh user panel
                    AppSettings.contentPanel.userPanel.cleanup();
                    AppSettings.contentPanel.userPanel.getCore().removeAll();
                    AppSettings.contentPanel.userPanel = new RootNodeTabPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getUserSplitPane(), AppSettings.contentPanel.userPanel);

                    break;

                case 3:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[user tree     ]  ", "refreshing Panel for folder: " + sinfo.getName());
                    // refresh user panel
                    AppSettings.contentPanel.userPanel.cleanup();
                    AppSettings.contentPanel.userPanel.getCore().removeAll();
                    AppSettings.contentPanel.userPanel = new FolderDetailsPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getUserSplitPane(), AppSettings.contentPanel.userPanel);

                    break;

                // user panel
                case 12:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[user tree     ]  ", "refreshing Panel for user: " + sinfo.getName());
                    // refresh user panel
                    AppSettings.contentPanel.userPanel.cleanup();
                    AppSettings.contentPanel.userPanel.getCore().removeAll();
                    AppSettings.contentPanel.userPanel = new UserTabsPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getUserSplitPane(), AppSettings.contentPanel.userPanel);

                    break;

                // company: tabbed company panel
                case 13:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[user tree     ]  ", "refreshing Panel for company: " + sinfo.getName());
                    // refresh user panel
                    AppSettings.contentPanel.userPanel.cleanup();
                    AppSettings.contentPanel.userPanel.getCore().removeAll();
                    AppSettings.contentPanel.userPanel = new TabbedItemPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getUserSplitPane(), AppSettings.contentPanel.userPanel);

                    break;

                // usergroup: tabbed usergroup panel
                case 33:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[user tree     ]  ", "refreshing Panel for usergroup: " + sinfo.getName());
                    // refresh user panel
                    AppSettings.contentPanel.userPanel.cleanup();
                    AppSettings.contentPanel.userPanel.getCore().removeAll();
                    AppSettings.contentPanel.userPanel = new TreeTableNodeWrapper(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getUserSplitPane(), AppSettings.contentPanel.userPanel);

                    break;

            }

            // ******   Asset   *******
        } else if (token instanceof TreePanelFactory) {

            // Asset managers handle types 1, 3, 37, 38, 39 and 40 in the asset split pane.
            switch (sinfo.getType()) {

                case 1:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[ass tree      ]  ", "refreshing Panel for root: " + sinfo.getName());
                    // refresh asset panel
                    AppSettings.contentPanel.assetPanel.cleanup();
                    AppSettings.contentPanel.assetPanel.getCore().removeAll();
                    AppSettings.contentPanel.assetPanel = new RootNodeTabPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getAssetSplitPane(), AppSettings.contentPanel.assetPanel);

                    break;

                case 3:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[ass tree      ]  ", "refreshing Panel for folder: " + sinfo.getName());
                    // refresh asset panel
                    AppSettings.contentPanel.assetPanel.cleanup();
                    AppSettings.contentPanel.assetPanel.getCore().removeAll();
                    AppSettings.contentPanel.assetPanel = new FolderDetailsPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getAssetSplitPane(), AppSettings.contentPanel.assetPanel);

                    break;

                case 37:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[ass tree      ]  ", "refreshing Panel for asset: " + sinfo.getName());
                    // refresh asset panel
                    AppSettings.contentPanel.assetPanel.cleanup();
                    AppSettings.contentPanel.assetPanel.getCore().removeAll();
                    AppSettings.contentPanel.assetPanel = new ObjectDetailsPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getAssetSplitPane(), AppSettings.contentPanel.assetPanel);

                    break;

                // Type 38 is also the type that isNodeStillValid redirects to table_case when the
                // node sits in a SubCasePanel.
                case 38:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[ass tree      ]  ", "refreshing Panel for reusable testcase: " + sinfo.getName());
                    // refresh asset panel
                    AppSettings.contentPanel.assetPanel.cleanup();
                    AppSettings.contentPanel.assetPanel.getCore().removeAll();
                    AppSettings.contentPanel.assetPanel = new ConfigPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getAssetSplitPane(), AppSettings.contentPanel.assetPanel);

                    break;

                case 39:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[ass tree      ]  ", "refreshing Panel for reusable step: " + sinfo.getName());
                    // refresh asset panel
                    AppSettings.contentPanel.assetPanel.cleanup();
                    AppSettings.contentPanel.assetPanel.getCore().removeAll();
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getAssetSplitPane(), AppSettings.contentPanel.assetPanel);

                    break;

                case 40:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[ass tree      ]  ", "refreshing Panel for reusable check: " + sinfo.getName());
                    // refresh asset panel
                    AppSettings.contentPanel.assetPanel.cleanup();
                    AppSettings.contentPanel.assetPanel.getCore().removeAll();
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getAssetSplitPane(), AppSettings.contentPanel.assetPanel);

                    break;

            }

            // ******   Agent   *******
        } else if (token instanceof AgentTreeFactory) {

            // Agent managers handle types 1, 3 and 24, replacing agentPanel in the agent split
            // pane.
            switch (sinfo.getType()) {

                case 1:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[agent tree    ]  ", "refreshing Panel for root: " + sinfo.getName());
                    // refresh agent panel
                    AppSettings.contentPanel.agentPanel.cleanup();
                    AppSettings.contentPanel.agentPanel.getCore().removeAll();
                    AppSettings.contentPanel.agentPanel = new RootNodeTabPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getAgentSplitPane(), AppSettings.contentPanel.agentPanel);

                    break;

                case 3:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[agent tree    ]  ", "refreshing Panel for folder: " + sinfo.getName());
                    // refresh agent panel
                    AppSettings.contentPanel.agentPanel.cleanup();
                    AppSettings.contentPanel.agentPanel.getCore().removeAll();
                    AppSettings.contentPanel.agentPanel = new FolderDetailsPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getAgentSplitPane(), AppSettings.contentPanel.agentPanel);

                    break;

                case 24:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[agent tree    ]  ", "refreshing Panel for agent: " + sinfo.getName());
                    // refresh agent panel
                    AppSettings.contentPanel.agentPanel.cleanup();
                    AppSettings.contentPanel.agentPanel.getCore().removeAll();
                    AppSettings.contentPanel.agentPanel = new ItemDetailPanel3(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getAgentSplitPane(), AppSettings.contentPanel.agentPanel);
                    break;
            }

            // ******   Document   *******
        } else if (token instanceof DocumentFolderMover) {

            // DocumentFolderMover managers drive documentPanel for types 1, 3 and 30.
            switch (sinfo.getType()) {

                case 1:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[doc tree      ]  ", "refreshing Panel for root: " + sinfo.getName());
                    // refresh document panel
                    AppSettings.contentPanel.documentPanel.cleanup();
                    AppSettings.contentPanel.documentPanel.getCore().removeAll();
                    AppSettings.contentPanel.documentPanel = new RootNodeTabPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getDocumentSplitPane(), AppSettings.contentPanel.documentPanel);
                    break;

                case 3:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[doc tree      ]  ", "refreshing Panel for folder: " + sinfo.getName());
                    // refresh document panel
                    AppSettings.contentPanel.documentPanel.cleanup();
                    AppSettings.contentPanel.documentPanel.getCore().removeAll();
                    AppSettings.contentPanel.documentPanel = new FolderDetailsPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getDocumentSplitPane(), AppSettings.contentPanel.documentPanel);

                    break;

                case 30:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[doc tree      ]  ", "refreshing Panel for document: " + sinfo.getName());

                    // refresh document panel
                    AppSettings.contentPanel.documentPanel.cleanup();
                    AppSettings.contentPanel.documentPanel.getCore().removeAll();
                    AppSettings.contentPanel.documentPanel = new ItemDetailsPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getDocumentSplitPane(), AppSettings.contentPanel.documentPanel);

                    break;
            }

            // ******   Report   *******
        } else if (token instanceof TreeTableFactory) {

            // TreeTableFactory managers drive reportPanel in the SQL report split pane for types
            // 1, 3 and 34.
            switch (sinfo.getType()) {

                // root node only
                case 1:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[rep tree      ]  ", "refreshing Panel for root: " + sinfo.getName());
                    // refresh report panel
                    AppSettings.contentPanel.reportPanel.cleanup();
                    AppSettings.contentPanel.reportPanel.getCore().removeAll();
                    AppSettings.contentPanel.reportPanel = new RootNodeTabPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getSqlReportSplitPane(), AppSettings.contentPanel.reportPanel);

                    break;

                case 3:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[rep tree      ]  ", "refreshing Panel for folder: " + sinfo.getName());
                    // refresh report panel
                    AppSettings.contentPanel.reportPanel.cleanup();
                    AppSettings.contentPanel.reportPanel.getCore().removeAll();
                    AppSettings.contentPanel.reportPanel = new FolderDetailsPanel(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getSqlReportSplitPane(), AppSettings.contentPanel.reportPanel);

                    break;

                case 34:

                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[rep tree      ]  ", "refreshing Panel for sqlReport: " + sinfo.getName());
                    // refresh report panel
                    AppSettings.contentPanel.reportPanel.cleanup();
                    AppSettings.contentPanel.reportPanel.getCore().removeAll();
                    AppSettings.contentPanel.reportPanel = new ItemDetailsPanel3(sNode);
                    AppSettings.contentPanel.refreshPropertyPanel(AppSettings.contentPanel.getSqlReportSplitPane(), AppSettings.contentPanel.reportPanel);
                    break;
            }
        }
    }

    /**
     * Show popup menu
     *
     * @param c the component in which the menu is shown
     * @param x x
     * @param y y
     */
    private void showPopupMenu(Component c, int x, int y) {

        // Stays null when modelKind matches no case, including -1, and then no menu is shown.
        FilterPanel ctp = null;

        // The toolbar comes from the panel currently stored for this kind in
        // AppSettings.contentPanel. On a right click, onNodeSelected runs first and may just have
        // replaced that panel, so the menu is taken from the freshly stored one.
        switch (modelKind) {

            case 1:
                ctp = AppSettings.contentPanel.userPanel.getPanelToolbar();
                break;
            case 2:
                ctp = AppSettings.contentPanel.sutPanel.getPanelToolbar();
                break;
            case 3:
                ctp = AppSettings.contentPanel.agentPanel.getPanelToolbar();
                break;
            case 4:
                ctp = AppSettings.contentPanel.requirementPanel.getPanelToolbar();
                break;
            case 5:
                ctp = AppSettings.contentPanel.specificationPanel.getPanelToolbar();
                break;
            case 6:
                ctp = AppSettings.contentPanel.projectPanel.getPanelToolbar();
                break;
            case 7:
                ctp = AppSettings.contentPanel.testPanel.getPanelToolbar();
                break;
            case 8:
                ctp = AppSettings.contentPanel.campaignPanel.getPanelToolbar();
                break;
            case 9:
                ctp = AppSettings.contentPanel.defectPanel.getPanelToolbar();
                break;
            case 10:
                ctp = AppSettings.contentPanel.documentPanel.getPanelToolbar();
                break;
            case 11:
                ctp = AppSettings.contentPanel.reportPanel.getPanelToolbar();
                break;
            case 12:
                ctp = AppSettings.contentPanel.assetPanel.getPanelToolbar();
                break;
        }

        // Both the toolbar and its menu are checked for null; if either is missing, the press
        // shows nothing.
        if (ctp != null) {

            JPopupMenu jpop = ctp.getPopupMenu();

            if (jpop != null) {

                // x and y are relative to c, the component that received the press; the caller has
                // already added 10 to y.
                jpop.show(c, x, y);
            }
        }
    }
}
