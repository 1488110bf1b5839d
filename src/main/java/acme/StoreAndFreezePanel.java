package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Lets the user pick a destination folder and stores a file there as a
 * document.
 */
public class StoreAndFreezePanel extends ResultsTabsPanel implements TreeSpecHost {

   // generic graphical components
   private final ControlBar buttons;
   /**
    * Also returned by getTreeFactory(), so TreeSpecHost callers reach this folder tree.
    */
   private final DocumentFolderMover treePanel;
   /**
    * Despite its name, this is the file to be uploaded, not a folder.
    */
   private final File destinationFolder;

   /**
    * Default constructor
    * 
    * @param prev
    * @param destinationFolder
    *           the file to be stored in the chosen folder
    */
   public StoreAndFreezePanel(ResultsTabsPanel prev, File destinationFolder) {
      // Only the previous panel's tree node is kept; the panel itself is not referenced
      // afterwards.
      super(prev.getTreeTableNode());
      this.destinationFolder = destinationFolder;
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel str/frz ]  ", "- - - - CPanel_StoreAndFreezeReport: "
            + destinationFolder);

      // define buttons
      long modes = 0L + 1L + 2L;

      buttons = new ControlBar(modes, this);

      JLabel label;
      label = new JLabel("<html>" + "<body>"
            + AppContext.localization.getTerm("label.Please_select_a_destination_folder") + ":<br/>" + "</body>"
            + "</html>");
      label.setFont(AppSettings.normalPlainFont);
      label.setBorder(AppSettings.cellBorder);

      // display view for folder choice
      treePanel = new DocumentFolderMover(this);
      Vector visibleColumns = new Vector();
      visibleColumns.add(Short.valueOf((short) 3));
      // A fresh root is built from the shared model, so this view's expansion and selection stay
      // separate from the main tree.
      FilterableTreeNode root = ObjectTreeManager.copyTree((short) 10,
            AppContext.getDocumentTreeModel());
      Hashtable nodeIndex = new Hashtable();
      Hashtable expansionIndex = new Hashtable();
      // Both indexes are filled before build(), which receives them already populated.
      ObjectTreeManager.indexTree(root, nodeIndex, expansionIndex);
      treePanel.buildTree((short) 1, visibleColumns, root, nodeIndex, expansionIndex);

      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      core.add(label, BorderLayout.NORTH);
      core.add(treePanel.getPanel(), BorderLayout.CENTER);
      core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
   }

   /**
    * Panel-specific cleanup
    */
   @Override
   public void cleanup() {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel str/frz ]  ",
            "disposing all internal components of CPanel_MoveDocument...");
      // input components
      treePanel.getPanel().removeAll();
      buttons.getButtonPanel().removeAll();
   }

   /**
    * Abort and close the panel
    */
   @Override
   public void cancel() {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel str/frz ]  ", "cancel pressed");
      // Cleanup runs before closing so the emptied components cannot be reused.
      cleanup();
      PanelNavigator.disposeStoreAndFreezeReport();
   }

   /**
    * Store the file in the selected folder and show it
    */
   @Override
   public void submit() {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel str/frz ]  ", "submit pressed");

      // A value of 0 means no folder was chosen. A chosen node whose id is 0 is therefore treated
      // as no selection.
      int selectedFolderId = 0;
      FilterableTreeNode pickedNode = treePanel.getChosenNode();
      if (pickedNode != null) {
         DocumentNodeData uuo = (DocumentNodeData) pickedNode.getUserObject();
         selectedFolderId = uuo.getId();
      }
      if (selectedFolderId != 0) {
         // The returned document id is used below to find the new node in the shared tree.
         int docId = AttachmentUtils.uploadFile((short) 3, selectedFolderId, destinationFolder, false);
         // refresh attachments and select the stored document
         AppContext.contentPanel.refreshAttachments();
         AppContext.contentPanel.getTabs().setSelectedIndex(AppContext.documentTreeTabIndex);
         String select = NodeInfo2.uniqueIdFor((short) 30, docId);
         // Looked up through the shared variable index by its type 30 unique id.
         FilterableTreeNode node = (FilterableTreeNode) AppContext.getDocumentNodeIndex().get(select);
         AppContext.contentPanel.getTreePanel().getTreeFactory().expandNodeRecursively(node);
         // The tree is expanded down to the node before it is selected, so the selection is
         // visible.
         ThreadSafeTreeUtils.selectTreeNode(AppContext.contentPanel.getTreePanel().getTreeFactory(), select, false);
      }
      else {
         // no folder was selected
         CUtils
               .showErrorMessage(
                     core,
                     AppSettings.localization.getTerm("error.title.Missing_selection"),
                     AppSettings.localization.getTerm("error.content._Missing_selection", "element.folder"),
                     AppContext.localization.getTerm("error.resolution._Select_item", "element.a_folder",
                           "element.documents"), 0);

      }

      // The panel closes even after the missing-folder error, so the user must reopen it to retry.
      cleanup();
      PanelNavigator.disposeStoreAndFreezeReport();
   }

   /********************************************
    * BEAN CONTRACT
    *******************************************/

   /**
    * Return the current tree factory for things specific to the data within that
    * tree
    * 
    * @return the current tree construction context
    */
   @Override
   public ObjectTreeManager getTreeFactory() {
      return treePanel;
   }

   /**
    * Remember the currently visible columns within the table
    * 
    * @param selected
    *           the columns
    */
   @Override
   public void setSelectedColumns(Vector selected) {
      // no nested data shown here (would it be usefull?) - this is just for a
      // document file
   }

   /**
    * This panel never shows only selected nodes
    */
   @Override
   public boolean getShowingOnlySelectedNodes() {
      return false;
   }

   /**
    * Retrieve the buttons associated to this panel
    * 
    * @return the local buttons
    */
   public ControlBar getButtons() {
      return buttons;
   }

   /********************************************
    * IMPLEMENTATIONS
    *******************************************/

   /**
    * Remember that currently this panel shows only selected nodes from the tree
    * 
    * @param flag
    *           currently showing only selected nodes
    */
   @Override
   public void setShowingOnlySelectedNodes(boolean flag) {
   }

}
