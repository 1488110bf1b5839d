package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.CMutableBoolean;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Attachments tab of an item view: the list of the item's own attachments (id, revision, name,
 * size, date, author, lock, lock owner) under a toolbar, and, when a second list is given, the
 * attachments the item inherits or links to, read only.
 * The toolbar (directList) adds files (new), saves copies (duplicate), opens (edit), checks out
 * (lock), uploads a file as the new revision (import), checks in the checked-out file (apply),
 * undoes a check-out (cancel) and deletes (remove); ButtonStateListener enables its buttons from
 * the lock state of the selected rows. A double click shows the revisions of an attachment.
 */
public class AttachmentsPanel extends BasePanel
{
    /** toolbar slot of the attachment list buttons (see FilterPanel). */
    static final int TOOLBAR_SLOT = 5;

    /** toolbar of the own attachments list. */
    FilterPanel directList;
    /** the item's own attachments. */
    AttachmentList mainTree;
    /** inherited or linked attachments (null when the view gives none). */
    AttachmentList linkedTree;

    /** tree type of the view the panel is shown in. */
    private final short treeType;
    /** node type of the item the attachments belong to (gives the attachment table). */
    private final short subType;
    /** id of the item when no parent view shows it (a testcase execution), else -1. */
    private final int itemId;

    public AttachmentsPanel(ResultsTabsPanel aParent, Node aAttachmentsNode, short aTreeType, short aSubType)
    {
        this(aParent, aAttachmentsNode, null, aTreeType, aSubType);
    }

    public AttachmentsPanel(ResultsTabsPanel aParent, Node aAttachmentsNode, Node aLinkedNode, short aTreeType, short aSubType)
    {
        super(aParent);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp attach   ]  ", "attachments panel constructed for node type " + aSubType);
        treeType = aTreeType;
        subType = aSubType;
        // -1 makes getItem take the item from the parent view.
        itemId = -1;
        build(aAttachmentsNode, aLinkedNode);
    }

    /**
     * Attachments of a testcase execution, shown in its details frame (no item view around it).
     */
    public AttachmentsPanel(Component aOwner, Node aAttachmentsNode, int pExecutionId)
    {
        super(null);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp attach   ]  ", "attachments panel constructed for execution " + pExecutionId);
        treeType = 7;
        subType = 50;
        itemId = pExecutionId;
        build(aAttachmentsNode, null);
    }

    private void build(Node aAttachmentsNode, Node aLinkedNode)
    {

        // the tab itself is shown only to users allowed to see the item's attachments (the views
        // check their own permission), so every button of the list is built
        long[] lFlags = new long[25];
        // The sum is 255, the eight lowest bits of the slot, one for each of the eight commands
        // wired below. On a fresh array, += gives the same as =.
        lFlags[TOOLBAR_SLOT] += 1L + 2L + 4L + 8L + 16L + 32L + 64L + 128L;
        directList = new FilterPanel(this, lFlags);
        wire(directList.getNewButton(), directList.getNewMenuItem(), "new");
        wire(directList.getDuplicateButton(), directList.getDuplicateMenuItem(), "duplicate");
        wire(directList.getEditButton(), null, "edit");
        wire(directList.getLockButton(), directList.getLockMenuItem(), "lock");
        wire(directList.getImportButton(), directList.getImportMenuItem(), "import");
        wire(directList.getApplyButton(), directList.getApplyMenuItem(), "apply");
        wire(directList.getCancelButton(), directList.getCancelMenuItem(), "cancel");
        wire(directList.getRemoveButton(), directList.getRemoveMenuItem(), "remove");
        // The selection-bound buttons start disabled, since nothing is selected yet;
        // ButtonStateListener enables them later.
        setSelectionButtonsEnabled(false);

        mainTree = new AttachmentList(true);
        mainTree.load(aAttachmentsNode);
        mainTree.getTreeTable().getSelectionModel().addListSelectionListener(new ButtonStateListener(this));
        mainTree.getTreeTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent aEvent)
            {
                if (aEvent.getClickCount() == 2) {
                    showRevisions();
                }
            }
        });

        JPanel lOwnPanel = new JPanel(new BorderLayout());
        lOwnPanel.add(directList.getToolBar(), BorderLayout.NORTH);
        lOwnPanel.add(new JScrollPane(mainTree.getTreeTable()), BorderLayout.CENTER);

        panel = new JPanel(new BorderLayout());
        panel.setBorder(AppSettings.cellBorder);
        if (aLinkedNode != null) {
            linkedTree = new AttachmentList(false);
            linkedTree.load(aLinkedNode);
            JPanel lLinkedPanel = new JPanel(new BorderLayout());
            JLabel lTitle = new JLabel(AppSettings.localization.getTerm("label.Inherited_attachments"));
            lTitle.setBorder(BorderFactory.createEmptyBorder(4, 2, 4, 2));
            lLinkedPanel.add(lTitle, BorderLayout.NORTH);
            lLinkedPanel.add(new JScrollPane(linkedTree.getTreeTable()), BorderLayout.CENTER);
            JSplitPane lSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, lOwnPanel, lLinkedPanel);
            // The own list gets 70% of the extra height.
            lSplit.setResizeWeight(0.7);
            panel.add(lSplit, BorderLayout.CENTER);
        } else {
            panel.add(lOwnPanel, BorderLayout.CENTER);
        }
        mainPanel = panel;
        contentPanel = panel;
    }

    // ******************************************************************
    // ACCESSORS
    // ******************************************************************

    /** the item view the panel is shown in. */
    public ResultsTabsPanel getDetailsPanel()
    {
        return parent;
    }

    public ResultsTabsPanel getParentContext()
    {
        return parent;
    }

    /** node type of the item the attachments belong to. */
    public short getSubType()
    {
        return subType;
    }

    public short getTreeType()
    {
        return treeType;
    }

    public AttachmentList getMainTree()
    {
        return mainTree;
    }

    /** the window the panel is shown in, to parent the file choosers. */
    public Window getParentWindow()
    {
        // When the panel is not built, this is null, and the choosers then have no parent window.
        return (panel == null) ? null : SwingUtilities.getWindowAncestor(panel);
    }

    /** the panel to put in a tab. */
    public JPanel buildPanel()
    {
        return panel;
    }

    /** the item the attachments belong to, as shown by the parent view. */
    private NodeInfo2 getItem()
    {
        // For an execution the item is built from the fixed node type and the given id. Otherwise
        // it comes from the parent view's tree node.
        if (itemId >= 0) {
            return new NodeInfo2(subType, itemId);
        }
        // Returns null when there is no parent view or its node holds no NodeInfo2; the callers
        // then do nothing.
        if (parent == null || parent.getTreeTableNode() == null || !(parent.getTreeTableNode().getUserObject() instanceof NodeInfo2)) {
            return null;
        }
        return (NodeInfo2) parent.getTreeTableNode().getUserObject();
    }

    // ******************************************************************
    // ACTIONS
    // ******************************************************************

    private void wire(AbstractButton aButton, AbstractButton aMenuItem, final String aCommand)
    {
        ActionListener lListener = new ActionListener() {
            public void actionPerformed(ActionEvent aEvent)
            {
                runAction(aCommand);
            }
        };
        if (aButton != null) {
            aButton.addActionListener(lListener);
        }
        if (aMenuItem != null) {
            aMenuItem.addActionListener(lListener);
        }
    }

    void runAction(String aCommand)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp attach   ]  ", aCommand + " pressed");
        if ("new".equals(aCommand)) {
            PanelNavigator.createAttachment(this);
        } else if ("duplicate".equals(aCommand)) {
            saveSelected();
        } else if ("edit".equals(aCommand)) {
            openSelected(false);
        } else if ("lock".equals(aCommand)) {
            openSelected(true);
        } else if ("import".equals(aCommand)) {
            importRevision();
        } else if ("apply".equals(aCommand)) {
            checkInSelected();
        } else if ("cancel".equals(aCommand)) {
            undoCheckOutSelected();
        } else if ("remove".equals(aCommand)) {
            // Nothing happens without a selection. A testcase execution has no parent view, so its
            // item is wrapped in a tree node for the dialog.
            if (mainTree.getModel().getIds().size() > 0) {
                if (itemId >= 0) {
                    PanelNavigator.showDeleteAttachmentForTestcaseExecutionDialog(this, new FilterableTreeNode(getItem()));
                } else {
                    PanelNavigator.showDeleteAttachmentDialog(this);
                }
            }
        }
    }

    /**
     * Uploads a file as a new attachment of the item and reloads the list.
     */
    public void addFile(File aFile)
    {
        NodeInfo2 lItem = getItem();
        if (lItem == null || aFile == null) {
            return;
        }
        // The list is reloaded only when the upload returns a positive result.
        if (AttachmentUtils.uploadFile(subType, lItem.getId(), aFile, false) > 0) {
            refreshAttachments(subType);
        }
    }

    /**
     * Saves a copy of each selected attachment in a folder the user chooses.
     */
    private void saveSelected()
    {
        Vector lIds = mainTree.getModel().getIds();
        if (lIds.size() == 0) {
            return;
        }
        JFileChooser lChooser = new JFileChooser();
        lChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        lChooser.setCurrentDirectory(AppSettings.workingDir);
        if (lChooser.showSaveDialog(getParentWindow()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File lFolder = lChooser.getSelectedFile();
        // The chosen folder becomes the start folder of the next chooser.
        AppSettings.workingDir = lFolder;
        // One abort flag is shared by all the downloads of this save.
        CMutableBoolean lAborted = new CMutableBoolean();
        for (int i = 0; i < lIds.size(); i++) {
            try {
                ServiceLocator.getReader().downloadAttachment(NodeInfo2.tableName(subType), "" + lIds.get(i), true, lFolder.getAbsolutePath(), null, lAborted);
            } catch (Exception e) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[disp attach   ]  ", "couldn't save attachment " + lIds.get(i));
                ErrorHandler2.promptRestartOnSqlError();
                // The first failing download ends the loop, and the remaining selected attachments
                // are not saved.
                return;
            }
        }
    }

    /**
     * Opens each selected attachment with the system handler; pCheckOut locks it for the current
     * user first, so it can be edited and checked in.
     */
    private void openSelected(boolean pCheckOut)
    {
        Vector lIds = mainTree.getModel().getIds();
        for (int i = 0; i < lIds.size(); i++) {
            // The last two flags are always opposite: a check-out passes (true, false) and a plain
            // open passes (false, true).
            File lFile = AttachmentUtils.downloadAttachment(subType, ((Integer) lIds.get(i)).intValue(), pCheckOut, !pCheckOut);
            if (lFile != null) {
                CUtils.openFile(lFile);
            }
        }
        // Only a check-out changes the lock columns, so a plain open does not reload the list.
        if (pCheckOut) {
            refreshAttachments(subType);
        }
    }

    /**
     * Checks in the checked-out copy of each selected attachment as its next revision.
     */
    private void checkInSelected()
    {
        Vector lIds = mainTree.getModel().getIds();
        // All three Vectors walk the same selected rows in model order, so index i gives the id,
        // revision and name of one attachment.
        Vector lVersions = mainTree.getModel().getVersions(1);
        Vector lNames = mainTree.getModel().getVersions(2);
        NodeInfo2 lItem = getItem();
        if (lItem == null) {
            return;
        }
        for (int i = 0; i < lIds.size(); i++) {
            // The checked-in file is the one named like the attachment in the system temp folder,
            // taken from column 2 of the same row.
            File lFile = new File(System.getProperty("java.io.tmpdir"), "" + lNames.get(i));
            commit(lItem, ((Integer) lIds.get(i)).intValue(), lFile, lVersions.get(i));
        }
        // The list is reloaded once, after all the commits.
        refreshAttachments(subType);
    }

    /**
     * Uploads a file the user chooses as the next revision of the selected (checked-out)
     * attachment.
     */
    private void importRevision()
    {
        Vector lIds = mainTree.getModel().getIds();
        NodeInfo2 lItem = getItem();
        // A new revision is imported only for exactly one selected attachment on a known item.
        if (lIds.size() != 1 || lItem == null) {
            return;
        }
        JFileChooser lChooser = new JFileChooser();
        lChooser.setCurrentDirectory(AppSettings.workingDir);
        if (lChooser.showOpenDialog(getParentWindow()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File lFile = lChooser.getSelectedFile();
        // The file's folder becomes the start folder of the next chooser.
        AppSettings.workingDir = lFile.getParentFile();
        commit(lItem, ((Integer) lIds.get(0)).intValue(), lFile, mainTree.getModel().getVersions(1).get(0));
        refreshAttachments(subType);
    }

    private void commit(NodeInfo2 pItem, int pDocumentId, File pFile, Object pVersion)
    {
        int lVersion = 0;
        try {
            // The revision cell holds the attribute text. For example, "3" gives 3, while "" or a
            // missing revision leaves 0 and is only traced.
            lVersion = Integer.parseInt("" + pVersion);
        } catch (NumberFormatException e) {
            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[disp attach   ]  ", "no revision for attachment " + pDocumentId);
        }
        // The commit is done while the lock is still held, and the lock is released afterwards.
        // The unlock runs whatever commitAttachment did.
        AttachmentUtils.commitAttachment(subType, pItem.getId(), pDocumentId, pFile, lVersion);
        AttachmentUtils.unlockAttachment(subType, pDocumentId);
    }

    /**
     * Releases the lock of each selected attachment without a new revision.
     */
    private void undoCheckOutSelected()
    {
        Vector lIds = mainTree.getModel().getIds();
        for (int i = 0; i < lIds.size(); i++) {
            AttachmentUtils.unlockAttachment(subType, ((Integer) lIds.get(i)).intValue());
        }
        refreshAttachments(subType);
    }

    /**
     * Shows the revisions of the selected attachment.
     */
    private void showRevisions()
    {
        Vector lIds = mainTree.getModel().getIds();
        // Revisions are shown only for a single selected row, so a double click with several rows
        // selected does nothing.
        if (lIds.size() != 1) {
            return;
        }
        int lId = ((Integer) lIds.get(0)).intValue();
        // The first child of the parsed document is its root element, which is passed on as the
        // revisions node.
        Node lRevisions = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getRevisionsXml(NodeInfo2.tableName(subType), "" + lId)).getFirstChild();
        PanelNavigator.showAttachmentRevisions(this, lId, lRevisions);
    }

    /**
     * After the selected attachments were deleted: their rows leave the list and, for a folder
     * (whose documents are nodes of the tree), their tree nodes leave the folder node.
     */
    public void detachFromParent(short pType)
    {
        // The ids are read from the selected rows, so the tree nodes must be detached before
        // removeSelectedRows drops those rows and their selection.
        Vector lIds = mainTree.getModel().getIds();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp attach   ]  ", "detaching " + lIds + " from their parent");
        if ((pType == 3 || pType == 29) && AppSettings.documentNodeIndex != null) {
            for (int i = 0; i < lIds.size(); i++) {
                // Document nodes are indexed by a unique id built from type 30 and the attachment
                // id. Only nodes still attached to a parent are removed.
                Object lNode = AppSettings.documentNodeIndex.get(NodeInfo2.uniqueIdFor((short) 30, ((Integer) lIds.get(i)).intValue()));
                if (lNode instanceof FilterableTreeNode && ((FilterableTreeNode) lNode).getParent() != null) {
                    ((FilterableTreeNode) lNode).removeFromParent();
                }
            }
        }
        mainTree.removeSelectedRows();
    }

    /**
     * Reloads the attachments of the item from the database.
     */
    public void refreshAttachments(short pType)
    {
        NodeInfo2 lItem = getItem();
        String lTable = NodeInfo2.tableName(pType);
        String lIdColumn = NodeInfo2.idColumnName(pType);
        if (lItem == null || lTable == null || lIdColumn == null) {
            return;
        }
        // A trailing "_id" is cut from the id column name, so "x_id" gives the prefix "x". A name
        // without that ending is passed whole.
        String lPrefix = lIdColumn.endsWith("_id") ? lIdColumn.substring(0, lIdColumn.length() - 3) : lIdColumn;
        String lXml = ServiceLocator.getReader().getAttachmentsXml(lTable, lPrefix, "" + lItem.getId());
        mainTree.load(CXmlDocumentFactory.createXMLDoc(lXml).getFirstChild());
        // The reload replaces every row and so drops the selection, and the selection-bound
        // buttons follow it to disabled.
        setSelectionButtonsEnabled(false);
    }

    private void setSelectionButtonsEnabled(boolean pEnabled)
    {
        // new and duplicate are not in this list, so they stay enabled with no selection.
        // saveSelected returns on an empty selection itself.
        AbstractButton[] lButtons = {directList.getEditButton(), directList.getLockButton(), directList.getImportButton(),
                                     directList.getApplyButton(), directList.getCancelButton(), directList.getRemoveButton()};
        for (int i = 0; i < lButtons.length; i++) {
            if (lButtons[i] != null) {
                lButtons[i].setEnabled(pEnabled);
            }
        }
    }

    /** drops the selection (the view is being left). */
    public void clearFields()
    {
        mainTree.getTreeTable().clearSelection();
        if (linkedTree != null) {
            linkedTree.getTreeTable().clearSelection();
        }
    }

    @Override
    public void cleanup()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp attach   ]  ", "disposing all internal components of the attachments panel...");
        if (panel != null) {
            panel.removeAll();
        }
    }

    // ******************************************************************
    // LIST
    // ******************************************************************

    /**
     * One attachments list: the table and its model.
     */
    static class AttachmentList
    {
        private final AttachmentTableModel model;
        private final AttachmentTable table;

        AttachmentList(boolean pWithLock)
        {
            model = new AttachmentTableModel();
            table = new AttachmentTable(model);
            // getVersions compares model row numbers with this selection model's indices. That
            // holds only while the table has no row sorter, so view rows and model rows coincide.
            // Until this field is set, every selection query returns an empty Vector.
            model.selection = table.getSelectionModel();
            // The inherited list has no lock columns and allows a single selected row only.
            table.setSelectionMode(pWithLock ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
            table.setDefaultRenderer(Object.class, new AttachmentCellRenderer());
            // the id column is kept but not seen
            table.getColumnModel().getColumn(0).setMinWidth(0);
            table.getColumnModel().getColumn(0).setMaxWidth(0);
            if (!pWithLock) {
                // Column 7 is removed before column 6, so index 6 still points at the lock column;
                // the other order would shift the lock owner column into index 6 and leave the
                // lock column shown.
                table.removeColumn(table.getColumnModel().getColumn(7));
                table.removeColumn(table.getColumnModel().getColumn(6));
            }
        }

        public AttachmentTable getTreeTable()
        {
            return table;
        }

        public AttachmentTableModel getModel()
        {
            return model;
        }

        /**
         * Fills the list from <attachments><object id name revision size date author locked_by locked_by_name/>.
         */
        void load(Node pAttachments)
        {
            // The old rows are cleared even when no node is given, so a null node leaves an empty
            // list.
            model.setRowCount(0);
            if (pAttachments == null) {
                return;
            }
            NodeList lObjects = CXmlDocumentFactory.getNodeObjListFromXPath(pAttachments, "object");
            for (int i = 0; i < lObjects.getLength(); i++) {
                Node lObject = lObjects.item(i);
                String lLockedBy = attribute(lObject, "locked_by");
                // Both an empty value and the text "null" count as not locked.
                boolean lLocked = lLockedBy.length() > 0 && !"null".equals(lLockedBy);
                Integer lId;
                try {
                    // A row whose id is not a number is skipped. Every value in column 0 is
                    // therefore an Integer, which the (Integer) casts on getIds() rely on.
                    lId = Integer.valueOf(attribute(lObject, "id"));
                } catch (NumberFormatException e) {
                    continue;
                }
                model.addRow(new Object[] {lId, attribute(lObject, "revision"), attribute(lObject, "name"), attribute(lObject, "size"),
                                           attribute(lObject, "date"), attribute(lObject, "author"),
                                           new com.zenrano.xstudio.gui.LockedGridLabel(lLocked), lLocked ? attribute(lObject, "locked_by_name") : ""});
            }
        }

        void removeSelectedRows()
        {
            int[] lRows = table.getSelectedRows();
            // Rows are removed from the last selected one backwards (getSelectedRows is
            // ascending), so the indices still to be removed keep pointing at the same rows.
            for (int i = lRows.length - 1; i >= 0; i--) {
                model.removeRow(table.convertRowIndexToModel(lRows[i]));
            }
        }

        private static String attribute(Node pNode, String pName)
        {
            Node lAttribute = (pNode.getAttributes() == null) ? null : pNode.getAttributes().getNamedItem(pName);
            // A missing attribute, or one without a value, reads as "".
            return (lAttribute == null || lAttribute.getNodeValue() == null) ? "" : lAttribute.getNodeValue();
        }
    }

    /**
     * The table of a list; its rows are the model's rows (no sorting).
     */
    static class AttachmentTable extends JTable
    {
        AttachmentTable(AttachmentTableModel pModel)
        {
            super(pModel);
            setFillsViewportHeight(true);
            // Column reordering is off, so the shown column order stays the model order.
            getTableHeader().setReorderingAllowed(false);
        }

        public AttachmentTableModel getTableModel()
        {
            return (AttachmentTableModel) getModel();
        }
    }

    /**
     * Columns: 0 id, 1 revision, 2 name, 3 size, 4 date, 5 author, 6 lock (LockedGridLabel),
     * 7 lock owner.
     */
    static class AttachmentTableModel extends DefaultTableModel
    {
        ListSelectionModel selection;

        AttachmentTableModel()
        {
            super(new Object[] {"", AppSettings.localization.getTerm("label.Revision"), AppSettings.localization.getTerm("label.Name"),
                                AppSettings.localization.getTerm("label.Size"), AppSettings.localization.getTerm("label.Date"),
                                AppSettings.localization.getTerm("label.Author"), AppSettings.localization.getTerm("label.Locked"),
                                AppSettings.localization.getTerm("label.Locked_by")}, 0);
        }

        @Override
        public boolean isCellEditable(int pRow, int pColumn)
        {
            return false;
        }

        /** ids (Integer) of the selected rows. */
        public Vector getIds()
        {
            return getVersions(0);
        }

        /** values of the given column in the selected rows (1 gives their revisions). */
        public Vector getVersions(int pColumn)
        {
            Vector lValues = new Vector();
            for (int i = 0; i < getRowCount(); i++) {
                // Without a selection model, the result is an empty Vector.
                if (selection != null && selection.isSelectedIndex(i)) {
                    lValues.add(getValueAt(i, pColumn));
                }
            }
            return lValues;
        }
    }

    /**
     * Shows the lock column's LockedGridLabel as it is and the other values as text.
     */
    static class AttachmentCellRenderer extends DefaultTableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pSelected, boolean pFocus, int pRow, int pColumn)
        {
            // A JLabel value, the lock cell, is returned itself as the renderer. It is made opaque
            // so that its background follows the row selection.
            if (pValue instanceof JLabel) {
                JLabel lLabel = (JLabel) pValue;
                lLabel.setOpaque(true);
                lLabel.setBackground(pSelected ? pTable.getSelectionBackground() : pTable.getBackground());
                return lLabel;
            }
            return super.getTableCellRendererComponent(pTable, pValue, pSelected, pFocus, pRow, pColumn);
        }
    }
}
