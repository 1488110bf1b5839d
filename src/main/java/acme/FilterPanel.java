package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Toolbar (and matching pop-up menu) of a tree or an item view. Callers pass 25 bitmask slots;
 * each set bit adds one button, in slot then bit order. A button whose bit is not set is not
 * built, so its getter returns null. Hosts enable, disable and show the buttons themselves.
 *
 * Slots whose bits are known from the callers:
 * 0  = tree display: 1 expand all, 2 collapse all, 4 expand all but the testcases, 8 the quick
 *      search field of the tree; main window: 256 back, 512 forward, 1024 history of the pages
 *      shown (NavigationHistory enables them);
 * 1  = load options of the project tree (1 closed sprints, 2 tasks planned in sprints) and of the
 *      defect tree (4 closed defects, or the closed or resolved issues of a connector), toggles;
 * 2  = tree/step editing: 1, 2, 4 add an AND, OR, NOT operator, 8 add expression, 32 insert
 *      before, 64 insert after (the step tree's add parameter, add check), 128 move up, 256 move
 *      down, 512 delete (step grids), 4096 delete, 8192 edit (filter expression tree, step tree);
 * 3  = saved search/filter configuration: 1 new, 2 open, 4 save, 8 save as, 16 rename, 32 delete
 *      (run on the host's SearchActions);
 * 4  = text editor screenshots: 32768 full screen, 65536 main screen, 131072 left, 262144 right; the
 *      rich-text editor's tags (PseudoHtmlEditor): 1 [b], 2 [i], ... 16384 [sienna], in the order of its help;
 * 5  = attachments list (AttachmentsPanel): 1 new, 2 duplicate (save copies), 4 edit (open),
 *      8 lock (check out), 16 import (upload a revision), 32 apply (check in), 64 cancel (undo
 *      check-out), 128 remove;
 * 16 = runs (test, campaign session, exploratory session): 1 start, 2 start a selection,
 *      4 run with a forced launcher, 8 pause, 32 stop, 64 rerun the failed tests, 128 progress
 *      details; bit 512 of every tree: refresh the tree; bit 1024 of the main window: refresh
 *      all the trees;
 * 20 = the session metrics tree and the test results table: 262144 filter the columns,
 *      524288 reset that filter (the views set the button's icon and enable the reset); the
 *      results and SQL report tables: 65536 export the table to Excel;
 * 17 = revisions lists: 1024 save the selected revisions (asked for as getDeleteButton), 2048 open
 *      the selected revisions;
 * 18 = monitoring configurations: 1 create, 2 copy, 4 delete; their features: 8 add the CPU,
 *      16 the memory, 32 the storage, 64 a custom graph, 128 remove the feature shown; the
 *      feature lists: 256 add a process, 512 remove the selected ones, 1024 add a hard disk,
 *      2048 remove the selected ones (asked for as getActionButton), 4096 add an OID, 8192
 *      remove the selected ones;
 * 21 = main window: 1 create a timetag (right 140), 2 delete the timetag chosen in the
 *      timetag box (right 141); 4 (select a timetag, right 142) builds no button: the client
 *      has no code that switches to another timetag;
 * 22 = dashboard: add a track on the SUT (1), requirement (2), specification (4), test (8),
 *      campaign (16) or defect (32) tree; a track's own bar: 64 move up, 128 delete, 256 move down;
 * 24 = bit 1, the "show selected items only" toggle of the trees and item tables; the test and
 *      requirement trees of the selection dialogs (right 703): the filter settings of test
 *      attributes (4), SUTs (16), requirements (64), specifications (256), defects (1024),
 *      assets (4096) and requirement attributes (16384), each after its filter's own bit, which
 *      builds no button (nothing in the client reads it).
 * Other bits give a button named after its slot and bit; a bit whose key is "" builds none.
 */
public class FilterPanel implements ActionListener
{
    /** text of the selected-only toggle while every item is shown. */
    public static String showSelectedOnlyLabel = "Show selected items only";
    /** text of the selected-only toggle while only the selected items are shown. */
    public static String SHOW_ALL_ITEMS_LABEL = "Show all items";

    /** key of each bit (index = bit position) in the slots whose meaning is known. */
    private static final String[][] BIT_KEYS = new String[25][];
    static {
        BIT_KEYS[0] = new String[] {"expandAll", "collapseAll", "expandAllExceptTestcases", "search", "", null, null, null,
                                    "back", "forward", "history", null, null, null, "", "firstMode", "secondMode"};
        BIT_KEYS[1] = new String[] {"showClosedSprints", "showSprintTasks", "showClosedDefects", "", "", null, ""};
        BIT_KEYS[2] = new String[] {"addOperator1", "addOperator2", "addOperator3", "addExpression", null, "insertBefore", "insertAfter",
                                    "moveUp", "moveDown", "delete", null, null, "delete", "edit", "", ""};
        BIT_KEYS[3] = new String[] {"reset", "open", "save", "saveAs", "rename", "delete"};
        BIT_KEYS[4] = new String[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                                    "fullScreenshot", "mainScreenshot", "leftScreenshot", "rightScreenshot"};
        BIT_KEYS[5] = new String[] {"new", "duplicate", "edit", "lock", "import", "apply", "cancel", "remove"};
        BIT_KEYS[16] = new String[] {"start", "startSelection", "manualRerun", "pause", null, "stop", "rerunFailed", "progressDetails",
                                     null, null, "refreshAll"};
        BIT_KEYS[17] = new String[] {null, null, null, null, null, null, null, null, null, null, "delete", "open"};
        BIT_KEYS[18] = new String[] {null, null, null, "addCpu", "addMemory", "addStorage", "addCustom", "removeFeature",
                                     "addProcess", "remove", "addHardDisk", "action", "addOid", "remove"};
        BIT_KEYS[20] = new String[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                                     "", null, null, "filter", "resetFilter"};
        BIT_KEYS[24] = new String[] {"selectedOnly", "", "testAttributes", "", "sutSettings", "", "reqSettings", "", "specSettings",
                                     "", "defectSettings", "", "assetSettings", "", "reqAttributes"};
        BIT_KEYS[21] = new String[] {"addTimetag", "deleteTimetag", ""};
        BIT_KEYS[22] = new String[] {"addSutTrack", "addRequirementTrack", "addSpecificationTrack", "addTestTrack", "addCampaignTrack", "addDefectTrack",
                                     "moveUp", "delete", "moveDown"};
    }
    /** the step tree's own keys of slot 2 (mode 14): its add parameter and add check keys, which StepTreeListener enables. */
    private static final String[] STEP_TREE_KEYS = {null, null, null, null, null, "addParameter", "addCheck"};
    /** the rich-text editor's keys of slot 4 (bits 0-14): the tags of its help (PseudoHtmlEditor.buildHelpHtml), in its order, and their terms there. */
    private static final String[] EDITOR_TAGS = {"b", "i", "u", "pre", "a", "img", "ul", "ol", "firebrick", "steelblue", "chocolate", "darkseagreen",
                                                 "dimgray", "goldenrod", "sienna"};
    private static final String[] EDITOR_TERMS = {"label.Bold", "label.Italics", "label.Underline", "label.Presentation", "label.urlDescription",
                                                  "label.imageDescription", "label.Unordered_list", "label.Ordered_list", "label.Colored_FireBrick",
                                                  "label.Colored_SteelBlue", "label.Colored_Chocolate", "label.Colored_DarkSeaGreen", "label.Colored_DimGray",
                                                  "label.Colored_GoldenRod", "label.Colored_Sienna"};
    /** keys built as toggle buttons rather than push buttons (the session's progress details window shown or not, the project
     *  and defect trees' load options). */
    private static final String TOGGLE_KEYS = ",selectedOnly,firstMode,secondMode,progressDetails,showClosedSprints,showSprintTasks,showClosedDefects,";

    /** the view or tree this toolbar belongs to (read by ToolbarAction). */
    public Object currentSelection;
    /** display mode / tree type given by the caller. */
    public short mode;

    private final Object treeFactory;
    private final long[] flags;
    /**
     * A null node index means no quick search field is built, even when its bit is set.
     */
    private final Hashtable nodeIndex;
    private final String helpText;
    private final JPanel panel;
    private final JToolBar toolBar;
    private final JPopupMenu popupMenu;
    /**
     * The buttons, menuItems and actions maps share the same bit keys; the search field is in none
     * of them.
     */
    private final Hashtable buttons = new Hashtable();
    private final Hashtable menuItems = new Hashtable();
    private final Hashtable actions = new Hashtable();
    /** menu of the pages shown, opened by the history button. */
    private com.zenrano.xstudio.gui.PageListPopup historyPopup;

    public FilterPanel(Object aHost, long[] aFlags)
    {
        this(aHost, null, aFlags, (short) 0, null, null, true);
    }

    public FilterPanel(Object aHost, long[] aFlags, short aMode)
    {
        this(aHost, null, aFlags, aMode, null, null, true);
    }

    public FilterPanel(Object aHost, long[] aFlags, String aHelpText)
    {
        this(aHost, null, aFlags, (short) 0, null, aHelpText, true);
    }

    /**
     * @param aButtonsVisible false builds the buttons hidden; the caller shows the ones the user's
     *                        permissions allow
     */
    public FilterPanel(Object aHost, long[] aFlags, boolean aButtonsVisible)
    {
        this(aHost, null, aFlags, (short) 0, null, null, aButtonsVisible);
    }

    public FilterPanel(Object aHost, long[] aFlags, int aMode, String aHelpText)
    {
        // The cast keeps the low 16 bits of aMode. The modes this class compares lie between 1 and
        // 14.
        this(aHost, null, aFlags, (short) aMode, null, aHelpText, true);
    }

    /**
     * Toolbar of a tree: the tree type and the node index of the tree are kept with it.
     */
    public FilterPanel(Object aHost, long[] aFlags, short aTreeType, Hashtable aNodeIndex)
    {
        this(aHost, null, aFlags, aTreeType, aNodeIndex, null, true);
    }

    public FilterPanel(Object aHost, Object aTreeFactory, long[] aFlags, short aTreeType, Hashtable aNodeIndex)
    {
        this(aHost, aTreeFactory, aFlags, aTreeType, aNodeIndex, null, true);
    }

    /**
     * All the public constructors end here. The host becomes currentSelection and chooses the
     * dispatch branch. A null tree factory, the case of most constructors, is also what lets the
     * saved-search keys reach a SearchActions host.
     */
    private FilterPanel(Object aHost, Object aTreeFactory, long[] aFlags, short aMode, Hashtable aNodeIndex, String aHelpText, boolean aButtonsVisible)
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[toolbar panel ]  ", "constructing toolbar for " + aHost + "...");
        currentSelection = aHost;
        treeFactory = aTreeFactory;
        // A null flag array stands for 25 empty slots, which builds a toolbar with no buttons. The
        // caller's array is kept as is, not copied.
        flags = (aFlags == null) ? new long[25] : aFlags;
        mode = aMode;
        nodeIndex = aNodeIndex;
        helpText = aHelpText;

        // The two labels are static, so each toolbar built while localization is loaded rewrites
        // them for every toolbar, including those built earlier.
        if (AppSettings.localization != null) {
            showSelectedOnlyLabel = AppSettings.localization.getTerm("button.Show_selected_items_only");
            SHOW_ALL_ITEMS_LABEL = AppSettings.localization.getTerm("button.Show_all_items");
        }

        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setOpaque(false);
        toolBar.setBorder(BorderFactory.createEmptyBorder());
        // The pop-up menu is filled in the same order as the bar, one item per button, sharing the
        // button's action.
        popupMenu = new JPopupMenu();

        // The flag array must have at most 25 slots. A set bit in slot 25 or later would index
        // BIT_KEYS out of bounds in addButton; a shorter array simply builds fewer slots. The
        // buttons are built only here, so later changes to the caller's array add or remove
        // nothing.
        for (int lSlot = 0; lSlot < flags.length; lSlot++) {
            // The mask uses a long shift (1L). With an int 1, bits 32 and up would wrap onto bits
            // 0 to 31. Bit 63 is never tested. This nested loop fixes the order of the toolbar and
            // the pop-up menu: slot by slot, lowest bit first.
            for (int lBit = 0; lBit < 63; lBit++) {
                if ((flags[lSlot] & (1L << lBit)) != 0L) {
                    addButton(lSlot, lBit, aButtonsVisible);
                }
            }
        }

        // no page shown yet: nothing to go back or forward to; the editor's licence check enables its screenshot keys
        String[] lHistoryKeys = {"back", "forward", "history", "fullScreenshot", "mainScreenshot", "leftScreenshot", "rightScreenshot"};
        for (int i = 0; i < lHistoryKeys.length; i++) {
            // Keys whose bits were not set have no button here and are skipped. The host enables
            // these buttons later.
            if (buttons.get(lHistoryKeys[i]) != null) {
                ((AbstractButton) buttons.get(lHistoryKeys[i])).setEnabled(false);
            }
        }

        // The toolbar sits alone in the centre of this panel, and the panel is what the hosts lay
        // out.
        panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        panel.add(toolBar, BorderLayout.CENTER);
        // Wrapping the help in <html> makes Swing render it as HTML in the tool tip. A null or
        // empty help leaves the bar without a tool tip.
        if (helpText != null && helpText.length() > 0) {
            // the help is an HTML page (heading and table of the id syntaxes): shown as the bar's tool tip
            toolBar.setToolTipText("<html>" + helpText + "</html>");
        }
    }

    /**
     * Builds the action of one bit, its button and its pop-up menu item (both driven by the
     * action), and files them under the bit's key.
     */
    private void addButton(int aSlot, int aBit, boolean aVisible)
    {
        String lKey = null;
        // Some slots have no key array (6 to 15, 19 and 23), and some bits lie past the end of
        // their slot's array. Both leave the key null, as does a null entry inside an array, and
        // the key is then generated below.
        if (BIT_KEYS[aSlot] != null && aBit < BIT_KEYS[aSlot].length) {
            lKey = BIT_KEYS[aSlot][aBit];
        }
        // Only in mode 14 (the step tree) do bits 5 and 6 of slot 2 become addParameter and
        // addCheck instead of insertBefore and insertAfter. The other bits of slot 2 keep their
        // BIT_KEYS keys.
        if (mode == 14 && aSlot == 2 && aBit < STEP_TREE_KEYS.length && STEP_TREE_KEYS[aBit] != null) {
            lKey = STEP_TREE_KEYS[aBit];
        }
        if (currentSelection instanceof PseudoHtmlEditor) {
            // the rich-text editor: its tags and its screenshot keys (slot 4); its other bits build none
            lKey = (aSlot == 4 && aBit < EDITOR_TAGS.length) ? EDITOR_TAGS[aBit] : (aSlot == 4 && lKey != null) ? lKey : "";
        }
        // A bit with no named key gets a key made from its slot and its bit value, not its bit
        // position. Slot 6 bit 2 gives "s6_4", slot 16 bit 9 gives "s16_512" and slot 0 bit 12
        // gives "s0_4096". The dispatch methods and several getters compare against exactly these
        // strings, so the value form must not change.
        if (lKey == null) {
            lKey = "s" + aSlot + "_" + (1L << aBit);
        }
        if (lKey.length() == 0) {
            // a bit whose key is empty builds no button
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[toolbar panel ]  ", "no button for slot " + aSlot + ", bit " + (1L << aBit));
            return;
        }
        // The search key builds a text field, not a button. It is stored in none of the maps, so
        // no getter returns it and restrictActions leaves it enabled.
        if ("search".equals(lKey)) {
            addSearchField(aVisible);
            return;
        }
        // An editor tag takes its label from EDITOR_TERMS at the same index as EDITOR_TAGS, so the
        // two arrays must keep the same length and order. Every other key is looked up as
        // "toolbar." plus the key.
        String lTerm = (currentSelection instanceof PseudoHtmlEditor && aSlot == 4 && aBit < EDITOR_TERMS.length) ? EDITOR_TERMS[aBit] : "toolbar." + lKey;
        String lText = (AppSettings.localization == null) ? lKey : AppSettings.localization.getTerm(lTerm);
        // The icon name is the key in upper case: "expandAll" gives "TOOLBAR_EXPANDALL", and a
        // generated "s6_4" gives "TOOLBAR_S6_4".
        Icon lIcon = ElementIconLoader.getPreloadedIcon("TOOLBAR_" + lKey.toUpperCase());

        ToolbarButtonAction lAction = new ToolbarButtonAction(this, lKey, lText, lIcon);
        AbstractButton lButton;
        JMenuItem lItem;
        // A key counts as a toggle only when it appears whole between two commas. A key that is
        // merely part of a listed one does not match.
        if (TOGGLE_KEYS.indexOf("," + lKey + ",") >= 0) {
            // The selected state is put on the action before the button and menu item are made
            // from it. Both therefore start in the state of the load option and stay in step
            // whichever of them is clicked.
            lAction.putValue(Action.SELECTED_KEY, Boolean.valueOf(isLoadOptionSet(lKey)));
            lButton = new JToggleButton(lAction);
            // Only the selected-only toggle shows text beside its icon, and refresh swaps that
            // text as its state changes. The other toggles show their icon alone, while their menu
            // items keep the label.
            lButton.setText("selectedOnly".equals(lKey) ? showSelectedOnlyLabel : null);
            lItem = new JCheckBoxMenuItem(lAction);
        } else {
            lButton = new JButton(lAction);
            // A push button shows only its icon. Its label stays on the menu item and in the tool
            // tip.
            lButton.setHideActionText(true);
            lItem = new JMenuItem(lAction);
        }
        lButton.setName(lKey);
        // Buttons that cannot take focus leave keyboard focus on the tree, table or text that the
        // host shows when they are clicked.
        lButton.setFocusable(false);
        // A hidden button is still stored in the maps and keeps its action, so a host can show it
        // later without rebuilding anything.
        lButton.setVisible(aVisible);
        toolBar.add(lButton);
        popupMenu.add(lItem);
        // The three maps are keyed by the bit key. When two bits share a key (slot 2 bits 9 and 12
        // are both "delete", slot 18 bits 9 and 13 are both "remove"), both buttons go on the bar
        // and fire the same command, but the maps and the getters keep only the later one.
        actions.put(lKey, lAction);
        buttons.put(lKey, lButton);
        menuItems.put(lKey, lItem);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[toolbar panel ]  ", "added button " + lKey + " (slot " + aSlot + ", bit " + (1L << aBit) + ")");
    }

    /**
     * The project and defect trees' load options (slot 1): a rebuilt tree's toggle shows the
     * option the tree was loaded with.
     */
    private static boolean isLoadOptionSet(String aKey)
    {
        // Each load-option toggle starts from one application setting: showClosedSprints from
        // AppSettings.hideEmpty, showSprintTasks from showDetails and showClosedDefects from
        // forceReload. Any other toggle key starts unselected.
        return ("showClosedSprints".equals(aKey) && AppSettings.hideEmpty) || ("showSprintTasks".equals(aKey) && AppSettings.showDetails)
               || ("showClosedDefects".equals(aKey) && AppSettings.forceReload);
    }

    /**
     * The quick search of a tree (slot 0, bit 8): a text field listing, under it, the nodes whose
     * name or id holds the text typed (SearchSuggestPopup, on the tree's name index given to this
     * toolbar); picking one selects it in the tree. Not built without a tree or an index.
     */
    private void addSearchField(boolean aVisible)
    {
        // Without the host's name index, or without a tree to select nodes in, no field is built
        // and the bit leaves nothing on the bar.
        if (nodeIndex == null || !(treeFactory instanceof ObjectTreeManager || currentSelection instanceof TreeSpecHost)) {
            return;
        }
        final JTextField lField = new JTextField(12);
        lField.setName("search");
        // Capping the maximum size at the preferred size (12 columns) keeps the toolbar from
        // stretching the field across its free width.
        lField.setMaximumSize(lField.getPreferredSize());
        lField.setToolTipText((AppSettings.localization == null) ? "search" : AppSettings.localization.getTerm("toolbar.search"));
        lField.setVisible(aVisible);
        // the tree factory is read when the user types: the host assigns it after building this toolbar
        lField.getDocument().addDocumentListener(new DocumentListener() {
            private SearchSuggestPopup suggestions;

            private SearchSuggestPopup getSuggestions()
            {
                // The suggestion popup is made on the first edit and then kept, so the tree found
                // at that moment serves all later typing.
                if (suggestions == null) {
                    // The guard in addSearchField ensures that, when treeFactory is not an
                    // ObjectTreeManager, the host was a TreeSpecHost when the field was built.
                    // This cast relies on currentSelection still being one.
                    ObjectTreeManager lTree = (treeFactory instanceof ObjectTreeManager) ? (ObjectTreeManager) treeFactory
                                              : ((TreeSpecHost) currentSelection).getTreeFactory();
                    suggestions = new SearchSuggestPopup(lTree, nodeIndex, lField);
                }
                return suggestions;
            }

            public void insertUpdate(DocumentEvent aEvent)
            {
                getSuggestions().insertUpdate(aEvent);
            }

            public void removeUpdate(DocumentEvent aEvent)
            {
                getSuggestions().removeUpdate(aEvent);
            }

            public void changedUpdate(DocumentEvent aEvent)
            {
                getSuggestions().changedUpdate(aEvent);
            }
        });
        toolBar.add(lField);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[toolbar panel ]  ", "added search field");
    }

    /**
     * The tree display buttons and the selected-only toggle run their PanelNavigator action on
     * the host, the saved-search buttons the host's SearchActions, the revisions buttons the
     * revisions panel's open/save; the other buttons are wired by their hosts.
     */
    @Override
    public void actionPerformed(ActionEvent aEvent)
    {
        String lKey = aEvent.getActionCommand();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[toolbar panel ]  ", "toolbar action " + lKey);
        // Some keys are served before any host check: the selected-only toggle and the back,
        // forward and history keys, for any host. A revisions panel's open and delete keys are
        // taken before the saved-search branch. On a SearchActions toolbar without a tree factory,
        // the six saved-search keys, including open, save and delete, stop in that branch and
        // never reach the dispatch chain.
        if ("selectedOnly".equals(lKey)) {
            // Swing flips a toggle's selection before it fires the action, so the state read from
            // this toggle is already the new one.
            JToggleButton lToggle = (JToggleButton) buttons.get(lKey);
            if (currentSelection instanceof TreeSpecHost) {
                PanelNavigator.applySelectedNodesFilterToggle((TreeSpecHost) currentSelection, lToggle);
            } else if (currentSelection instanceof TestDetailPanel) {
                PanelNavigator.toggleUnselectedNodesTest((TestDetailPanel) currentSelection, lToggle);
            } else if (currentSelection instanceof ExplanationDetailPanel) {
                PanelNavigator.toggleUnselectedNodesExplanation((ExplanationDetailPanel) currentSelection, lToggle);
            } else if (currentSelection instanceof ParamCombinationPanel) {
                PanelNavigator.toggleUnselectedNodesParamCombination((ParamCombinationPanel) currentSelection, lToggle);
            } else if (currentSelection instanceof ParamsDisplayPanel) {
                PanelNavigator.toggleUnselectedNodesParams((ParamsDisplayPanel) currentSelection, lToggle);
            } else if (currentSelection instanceof SessionResultsPanel) {
                // the session view's toggle filters its results tree
                PanelNavigator.applySelectedNodesFilterToggle(((SessionResultsPanel) currentSelection).getTreeView(), lToggle);
            }
        } else if ("back".equals(lKey)) {
            PanelNavigator.refreshPreviousItemStats();
        } else if ("forward".equals(lKey)) {
            PanelNavigator.refreshNextItemStats();
        } else if ("history".equals(lKey)) {
            if (historyPopup == null) {
                // The page list is built on the first click and anchored to the history button.
                // That button exists whenever this key fires, because the button and its menu item
                // are built together.
                historyPopup = new com.zenrano.xstudio.gui.PageListPopup(getHistoryButton());
            }
            historyPopup.actionPerformed(aEvent);
        } else if (currentSelection instanceof RevisionsPanel && "open".equals(lKey)) {
            ((RevisionsPanel) currentSelection).openRevisions();
        } else if (currentSelection instanceof AttachmentRevisionPanel && "open".equals(lKey)) {
            ((AttachmentRevisionPanel) currentSelection).openSelected();
        } else if (currentSelection instanceof AttachmentRevisionPanel && "delete".equals(lKey)) {
            ((AttachmentRevisionPanel) currentSelection).saveSelected();
        } else if (currentSelection instanceof SearchActions && isSearchKey(lKey) && treeFactory == null) {
            // the host's own saved-search keys; a tree toolbar's keys of the same name (its delete) act on its tree
            SearchActions lSearch = (SearchActions) currentSelection;
            // Only the six slot 3 keys reach this branch (isSearchKey), so the final else is
            // always the delete key.
            if ("reset".equals(lKey)) {
                lSearch.resetSearch();
            } else if ("open".equals(lKey)) {
                lSearch.openSearch();
            } else if ("save".equals(lKey)) {
                lSearch.saveSearch();
            } else if ("saveAs".equals(lKey)) {
                lSearch.saveSearchAs();
            } else if ("rename".equals(lKey)) {
                lSearch.renameSearch();
            } else {
                lSearch.deleteSearch();
            }
        } else if (currentSelection instanceof TreeSpecHost && "expandAll".equals(lKey)) {
            PanelNavigator.expandAllNodes((TreeSpecHost) currentSelection);
        } else if (currentSelection instanceof TreeSpecHost && "collapseAll".equals(lKey)) {
            PanelNavigator.collapseAllNodes((TreeSpecHost) currentSelection);
        } else if (currentSelection instanceof TreeSpecHost && "expandAllExceptTestcases".equals(lKey)) {
            PanelNavigator.expandAllNodesExceptTestcases((TreeSpecHost) currentSelection);
        } else if (currentSelection instanceof PseudoHtmlEditor && java.util.Arrays.asList(EDITOR_TAGS).contains(lKey)) {
            // the rich-text editor's tag keys wrap the selected text in the tag pair, or put the empty pair at the caret
            javax.swing.JTextPane lPane = ((PseudoHtmlEditor) currentSelection).getTextPane();
            // With "abc" selected and the key "b", the selection becomes "[b]abc[/b]". With
            // nothing selected, getSelectedText returns null and "[b][/b]" is inserted at the
            // caret.
            lPane.replaceSelection("[" + lKey + "]" + ((lPane.getSelectedText() == null) ? "" : lPane.getSelectedText()) + "[/" + lKey + "]");
        } else if (!dispatchFolderSutRequirementSpecification(lKey) && !dispatchTestCampaign(lKey)
                   && !dispatchDefectProjectUserAssetAgentDocument(lKey) && !dispatchHeader(lKey) && !dispatchTree(lKey)) {
            // Each dispatcher returns true once it has handled the key, and the first one that
            // does ends the chain. For a key shared by several hosts, the order of the dispatchers
            // decides which action runs. A key that no dispatcher takes is only traced.
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[toolbar panel ]  ", "no action for " + lKey + " on " + currentSelection);
        }
    }

    // ******************************************************************
    // ITEM ACTIONS: each host's slot and bit (its key) opens the dialog of the verb that its
    // rights give it (RightsDefinitions); the host's class and mode pick the dialog.
    // ******************************************************************

    /**
     * Folders of every tree (create, rename, move, delete) and the SUT, requirement and
     * specification trees with their root and item views.
     *
     * @return true when the key was handled for this host
     */
    private boolean dispatchFolderSutRequirementSpecification(String aKey)
    {
        // folders of every tree: mode is the tree type (FolderDetailsPanel.nodeType, the root's
        // rootType, the company's, category's or project's kind), which the folder dialogs take
        if (currentSelection instanceof ResultsTabsPanel && mode >= 1 && mode <= 12 && "s6_4".equals(aKey)) {
            // Modes 1 to 12 are the tree types the folder dialogs take. Other modes leave this key
            // to the later checks.
            PanelNavigator.showCreateFolderDialog((ResultsTabsPanel) currentSelection, mode);
        } else if (currentSelection instanceof FolderDetailsPanel && "s11_1".equals(aKey)) {
            // The third argument tells the move dialog whether the folder sits inside a project,
            // and so whether it may move among the project folders.
            PanelNavigator.showMoveFolder((FolderDetailsPanel) currentSelection, mode, isProjectSubFolder());
        } else if (currentSelection instanceof FolderDetailsPanel && mode == 6 && "s13_8192".equals(aKey)) {
            // a folder of a project's tasks (type 29, right 1101) moves into another folder of tasks or project
            PanelNavigator.showMoveFolder((FolderDetailsPanel) currentSelection, mode, true);
        } else if (currentSelection instanceof FolderDetailsPanel && "s13_16".equals(aKey)) {
            PanelNavigator.showCopyFolderDialog((FolderDetailsPanel) currentSelection, mode);
        } else if (currentSelection instanceof FolderDetailsPanel && "s9_4".equals(aKey)) {
            new ToolbarAction(this, (short) 3).actionPerformed(null);
        } else if (currentSelection instanceof FolderDetailsPanel && "s13_4096".equals(aKey)) {
            PanelNavigator.showEmptyFolder((FolderDetailsPanel) currentSelection, mode, true);
        // SUT tree: company under the root, SUTs in the folders, the SUT view
        } else if (currentSelection instanceof RootNodeTabPanel && "s6_2".equals(aKey)) {
            PanelNavigator.showCreateCompanyDialog((RootNodeTabPanel) currentSelection, mode);
        } else if (currentSelection instanceof TabbedItemPanel && "s9_2".equals(aKey)) {
            new ToolbarAction(this, (short) 13).actionPerformed(null);
        } else if (currentSelection instanceof FolderDetailsPanel && mode == 2 && "s6_16".equals(aKey)) {
            PanelNavigator.showCreateSut((FolderDetailsPanel) currentSelection);
        } else if (currentSelection instanceof MainWindow && "s13_2048".equals(aKey)) {
            PanelNavigator.showCopySutDialog((MainWindow) currentSelection);
        } else if (currentSelection instanceof MainWindow && "s11_8".equals(aKey)) {
            PanelNavigator.showMoveSut((MainWindow) currentSelection);
        } else if (currentSelection instanceof MainWindow && "s9_32".equals(aKey)) {
            new ToolbarAction(this, (short) 27).actionPerformed(null);
        // requirement tree: folders and requirement views (RequirementTabsPanel, RequirementDetailsPanel3)
        } else if ((currentSelection instanceof FolderDetailsPanel && mode == 4 || currentSelection instanceof RequirementTabsPanel
                    || currentSelection instanceof RequirementDetailsPanel3) && "s6_64".equals(aKey)) {
            // The cast requires each of the three host kinds to be a ResultsTabsPanel.
            PanelNavigator.showCreateRequirement((ResultsTabsPanel) currentSelection);
        } else if (currentSelection instanceof FolderDetailsPanel && mode == 4 && "s7_1".equals(aKey)) {
            PanelNavigator.showGenerateSpecifications((FolderDetailsPanel) currentSelection);
        } else if (currentSelection instanceof FolderDetailsPanel && (mode == 4 || mode == 5) && "s7_2".equals(aKey)) {
            PanelNavigator.showGenerateTests((FolderDetailsPanel) currentSelection);
        } else if (currentSelection instanceof TreeTableNodeHolder && isRequirementView() && "s13_1".equals(aKey)) {
            PanelNavigator.showCopyRequirementDialog((TreeTableNodeHolder) currentSelection);
        } else if (currentSelection instanceof TreeTableNodeHolder && isRequirementView() && "s11_32".equals(aKey)) {
            PanelNavigator.showMoveRequirement((TreeTableNodeHolder) currentSelection);
        } else if (currentSelection instanceof TreeTableNodeHolder && isRequirementView() && "s9_128".equals(aKey)) {
            new ToolbarAction(this, (short) 4).actionPerformed(null);
        // specification tree: folders and the specification view
        } else if ((currentSelection instanceof FolderDetailsPanel && mode == 5 || currentSelection instanceof ItemDetailPanel)
                   && "s6_128".equals(aKey)) {
            // Here too the cast requires the folder and the specification view to be
            // ResultsTabsPanels.
            PanelNavigator.showCreateSpecification((ResultsTabsPanel) currentSelection);
        } else if (currentSelection instanceof ItemDetailPanel && "s13_2".equals(aKey)) {
            PanelNavigator.showCopySpecificationDialog((ItemDetailPanel) currentSelection);
        } else if (currentSelection instanceof ItemDetailPanel && "s11_64".equals(aKey)) {
            PanelNavigator.showMoveSpecification((ItemDetailPanel) currentSelection);
        } else if (currentSelection instanceof ItemDetailPanel && "s9_256".equals(aKey)) {
            new ToolbarAction(this, (short) 7).actionPerformed(null);
        } else {
            return false;
        }
        return true;
    }

    /** the requirement views of the integrated requirement tree. */
    private boolean isRequirementView()
    {
        return currentSelection instanceof RequirementTabsPanel || currentSelection instanceof RequirementDetailsPanel3;
    }

    /** a folder inside a project (type 29) moves among the project folders (MoveFolderPanel). */
    private boolean isProjectSubFolder()
    {
        // The cast and node lookup run only when mode is 6 (project folders), because the && stops
        // earlier otherwise. Type 29 marks a folder inside a project.
        return mode == 6 && ((NodeInfo2) ((ResultsTabsPanel) currentSelection).getTreeTableNode().getUserObject()).getType() == 29;
    }

    /**
     * Test tree (categories, tests, testcases, steps) and campaign tree (campaigns, sessions,
     * schedules), exploratory sessions.
     *
     * @return true when the key was handled for this host
     */
    private boolean dispatchTestCampaign(String aKey)
    {
        Object lHost = currentSelection;
        // A toolbar whose tree factory is a StepTreePanel sends every key to the step tree and
        // returns that method's answer, whatever the host is.
        if (treeFactory instanceof StepTreePanel) {
            return dispatchStepTree((StepTreePanel) treeFactory, aKey);
        } else if (lHost instanceof RootNodeTabPanel && mode == 7 && "s6_1".equals(aKey)) {
            // test root, right 102: create a category (launcher)
            PanelNavigator.showCreateCategoryDialog((RootNodeTabPanel) lHost, mode);
        } else if (lHost instanceof FolderDetailsPanel) {
            // Every folder host ends in dispatchTestCampaignFolder. Keys it declines return false
            // from here and go on to the next dispatcher.
            return dispatchTestCampaignFolder((FolderDetailsPanel) lHost, aKey);
        } else if (lHost instanceof CategoryPanel && "s9_1".equals(aKey)) {
            new ToolbarAction(this, (short) 2).actionPerformed(null);
        } else if (lHost instanceof CategoryPanel && "s7_64".equals(aKey)) {
            PanelNavigator.showScanPhysicalTests((CategoryPanel) lHost);
        } else if (lHost instanceof TestDetailsPanel || lHost instanceof TestcaseDetailsPanel || lHost instanceof ReleaseContext) {
            // The cast requires test views, testcase views and release contexts alike to be
            // ResultsTabsPanels.
            return dispatchTestItem((ResultsTabsPanel) lHost, aKey);
        } else if (lHost instanceof PanelContext) {
            return dispatchAttributeParam((PanelContext) lHost, aKey);
        } else if (lHost instanceof StepGridPanel || lHost instanceof PlainProcedurePanel) {
            return dispatchStepGrid(lHost, aKey);
        } else if (lHost instanceof FormTabsPanel) {
            // iterative groups of a launcher configuration
            if ("s7_8".equals(aKey)) {
                PanelNavigator.showAddConfFormDialog((FormTabsPanel) lHost);
            } else if ("s13_512".equals(aKey)) {
                PanelNavigator.showAddConfDialog((FormTabsPanel) lHost);
            } else if ("s9_4194304".equals(aKey)) {
                PanelNavigator.removeConfForm((FormTabsPanel) lHost);
            } else {
                return false;
            }
        } else if (lHost instanceof ConfigurationPanel) {
            // configurations of a session or schedule: the tab index is the mode, the category the help text
            if ("s6_32768".equals(aKey)) {
                PanelNavigator.showCreateConfDialog((ConfigurationPanel) lHost, mode, helpText);
            } else if ("s13_256".equals(aKey)) {
                PanelNavigator.showCopyConfDialog((ConfigurationPanel) lHost, mode, helpText);
            } else if ("s9_65536".equals(aKey)) {
                PanelNavigator.showDeleteConfiguration((ConfigurationPanel) lHost, mode, helpText);
            } else {
                return false;
            }
        } else if (lHost instanceof ConfigSelectPanel) {
            // monitoring configurations of a session
            if ("s18_1".equals(aKey)) {
                PanelNavigator.showCreateMonitoringConfDialog((ConfigSelectPanel) lHost);
            } else if ("s18_2".equals(aKey)) {
                PanelNavigator.showCopyMonitoringConfDialog((ConfigSelectPanel) lHost);
            } else if ("s18_4".equals(aKey)) {
                PanelNavigator.showDeleteMonitoringConfiguration((ConfigSelectPanel) lHost);
            } else {
                return false;
            }
        } else if (lHost instanceof FeatureConfigPanel || lHost instanceof MemoryProcessPanel
                   || lHost instanceof HardDiskListPanel || lHost instanceof GraphFeaturePanel) {
            return dispatchMonitoringFeature(lHost, aKey);
        } else if (lHost instanceof CampaignResultsPanel) {
            return dispatchCampaign((CampaignResultsPanel) lHost, aKey);
        } else if (lHost instanceof OrderPanel) {
            // campaign content order
            if ("s2_65536".equals(aKey)) {
                ((OrderPanel) lHost).moveSelectedToTop();
            } else if ("s2_131072".equals(aKey)) {
                ((OrderPanel) lHost).moveSelectedUp();
            } else if ("s2_262144".equals(aKey)) {
                ((OrderPanel) lHost).moveSelectedDown();
            } else if ("s2_524288".equals(aKey)) {
                ((OrderPanel) lHost).moveSelectedToBottom();
            } else {
                return false;
            }
        } else if (lHost instanceof Campaign) {
            return dispatchSession((Campaign) lHost, aKey);
        } else if (lHost instanceof SessionDisplayPanel2 && "s0_4096".equals(aKey)) {
            // session results tree: defects for the selected failed tests
            PanelNavigator.createDefectsFromFailedTests((SessionDisplayPanel2) lHost);
        } else if (lHost instanceof SessionDisplayPanel2 && "s0_8192".equals(aKey)) {
            PanelNavigator.showDefectChooserForCampaign((SessionDisplayPanel2) lHost);
        } else if (lHost instanceof LauncherStatus && "s0_8192".equals(aKey)) {
            // the failed tests tree (type 13) of the manual launchers' bug generation screen: link
            // existing defects to the selected tests
            PanelNavigator.showDefectChooserForBugGeneration((LauncherStatus) lHost);
        } else if (lHost instanceof ScheduleItemTabs && "s9_32768".equals(aKey)) {
            new ToolbarAction(this, (short) 10).actionPerformed(null);
        } else if (lHost instanceof ScheduleItemTabs && "s13_128".equals(aKey)) {
            PanelNavigator.showCopySchedule((ScheduleItemTabs) lHost);
        } else if (lHost instanceof TabbedOwner) {
            // exploratory session
            if ("s11_32768".equals(aKey)) {
                PanelNavigator.showMoveExploratorySession((TabbedOwner) lHost);
            } else if ("s9_268435456".equals(aKey)) {
                PanelNavigator.showDeleteExploratorySessionDialog((TabbedOwner) lHost);
            } else if ("start".equals(aKey)) {
                PanelNavigator.showRunExploratorySession((TabbedOwner) lHost);
            } else if ("stop".equals(aKey)) {
                PanelNavigator.stopExploratorySession((TabbedOwner) lHost);
            } else if ("s7_4".equals(aKey)) {
                PanelNavigator.showGenerateTestcases((TabbedOwner) lHost);
            } else {
                return false;
            }
        } else if (lHost instanceof CreateExploratorySessionPanel && "s19_1".equals(aKey)) {
            PanelNavigator.createDefectsFromCampaign((CreateExploratorySessionPanel) lHost);
        } else if (lHost instanceof CreateExploratorySessionPanel && "s19_2".equals(aKey)) {
            PanelNavigator.showDefectChooserForExploratory((CreateExploratorySessionPanel) lHost);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Features of a monitoring configuration (the tabs of FeatureConfigPanel) and the lists of
     * the memory, storage and custom graph features.
     */
    private boolean dispatchMonitoringFeature(Object aHost, String aKey)
    {
        if (aHost instanceof FeatureConfigPanel) {
            FeatureConfigPanel lFeatures = (FeatureConfigPanel) aHost;
            if ("addCpu".equals(aKey)) {
                lFeatures.addCpu();
            } else if ("addMemory".equals(aKey)) {
                lFeatures.addMemory();
            } else if ("addStorage".equals(aKey)) {
                lFeatures.addStorage();
            } else if ("addCustom".equals(aKey)) {
                lFeatures.addCustom();
            } else if ("removeFeature".equals(aKey)) {
                lFeatures.removeSelected();
            } else {
                return false;
            }
        } else if (aHost instanceof MemoryProcessPanel && "addProcess".equals(aKey)) {
            PanelNavigator.showCreateProcessDialog((MemoryProcessPanel) aHost);
        } else if (aHost instanceof MemoryProcessPanel && "remove".equals(aKey)) {
            PanelNavigator.showDeleteProcessDialog((MemoryProcessPanel) aHost);
        } else if (aHost instanceof HardDiskListPanel && "addHardDisk".equals(aKey)) {
            PanelNavigator.showCreateHardDiskDialog((HardDiskListPanel) aHost);
        } else if (aHost instanceof HardDiskListPanel && "action".equals(aKey)) {
            PanelNavigator.showDeleteHardDiskDialog((HardDiskListPanel) aHost);
        } else if (aHost instanceof GraphFeaturePanel && "addOid".equals(aKey)) {
            PanelNavigator.showCreateOidDialog((GraphFeaturePanel) aHost);
        } else if (aHost instanceof GraphFeaturePanel && "remove".equals(aKey)) {
            PanelNavigator.showDeleteOidDialog((GraphFeaturePanel) aHost);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Folder items of the test tree (tests), of the requirement and specification trees (tests
     * generated from them) and of the campaign tree (campaigns, exploratory sessions).
     */
    private boolean dispatchTestCampaignFolder(FolderDetailsPanel aFolder, String aKey)
    {
        if (mode == 7 && "s6_256".equals(aKey)) {
            PanelNavigator.showCreateTest(aFolder);
        } else if ((mode == 4 || mode == 5) && "s7_2".equals(aKey)) {
            PanelNavigator.showGenerateTests(aFolder);
        } else if (mode == 8 && "s6_2048".equals(aKey)) {
            PanelNavigator.showCreateCampaign(aFolder);
        } else if (mode == 8 && "s6_33554432".equals(aKey)) {
            PanelNavigator.showCreateKalistickCampaign(aFolder);
        } else if (mode == 8 && "s6_134217728".equals(aKey)) {
            PanelNavigator.showCreateExploratorySession(aFolder);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Test, testcase and linked (reusable) testcase views.
     */
    private boolean dispatchTestItem(ResultsTabsPanel aItem, String aKey)
    {
        if ("s6_256".equals(aKey)) {
            PanelNavigator.showCreateTest(aItem);
        } else if ("s6_512".equals(aKey)) {
            PanelNavigator.showCreateTestcase(aItem);
        } else if ("s8_8".equals(aKey)) {
            PanelNavigator.showAddReusableTestcase(aItem);
        } else if ("s8_16".equals(aKey)) {
            PanelNavigator.showConvertToReusableTestcase(aItem);
        } else if ("start".equals(aKey)) {
            PanelNavigator.showRunTestDialog(aItem, false);
        } else if ("manualRerun".equals(aKey)) {
            PanelNavigator.showRunTestDialog(aItem, true);
        } else if (aItem instanceof TestDetailsPanel && "s13_4".equals(aKey)) {
            PanelNavigator.showCopyTestDialog((TestDetailsPanel) aItem);
        } else if (aItem instanceof TestDetailsPanel && "s11_128".equals(aKey)) {
            PanelNavigator.showMoveTest((TestDetailsPanel) aItem);
        } else if (aItem instanceof TestDetailsPanel && "s9_512".equals(aKey)) {
            new ToolbarAction(this, (short) 9).actionPerformed(null);
        } else if (aItem instanceof TestcaseDetailsPanel && "s13_8".equals(aKey)) {
            PanelNavigator.showCopyTestcaseDialog((TestcaseDetailsPanel) aItem);
        } else if (aItem instanceof TestcaseDetailsPanel && "s9_1024".equals(aKey)) {
            new ToolbarAction(this, (short) 24).actionPerformed(null);
        } else if (aItem instanceof ReleaseContext && "s10_8".equals(aKey)) {
            new ToolbarAction(this, (short) 33).actionPerformed(null);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Attribute and parameter tables (tests, testcases, sessions, exploratory sessions).
     */
    private boolean dispatchAttributeParam(PanelContext aTable, String aKey)
    {
        if ("s6_1024".equals(aKey)) {
            PanelNavigator.showAddAttribute(aTable);
        } else if ("s15_1".equals(aKey)) {
            PanelNavigator.showEditAttributeDialog(aTable);
        } else if ("s9_2048".equals(aKey)) {
            PanelNavigator.showDeleteAttributeDialog(aTable);
        } else if ("s6_2097152".equals(aKey)) {
            PanelNavigator.showAddParam(aTable);
        } else if ("s15_8".equals(aKey)) {
            PanelNavigator.showEditParamDialog(aTable);
        } else if ("s9_8388608".equals(aKey)) {
            PanelNavigator.showDeleteParamDialog(aTable);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Procedure step editors (grid and plain): their own step operations.
     */
    private boolean dispatchStepGrid(Object aEditor, String aKey)
    {
        if (aEditor instanceof StepGridPanel) {
            StepGridPanel lGrid = (StepGridPanel) aEditor;
            if ("insertBefore".equals(aKey)) {
                lGrid.insertStepBefore();
            } else if ("insertAfter".equals(aKey)) {
                lGrid.insertStepAfter();
            } else if ("moveUp".equals(aKey)) {
                lGrid.moveStepUp();
            } else if ("moveDown".equals(aKey)) {
                lGrid.moveStepDown();
            } else if ("delete".equals(aKey)) {
                lGrid.removeStepRows();
            } else {
                return false;
            }
        } else {
            // Any editor that is not a StepGridPanel is taken as a PlainProcedurePanel.
            // dispatchTestCampaign passes only these two kinds.
            PlainProcedurePanel lPlain = (PlainProcedurePanel) aEditor;
            if ("insertBefore".equals(aKey)) {
                lPlain.insertStepBefore();
            } else if ("insertAfter".equals(aKey)) {
                lPlain.insertStepAfter();
            } else if ("moveUp".equals(aKey)) {
                lPlain.moveStepUp();
            } else if ("moveDown".equals(aKey)) {
                lPlain.moveStepDown();
            } else if ("delete".equals(aKey)) {
                lPlain.deleteStep();
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Procedure step tree: steps, parameters and checks (node types 16, 18, 20). The three
     * operator keys (addOperator1-3) are the ones StepTreeListener enables only on operator and
     * check-folder nodes; adding a step is the key it never disables (bit 16); its add parameter
     * and add check keys are bits 32 and 64 (STEP_TREE_KEYS).
     */
    private boolean dispatchStepTree(StepTreePanel aTree, String aKey)
    {
        if ("s2_16".equals(aKey)) {
            PanelNavigator.showAddStep(aTree);
        } else if ("addOperator1".equals(aKey) || "addOperator2".equals(aKey) || "addOperator3".equals(aKey)) {
            // an AND, OR or NOT operator (Operator 0, 1, 2) under the selected operator or checks node; the editor's submit stores it
            FilterableTreeNode lSelected = aTree.getSelectedNode();
            // The digit after "addOperator" picks the operator. "addOperator" is 11 characters
            // long, so index 11 holds the digit: "addOperator1" gives '1' - '1' = 0 (AND),
            // "addOperator2" gives 1 (OR) and "addOperator3" gives 2 (NOT). Renaming these keys,
            // or giving them a longer suffix, changes the operator that is built.
            aTree.addNodeTo(new FilterableTreeNode(new StepTreeNodeData((short) 14, new Operator((short) (aKey.charAt(11) - '1')))), lSelected);
            aTree.expandNode(lSelected);
        } else if ("addParameter".equals(aKey)) {
            PanelNavigator.showAddParameter(aTree);
        } else if ("addCheck".equals(aKey)) {
            PanelNavigator.showAddCheck(aTree);
        } else if ("s2_1024".equals(aKey)) {
            PanelNavigator.moveStepUp(aTree);
        } else if ("s2_2048".equals(aKey)) {
            PanelNavigator.moveStepDown(aTree);
        } else if ("delete".equals(aKey)) {
            DialogManager.deleteFilterTreeNode(aTree);
        } else if ("edit".equals(aKey) && aTree.getSelectedNode() != null) {
            // Types 14, 18 and 20 open the operator, parameter and check editors; any other node
            // type opens the step editor. With no node selected this branch is skipped and the
            // method returns false.
            short lType = ((StepTreeNodeData) aTree.getSelectedNode().getUserObject()).getType();
            if (lType == 14) {
                PanelNavigator.showEditOperator(aTree);
            } else if (lType == 18) {
                PanelNavigator.showEditParameter(aTree);
            } else if (lType == 20) {
                PanelNavigator.showEditCheck(aTree);
            } else {
                PanelNavigator.showEditStep(aTree);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Campaign view: sessions, schedules, copy, move, delete.
     */
    private boolean dispatchCampaign(CampaignResultsPanel aCampaign, String aKey)
    {
        if ("s6_4096".equals(aKey)) {
            PanelNavigator.showCreateCampaignSession(aCampaign);
        } else if ("s6_16384".equals(aKey)) {
            PanelNavigator.showCreateSchedule(aCampaign);
        } else if ("s13_32".equals(aKey)) {
            PanelNavigator.showCopyCampaignDialog(aCampaign);
        } else if ("s11_512".equals(aKey)) {
            PanelNavigator.showMoveCampaign(aCampaign);
        } else if ("s9_4096".equals(aKey)) {
            new ToolbarAction(this, (short) 12).actionPerformed(null);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Campaign session view: run, pause, stop, monitor, copy, merge, import results, delete.
     */
    private boolean dispatchSession(Campaign aSession, String aKey)
    {
        if ("start".equals(aKey)) {
            // The two flags choose the run: both false is a plain start, the first flag set is the
            // forced-launcher run (manualRerun), and the second set reruns the failed tests.
            PanelNavigator.startCampaignSession(aSession, false, false);
        } else if ("startSelection".equals(aKey)) {
            PanelNavigator.startSelfServiceSession(aSession, true);
        } else if ("manualRerun".equals(aKey)) {
            PanelNavigator.startCampaignSession(aSession, true, false);
        } else if ("rerunFailed".equals(aKey)) {
            PanelNavigator.startCampaignSession(aSession, false, true);
        } else if ("pause".equals(aKey)) {
            PanelNavigator.pauseCampaignSession(aSession);
        } else if ("stop".equals(aKey)) {
            PanelNavigator.stopCampaignSession(aSession);
        } else if ("progressDetails".equals(aKey) && !getDetailsToggle().isSelected()) {
            PanelNavigator.hideCampaignDetails(aSession);
        } else if ("progressDetails".equals(aKey)) {
            PanelNavigator.showCampaignDetails(aSession);
        } else if ("s16_256".equals(aKey)) {
            PanelNavigator.importData(aSession);
        } else if ("s13_64".equals(aKey)) {
            PanelNavigator.showCopyCampaignSessionDialog(aSession);
        } else if ("s13_16384".equals(aKey)) {
            PanelNavigator.showMergeCampaignSessions(aSession);
        } else if ("s13_32768".equals(aKey)) {
            PanelNavigator.showGenerateResidualTests(aSession);
        } else if ("s0_4096".equals(aKey)) {
            PanelNavigator.createDefectsFromFailedTests(aSession.getTreeView());
        } else if ("s7_16".equals(aKey)) {
            PanelNavigator.exportSessionForThirdParty(aSession);
        } else if ("s9_8192".equals(aKey)) {
            new ToolbarAction(this, (short) 8).actionPerformed(null);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Defect, project, user, asset, agent, document and SQL report trees, dashboard tracks.
     *
     * @return true when the key was handled for this host
     */
    private boolean dispatchDefectProjectUserAssetAgentDocument(String aKey)
    {
        Object lHost = currentSelection;
        // A folder host always ends in this branch. A folder key not listed returns false, and the
        // item-view checks below never see folders.
        if (lHost instanceof FolderDetailsPanel) {
            // folders: the item each tree creates in them (mode is the folder kind)
            FolderDetailsPanel lFolder = (FolderDetailsPanel) lHost;
            if (mode == 1 && "s6_8".equals(aKey)) {
                PanelNavigator.showCreateUserDialog(lFolder);
            } else if (mode == 1 && "s6_8388608".equals(aKey)) {
                PanelNavigator.showCreateUserGroup(lFolder);
            } else if (mode == 1 && "s7_32".equals(aKey)) {
                PanelNavigator.showRegisterLdapUsersDialog(lFolder);
            } else if (mode == 3 && "s6_32".equals(aKey)) {
                PanelNavigator.showCreateAgent(lFolder);
            } else if (mode == 6 && "s6_65536".equals(aKey)) {
                PanelNavigator.showCreateProjectDialog(lFolder);
            } else if (mode == 6 && "s6_131072".equals(aKey)) {
                PanelNavigator.showCreateTaskDialog(lFolder);
            } else if (mode == 9 && "s6_8192".equals(aKey)) {
                PanelNavigator.showCreateDefect(lFolder);
            } else if (mode == 10 && "s17_1".equals(aKey)) {
                PanelNavigator.createAttachmentFromTree(lFolder);
            } else if (mode == 11 && "s6_67108864".equals(aKey)) {
                PanelNavigator.showCreateSqlReport(lFolder);
            } else if (mode == 12 && "s6_268435456".equals(aKey)) {
                PanelNavigator.showCreateAsset(lFolder);
            } else if (mode == 12 && "s8_1".equals(aKey)) {
                PanelNavigator.showCreateReusableTestcase(lFolder);
            } else {
                return false;
            }
            return true;
        }
        // item views: slot 6 create, 9 delete, 11 move, 15 edit, 16 run
        if (lHost instanceof DefectDetailsPanel) {
            DefectDetailsPanel lDefect = (DefectDetailsPanel) lHost;
            if ("s6_8192".equals(aKey)) {
                PanelNavigator.showCreateDefect(lDefect);
            } else if ("s9_16384".equals(aKey)) {
                new ToolbarAction(this, (short) 25).actionPerformed(null);
            } else if ("s11_1024".equals(aKey)) {
                PanelNavigator.showMoveDefect(lDefect);
            } else if ("s16_16".equals(aKey)) {
                PanelNavigator.showRunDefectDialog(lDefect, false);
            } else {
                return false;
            }
            return true;
        }
        if (lHost instanceof ProjectDetailPanel) {
            // Creating a sprint and moving the project also need the host to be a MainWindow2. For
            // other project views those two keys return false.
            if ("s6_262144".equals(aKey) && lHost instanceof MainWindow2) {
                PanelNavigator.showCreateSprintDialog((MainWindow2) lHost);
            } else if ("s11_2048".equals(aKey) && lHost instanceof MainWindow2) {
                PanelNavigator.showMoveProject((MainWindow2) lHost);
            } else if ("s9_131072".equals(aKey)) {
                PanelNavigator.showDeleteProjectDialog((ProjectDetailPanel) lHost);
            } else {
                return false;
            }
            return true;
        }
        if (lHost instanceof TabbedDetailsPanel) {
            TabbedDetailsPanel lTask = (TabbedDetailsPanel) lHost;
            if ("s6_131072".equals(aKey)) {
                PanelNavigator.showCreateTaskDialog(lTask);
            } else if ("s11_4096".equals(aKey)) {
                PanelNavigator.showMoveTask(lTask);
            } else if ("s9_262144".equals(aKey)) {
                new ToolbarAction(this, (short) 11).actionPerformed(null);
            } else {
                return false;
            }
            return true;
        }
        // The sprint view and the user group node pass the same ToolbarAction code, 30.
        if ((lHost instanceof SprintTabs && "s9_524288".equals(aKey))
            || (lHost instanceof TreeTableNodeWrapper && "s9_33554432".equals(aKey))) {
            // sprint or user group
            new ToolbarAction(this, (short) 30).actionPerformed(null);
            return true;
        }
        if (lHost instanceof TreeTableNodeWrapper && "s11_8192".equals(aKey)) {
            PanelNavigator.showMoveUserGroup((TreeTableNodeWrapper) lHost);
            return true;
        }
        if (lHost instanceof UserTabsPanel) {
            if ("s11_4".equals(aKey)) {
                PanelNavigator.showMoveUser((UserTabsPanel) lHost);
            } else if ("s9_16".equals(aKey)) {
                new ToolbarAction(this, (short) 28).actionPerformed(null);
            } else {
                return false;
            }
            return true;
        }
        if (lHost instanceof ParentView) {
            // absences of a user
            ParentView lAbsences = (ParentView) lHost;
            if ("s6_524288".equals(aKey)) {
                PanelNavigator.showAddAbsence(lAbsences);
            } else if ("s9_1048576".equals(aKey)) {
                PanelNavigator.showDeleteAbsenceDialog(lAbsences);
            } else if ("s15_2".equals(aKey)) {
                PanelNavigator.showEditAbsenceDialog(lAbsences);
            } else {
                return false;
            }
            return true;
        }
        if (lHost instanceof TabbedCountryPanel) {
            // holidays of a country
            TabbedCountryPanel lCountry = (TabbedCountryPanel) lHost;
            if ("s6_1048576".equals(aKey)) {
                PanelNavigator.showAddHoliday(lCountry);
            } else if ("s9_2097152".equals(aKey)) {
                PanelNavigator.showDeleteHolidayDialog(lCountry);
            } else if ("s15_4".equals(aKey)) {
                PanelNavigator.showEditHolidayDialog(lCountry);
            } else {
                return false;
            }
            return true;
        }
        if (lHost instanceof TaskPanel) {
            // calendar bar: period kinds, previous / next period
            TaskPanel lCalendar = (TaskPanel) lHost;
            // These are the firstMode and secondMode toggles of slot 0 (bits 15 and 16). Their
            // toggle state has flipped before this runs.
            if ("firstMode".equals(aKey)) {
                PanelNavigator.setTreeSortAscending(lCalendar);
            } else if ("secondMode".equals(aKey)) {
                PanelNavigator.setTreeSortDescending(lCalendar);
            } else if ("s0_131072".equals(aKey)) {
                PanelNavigator.expandTreeNodes(lCalendar);
            } else if ("s0_262144".equals(aKey)) {
                PanelNavigator.collapseTreeNodes(lCalendar);
            } else {
                return false;
            }
            return true;
        }
        if (lHost instanceof ObjectDetailsPanel) {
            // asset
            if ("s9_536870912".equals(aKey)) {
                PanelNavigator.showDeleteAssetDialog((ObjectDetailsPanel) lHost);
            } else if ("s11_65536".equals(aKey)) {
                PanelNavigator.showMoveAsset((ObjectDetailsPanel) lHost);
            } else {
                return false;
            }
            return true;
        }
        if (lHost instanceof CaseNode) {
            // reusable testcase: 8 create, 10 delete, 12 move, 14 copy
            CaseNode lReusable = (CaseNode) lHost;
            if ("s8_1".equals(aKey)) {
                PanelNavigator.showCreateReusableTestcase(lReusable);
            } else if ("s10_1".equals(aKey)) {
                PanelNavigator.showDeleteReusableTestcaseDialog(lReusable);
            } else if ("s12_1".equals(aKey)) {
                PanelNavigator.showMoveReusableTestcase(lReusable);
            } else if ("s14_1".equals(aKey)) {
                PanelNavigator.showCopyReusableTestcaseDialog(lReusable);
            } else {
                return false;
            }
            return true;
        }
        if (lHost instanceof ItemDetailPanel3) {
            // agent
            if ("s11_16".equals(aKey)) {
                PanelNavigator.showMoveAgent((ItemDetailPanel3) lHost);
            } else if ("s9_64".equals(aKey)) {
                new ToolbarAction(this, (short) 7).actionPerformed(null);
            } else {
                return false;
            }
            return true;
        }
        if (lHost instanceof ItemDetailsPanel) {
            // document: view, save a copy, check out (and open), check in, undo check-out, delete
            ItemDetailsPanel lDocument = (ItemDetailsPanel) lHost;
            if ("s17_4".equals(aKey)) {
                lDocument.openFile(false);
            } else if ("s17_16".equals(aKey)) {
                lDocument.setSigned(false);
            } else if ("s17_8".equals(aKey)) {
                lDocument.openFile(true);
            } else if ("s17_32".equals(aKey)) {
                lDocument.setSigned(true);
            } else if ("s17_64".equals(aKey)) {
                lDocument.printItem();
            } else if ("s17_128".equals(aKey)) {
                lDocument.deleteItem();
            } else if ("s17_2".equals(aKey)) {
                new ToolbarAction(this, (short) 6).actionPerformed(null);
            } else {
                return false;
            }
            return true;
        }
        if (lHost instanceof ItemDetailsPanel3) {
            // SQL report
            ItemDetailsPanel3 lReport = (ItemDetailsPanel3) lHost;
            if ("start".equals(aKey)) {
                PanelNavigator.showRunSqlReport(lReport);
            } else if ("s11_16384".equals(aKey)) {
                PanelNavigator.showMoveSqlReport(lReport);
            } else if ("s9_134217728".equals(aKey)) {
                PanelNavigator.showDeleteSqlReportDialog(lReport);
            } else {
                return false;
            }
            return true;
        }
        if (lHost instanceof com.zenrano.xstudio.gui.DashboardTrackTreeContainer) {
            // dashboard: add a track on the tree of the bit (specification only in its lifecycle)
            String[] lTrackKeys = {"addSutTrack", "addRequirementTrack", "addSpecificationTrack", "addTestTrack", "addCampaignTrack", "addDefectTrack"};
            // This array runs in step with lTrackKeys: SUT 2, requirement 4, specification 5, test
            // 7, campaign 8, defect 9. These are the same numbers the folder dispatchers read as
            // mode for those trees.
            short[] lTreeTypes = {2, 4, 5, 7, 8, 9};
            for (int i = 0; i < lTrackKeys.length; i++) {
                // The loop returns at the first matching key. Any other key returns false, so a
                // dashboard host gets nothing from the later checks.
                if (lTrackKeys[i].equals(aKey)) {
                    PanelNavigator.showCreateTrackDialog((com.zenrano.xstudio.gui.DashboardTrackTreeContainer) lHost, lTreeTypes[i]);
                    return true;
                }
            }
            return false;
        }
        if (lHost instanceof ReportTrackPanel) {
            // a track's own bar
            ReportTrackPanel lTrack = (ReportTrackPanel) lHost;
            if ("moveUp".equals(aKey)) {
                PanelNavigator.moveTrackLeft(lTrack);
            } else if ("moveDown".equals(aKey)) {
                PanelNavigator.moveTrackRight(lTrack);
            } else if ("delete".equals(aKey)) {
                PanelNavigator.deleteTrack(lTrack);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Header actions of the item views: reports, freeze / unfreeze / sign / verify, timetags,
     * filters and custom fields.
     *
     * @return true when the key was handled for this host
     */
    private boolean dispatchHeader(String aKey)
    {
        if (aKey.startsWith("s20_")) {
            // Every "s20_" key goes to dispatchReport. When that declines, this method returns
            // false and the chain goes on to dispatchTree, which serves s20_65536 and s20_131072.
            return dispatchReport(aKey);
        }
        if (currentSelection instanceof com.zenrano.xstudio.gui.MainFrame && "addTimetag".equals(aKey)) {
            PanelNavigator.showAddTimetagDialog();
            return true;
        }
        if (currentSelection instanceof com.zenrano.xstudio.gui.MainFrame && "deleteTimetag".equals(aKey)) {
            // the timetag chosen in the main window's timetag box
            PanelNavigator.showDeleteTimetagDialog();
            return true;
        }
        if (aKey.startsWith("s23_") && currentSelection instanceof TreeNodeActions) {
            // the item views' freeze, unfreeze, sign and check-signature actions, in that order
            TreeNodeActions lItem = (TreeNodeActions) currentSelection;
            if ("s23_1".equals(aKey)) {
                lItem.refreshView();
            } else if ("s23_2".equals(aKey)) {
                lItem.expandNode();
            } else if ("s23_4".equals(aKey)) {
                lItem.collapseNode();
            } else if ("s23_8".equals(aKey)) {
                lItem.selectNode();
            } else {
                return false;
            }
            return true;
        }
        // Keys of the filter expression tree that none of the checks below match fall through to
        // the custom-field and document checks that follow.
        if (mode == 13 && treeFactory instanceof ObjectTreeManager) {
            // the expression tree of a tree filter (FilterTreeFactory) in the test or requirement filter settings
            ObjectTreeManager lFilterTree = (ObjectTreeManager) treeFactory;
            boolean lTestFilter = currentSelection instanceof FilterConfPanel;
            if ("addOperator1".equals(aKey) || "addOperator2".equals(aKey) || "addOperator3".equals(aKey)) {
                // an AND, OR or NOT operator (Operator 0, 1, 2) under the selected root or operator node
                FilterableTreeNode lSelected = lFilterTree.getSelectedNode();
                // The same rule applies here: the digit at index 11 picks Operator 0, 1 or 2, so
                // "addOperator3" builds a NOT node. The node gets type 14, the type that the edit
                // branch below treats as an operator.
                lFilterTree.addNodeTo(new FilterableTreeNode(new ExpressionNodeData((short) 14, new Operator((short) (aKey.charAt(11) - '1')))), lSelected);
                lFilterTree.expandNode(lSelected);
                return true;
            }
            if ("delete".equals(aKey)) {
                DialogManager.deleteFilterTreeNode(lFilterTree);
                return true;
            }
            if ("addExpression".equals(aKey)) {
                if (lTestFilter) {
                    PanelNavigator.showAddTestExpression(lFilterTree);
                } else {
                    PanelNavigator.showAddReqExpression(lFilterTree);
                }
                return true;
            }
            if ("edit".equals(aKey) && lFilterTree.getSelectedNode() != null) {
                // Type 14 is the type the add branch above gives its operator nodes. Any other
                // node is edited as an expression of the test or requirement filter, depending on
                // the host.
                if (((NodeInfo2) lFilterTree.getSelectedNode().getUserObject()).getType() == 14) {
                    PanelNavigator.showEditOperator(lFilterTree);
                } else if (lTestFilter) {
                    PanelNavigator.showEditTestExpression(lFilterTree);
                } else {
                    PanelNavigator.showEditReqExpression(lFilterTree);
                }
                return true;
            }
        }
        if (currentSelection instanceof ParentConfigPanel) {
            // the custom fields tab of a root view: create, edit, delete a field of the type in mode
            ParentConfigPanel lFields = (ParentConfigPanel) currentSelection;
            if ("s6_4194304".equals(aKey)) {
                PanelNavigator.showAddCustomField(lFields, mode);
            } else if ("s15_16".equals(aKey)) {
                PanelNavigator.showEditCustomFieldDialog(lFields, mode);
            } else if ("s9_16777216".equals(aKey)) {
                PanelNavigator.showDeleteCustomFieldDialog(lFields, mode);
            } else {
                return false;
            }
            return true;
        }
        if ("s17_2".equals(aKey) && currentSelection instanceof ItemDetailsPanel) {
            // delete the document shown (right 1211)
            new ToolbarAction(this, (short) 6).actionPerformed(null);
            return true;
        }
        return false;
    }

    /**
     * Tree toolbars: refresh the tree (every tree, slot 16 bit 512; all the trees from the main
     * window, bit 1024), the column filters of the
     * session metrics tree and of the test results table (slot 20), the optional columns of the
     * results tables (slot 20 bit 131072), the export of the results and SQL report tables (bit
     * 65536) and the filter settings of the trees of the selection dialogs (slot 24, right 703);
     * the dialogs re-enable the button.
     *
     * @return true when the key was handled for this host
     */
    private boolean dispatchTree(String aKey)
    {
        // Bit 9 of slot 16 has no named key, so the refresh key is the generated "s16_512". The
        // main window's refresh of all trees is the named bit 10, "refreshAll".
        if ("s16_512".equals(aKey) && currentSelection instanceof TreeSpecHost) {
            PanelNavigator.refreshTree((TreeSpecHost) currentSelection);
        } else if ("refreshAll".equals(aKey) && currentSelection instanceof com.zenrano.xstudio.gui.MainFrame) {
            PanelNavigator.refreshAllTrees((com.zenrano.xstudio.gui.MainFrame) currentSelection);
        } else if ("showClosedSprints".equals(aKey) && currentSelection instanceof TreeSpecHost) {
            // the project tree reloaded with the closed sprints (status 30) or without them
            PanelNavigator.setTestFilterEnabled((ProjectTreeFactory) ((TreeSpecHost) currentSelection).getTreeFactory(),
                                                ((JToggleButton) buttons.get(aKey)).isSelected());
        } else if ("showSprintTasks".equals(aKey) && currentSelection instanceof TreeSpecHost) {
            // the project tree reloaded with every task, or only with the tasks in no sprint
            PanelNavigator.setSpecFilterEnabled((ProjectTreeFactory) ((TreeSpecHost) currentSelection).getTreeFactory(),
                                                ((JToggleButton) buttons.get(aKey)).isSelected());
        } else if ("showClosedDefects".equals(aKey) && currentSelection instanceof TreeSpecHost) {
            // the integrated defect tree (and the defect list holding this toolbar) reloaded with the closed defects or without them
            PanelNavigator.applyContainerFilter((TreeSpecHost) currentSelection, ((JToggleButton) buttons.get(aKey)).isSelected());
        } else if ("filter".equals(aKey) && currentSelection instanceof MetricsSessionPanel) {
            // the campaign tree (mode 8) to check the columns shown: campaigns (8) on the root, else sessions (9)
            MetricsSessionPanel lMetrics = (MetricsSessionPanel) currentSelection;
            PanelNavigator.showColumnsFilterMap(lMetrics, lMetrics.getColumns(), (short) 8,
                                                (short) (lMetrics.getParentPanel() instanceof RootNodeTabPanel ? 8 : 9));
        } else if ("resetFilter".equals(aKey) && currentSelection instanceof MetricsSessionPanel) {
            ((MetricsSessionPanel) currentSelection).setSelectedColumns(null);
        } else if ("filter".equals(aKey) && currentSelection instanceof TreeSource) {
            // the results table: a filter per column (its editors), the filter kinds and values it keeps
            TreeSource lTable = (TreeSource) currentSelection;
            PanelNavigator.showColumnsFilter(lTable, lTable.getChildren(), lTable.getSelectedNodes(), lTable.getEditedNodes());
        } else if ("resetFilter".equals(aKey) && currentSelection instanceof TreeSource) {
            ((TreeSource) currentSelection).refresh();
        } else if ("s20_131072".equals(aKey) && currentSelection instanceof FilterProvider) {
            // the results tables' optional columns: the standard, attribute, parameter, custom field
            // and defect columns, the ones shown of each, the shown columns' sizes, places and names,
            // and the column filters of the tables that filter (TreeSource)
            FilterProvider lColumns = (FilterProvider) currentSelection;
            // Only tables that filter (TreeSource) pass their column filters; the others pass null
            // for both arguments.
            boolean lFiltered = currentSelection instanceof TreeSource;
            PanelNavigator.showColumnsPicker(lColumns, lColumns.getTableU(), lColumns.getTableV(), lColumns.getTableW(), lColumns.getTableX(),
                                             lColumns.getTableY(), lColumns.getTableB(), lColumns.getTableC(), lColumns.getTableD(),
                                             lColumns.getTableE(), lColumns.getTableF(), lColumns.getTableP(), lColumns.getTableQ(),
                                             lColumns.getTableR(), lColumns.getTableS(), lColumns.getTableT(),
                                             lFiltered ? ((TreeSource) currentSelection).getSelectedNodes() : null,
                                             lFiltered ? ((TreeSource) currentSelection).getEditedNodes() : null);
        } else if ("s20_65536".equals(aKey) && currentSelection instanceof StringCallback) {
            // the results and SQL report tables: exported to an Excel file in the folder the user picks
            java.io.File lFolder = ReportUtils.chooseDestinationFolder(toolBar, true);
            // A null folder, with no folder picked, exports nothing.
            if (lFolder != null) {
                ((StringCallback) currentSelection).accept(lFolder.getAbsolutePath());
            }
        } else if ("testAttributes".equals(aKey) && currentSelection instanceof TreeHost2) {
            PanelNavigator.showFilterTestAttributesSettings((TreeHost2) currentSelection);
        } else if ("reqAttributes".equals(aKey) && currentSelection instanceof TreeHost2) {
            PanelNavigator.showFilterReqAttributesSettings((TreeHost2) currentSelection);
        } else if (!(currentSelection instanceof TreeNodeSource)) {
            return false;
        } else if ("sutSettings".equals(aKey)) {
            PanelNavigator.showFilterSutSettings((TreeNodeSource) currentSelection);
        } else if ("reqSettings".equals(aKey)) {
            PanelNavigator.showFilterReqSettings((TreeNodeSource) currentSelection);
        } else if ("specSettings".equals(aKey)) {
            PanelNavigator.showFilterSpecSettings((TreeNodeSource) currentSelection);
        } else if ("defectSettings".equals(aKey)) {
            PanelNavigator.showFilterDefectSettings((TreeNodeSource) currentSelection);
        } else if ("assetSettings".equals(aKey)) {
            PanelNavigator.showFilterAssetSettings((TreeNodeSource) currentSelection);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Slot 20 of the item, folder and root views: the report of the tree the view belongs to
     * (rights 901-906, 1011), and on the roots the search of that tree.
     */
    private boolean dispatchReport(String aKey)
    {
        // The defect search view's s20_64 is taken before the general ResultsTabsPanel s20_64
        // below.
        if (currentSelection instanceof DefectSearchPanel && "s20_64".equals(aKey)) {
            PanelNavigator.showDefectReportChooserFromContext((DefectSearchPanel) currentSelection);
            return true;
        }
        // A root-view key outside the five searches does not return here. If the root is also a
        // ResultsTabsPanel, the report keys below still apply to it.
        if (currentSelection instanceof RootNodeTabPanel) {
            RootNodeTabPanel lRoot = (RootNodeTabPanel) currentSelection;
            if ("s20_1024".equals(aKey)) {
                PanelNavigator.searchRequirements(lRoot);
                return true;
            } else if ("s20_2048".equals(aKey)) {
                PanelNavigator.searchSpecifications(lRoot);
                return true;
            } else if ("s20_4096".equals(aKey)) {
                PanelNavigator.searchTasks(lRoot);
                return true;
            } else if ("s20_8192".equals(aKey)) {
                PanelNavigator.searchTests(lRoot);
                return true;
            } else if ("s20_16384".equals(aKey)) {
                PanelNavigator.searchDefects(lRoot);
                return true;
            }
        }
        if (!(currentSelection instanceof ResultsTabsPanel)) {
            return false;
        }
        ResultsTabsPanel lView = (ResultsTabsPanel) currentSelection;
        if ("s20_1".equals(aKey)) {
            DialogManager.showCampaignSessionReportChooser(lView);
        } else if ("s20_2".equals(aKey)) {
            PanelNavigator.showTestplanChooser(lView);
        } else if ("s20_4".equals(aKey)) {
            PanelNavigator.showSutReportChooser(lView);
        } else if ("s20_8".equals(aKey)) {
            PanelNavigator.showRequirementReportChooser(lView);
        } else if ("s20_16".equals(aKey)) {
            PanelNavigator.showSpecificationReportChooser(lView);
        } else if ("s20_32".equals(aKey)) {
            PanelNavigator.showTaskReportChooser(lView);
        } else if ("s20_64".equals(aKey)) {
            PanelNavigator.showDefectReportChooser(lView);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Keys of the saved-search buttons (slot 3).
     */
    private static boolean isSearchKey(String aKey)
    {
        for (int i = 0; i < BIT_KEYS[3].length; i++) {
            // All six slot 3 keys are non-null, so equals always runs on a real string, and a null
            // key just returns false.
            if (BIT_KEYS[3][i].equals(aKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Action of one toolbar bit: its button and menu item share it, so enabling the action
     * enables both; performing it reaches the toolbar with the bit's key as command.
     */
    static class ToolbarButtonAction extends AbstractAction
    {
        private final FilterPanel toolbar;

        ToolbarButtonAction(FilterPanel aToolbar, String aKey, String aText, Icon aIcon)
        {
            // The label becomes the action's name and the icon its small icon. The button and menu
            // item take both from the action unless told otherwise above.
            super(aText, aIcon);
            toolbar = aToolbar;
            // Setting the command key makes each event's command the bit key, on the button and on
            // the menu item alike. A menu item's command would otherwise be its localized label,
            // which none of the dispatch comparisons would match.
            putValue(Action.ACTION_COMMAND_KEY, aKey);
            // The tool tip is the only text an icon-only push button shows, because its action
            // text is hidden.
            putValue(Action.SHORT_DESCRIPTION, aText);
        }

        @Override
        public void actionPerformed(ActionEvent aEvent)
        {
            // The button and its menu item both end here, so a key behaves the same from the bar
            // and from the pop-up.
            toolbar.actionPerformed(aEvent);
        }
    }

    // ******************************************************************
    // COMPONENTS
    // ******************************************************************

    public JPanel getPanel()
    {
        return panel;
    }

    /**
     * This and the other panel getters return the same panel. Adding it to a second container
     * moves it out of the first.
     */
    public JPanel getToolbar()
    {
        return panel;
    }

    public JPanel getToolBar()
    {
        return panel;
    }

    public JPanel getComponent()
    {
        return panel;
    }

    public JPanel getToolbarPanel()
    {
        return panel;
    }

    public JPanel getToolbarComponent()
    {
        return panel;
    }

    public JPanel getSearchBar()
    {
        return panel;
    }

    public JPanel getRootPanel()
    {
        return panel;
    }

    public JPanel getContentPanel()
    {
        return panel;
    }

    public JPanel getView()
    {
        return panel;
    }

    public JPanel getFilterComponent()
    {
        return panel;
    }

    public JPanel getLegendPanel()
    {
        return panel;
    }

    public JPanel getContent()
    {
        return panel;
    }

    public JPanel getFilterBar()
    {
        return panel;
    }

    public void hideFilterBar()
    {
        // This hides the whole panel, search field included. Nothing in this class shows it again.
        panel.setVisible(false);
    }

    public JPanel b()
    {
        return panel;
    }

    /** the bar holding the buttons, one component per button in flag order. */
    public JToolBar getButtonBar()
    {
        return toolBar;
    }

    public JPopupMenu getPopupMenu()
    {
        return popupMenu;
    }

    /** the bar the test view puts above its tabs. */
    public JPanel getShowSelectedOnlyLabel()
    {
        return panel;
    }

    public Hashtable getNodeIndex()
    {
        return nodeIndex;
    }

    /**
     * Re-reads the toggle text after the selection filter changed.
     */
    public void refresh()
    {
        JToggleButton lToggle = (JToggleButton) buttons.get("selectedOnly");
        if (lToggle != null) {
            // Selected means only the selected items are shown, so the toggle offers to show all
            // of them; unselected offers the reverse.
            lToggle.setText(lToggle.isSelected() ? SHOW_ALL_ITEMS_LABEL : showSelectedOnlyLabel);
        }
        toolBar.revalidate();
        toolBar.repaint();
    }

    /**
     * Reduced action set (type 2 trees): every button but the selected-only toggle is disabled.
     */
    public void restrictActions()
    {
        // Disabling through the actions also disables the matching menu items. The search field
        // has no action and stays enabled, and hosts can enable any action again.
        java.util.Enumeration lKeys = actions.keys();
        while (lKeys.hasMoreElements()) {
            String lKey = (String) lKeys.nextElement();
            if (!"selectedOnly".equals(lKey)) {
                ((Action) actions.get(lKey)).setEnabled(false);
            }
        }
    }

    // ******************************************************************
    // BUTTONS (null when the caller's flags did not ask for them)
    // ******************************************************************

    /** the main window's back button (slot 0, bit 256), null when not built. */
    public JButton getBackButton()
    {
        return (JButton) buttons.get("back");
    }

    /** the main window's forward button (slot 0, bit 512), null when not built. */
    public JButton getForwardButton()
    {
        return (JButton) buttons.get("forward");
    }

    /** the main window's button listing the pages shown (slot 0, bit 1024), null when not built. */
    public JButton getHistoryButton()
    {
        return (JButton) buttons.get("history");
    }

    /** the save key; on the dashboard the key adding a requirement track (slot 22, bit 2). */
    public JButton getSaveButton()
    {
        return (JButton) buttons.get(isDashboard() ? "addRequirementTrack" : "save");
    }

    /** the delete key; on the dashboard the key adding a specification track (slot 22, bit 4), absent outside its lifecycle. */
    public JButton getDeleteButton()
    {
        return (JButton) buttons.get(isDashboard() ? "addSpecificationTrack" : "delete");
    }

    public JToggleButton getNbInstances()
    {
        // This getter and the many other toggle getters return the one selected-only toggle, or
        // null when slot 24 bit value 1 was not set.
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JButton getRenameButton()
    {
        return (JButton) buttons.get("rename");
    }

    public JButton getAttachButton()
    {
        return (JButton) buttons.get("attach");
    }

    public JButton getLinkButton()
    {
        return (JButton) buttons.get("link");
    }

    public JButton getExtraButton()
    {
        return (JButton) buttons.get("extra");
    }

    public JToggleButton getAvailabilities()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JToggleButton getDetailsToggle()
    {
        return (JToggleButton) buttons.get("progressDetails");
    }

    public JToggleButton getSelectionCheckBox()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JButton getButton101()
    {
        return (JButton) buttons.get("button101");
    }

    public JButton getButton102()
    {
        return (JButton) buttons.get("button102");
    }

    public JToggleButton getRootCheckBox()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JToggleButton getToggleButton()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JToggleButton getSelectionToggle()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JButton getFilterColumnsButton()
    {
        // The filter key is slot 20 bit 18 (value 262144). The reset key beside it is bit 19
        // (value 524288).
        return (JButton) buttons.get("filter");
    }

    public JButton getActionButton()
    {
        // "action" is slot 18 bit 11 (value 2048), the remove key of the hard-disk list.
        return (JButton) buttons.get("action");
    }

    public JToggleButton getRootToggle()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JToggleButton getStatsPanel()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JToggleButton refreshRootStats()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JToggleButton getCheckBox()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    /** the session's "run the tests not executed" key (slot 16, bit 64): the monitor enables it under the ALM plug-in and right 734, as the session view does. */
    public JButton getAlmUploadButton()
    {
        return (JButton) buttons.get("rerunFailed");
    }

    public JToggleButton getSelectCheckBox()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JButton getEditButton()
    {
        return (JButton) buttons.get("edit");
    }

    public JToggleButton getDefaultToggle()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JButton getFullScreenshotButton()
    {
        return (JButton) buttons.get("fullScreenshot");
    }

    public JButton getMainScreenshotButton()
    {
        return (JButton) buttons.get("mainScreenshot");
    }

    public JButton getLeftScreenshotButton()
    {
        return (JButton) buttons.get("leftScreenshot");
    }

    public JButton getRightScreenshotButton()
    {
        return (JButton) buttons.get("rightScreenshot");
    }

    public JButton getUndoButton()
    {
        return (JButton) buttons.get("undo");
    }

    public JButton getRedoButton()
    {
        return (JButton) buttons.get("redo");
    }

    public JButton getAutomationButton()
    {
        return (JButton) buttons.get("automation");
    }

    public JButton getAutomationOptionsButton()
    {
        return (JButton) buttons.get("automationOptions");
    }

    public JButton getManualViewButton()
    {
        return (JButton) buttons.get("manualView");
    }

    public JButton getManualOptionsButton()
    {
        return (JButton) buttons.get("manualOptions");
    }

    public JToggleButton getViewButton()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JButton getOpenButton()
    {
        return (JButton) buttons.get("open");
    }

    public JButton getReuseButton()
    {
        return (JButton) buttons.get("reuse");
    }

    public JButton getReuseCopyButton()
    {
        return (JButton) buttons.get("reuseCopy");
    }

    public JButton getReusePasteButton()
    {
        return (JButton) buttons.get("reusePaste");
    }

    public JButton getReuseInsertButton()
    {
        return (JButton) buttons.get("reuseInsert");
    }

    public JButton getReusableButton()
    {
        return (JButton) buttons.get("reusable");
    }

    public JButton getFirstScreenshotButton()
    {
        return (JButton) buttons.get("fullScreenshot");
    }

    public JButton getSecondScreenshotButton()
    {
        return (JButton) buttons.get("mainScreenshot");
    }

    public JButton getThirdScreenshotButton()
    {
        return (JButton) buttons.get("leftScreenshot");
    }

    public JButton getFourthScreenshotButton()
    {
        return (JButton) buttons.get("rightScreenshot");
    }

    /** the session's run key (slot 16, bit 1), enabled and disabled by the monitor with the session's status. */
    public JButton getPlayButton()
    {
        return (JButton) buttons.get("start");
    }

    public JButton getPauseButton()
    {
        return (JButton) buttons.get("pause");
    }

    public JButton getStopButton()
    {
        return (JButton) buttons.get("stop");
    }

    /** the session's run-a-selection key (slot 16, bit 2), switched by the monitor with the run key as the session view does. */
    public JButton getRetryButton()
    {
        return (JButton) buttons.get("startSelection");
    }

    /** the session's forced-launcher key (slot 16, bit 4), under the ALM plug-in and right 734 as the session view has it. */
    public JButton getAlmDownloadButton()
    {
        return (JButton) buttons.get("manualRerun");
    }

    public JButton getMoveUpButton()
    {
        return (JButton) buttons.get("moveUp");
    }

    public JButton getMoveDownButton()
    {
        return (JButton) buttons.get("moveDown");
    }

    public JToggleButton getShowAllToggle()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JToggleButton getShowSelectedOnlyButton()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JButton getInsertBeforeButton()
    {
        return (JButton) buttons.get("insertBefore");
    }

    public JButton getInsertAfterButton()
    {
        return (JButton) buttons.get("insertAfter");
    }

    public JButton getRemoveButton()
    {
        return (JButton) buttons.get("remove");
    }

    public JToggleButton getSelectedOnlyCheckBox()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JToggleButton getSelectionBox()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JToggleButton getSelectAllToggle()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JMenuItem saveMenuItem()
    {
        return (JMenuItem) menuItems.get("save");
    }

    public JMenuItem getSaveMenuItem()
    {
        return (JMenuItem) menuItems.get("save");
    }

    public JToggleButton getRadioButton()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JMenuItem getMenuItem50()
    {
        return (JMenuItem) menuItems.get("MenuItem50");
    }

    public JButton getAddOperatorButton1()
    {
        return (JButton) buttons.get("addOperator1");
    }

    public JButton getAddOperatorButton2()
    {
        return (JButton) buttons.get("addOperator2");
    }

    public JButton getAddOperatorButton3()
    {
        return (JButton) buttons.get("addOperator3");
    }

    public JButton getAddExpressionButton()
    {
        return (JButton) buttons.get("addExpression");
    }

    public JButton getAddParameterButton()
    {
        return (JButton) buttons.get("addParameter");
    }

    public JButton getAddCheckButton()
    {
        return (JButton) buttons.get("addCheck");
    }

    public JButton getExportTestplanButton()
    {
        return (JButton) buttons.get("exportTestplan");
    }

    public JButton getImportTestplanButton()
    {
        return (JButton) buttons.get("importTestplan");
    }

    public JButton getModifyButton()
    {
        return (JButton) buttons.get("modify");
    }

    public JButton getFilterResetButton()
    {
        return (JButton) buttons.get("resetFilter");
    }

    public JToggleButton getFirstModeToggle()
    {
        return (JToggleButton) buttons.get("firstMode");
    }

    public JToggleButton getSecondModeToggle()
    {
        return (JToggleButton) buttons.get("secondMode");
    }

    public JToggleButton getSelectToggle()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JButton getFirstAlmButton()
    {
        return (JButton) buttons.get("firstAlm");
    }

    public JButton undoButton()
    {
        return (JButton) buttons.get("undo");
    }

    public JButton redoButton()
    {
        return (JButton) buttons.get("redo");
    }

    public JButton renameButton()
    {
        return (JButton) buttons.get("rename");
    }

    public JButton deleteButton()
    {
        return (JButton) buttons.get("delete");
    }

    /** the session results' "create defects" key (slot 0, bit 4096), switched off by the monitor when a run starts. */
    public JButton getBugButton()
    {
        return (JButton) buttons.get("s0_4096");
    }

    public JButton getButton51()
    {
        return (JButton) buttons.get("button51");
    }

    public JButton getButton88()
    {
        return (JButton) buttons.get("button88");
    }

    public JButton getSaveAsButton()
    {
        return (JButton) buttons.get("saveAs");
    }

    public JButton getDownButton()
    {
        return (JButton) buttons.get("down");
    }

    public JButton getUpButton()
    {
        return (JButton) buttons.get("up");
    }

    public JToggleButton getHideToggle()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JButton getDuplicateButton()
    {
        return (JButton) buttons.get("duplicate");
    }

    public JMenuItem getDuplicateMenuItem()
    {
        return (JMenuItem) menuItems.get("duplicate");
    }

    public JButton getNewButton()
    {
        return (JButton) buttons.get("new");
    }

    public JMenuItem getNewMenuItem()
    {
        return (JMenuItem) menuItems.get("new");
    }

    public JButton getLockButton()
    {
        return (JButton) buttons.get("lock");
    }

    public JMenuItem getLockMenuItem()
    {
        return (JMenuItem) menuItems.get("lock");
    }

    public JMenuItem getImportMenuItem()
    {
        return (JMenuItem) menuItems.get("import");
    }

    public JMenuItem getApplyMenuItem()
    {
        return (JMenuItem) menuItems.get("apply");
    }

    public JButton getCancelButton()
    {
        return (JButton) buttons.get("cancel");
    }

    public JMenuItem getCancelMenuItem()
    {
        return (JMenuItem) menuItems.get("cancel");
    }

    public JMenuItem getRemoveMenuItem()
    {
        return (JMenuItem) menuItems.get("remove");
    }

    public JButton getEditContentButton()
    {
        return (JButton) buttons.get("editContent");
    }

    /** the dashboard's key adding a SUT track (slot 22, bit 1). */
    public JButton getAddTrackButton()
    {
        return (JButton) buttons.get("addSutTrack");
    }

    /** the attachments' import key; on the dashboard the key adding a test track (slot 22, bit 8). */
    public JButton getImportButton()
    {
        return (JButton) buttons.get(isDashboard() ? "addTestTrack" : "import");
    }

    /** the dashboard's key adding a campaign track (slot 22, bit 16). */
    public JButton getExportButton()
    {
        return (JButton) buttons.get("addCampaignTrack");
    }

    /** the dashboard's key adding a defect track (slot 22, bit 32). */
    public JButton getSettingsButton()
    {
        return (JButton) buttons.get("addDefectTrack");
    }

    /** the dashboard's toolbar, whose container asks for its six add-track keys under the getters above. */
    private boolean isDashboard()
    {
        return currentSelection instanceof com.zenrano.xstudio.gui.DashboardTrackTreeContainer;
    }

    public JButton getRunButton()
    {
        return (JButton) buttons.get("run");
    }

    public JButton getSecondAlmButton()
    {
        return (JButton) buttons.get("secondAlm");
    }

    /** the insert-before key; on the test trees (mode 7) the key creating defects for the selected tests (slot 0, bit 4096). */
    public JButton getFirstButton()
    {
        return (JButton) buttons.get(mode == 7 ? "s0_4096" : "insertBefore");
    }

    /** the insert-after key; on the test trees (mode 7) the key linking the selected tests to defects (slot 0, bit 8192). */
    public JButton getSecondButton()
    {
        return (JButton) buttons.get(mode == 7 ? "s0_8192" : "insertAfter");
    }

    public JButton getAddButton()
    {
        return (JButton) buttons.get("add");
    }

    public JButton getTestAttributesButton()
    {
        return (JButton) buttons.get("testAttributes");
    }

    public JButton getReqAttributesButton()
    {
        return (JButton) buttons.get("reqAttributes");
    }

    public JButton getSutSettingsButton()
    {
        return (JButton) buttons.get("sutSettings");
    }

    public JButton getReqSettingsButton()
    {
        return (JButton) buttons.get("reqSettings");
    }

    public JButton getSpecSettingsButton()
    {
        return (JButton) buttons.get("specSettings");
    }

    public JButton getDefectSettingsButton()
    {
        return (JButton) buttons.get("defectSettings");
    }

    public JButton getAssetSettingsButton()
    {
        return (JButton) buttons.get("assetSettings");
    }

    public JButton getPublishButton()
    {
        return (JButton) buttons.get("publish");
    }

    public JToggleButton getProgressDetailsButton()
    {
        return (JToggleButton) buttons.get("progressDetails");
    }

    public JButton getStartButton()
    {
        return (JButton) buttons.get("start");
    }

    public JMenuItem getStartMenuItem()
    {
        return (JMenuItem) menuItems.get("start");
    }

    public JButton getStartSelectionButton()
    {
        return (JButton) buttons.get("startSelection");
    }

    public JMenuItem getStartSelectionMenuItem()
    {
        return (JMenuItem) menuItems.get("startSelection");
    }

    public JButton getManualRerunButton()
    {
        return (JButton) buttons.get("manualRerun");
    }

    public JMenuItem getManualRerunMenuItem()
    {
        return (JMenuItem) menuItems.get("manualRerun");
    }

    public JMenuItem getPauseMenuItem()
    {
        return (JMenuItem) menuItems.get("pause");
    }

    public JMenuItem getStopMenuItem()
    {
        return (JMenuItem) menuItems.get("stop");
    }

    public JButton getMessagesButton()
    {
        return (JButton) buttons.get("messages");
    }

    public JToggleButton getSelectAllCheckBox()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JToggleButton getSelectBox()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JButton getFilterIconButton()
    {
        return (JButton) buttons.get("filter");
    }

    public JButton getOtherButton()
    {
        return (JButton) buttons.get("other");
    }

    public JButton getReusableObjectsButton()
    {
        return (JButton) buttons.get("reusableObjects");
    }

    public JButton getReusableObjectsMenuButton()
    {
        return (JButton) buttons.get("reusableObjectsMenu");
    }

    public JButton getReusableObjectsImportButton()
    {
        return (JButton) buttons.get("reusableObjectsImport");
    }

    public JButton getReusableObjectsExportButton()
    {
        return (JButton) buttons.get("reusableObjectsExport");
    }

    public JButton getUndoCheckoutButton()
    {
        return (JButton) buttons.get("undoCheckout");
    }

    public JButton getPrintButton()
    {
        return (JButton) buttons.get("print");
    }

    public JButton getFreezeButton()
    {
        return (JButton) buttons.get("freeze");
    }

    public JButton getReleaseButton()
    {
        return (JButton) buttons.get("release");
    }

    public JButton getCopyButton()
    {
        return (JButton) buttons.get("copy");
    }

    public JButton getFilterClearButton()
    {
        return (JButton) buttons.get("resetFilter");
    }

    public JButton getRerunFailedButton()
    {
        return (JButton) buttons.get("rerunFailed");
    }

    public JMenuItem getRerunFailedMenuItem()
    {
        return (JMenuItem) menuItems.get("rerunFailed");
    }

    public JButton getUnfoldButton()
    {
        return (JButton) buttons.get("unfold");
    }

    public JButton getFoldButton()
    {
        return (JButton) buttons.get("fold");
    }

    public JButton getCheckInButton()
    {
        return (JButton) buttons.get("checkIn");
    }

    public JButton getCheckOutButton()
    {
        return (JButton) buttons.get("checkOut");
    }

    public JButton getResetButton()
    {
        return (JButton) buttons.get("reset");
    }

    public JButton getUploadButton()
    {
        return (JButton) buttons.get("upload");
    }

    public JButton getApplyButton()
    {
        return (JButton) buttons.get("apply");
    }

    public JButton getButton8()
    {
        return (JButton) buttons.get("Button8");
    }

    public JToggleButton getToggle13()
    {
        return (JToggleButton) buttons.get("Toggle13");
    }

    public JButton getButton10()
    {
        return (JButton) buttons.get("Button10");
    }

    public JButton getPrimaryButton()
    {
        return (JButton) buttons.get("primary");
    }

    public JButton getUpdateButton()
    {
        return (JButton) buttons.get("update");
    }

    public JButton getSecondaryButton()
    {
        return (JButton) buttons.get("secondary");
    }

    public JToggleButton getRootNode()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JToggleButton getFirstSelected()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JToggleButton getGridCheckBox()
    {
        return (JToggleButton) buttons.get("selectedOnly");
    }

    public JButton getFilterButton()
    {
        return (JButton) buttons.get("filter");
    }

    public JButton getResetFilterButton()
    {
        return (JButton) buttons.get("resetFilter");
    }

    public JButton getFilterToggle()
    {
        return (JButton) buttons.get("resetFilter");
    }

    /** action of the copy button (null when the flags did not ask for it). */
    public Action getCopyAction()
    {
        return (Action) actions.get("copy");
    }

    /** action of the paste button (null when the flags did not ask for it). */
    public Action getPasteAction()
    {
        return (Action) actions.get("paste");
    }

    public JButton getComboBox16()
    {
        return (JButton) buttons.get("ComboBox16");
    }

    /** the revisions list's button acting on the selected rows (open, slot 17 bit 2048). */
    public JButton getSelectionButton()
    {
        return (JButton) buttons.get("open");
    }
}
