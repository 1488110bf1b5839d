/*
 * Detail view for a document tree item, made of a header, a toolbar and two tabs, attribute
 * details and revisions, each loaded from the reader service. The toolbar's option flags and
 * enabled buttons depend on permissions and on whether the item is locked, frozen, signed or a
 * document. The tree-node action methods act on the item's attachment: downloading, opening,
 * committing and unlocking it, setting its freeze status to 1 or 0 with an audit entry, opening
 * signature dialogs, and building a label from the attachment XML plus a SHA-256 digest of the
 * file. Several actions end by refreshing the content panel, and the selected tab index is kept in
 * AppSettings so later panels open on the same tab.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.CMutableBoolean;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Calendar;
import java.util.HashSet;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Node;

public class ItemDetailsPanel extends ResultsTabsPanel implements TreeNodeActions, ChangeListener {

   /**
    * Tree node's user object cast to DocumentNodeData; a node holding another type makes the
    * constructor throw ClassCastException.
    */
   public final DocumentNodeData item;

   private final JTabbedPane tabbedPane;
   /**
    * Both set in createTabs during construction; cleanup checks them for null, while
    * getComponentsBeingEdited and resetComponentsBeingEdited use detailsPanel directly.
    */
   private AttributeDetailPanel detailsPanel;
   private AttachmentRevisionPanel revisionsPanel;

   public ItemDetailsPanel(FilterableTreeNode node) {
      super(node);
      core = new JPanel();
      core.setLayout(new BorderLayout());
      core.setBorder(AppContext.headerBorder);
      this.item = (DocumentNodeData) node.getUserObject();
      this.panelHeaderbar = new HeaderBar(item);
      FilterPanel toolbar = createToolbar();
      tabbedPane = createTabs(node);
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(toolbar.getPanel(), BorderLayout.NORTH);
      panel.add(tabbedPane, BorderLayout.CENTER);
      core.add(panelHeaderbar.getLabel(), BorderLayout.NORTH);
      core.add(panel, BorderLayout.CENTER);
      // Listener is added before the stored index is applied, so when the restore changes the
      // selection stateChanged stores the same index back.
      tabbedPane.addChangeListener(this);
      try {
         tabbedPane.setSelectedIndex(AppSettings.selectedTabIndex);
      } catch (Exception e) {
         // the stored index may not exist in this pane
      }
   }

   private FilterPanel createToolbar() {
      // option flags of the toolbar, one entry per toolbar section
      long[] status = new long[25];
      // Flag values are added, except the 4-flag of entry 23, which two branches share and is
      // therefore OR-ed; keep this in mind when adding conditions to entry 23.
      if (AppSettings.hasPermission(1212) && !item.isLocked()) {
         // Example: permissions 1212 and 1213 on an unlocked, frozen item give 1 + 4 = 5, then + 2
         // = 7, and 7 | 4 stays 7; with only the second branch true, 2 | 4 = 6.
         status[23] += 1L;
         status[23] += 4L;
      }
      if (AppSettings.hasPermission(1213) && item.isFrozen()) {
         status[23] += 2L;
         status[23] |= 4L;
      }
      // Entry 23 flag 8 needs permission 1215 and a signed item.
      if (AppSettings.hasPermission(1215) && item.isSigned()) {
         status[23] += 8L;
      }
      // Entry 17: 4 + 16 = 20 is added for every item, permission 1202 adds 8 + 32 + 64 + 128 =
      // 232 and 1211 adds 2, so with both the entry is 254.
      if (AppSettings.hasPermission(1202))
         status[17] += 8L + 32L + 64L + 128L;

      if (AppSettings.hasPermission(1211))
         status[17] += 2L;

      status[17] += 4L + 16L;

      // FilterPanel is built from these flags; every button getter below is checked for null
      // before use.
      panelToolbar = new FilterPanel(this, status);

      if (panelToolbar.getUnfoldButton() != null)
         panelToolbar.getUnfoldButton().setEnabled(true);

      if (panelToolbar.getFoldButton() != null)
         panelToolbar.getFoldButton().setEnabled(true);

      // For documents, a depth equal to the current user id enables undo checkout, print, check
      // in, check out, reset and upload; any other depth enables freeze, release, copy and delete.
      if (item.isDocument()) {
         // Throws NumberFormatException if currentUserId is not an integer string.
         if (item.getDepth() == Integer.parseInt(AppSettings.currentUserId)) {
            if (panelToolbar.getUndoCheckoutButton() != null)
               panelToolbar.getUndoCheckoutButton().setEnabled(true);
            if (panelToolbar.getPrintButton() != null)
               panelToolbar.getPrintButton().setEnabled(true);
            if (panelToolbar.getCheckInButton() != null)
               panelToolbar.getCheckInButton().setEnabled(true);
            if (panelToolbar.getCheckOutButton() != null)
               panelToolbar.getCheckOutButton().setEnabled(true);
            if (panelToolbar.getResetButton() != null)
               panelToolbar.getResetButton().setEnabled(true);
            if (panelToolbar.getUploadButton() != null)
               panelToolbar.getUploadButton().setEnabled(true);
         } else {
            if (panelToolbar.getFreezeButton() != null)
               panelToolbar.getFreezeButton().setEnabled(true);
            if (panelToolbar.getReleaseButton() != null)
               panelToolbar.getReleaseButton().setEnabled(true);
            if (panelToolbar.getCopyButton() != null)
               panelToolbar.getCopyButton().setEnabled(true);
            if (panelToolbar.getDeleteButton() != null)
               panelToolbar.getDeleteButton().setEnabled(true);
         }
      } else {
         // Non-documents get freeze, release, copy, delete, edit, apply, undo checkout and print;
         // unfold and fold are enabled above for every item.
         if (panelToolbar.getFreezeButton() != null)
            panelToolbar.getFreezeButton().setEnabled(true);
         if (panelToolbar.getReleaseButton() != null)
            panelToolbar.getReleaseButton().setEnabled(true);
         if (panelToolbar.getCopyButton() != null)
            panelToolbar.getCopyButton().setEnabled(true);
         if (panelToolbar.getDeleteButton() != null)
            panelToolbar.getDeleteButton().setEnabled(true);
         if (panelToolbar.getEditButton() != null)
            panelToolbar.getEditButton().setEnabled(true);
         if (panelToolbar.getApplyButton() != null)
            panelToolbar.getApplyButton().setEnabled(true);
         if (panelToolbar.getUndoCheckoutButton() != null)
            panelToolbar.getUndoCheckoutButton().setEnabled(true);
         if (panelToolbar.getPrintButton() != null)
            panelToolbar.getPrintButton().setEnabled(true);
      }
      return panelToolbar;
   }

   private JTabbedPane createTabs(FilterableTreeNode node) {
      JTabbedPane pane = new JTabbedPane();
      pane.setFont(AppSettings.normalPlainFont);
      pane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
      pane.setBorder(AppSettings.panelBorder);
      // Building each tab's panel also stores it in detailsPanel or revisionsPanel, which later
      // methods use.
      pane.addTab(AppSettings.localization.getTerm("label.Details"), null, createDetailsPanel().getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_details"));
      pane.addTab(AppSettings.localization.getTerm("label.Revisions"), null, createRevisionsPanel().getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_revisions"));
      return pane;
   }

   /**
    * Creates the panel shown in the "Details" tab.
    *
    * @return the new details panel.
    */
   private AttributeDetailPanel createDetailsPanel() {
      // Attachment XML for this item, requested with its locked flag and the timetag from
      // AppSettings; it configures the attribute panel.
      Node configNode = ServiceLocator.getReader().getAttachmentNode("" + item.getId(), item.isLocked(), false, AppSettings.localization, "" + AppSettings.currentTimetagId);
      detailsPanel = new AttributeDetailPanel(this, null, configNode);
      return detailsPanel;
   }

   /**
    * Creates the panel shown in the "Revisions" tab.
    *
    * @return the new revisions panel.
    */
   private AttachmentRevisionPanel createRevisionsPanel() {
      // The revisions XML string is parsed and its first child becomes the master node of the
      // revisions panel.
      Node master = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getRevisionsXml("table_folder", "" + item.getId())).getFirstChild();
      revisionsPanel = new AttachmentRevisionPanel(this, item.getId(), master);
      return revisionsPanel;
   }

   /**
    * Downloads the attachment.
    *
    * @param freeze passed on to the download; when true the current node is refreshed afterwards.
    */
   public void setSigned(boolean freeze) {
      // single is the inverse of freeze: freeze true gives single false and a refresh afterwards,
      // freeze false gives single true and no refresh.
      boolean single = false;
      if (!freeze)
         single = true;
      AttachmentUtils.downloadAttachment((short) 3, item.getId(), freeze, single);

      if (freeze)
         AppSettings.contentPanel.refresh();
   }

   /**
    * Downloads the attachment and opens the downloaded file.
    */
   public void openFile(boolean freeze) {
      // Always a non-single download; the file is opened only when one came back, and the refresh
      // depends on freeze alone, not on download success.
      File file = AttachmentUtils.downloadAttachment((short) 3, item.getId(), freeze, false);
      if (file != null)
         CUtils.openFile(file);
      if (freeze)
         AppSettings.contentPanel.refresh();
   }

   public void printItem() {
      // The revision string is parsed as an int and passed as the last commit argument; a
      // non-numeric revision throws NumberFormatException before anything is committed.
      int refreshTimeInSeconds = Integer.parseInt(ServiceLocator.getReader().getDocumentRevision("" + item.getId()));
      String tempDir = System.getProperty("java.io.tmpdir"); // system temporary directory
      // Commit source is a file named after the item in the system temp directory; the commit runs
      // before the unlock.
      File tempFile = new File(tempDir + "/" + item.getName());
      AttachmentUtils.commitAttachment((short) 3, item.getId(), item.getId(), tempFile, refreshTimeInSeconds);
      AttachmentUtils.unlockAttachment((short) 3, item.getId());
      AppSettings.contentPanel.refresh();
   }

   public void deleteItem() {
      // Only unlocks the attachment and refreshes; no delete call is made here.
      AttachmentUtils.unlockAttachment((short) 3, item.getId());
      AppSettings.contentPanel.refresh();
   }

   @Override
   public void refreshView() {
      // Writes "1" to the freeze column for this attachment; a result of 0 or more counts as
      // success and is logged as change "94", while a negative result prompts for a restart.
      if (ServiceLocator.getUpdater().updateFreezeStatus("table_folder_attach", "attachment_id", "" + item.getId(), "1") >= 0) {
         Calendar now = CCalendarUtils.getTimezonedInstance();
         ServiceLocator.getInserter().insertChange("30", "" + item.getId(), CCalendarUtils.calendarToString(now), "" + AppSettings.currentUserId, "94", "");
         AppSettings.contentPanel.refresh();
      } else {
         ErrorHandler2.promptRestartOnSqlError();
      }
   }

   @Override
   public void expandNode() {
      // Same flow as refreshView, but writes "0" and logs change "95".
      if (ServiceLocator.getUpdater().updateFreezeStatus("table_folder_attach", "attachment_id", "" + item.getId(), "0") >= 0) {
         Calendar now = CCalendarUtils.getTimezonedInstance();
         ServiceLocator.getInserter().insertChange("30", "" + item.getId(), CCalendarUtils.calendarToString(now), "" + AppSettings.currentUserId, "95", "");
         AppSettings.contentPanel.refresh();
      } else {
         ErrorHandler2.promptRestartOnSqlError();
      }
   }

   @Override
   public void collapseNode() {
      // Opens the signature dialog with this panel as its TreeNodeActions target.
      PanelNavigator.showSignatureDialog((TreeNodeActions) this);
   }

   @Override
   public void selectNode() {
      // Opens the signature check dialog with this panel as its target.
      PanelNavigator.showCheckSignatureDialog((TreeNodeActions) this);
   }

   @Override
   public String getLabel() {
      // The label is this serialized attachment XML, a newline, then file_digest= with the SHA-256
      // hex of the file content; here the timetag comes from AppContext.
      String maybeNeededForDigest = CXmlDocumentFactory.nodeToString(
            ServiceLocator.getReader().getAttachmentNode(
                  "" + item.getId(),
                  item.isLocked(),
                  false,
                  AppSettings.localization,
                  "" + AppContext.currentTimetagId));
      CMutableBoolean isSigned = new CMutableBoolean();
      File nativeFile = ServiceLocator.getReader().getAttachmentFile("table_folder", "" + item.getId(), false, null, null, isSigned);
      // Stays empty when no file is returned, so the digest is then taken over an empty string.
      String fileContent = "";
      if (nativeFile != null) {
         fileContent = CFileUtils.FileToString(nativeFile);
      }
      String result = SessionAuthHelper.sha256Hex(fileContent);
      return maybeNeededForDigest + "\n" + "file_digest=" + result;
   }

   @Override
   public String getDescription() {
      // Raw revision string, the same value printItem parses as an int.
      return ServiceLocator.getReader().getDocumentRevision("" + item.getId());
   }

   @Override
   public boolean isLocked() {
      return item.isLocked();
   }

   @Override
   public void cleanup() {
      if (detailsPanel != null)
         detailsPanel.cleanup();
      if (revisionsPanel != null)
         revisionsPanel.cleanup();
   }

   @Override
   public HashSet getComponentsBeingEdited() {
      HashSet result = new HashSet();
      // Copies the details panel's missing fields into a new set, so callers can change the result
      // without touching that panel's collection.
      result.addAll(detailsPanel.getMissingFields());
      return result;
   }

   @Override
   public void resetComponentsBeingEdited() {
      detailsPanel.reset();
   }

   @Override
   public void stateChanged(ChangeEvent e) {
      // Stored globally so the next panel's constructor reopens this tab.
      AppSettings.selectedTabIndex = ((JTabbedPane) e.getSource()).getSelectedIndex();
   }

}
