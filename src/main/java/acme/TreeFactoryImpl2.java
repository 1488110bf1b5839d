package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CAssignmentDescriptor;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.ui.CScrollPane;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xlauncher.tree_step_manual.CTreePanel;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used to prepare and build the test tree.
 * It does all the initializations, fills the tables, create the subtables.
 */
public class TreeFactoryImpl2 extends ObjectTreeManager implements NumericValues, IConstantsResults {

    /**
     * Created only when the container is one of the panel kinds checked in buildTree; it stays
     * null for every other container.
     */
    public TreeExpansionTracker5 treeExpansionHandler;

    private JSplitPane splitPane;
    private boolean compactMode;
    private SubSessionPanel campaignPanel;
    private SubCasePanel detailPanel;
    // root and search index of the sub tree shown below the main tree (test cases or results)
    private FilterableTreeNode subRootNode;
    // the column model of this tree, also held as the base class treeAccess
    private TestTreeTableModel tm;
    private Hashtable subSearchIndex;

    /**
     * All three ids start at -1, meaning not yet set. onNodeChanged asks for per-cell status only
     * when rowId is above 0 and columnId is 0 or more, so the defaults lead to the whole-row
     * query.
     */
    private int nodeId = -1;
    private int rowId = -1;
    private int columnId = -1;

    // set by the sub-case panel before the build: the tree is opened fully once it is finished
    private boolean expanded = false;

    /**
     * Constructor of the class
     * @param context The container of the tree
     */
    public TreeFactoryImpl2(TreeSpecHost context) {
        // The context must be set before buildTree runs, because buildTree decides renderers,
        // listeners and divider handling by the context's class.
        super();
        this.context = context;
    }

    /**
     * Builds the tree with an empty list of filter types.
     * @param type Represents the root type of the tree
     * @param types The type of the bottom subtable
     * @param states The state used when updating the subtable
     * @param root The root node of the tree to display
     * @param nodeIndex The index of all the nodes
     * @param searchIndex The index of all searchable nodes
     */
    public void buildTree(short type, short types, short states, FilterableTreeNode root, Hashtable nodeIndex, Hashtable searchIndex) {

        // Delegates with an empty filter-type vector, so renderers and editors that take
        // filterTypes get an empty list rather than null.
        buildTree(type, types, states, new Vector(), root, nodeIndex, searchIndex);

    }

    public void buildTree(short type, short types, short states, Vector filterTypes, FilterableTreeNode root, Hashtable nodeIndex, Hashtable searchIndex) {

        // Delegates with a null extraTypes vector.
        buildTree(type, types, states, filterTypes, root, null, nodeIndex, searchIndex);

    }

    /**
     * Builds the tree with the last 10 parameters set to null.
     * @param type Represents the root type of the tree
     * @param types The type of the bottom subtable
     * @param states The state used when updating the subtable
     * @param root The root node of the tree to display
     * @param nodeIndex The index of all the nodes
     */
    public void buildTree(short type, short types, short states, Vector filterTypes, FilterableTreeNode root, Vector extraTypes, Hashtable nodeIndex, Hashtable searchIndex) {

        // All the column descriptions are passed as null. They are only read when the root type is
        // 19, so callers building a type 19 tree must use the full overload.
        buildTree(type, types, states, filterTypes, root, extraTypes, nodeIndex, searchIndex, null, null, null, null, null, null, null, null, null, null);

    }

    public void buildTree(short type, short types, short state, Vector filterTypes, FilterableTreeNode root, Vector extraTypes, Hashtable nodeIndex, Hashtable searchIndex, String[] columnNames, String[] getterNames, String[] setterNames, String[] sorterNames, Class[] columnClasses, int[] preferedWidths, int[] minWidths, int[] maxWidths, Class[] rendererClasses, Class[] editorClasses) {

        // Builds the tree table, the toolbar and, for some bottom types, a split pane with a
        // sub-panel below. Later calls to onNodeChanged depend on splitPane having been created
        // here.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[test tree fact]  ", "   > building tree...");

        this.rootType = type;
        this.allowedTypes = filterTypes;
        this.rootNode = root;
        this.extraTypes = extraTypes;
        this.nodeIndex = nodeIndex;
        this.searchIndex = searchIndex;
        this.selectedType = types;
        this.selectedState = state;

        // Compact mode is fixed for the life of the tree. It is passed to every renderer, and it
        // stops this method from installing any cell editors.
        compactMode = (type == 2 || type == 8 || type == 16 || type == 10);
        if (type == 19){
          // Only type 19 takes its columns from the caller. Every other type lets TestTreeTableModel
          // choose its own columns from the type.
          treeAccess = tm = new TestTreeTableModel(type, columnNames, getterNames, setterNames, sorterNames, columnClasses, preferedWidths, minWidths, maxWidths, rendererClasses, editorClasses);
        } else {
          treeAccess = tm = new TestTreeTableModel(type);
        }  // if

        // The comparator is given the same column model it sorts, so it has to be set before the
        // root is attached.
        tm.setComparator(new NodeColumnComparator(tm));
        tm.setRoot(root);

        // Types 8, 7 and 14 keep the counts they arrive with. For every other type the counts on
        // inner nodes are recomputed from the leaves before the view is built.
        if (type != 8 && type != 7 && type != 14) {
          propagateStats(this.rootNode);
        }

        treeView = new FactTable(tm, this);

        // Only these root types allow several separate ranges of rows to be selected. The others
        // allow a single contiguous range.
        if (type == 12 || type == 13 || type == 1 || type == 7) {
            treeView.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        } else {
            treeView.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        }

        //no reodering of stuff
        treeView.getTableHeader().setReorderingAllowed(false);

        //the table columns will adjust when the tree is expand/collapsed
        treeView.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        // Types 7, 8 and 14 hide the root. The same three types also miss out on the flags added
        // to hooks[0] at 250, so the two lists should change together.
        if (type == 7 || type == 8 || type == 14) {
            treeView.getTree().setRootVisible(false);
        } else {
            treeView.getTree().setRootVisible(true);
        }

        // The width arrays of TestTreeTableModel must hold at least getColumnCount() entries, or this
        // loop throws.
        for (int i = 0; i < tm.getColumnCount(); i++) {
            treeView.getColumnModel().getColumn(i).setPreferredWidth(tm.getPreferredWidths()[i]);
            treeView.getColumnModel().getColumn(i).setMinWidth(tm.getMinimumWidths()[i]);
            treeView.getColumnModel().getColumn(i).setMaxWidth(tm.getMaximumWidths()[i]);
        }

        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test tree fact]  ", "setting renderer for the tree...");
        treeView.getTree().setUI(new TreeRowPainter((short) 7, compactMode));

        // These container classes get the second node renderer and an expansion tracker. Any other
        // container gets the first renderer and a mouse handler instead, so the two kinds never
        // receive both.
        if (context instanceof com.zenrano.xstudio.gui.TestTreeContainer || context instanceof SubCasePanel || context instanceof CampaignTestsPanel
                || context instanceof SessionDisplayPanel2 || context instanceof SelectableTreePanel3 || context instanceof CTreePanel) {

            treeView.getTree().setCellRenderer(new TestNodeRenderer2(compactMode));
            treeExpansionHandler = new TreeExpansionTracker5(context);
            treeView.getTree().addTreeExpansionListener(treeExpansionHandler);
        } else {
            treeView.getTree().setCellRenderer(new TestNodeRenderer(compactMode));

            TreeMouseHandler mouseHandler = new TreeMouseHandler(this);
            treeView.addMouseListener(mouseHandler);
            treeView.addMouseMotionListener(mouseHandler);

        }
        Class currentRenderer;
        // Renderer and editor classes are matched by exact class identity. A subclass, or a class
        // not listed here, installs nothing, and the column keeps the table's default renderer. A
        // null entry is skipped as well.
        for (int i = 0; i < tm.getColumnCount(); i++) {
            currentRenderer = tm.getRendererClasses()[i];

            if (currentRenderer != null) {
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test tree fact]  ", "setting renderer for column " + i + "...");
                if (currentRenderer == CheckboxCellRenderer.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new CheckboxCellRenderer(treeView, compactMode, selectStateMode));
                } else if (currentRenderer == CheckboxTableRenderer.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new CheckboxTableRenderer(treeView, compactMode));
                } else if (currentRenderer == CheckBoxCellRenderer.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new CheckBoxCellRenderer(treeView, compactMode));
                } else if (currentRenderer == RadioCellRenderer.class) {
                    // Only the radio renderer also receives the filter and extra type vectors
                    // along with this factory.
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new RadioCellRenderer(treeView, filterTypes, this, extraTypes, compactMode));
                } else if (currentRenderer == StatsCellRenderer4.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new StatsCellRenderer4(treeView, tm, compactMode));
                } else if (currentRenderer == NodeCellRenderer.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new NodeCellRenderer(treeView, tm, compactMode));
                } else if (currentRenderer == TreeTableCellRenderer.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new TreeTableCellRenderer(treeView, tm));
                } else if (currentRenderer == PriorityCellRenderer.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new PriorityCellRenderer(treeView, tm, compactMode));
                } else if (currentRenderer == CountEditor.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new CountEditor(treeView, compactMode));
                } else if (currentRenderer == CountRenderer.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new CountRenderer(treeView, compactMode));
                } else if (currentRenderer == RetestCellRenderer.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new RetestCellRenderer(treeView, compactMode));
                } else if (currentRenderer == TypeRenderer.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new TypeRenderer(treeView, compactMode));
                } else if (currentRenderer == ModifyResultCellRenderer.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new ModifyResultCellRenderer(treeView, compactMode));
                } else if (currentRenderer == ShowDetailsCellRenderer.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new ShowDetailsCellRenderer(treeView, compactMode));
                } else if (currentRenderer == StatsCellRenderer5.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new StatsCellRenderer5(treeView, compactMode));
                } else if (currentRenderer == StatsCellRenderer2.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new StatsCellRenderer2(treeView, compactMode));
                } else if (currentRenderer == IdsCellRenderer.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new IdsCellRenderer(treeView, compactMode));
                } else if (currentRenderer == NodeCellRenderer3.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new NodeCellRenderer3(treeView, compactMode));
                } else if (currentRenderer == LabelCellRenderer.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new LabelCellRenderer(treeView, compactMode));
                } else if (currentRenderer == ProgressCellRenderer3.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new ProgressCellRenderer3(treeView, compactMode));
                } else if (currentRenderer == CoverageCellRenderer.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new CoverageCellRenderer(treeView, compactMode));
                } else if (currentRenderer == PriorityCellRenderer3.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new PriorityCellRenderer3(treeView, compactMode));
                } else if (currentRenderer == OperatorCellRenderer.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new OperatorCellRenderer(treeView, compactMode));
                } else if (currentRenderer == PriorCellRenderer.class) {
                    treeView.getColumnModel().getColumn(i).setCellRenderer(new PriorCellRenderer(treeView, compactMode));
                }
            }
            //we indicate that we want to use that renderer in an editable way
            if (!compactMode) {
                // Editor classes are read from the same index as the renderer above. The array
                // must be as long as the column count even in columns that have no editor.
                currentRenderer = tm.getEditorClasses()[i];

                if (currentRenderer != null) {
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test tree fact]  ", "setting editor for column " + i + "...");
                    if (currentRenderer == CheckBoxCellEditor.class) {
                        treeView.getColumnModel().getColumn(i).setCellEditor(new CheckBoxCellEditor(treeView, this));
                    } else if (currentRenderer == CheckboxCellEditor3.class) {
                        treeView.getColumnModel().getColumn(i).setCellEditor(new CheckboxCellEditor3(treeView, this));
                    } else if (currentRenderer == ActionEditor.class) {
                        treeView.getColumnModel().getColumn(i).setCellEditor(new ActionEditor(treeView, filterTypes, this, extraTypes, compactMode));
                    } else if (currentRenderer == TamperResultEditor.class) {
                        treeView.getColumnModel().getColumn(i).setCellEditor(new TamperResultEditor(treeView, this, compactMode));
                    } else if (currentRenderer == ProgressRenderer.class) {
                        treeView.getColumnModel().getColumn(i).setCellEditor(new ProgressRenderer(treeView, this, compactMode));
                    }
                }
            }
        }

        // The viewport background follows compact mode, so rows that do not fill the view match
        // the tree's painted background.
        scrollPane = new CScrollPane(AppContext.scaleX, treeView);
        scrollPane.getViewport().setBackground(TreeRowPainter.backgroundColor(compactMode));

        // options offered by the tree's toolbar and menus, as bit flags per hook
        long[] hooks = new long[25];
        if (type == 7) {
            hooks[0] += 16384L;
        }
        if (type != 7 && type != 8 && type != 14) {
            hooks[0] += 1L;
            hooks[0] += 2L;
            hooks[0] += 8L;
        }
        if (AppSettings.bugTrackingEnabled && (type == 12 || type == 13 || type == 15)) {
            hooks[0] += 4096L;
            hooks[0] += 8192L;
        }
        if (type == 0 || type == 3 || type == 4 || type == 5 || type == 11 || type == 2 || type == 9) {
            hooks[24] += 1L;
        }
        // These flags need both one of these root types and permission 703. The two flags inside
        // are added only when the lifecycle option is also switched on.
        if ((type == 0 || type == 3 || type == 4 || type == 5) && AppSettings.hasPermission(703)) {
            hooks[24] += 2L;
            hooks[24] += 4L;
            hooks[24] += 8L;
            hooks[24] += 16L;
            hooks[24] += 32L;
            hooks[24] += 64L;
            if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
                hooks[24] += 128L;
                hooks[24] += 256L;
            }
            hooks[24] += 512L;
            hooks[24] += 1024L;
            hooks[24] += 2048L;
            hooks[24] += 4096L;
        }
        if ((type == 0 || type == 3 || type == 4 || type == 5 || type == 1) && AppSettings.hasPermission(611)) {
            hooks[0] += 16L;
        }
        if (type == 19) {
            hooks[20] += 262144L;
            hooks[20] += 524288L;
        }
        if (context instanceof com.zenrano.xstudio.gui.TestTreeContainer) {
            hooks[1] += 64L;
        }
        // This flag is added for every tree type and every container.
        hooks[16] += 512L;

        /** We create the toolbar with everything we chose to add */

        if (AppContext.showGrid || context instanceof LauncherStatus) {
            // The filter panel exists when showGrid is true (the client) and on the manual
            // launchers' bug generation screens (LauncherStatus), which use it in the agent too.
            // getTreeLayout returns null otherwise; every later use of panelState here is guarded
            // by the same condition.
            panelState = new FilterPanel(context, hooks, (short) 7, searchIndex);
            if (type == 2) {
                // Type 2 trees get a reduced action set.
                panelState.restrictActions();
            }
        }

        if (AppContext.showGrid || context instanceof LauncherStatus) {
            // The move buttons start disabled because nothing is selected yet. Either button may
            // be absent, so each one is checked for null.
            JButton buttonDown = panelState.getDownButton();
            if (buttonDown != null) {
                buttonDown.setEnabled(false);
            }
            JButton buttonUp = panelState.getUpButton();
            if (buttonUp != null) {
                buttonUp.setEnabled(false);
            }
        }

        // bottom part of the tab
        if ((types == 7) || (types == 8) || (types == 14)) {
            subRootNode = new FilterableTreeNode();
            // The bottom tree starts as a lone root with id 0 and a localized name. It is indexed
            // straight away so the sub-panel gets indexes that agree with its tree.
            subRootNode.setUserObject(XmlNodeDecoder.parseTestNodeFromString("<object type=\"root\" id=\"0\" name=\"" + AppSettings.localization.getTerm("element.root") + "\"/>"));
            subNodeIndex = new Hashtable();
            subSearchIndex = new Hashtable();
            ObjectTreeManager.indexTree(subRootNode, subNodeIndex, subSearchIndex);

            detailPanel = new SubCasePanel(subRootNode, subNodeIndex, subSearchIndex, null, types, context, -1);
        } else if ((types == 6) || (types == 8)) {
            // The campaign branch starts from a copy of the result model rather than an empty
            // root.
            subRootNode = ObjectTreeManager.copyTree((short) 8, AppSettings.getCampaignTreeModel());
            subNodeIndex = new Hashtable();
            subSearchIndex = new Hashtable();
            ObjectTreeManager.indexTree(subRootNode, subNodeIndex, subSearchIndex);

            campaignPanel = new SubSessionPanel(subRootNode, subNodeIndex, subSearchIndex, null, types, context, -1);
        }

        panel = new JPanel(new BorderLayout());
        panel.setBorder(AppContext.dialogBorder);

        if (AppContext.showGrid || context instanceof LauncherStatus) {
            panel.add(panelState.getToolbar(), BorderLayout.NORTH);
        }

        if ((types == 7) || (types == 8) || (types == 14)) {
            // The split pane is created only for the bottom types that have a sub-panel. For all
            // other types the scroll pane fills the centre on its own, and splitPane stays null.
            splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollPane, detailPanel.getPanel());
            splitPane.setDividerSize(15);
            splitPane.setContinuousLayout(true);
            // Up and Down are mapped to "none" on the split pane. Otherwise they would move the
            // divider while focus is inside it, instead of moving through the rows of the table.
            InputMap inputMap = splitPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "none");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "none");
            panel.add(splitPane, BorderLayout.CENTER);

            // The divider listener and the starting divider position depend on the container
            // class. Only the last branch uses a width value as its starting position.
            if (context instanceof CampaignTestsPanel) {
                splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyValueListener2(this));
                splitPane.setDividerLocation(AppSettings.campaignTestsDividerLocation);
            }else if (context instanceof SessionDisplayPanel2) {
                splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new IntegerPropertyListener(this));
                splitPane.setDividerLocation(AppSettings.sessionDividerLocation);
            } else {
                splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyValueListener(this));
                splitPane.setDividerLocation(AppSettings.treeDividerLocation);
            }
        } else if ((types == 6) || (types == 8)) {
            splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollPane, campaignPanel.getPanel());
            splitPane.setDividerSize(15);
            splitPane.setContinuousLayout(true);
            InputMap inputMap = splitPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "none");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "none");
            panel.add(splitPane, BorderLayout.CENTER);
            // In the campaign layout, only this container gets a divider listener and a starting
            // position. Any other container keeps the JSplitPane defaults.
            if (context instanceof SelectableTreePanel3) {
                splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new ValueChangeListener(this));
                splitPane.setDividerLocation(AppSettings.selectionDividerLocation);
            }
        } else {
            panel.add(scrollPane, BorderLayout.CENTER);
        }

    }

    /**
     * Updates the bottom subtable for the given node.
     */
    @Override
    public void onNodeChanged(FilterableTreeNode node) {
        // Rebuilds the bottom panel for the chosen node. Every branch that does so uses splitPane,
        // so the tree must have been built with a bottom type of 7, 8, 14 or 6. If selectedState
        // matches none of the branches, nothing changes.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[test tree fact]  ", "updating subnodes tree for \"" + node.getUserObject() + "\"...");

        TestNode info = (TestNode) node.getUserObject();
        // The node id is stored before any branch runs, so getNodeId reflects the last node chosen
        // even when no branch applies.
        nodeId = info.getId();
        // The test-case bottom view is loaded from the tree manager only for type 6 nodes, and
        // only when the state and bottom type agree.
        if (info.getType() == 6 && selectedState == 7 &&
                (selectedType == 7 || selectedType == 8 || selectedType == 14)) {
            subRootNode = ServiceLocator.getTreeManager().buildTestCaseTree(nodeId);
            subNodeIndex = new Hashtable();
            subSearchIndex = new Hashtable();
            ObjectTreeManager.indexTree(subRootNode, subNodeIndex, subSearchIndex);
            // Row, column and node ids are passed along so the detail panel can repeat the same
            // per-cell query.
            detailPanel = new SubCasePanel(subRootNode, subNodeIndex, subSearchIndex, null, selectedType, context, rowId, columnId, nodeId);
            if (context instanceof SessionDisplayPanel2) {
                Node node1, node2;
                // The grid id is read from the node of the container's own tree panel, so this
                // path assumes that panel holds a session node.
                int plangridid = ((CampaignNode) ((SessionResultsPanel) ((SessionDisplayPanel2) context).getParentPanel()).getTreeTableNode().getUserObject()).getId();
                node1 = null;
                node2 = null;

                // The per-cell status query is used only for bottom type 14 with a real cell. Any
                // other case asks for the status of all children of the node.
                if (selectedType == 14 && rowId > 0 && columnId >= 0) {
                    node1 = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getChildrenStatusByCell("" + nodeId, "" + plangridid, "" + rowId, "" + columnId)).getFirstChild();
                } else {
                    node1 = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getChildrenStatus("" + nodeId, "" + plangridid)).getFirstChild();
                }

                Hashtable nodes = new Hashtable();
                //filling the subnodetable indexed by uniqueid (type-id)
                NodeList statusnodes = CXmlDocumentFactory.getNodeObjListFromXPath(node1, "testcase");
                for (int i = 0; i < statusnodes.getLength(); i++) {
                    node2 = statusnodes.item(i);
                    // Status entries are matched to bottom nodes by the unique id for type 7.
                    // Entries whose node is not in the sub-index are dropped without notice.
                    String sunique = NodeInfo2.uniqueIdFor((short) 7, Integer.parseInt(node2.getAttributes().getNamedItem("id").getNodeValue()));
                    Short status = new Short(node2.getAttributes().getNamedItem("status").getNodeValue());
                    FilterableTreeNode subnode = (FilterableTreeNode) getSubNodeIndex().get(sunique);
                    if (subnode != null) nodes.put(subnode, status);
                }

                ((TreeFactoryImpl2) detailPanel.getTreeFactory()).setStatusOnNodes(nodes);
            }
            // The divider position is saved before the bottom component is replaced and restored
            // after revalidate. Swapping the component can otherwise reset where the divider sits.
            int currentdivider = splitPane.getDividerLocation();
            splitPane.setBottomComponent(detailPanel.getPanel());
            splitPane.revalidate();
            splitPane.setDividerLocation(currentdivider);

        } else if (info.getType() == 6 && selectedState == 8 &&
                (selectedType == 6 || selectedType == 8)) {
            subRootNode = ObjectTreeManager.copyTree((short) 8, AppSettings.getCampaignTreeModel());
            NodeList nodes = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCampaignsOfTest("" + nodeId)).getFirstChild(), "campaign");
            Vector ids = new Vector();
            for (int i = 0; i < nodes.getLength(); i++) {
                ids.add(Integer.valueOf(Integer.parseInt(nodes.item(i).getAttributes().getNamedItem("id").getNodeValue())));
            }
            // The copied model is pruned to the session's campaigns before indexing, so the
            // indexes hold only the nodes that are kept.
            ObjectTreeManager.keepOnlyNodes((short) 8, ids, subRootNode);
            subNodeIndex = new Hashtable();
            subSearchIndex = new Hashtable();
            ObjectTreeManager.indexTree(subRootNode, subNodeIndex, subSearchIndex);

            // For other containers, or bottom type 6 with another context, the pruned tree is
            // indexed but the visible bottom panel is not replaced.
            if (context instanceof SelectableTreePanel3 && selectedType == 6) {
                int id = ((DefectTreeNode) ((SelectableTreePanel3) context).getParentPanel().getTreeTableNode().getUserObject()).getId();
                String results = null;
                // Which service returns the snapshot results depends on the first selected column.
                // For values outside 1 to 15, results stays null when it is handed to
                // createXMLDoc.
                switch (AppContext.bugTrackingDatabaseTypes[0]) {
                    case 1:
                    case 2:
                        results = ServiceLocator.getReader().getSnapshotResults(0, "" + nodeId, "" + id);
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
                        results = ServiceLocator.getBugTrackingEngine(0).getCampaignSessions(0, "" + nodeId, "" + id);
                        break;
                    default:
                        break;
                }
                Node node1 = CXmlDocumentFactory.createXMLDoc(results).getFirstChild();
                campaignPanel = new SubSessionPanel(subRootNode, subNodeIndex, subSearchIndex, node1, selectedType, context, nodeId);
                int currentdivider = splitPane.getDividerLocation();
                splitPane.setBottomComponent(campaignPanel.getPanel());
                splitPane.revalidate();
                splitPane.setDividerLocation(currentdivider);
            }
        } else if (selectedState == 7) {
            subRootNode = new FilterableTreeNode();
            subRootNode.setUserObject(XmlNodeDecoder.parseTestNodeFromString("<object type=\"root\" id=\"0\" name=\"" + AppSettings.localization.getTerm("element.root") + "\" additionalInfo=\"\"/>"));
            subNodeIndex = new Hashtable();
            subSearchIndex = new Hashtable();
            ObjectTreeManager.indexTree(subRootNode, subNodeIndex, subSearchIndex);
            detailPanel = new SubCasePanel(subRootNode, subNodeIndex, subSearchIndex, null, selectedType, context, nodeId);
            int currentdivider = splitPane.getDividerLocation();
            splitPane.setBottomComponent(detailPanel.getPanel());
            splitPane.revalidate();
            splitPane.setDividerLocation(currentdivider);
        } else if (selectedState == 8) {
            subRootNode = new FilterableTreeNode();
            // The campaign placeholder is parsed as a period node, unlike the test placeholder
            // above.
            subRootNode.setUserObject(XmlNodeDecoder.parsePeriodNodeFromString("<object type=\"root\" id=\"0\" name=\"" + AppSettings.localization.getTerm("element.root") + "\"/>"));
            subNodeIndex = new Hashtable();
            subSearchIndex = new Hashtable();
            ObjectTreeManager.indexTree(subRootNode, subNodeIndex, subSearchIndex);
            campaignPanel = new SubSessionPanel(subRootNode, subNodeIndex, subSearchIndex, null, selectedType, context, nodeId);
            int currentdivider = splitPane.getDividerLocation();
            splitPane.setBottomComponent(campaignPanel.getPanel());
            splitPane.revalidate();
            splitPane.setDividerLocation(currentdivider);
        }
    }

    /**
     * Updates the status of a node
     * @param node The node to update
     * @param status The new status for that node
     */
    public void setNodeStatus(FilterableTreeNode node, short status) {
        // Changes only the stored result. Counts and parent stats are left alone; applyStatus is
        // the method that updates the counts.
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test tree fact]  ", "setting node status for \"" + node.getUserObject() + "\" with status " + TestNode.resultToString(status) + "...");

        ((TestNode) node.getUserObject()).setResult(status);

    }

    /**
     * This is the basic setter used to update all the nodes with status changes
     * @param nodeValues A hashtable indexing nodes with their new statuses
     */
    public void setStatusOnNodes(Hashtable nodeValues) {
        // Each value must be a Short, or the cast throws. Stats are not refreshed here, so parents
        // show their old counts until refreshStats is called.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[test tree fact]  ", "setting status on a list of nodes...");

        FilterableTreeNode node;
        //we use the iterator to get all the FilterableTreeNode objects that needs to be updated.
        for (Enumeration e = nodeValues.keys(); e.hasMoreElements(); ) {
            node = (FilterableTreeNode) e.nextElement();
            if (node != null) {
                setNodeStatus(node, ((Short) nodeValues.get(node)).shortValue());
            }
        }
    }

    public void setRequirements(FilterableTreeNode node, ArrayList requirementsArray) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[test tree fact]  ", "setting requirements on a list of nodes...");
        ((TestNode) node.getUserObject()).requirementIds = requirementsArray;
    }

    /**
     * This is the basic setter used to set requirements on testcases
     *
     * @param nodeValues A map indexing testcase ids with their requirement ids
     */
    public void setRequirementsOnNodes(HashMap nodeValues) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[test tree fact]  ", "setting requirements on a list of nodes...");

        // Ids that are not in the node index, and null descriptors, are skipped without notice.
        // Only testcase ids are looked up, through the unique id for type 6.
        FilterableTreeNode node;
        Iterator it = nodeValues.entrySet().iterator();
        Map.Entry entry;
        int id;
        CIdArrayDescriptor descriptor;
        //we use the iterator to get all the FilterableTreeNode objects that needs to be updated.
        while (it.hasNext()) {
            entry = (Map.Entry) it.next();
            id = ((Integer) entry.getKey()).intValue();
            descriptor = (CIdArrayDescriptor) entry.getValue();
            if (descriptor != null) {
                node = (FilterableTreeNode) nodeIndex.get(NodeInfo2.uniqueIdFor((short) 6, id));
                if (node != null) {
                    setRequirements(node, descriptor.idArray);
                }
            }
        }
    }

    public void setSpecifications(FilterableTreeNode node, ArrayList specificationArray) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[test tree fact]  ", "setting specifications on a list of nodes...");
        ((TestNode) node.getUserObject()).specificationIds = specificationArray;
    }

    /**
     * This is the basic setter used to set specifications on testcases
     *
     * @param nodeValues A map indexing testcase ids with their specification ids
     */
    public void setSpecificationsOnNodes(HashMap nodeValues) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[test tree fact]  ", "setting specifications on a list of nodes...");

        FilterableTreeNode node;
        Iterator it = nodeValues.entrySet().iterator();
        Map.Entry entry;
        int id;
        CIdArrayDescriptor descriptor;
        //we use the iterator to get all the FilterableTreeNode objects that needs to be updated.

        while (it.hasNext()) {
            entry = (Map.Entry) it.next();
            id = ((Integer) entry.getKey()).intValue();
            descriptor = (CIdArrayDescriptor) entry.getValue();
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         ---> specifications : " + descriptor);
            if (descriptor != null) {
                node = (FilterableTreeNode) nodeIndex.get(NodeInfo2.uniqueIdFor((short) 6, id));
                if (node != null) {
                    setSpecifications(node, descriptor.idArray);
                }
            }
        }
    }

    /**
     * Used to reset the defect count recursively, from the given node down.
     */
    public static void resetDefects(FilterableTreeNode node) {
        // Resets the whole subtree, including inner nodes, but does not recompute stats.
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[tree fact     ]  ", "recursively descending reset nbDefects...");
        ((TestNode) node.getUserObject()).setNbDefects(0);
        Enumeration e = node.children();
        while (e.hasMoreElements()) {
            resetDefects((FilterableTreeNode) e.nextElement());
        }
    }

    public void setNbDefects(FilterableTreeNode node, int nbDefects) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test tree fact]  ", "setting node status for \"" + node.getUserObject() + "\" with nbDefects " + nbDefects + "...");

        ((TestNode) node.getUserObject()).setNbDefects(nbDefects);

    }

    /**
     * This is the basic setter used to update nbDefects
     * @param nodeValues A hashtable indexing nodes with their new defect counts
     */
    public void setNbDefectsOnNodes(Hashtable nodeValues) {
        // Every count is written first and then stats are propagated once, so parents are summed a
        // single time from the final leaf values.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[test tree fact]  ", "setting nbDefects on a list of nodes...");

        FilterableTreeNode node;
        //we use the iterator to get all the FilterableTreeNode objects that needs to be updated.
        for (Enumeration e = nodeValues.keys(); e.hasMoreElements(); ) {
            node = (FilterableTreeNode) e.nextElement();
            if (node != null) {
                setNbDefects(node, ((Integer) nodeValues.get(node)).intValue());
            }
        }
        refreshStats();
    }

    /**
     * Applies a status on a node, and upadte statistics for that node.
     * @param node The node to update
     * @param status The new status for that node
     */
    public void applyStatus(FilterableTreeNode node, short status) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test tree fact]  ", "setting node status for \"" + node.getUserObject() + "\" with status " + TestNode.resultToString(status) + "...");

        // The result is always stored, but only the listed status codes reset the five counters so
        // that exactly one of them is 1. Any other code leaves the previous counters in place.
        // These leaf values are what propagateStats sums.
        TestNode info = (TestNode) node.getUserObject();
        info.setResult(status);
        switch (status) {
            case 0:
                info.setNbSuccess(0);
                info.setNbFailure(0);
                info.setNbUnknown(0);
                info.setNbNotExecuted(1);
                info.setNbNotExecutable(0);
                break;
            case 1:
                info.setNbSuccess(1);
                info.setNbFailure(0);
                info.setNbUnknown(0);
                info.setNbNotExecuted(0);
                info.setNbNotExecutable(0);
                break;
            case 2:
                info.setNbSuccess(0);
                info.setNbFailure(1);
                info.setNbUnknown(0);
                info.setNbNotExecuted(0);
                info.setNbNotExecutable(0);
                break;
            case 4:
                info.setNbSuccess(0);
                info.setNbFailure(0);
                info.setNbUnknown(0);
                info.setNbNotExecuted(0);
                info.setNbNotExecutable(1);
                break;
            case 6:
                info.setNbSuccess(0);
                info.setNbFailure(0);
                info.setNbUnknown(1);
                info.setNbNotExecuted(0);
                info.setNbNotExecutable(0);
                break;
            default:
                break;
        }

    }

    /**
     * This is the basic setter used to update the status of multiple trees in one call.
     * First it will update nodes info and then update stats.
     * @param nodeValues A hashtable indexing nodes with their new statuses
     */
    public void applyStatusToNodes(Hashtable nodeValues) {
        // Values must be Shorts. The tree is refreshed once after all nodes are updated, rather
        // than once per node.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[test tree fact]  ", "setting status on a list of nodes...");

        FilterableTreeNode node;
        //we use the iterator to get all the FilterableTreeNode objects that needs to be updated.
        for (Enumeration e = nodeValues.keys(); e.hasMoreElements(); ) {
            node = (FilterableTreeNode) e.nextElement();
            if (node != null) {
                applyStatus(node, ((Short) nodeValues.get(node)).shortValue());
            }
        }
        //we now calculate the statistics
        refreshStats();
    }

    /**
     * The equivalent of applyStatusToNodes, but working only on testcases, and without the use of any list (all testcases are updated with the same status)
     */
    public void applyStatusToAll(short status) {
        // Only type 6 nodes in the node index are changed. Inner nodes get their counts from the
        // refresh that follows.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[test tree fact]  ", "setting status on all of nodes...");

        FilterableTreeNode node;
        //we use the iterator to get all the FilterableTreeNode objects that needs to be updated.
        for (Iterator it = nodeIndex.values().iterator(); it.hasNext(); ) {
            node = (FilterableTreeNode) it.next();
            if (node != null && ((TestNode) node.getUserObject()).getType() == 6) {
                applyStatus(node, status);
            }
        }
        //we now calculate the statistics
        refreshStats();
    }

    public void setToBeRetested(FilterableTreeNode node, boolean toBetested) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test tree fact]  ", "setting node status for \"" + node.getUserObject() + "\" with toBeRetested " + toBetested + "...");
        ((TestNode) node.getUserObject()).setToBeRetested(toBetested);
    }

    public void setToBeRetestedOnNodes(Hashtable nodeValues) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[test tree fact]  ", "setting toBeRetested on a list of nodes...");

        // This loop has no null check, and every value must be a Boolean.
        FilterableTreeNode node;
        //we use the iterator to get all the FilterableTreeNode objects that needs to be updated.
        for (Enumeration e = nodeValues.keys(); e.hasMoreElements(); ) {
            node = (FilterableTreeNode) e.nextElement();
            setToBeRetested(node, ((Boolean) nodeValues.get(node)).booleanValue());
        }
    }

    public void setWeight(FilterableTreeNode node, int weight) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test tree fact]  ", "setting node status for \"" + node.getUserObject() + "\" with weight " + weight + "...");
        ((TestNode) node.getUserObject()).setWeight(weight);
    }

    public void setWeightOnNodes(Hashtable nodeValues) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[test tree fact]  ", "setting weight on a list of nodes...");

        // Every value must be an Integer. Weights do not affect the propagated stats, so no
        // refresh follows.
        FilterableTreeNode node;
        //we use the iterator to get all the FilterableTreeNode objects that needs to be updated.
        for (Enumeration e = nodeValues.keys(); e.hasMoreElements(); ) {
            node = (FilterableTreeNode) e.nextElement();
            setWeight(node, ((Integer) nodeValues.get(node)).intValue());
        }
    }

    public void setNodeResults(FilterableTreeNode node, Vector value) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[camp tree fact]  ", "setting node results for \"" + node.getUserObject() + "\" with " + value + "...");
        ((TestNode) node.getUserObject()).setResults(value);

    }

    public void setAssignments(HashMap nodeValues) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[camp tree fact]  ", "setting assignments on tests \"" + nodeValues.keySet() + "\"...");

        // Every id must be present in the node index as a type 6 node, or the lookup returns null
        // and the next line throws. This differs from the requirement setters, which skip missing
        // ids.
        Integer current;
        CAssignmentDescriptor element;
        FilterableTreeNode node;
        for (Iterator i = nodeValues.keySet().iterator(); i.hasNext(); ) {
            current = (Integer) i.next();
            element = (CAssignmentDescriptor) nodeValues.get(current);
            node = (FilterableTreeNode) nodeIndex.get(NodeInfo2.uniqueIdFor((short) 6, current.intValue()));
            ((TestNode) node.getUserObject()).setAssignmentDescriptor(element);
        }
    }

    /**
     * Sets the self-service data on the testcase nodes, looked up in the node index.
     * @param nodeValues The values for each testcase id
     */
    public void setSelfServiceData(HashMap nodeValues) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[camp tree fact]  ", "setting self-service data on tests \"" + nodeValues.keySet() + "\"...");

        // Every key must be an indexed testcase id, as in setAssignments.
        Integer current;
        Vector element;
        FilterableTreeNode node;
        for (Iterator i = nodeValues.keySet().iterator(); i.hasNext(); ) {
            current = (Integer) i.next();
            element = (Vector) nodeValues.get(current);

            node = (FilterableTreeNode) nodeIndex.get(NodeInfo2.uniqueIdFor((short) 6, current.intValue()));
            ((TestNode) node.getUserObject()).setExtraResults(element);
        }
    }

    /**
     * This method will refresh the statistics tree, by recalculating the stats from the root node.<br>
     * The alias to propagateStats(rootNode).
     */
    public void refreshStats() {
        // Walks the whole tree from the root every time, so its cost grows with the total number
        // of nodes.
        propagateStats(rootNode);
    }

    /**
     * Recursive method used to update the statistics in nodes.<br>
     * We start from the deepest node (made up of only a testcase) and then deduct stats for higher nodes.
     * @param node Current node to update.
     */
    public void propagateStats(FilterableTreeNode node) {
        // Works bottom-up. The children are updated first, then this node's counts are replaced by
        // their sums. Inner nodes never keep counts of their own, so any counts set directly on
        // them are overwritten.
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test tree fact]  ", "recursively propagating (ascending) stats for node " + getNodePath(node) + "...");

        int nbTests = 0, nbTestcases = 0, nbSuccess = 0, nbFailure = 0, nbUnknown = 0, nbNotExecuted = 0, nbNotExecutable = 0, nbDefects = 0;
        int minOrder = 0, maxOrder = 0;

        TestNode info = (TestNode) node.getUserObject();
        short currentType = info.getType();
        // Type 6 nodes are leaves. Their counts come from applyStatus or from loading and are
        // never recalculated here.
        if (currentType == 6) { //if node is terminal, we go back to calling node.
            return;
        } else {   //if node is not terminal, we propagate stats for each childnode
            Enumeration e = node.children();
            while (e.hasMoreElements()) {
                propagateStats((FilterableTreeNode) e.nextElement());
            }
            //and put node's statistics to 0 before adding them
            int[] fieldIndexes = new int[IndexTables.fields.length];
            int[] GroupIndexes = new int[IndexTables.groups.length];
            int[] defectIndexes = new int[AppSettings.testTypeIds.size()];
            int[] extraIndexes = new int[IndexTables.extraAttributes.length];
            //then for each node in the child we add each and every stat, and then set the corresponding stats for parent.
            for (Enumeration en = node.children(); en.hasMoreElements(); ) {
                info = (TestNode) ((FilterableTreeNode) en.nextElement()).getUserObject();
                // When only selected nodes are shown, a child is counted unless both its select
                // state and its filter state equal 1.
                if (AppSettings.showGrid && context.getShowingOnlySelectedNodes()) {
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test tree fact]  ", "only selected nodes are currently shown");
                    if (info.getSelectState() != 1 || info.getFilterState() != 1) {
                        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test tree fact]  ",
                                "this child node is currently selected (either manually or by the preset filter) : "
                                        + info.getNbSuccess() + "-" + info.getNbFailure() + "-" + info.getNbUnknown());
                        nbSuccess += info.getNbSuccess();
                        nbFailure += info.getNbFailure();
                        nbUnknown += info.getNbUnknown();

                        nbNotExecuted += info.getNbNotExecuted();
                        nbNotExecutable += info.getNbNotExecutable();

                        nbDefects += info.getNbDefects();
                    }
                } else {
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[test tree fact]  ", "all nodes are currently shown" + ": " + info.getNbSuccess() + "-" + info.getNbFailure() + "-" + info.getNbUnknown());
                    nbSuccess += info.getNbSuccess();
                    nbFailure += info.getNbFailure();
                    nbUnknown += info.getNbUnknown();

                    nbNotExecuted += info.getNbNotExecuted();
                    nbNotExecutable += info.getNbNotExecutable();

                    nbDefects += info.getNbDefects();
                }

                // Test and testcase totals and order sums are built only for parent types 3, 2 and
                // 1. Every other inner type ends with zero. For example, a type 3 parent with two
                // type 6 children and a type 2 child holding 4 tests gets 6 tests. Both min and
                // max order are sums over the children, not a minimum and a maximum.
                if (currentType == 3 || currentType == 2 || currentType == 1) {
                    switch (info.getType()) {
                        case 2:
                        case 3:
                            nbTests += info.getNbTests();
                            nbTestcases += info.getNbTestcases();
                            break;
                        case 6:
                            nbTests++;
                            nbTestcases += info.getNbTestcases();
                            break;
                    }

                    minOrder += info.getMinOrder();
                    maxOrder += info.getMaxOrder();

                }

                // With all three statistics options off, the index arrays are neither summed nor
                // written at 898, so the node keeps whatever arrays it had before.
                if(!AppSettings.applicationConfigBackup.statisticsTestsOnRootNodeEnabled
                		&& !AppSettings.applicationConfigBackup.statisticsTestsOnCategoryNodesEnabled
                		&& !AppSettings.applicationConfigBackup.statisticsTestsOnFolderNodesEnabled)
                {
                	//Do not count any test type or filed values
                }
                else
                {
	                for (int itf = 0; itf < IndexTables.fields.length; itf++) {
	                    fieldIndexes[itf] += info.getFieldIndexes()[itf];
	                }
	                for (int itg = 0; itg < IndexTables.groups.length; itg++) {
	                    GroupIndexes[itg] += info.getGroupIndexes()[itg];
	                }
	                for (int itd = 0; itd < AppSettings.testTypeIds.size(); itd++) {
	                    defectIndexes[itd] += info.getDefectIndexes()[itd];
	                }
	                for (int iti = 0; iti < IndexTables.extraAttributes.length; iti++) {
	                    extraIndexes[iti] += info.getExtraIndexes()[iti];
	                }
                }
            }

            // The same node's object is read again because info was reused for the children in the
            // loop.
            info = (TestNode) node.getUserObject();
            if (info != null) {
                info.setNbSuccess(nbSuccess);
                info.setNbFailure(nbFailure);
                info.setNbUnknown(nbUnknown);
                info.setNbNotExecuted(nbNotExecuted);
                info.setNbNotExecutable(nbNotExecutable);
                info.setNbTests(nbTests);
                info.setNbTestcases(nbTestcases);
                info.setNbDefects(nbDefects);
                info.setMinOrder(minOrder);
                info.setMaxOrder(maxOrder);
                // The same three options that control the summing above decide whether the summed
                // arrays are stored, so the arrays are stored only when they were actually built.
                if(AppSettings.applicationConfigBackup.statisticsTestsOnRootNodeEnabled
                		|| AppContext.applicationConfigBackup.statisticsTestsOnCategoryNodesEnabled
                		|| AppSettings.applicationConfigBackup.statisticsTestsOnFolderNodesEnabled)
                {
                	info.setFieldIndexes(fieldIndexes);
                    info.setGroupIndexes(GroupIndexes);
                    info.setDefectIndexes(defectIndexes);
                    info.setExtraIndexes(extraIndexes);
                }
            }
        }
    }

    /**
     * Function that obtains a list of all the category nodes.
     * @param allowDeselected Determines whether we should only consider selected node or all of them
     * @return A vector of all the retrieved nodes
     */
    public Vector getCategoryNodes(boolean allowDeselected) {
        // Starts from the root, so categories in every branch are included.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[test tree fact]  ", "getting all the category nodes...");
        return collectCategoryNodes(rootNode, allowDeselected);
    }

    /**
     * Recursive method that is called by "getCategoryNodes(boolean)" to get all the category nodes.
     * @param node Current node to analyse
     * @param allowDeselected Determines whether we should only consider selected node or all of them
     * @return A vector of all the retrieved nodes
     */
    public Vector collectCategoryNodes(FilterableTreeNode node, boolean allowDeselected) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[test tree fact]  ", "recursively getting category nodes for \"" + node.getUserObject() + "...");
        Vector nodes = new Vector();
        TestNode info = (TestNode) node.getUserObject();
        // The search stops at a category node and does not look inside it, so a category below
        // another category is never returned. With allowDeselected true, only categories whose
        // select state is not 1 are kept.
        if (info.getType() == 2) {
            if (allowDeselected) {
                if (info.getSelectState() != 1) nodes.add(node);
            } else {
                nodes.add(node);
            }
        } else {//if node is not the category we adjust our search and call that function for all children
            Enumeration e = node.children();
            while (e.hasMoreElements()) {
                Vector toAdd = collectCategoryNodes((FilterableTreeNode) e.nextElement(), allowDeselected);
                for (int i = 0; i < toAdd.size(); i++) {
                    nodes.add(toAdd.get(i));
                }
            }
        }
        return nodes;
    }

    @Override
    public FilterPanel getTreeLayout() {
        // Null when showGrid was false at build time.
        return panelState;
    }

    /**
     * @return Returns the currently used node ID.
     */
    public int getNodeId() {
        return nodeId;
    }

    /**
     * @return Returns the currently used row ID.
     */
    public int getRowId() {
        return rowId;
    }

    /**
     * @return Returns the currently used column ID.
     */
    public int getColumnId() {
        return columnId;
    }

    /**
     * @return Returns the subcase panel.
     */
    public SubCasePanel getDetailPanel() {
        return detailPanel;
    }

    /**
     * @param rowId Sets the current row ID.
     */
    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    /**
     * @param columnId Sets the current column ID.
     */
    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    /**
     * @param expanded Whether finish() opens the whole tree.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Ends the build of a sub tree: opens all its nodes when the host asked for an expanded tree.
     */
    public void finish() {
        if (expanded) {
            expandAll();
        }
    }

    @Override
    public short getDefaultType() {
        // Type 7 is this factory's default node type, the same bottom type that selects the
        // test-case sub-panel.
        return 7;
    }
}
