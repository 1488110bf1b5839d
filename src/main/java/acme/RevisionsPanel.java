/*
 * Shows an item's revision history as a read-only table and opens the selected revisions in
 * dialogs. A static XML presentation spec, scaled by AppContext.scaleX, defines four columns: a
 * one-pixel id column, revision, date and time tag. build parses the spec, creates the toolbar and
 * a ColumnListPanel over the given XML node, and attaches a selection listener. openRevisions
 * reads the revision of each selected row and, depending on the concrete type of the parent panel,
 * opens that revision's view in a new dialog titled with "r" and the revision number.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.IconDialog;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.w3c.dom.Node;

public class RevisionsPanel extends BasePanel {

    /**
     * Built once when the class loads, so the column titles use the localization terms and the
     * scale active at that moment. openRevisions reads the id from column 0 and the revision from
     * column 1, so this column order must be kept.
     */
    static final String presentationXml = CStyleUtils.scaleFormSizes(AppContext.scaleX, "<Presentation>"
            + "<Type name=\"attachments\" nodeName=\"object\" detailsEnabled=\"false\">"
            + "<Column name=\"\"                                                              preferedSize=\"1\"    minimumSize=\"1\"   maximumSize=\"1\"    readOnly=\"true\" sourceAttribute=\"id\"             type=\"integer\"></Column>"
            + "<Column name=\"" + AppContext.localization.getTerm("label.Revision") + "\"  preferedSize=\"50\"   minimumSize=\"20\"  maximumSize=\"1000\" readOnly=\"true\" sourceAttribute=\"revision\"       type=\"integer\"></Column>"
            + "<Column name=\"" + AppContext.localization.getTerm("label.Date") + "\"  preferedSize=\"110\"  minimumSize=\"20\"  maximumSize=\"2000\" readOnly=\"true\" sourceAttribute=\"dateSubmitted\"  type=\"string\"></Column>"
            + "<Column name=\"" + AppContext.localization.getTerm("element.Timetag") + "\" preferedSize=\"110\"  minimumSize=\"20\"  maximumSize=\"2000\" readOnly=\"true\" sourceAttribute=\"timeTag\"        type=\"string\"></Column>"
            + "</Type>"
            + "</Presentation>");
    FilterPanel toolbar;
    private ColumnListPanel content;
    private final Node xmlNode;

    public RevisionsPanel(ResultsTabsPanel parent, Node nXml) {
        
        super(parent);
        // Kept for build, which passes it to the column list as its data.
        this.xmlNode = nXml;
        
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp att rev  ]  ", "disp panel list constructed from CPanel");
        
        build();
    
    }

    private void build() {

        long[] debugParams = new long[25];
        // Only slot 17 gets a value, 2048; the other 24 slots stay zero.
        debugParams[17] += 2048L;
        this.toolbar = new FilterPanel(this, debugParams);
        // The spec string starts with its Presentation element, so the first child of the parsed
        // document is that element.
        Node spec = CXmlDocumentFactory.createXMLDoc(presentationXml).getFirstChild();
        // Here the spec comes before the data node.
        this.content = new ColumnListPanel(parent, null, spec, xmlNode);
        // The listener goes on the selection model of the inner JTable, reached through two
        // getTable calls.
        this.content.getTable().getTable().getSelectionModel().addListSelectionListener(new SelectionEnabledListener(this));
        this.mainPanel = new JPanel(new BorderLayout());
        this.mainPanel.setBorder(AppContext.cellBorder);
        this.mainPanel.add(toolbar.getPanel(), BorderLayout.NORTH);
        this.mainPanel.add(content.getPanel(), BorderLayout.CENTER);
        
    }

    public void openRevisions() {
        
        // The indexes are the table's selected view rows; with no selection nothing opens.
        int[] rows = content.getTable().getTable().getSelectedRows();

        if (rows.length > 0) { 
            
            for (int i = 0; i < rows.length; i++) {
                
                int row = rows[i];
                String id = "" + content.getTable().getTable().getValueAt(row, 0);
                // The cast requires column 1 to hold Integer values, matching type="integer" in
                // the spec.
                int rev = ((Integer) content.getTable().getTable().getValueAt(row, 1)).intValue();
                // Revision 7, for example, gives the title suffix r7.
                String title = "r" + rev;
                
                // The first matching instanceof test wins, so the order matters if one listed
                // parent type extends another; a parent of none of these types opens nothing.
                if (parent instanceof TestDetailsPanel) {
                    
                    // Each branch builds the revision view from the parent's tree node and the
                    // revision number, then shows it with a minimum size built from scaleX, 900
                    // and 600.
                    NodeDetailsPanel details = new NodeDetailsPanel(
                            parent.getTreeTableNode(),
                            rev);
                    
                    // A new dialog is created per selected row, so selecting three rows opens
                    // three dialogs.
                    IconDialog dialog = new IconDialog();
                    dialog.setMinimumSize(new CDimension(AppContext.scaleX, 900, 600));
                    PanelNavigator.showDialog(dialog,
                            details,
                            AppContext.localization.getTerm("window_title._Test_revision", title),
                            false,
                            false,
                            null,
                            null);
                
                } else if (parent instanceof TestcaseDetailsPanel) {
                    
                    // A testcase details parent gets an ItemDetailPanel2 under the testcase
                    // revision title.
                    ItemDetailPanel2 details = new ItemDetailPanel2(
                            parent.getTreeTableNode(),
                            rev);
                    
                    IconDialog dialog = new IconDialog();
                    dialog.setMinimumSize(new CDimension(AppContext.scaleX, 900, 600));
                    PanelNavigator.showDialog(dialog,
                            details,
                            AppContext.localization.getTerm("window_title._Testcase_revision", title),
                            false,
                            false,
                            null,
                            null);
                
                } else if (parent instanceof CaseNode) {
                    
                    // A CaseNode parent gets an ItemTabsPanel under the reusable testcase revision
                    // title.
                    ItemTabsPanel details = new ItemTabsPanel(
                            parent.getTreeTableNode(),
                            rev);
                    
                    IconDialog dialog = new IconDialog();
                    dialog.setMinimumSize(new CDimension(AppContext.scaleX, 900, 600));
                    PanelNavigator.showDialog(dialog,
                            details,
                            AppContext.localization.getTerm("window_title._Reusable_Testcase_revision", title),
                            false,
                            false,
                            null,
                            null);
                
                } else if (parent instanceof RequirementTabsPanel) {
                    
                    // A requirement tabs parent gets a NodeDetailPanel under the requirement
                    // revision title.
                    NodeDetailPanel details = new NodeDetailPanel(
                            parent.getTreeTableNode(),
                            rev);
                    
                    IconDialog dialog = new IconDialog();
                    dialog.setMinimumSize(new CDimension(AppContext.scaleX, 900, 600));
                    PanelNavigator.showDialog(dialog,
                            details,
                            AppContext.localization.getTerm("window_title._Requirement_revision", title),
                            false,
                            false,
                            null,
                            null);
                
                } else if (parent instanceof ItemDetailPanel) {
                    
                    // An ItemDetailPanel parent gets an ObjectDetailPanel under the specification
                    // revision title.
                    ObjectDetailPanel details = new ObjectDetailPanel(
                            parent.getTreeTableNode(),
                            rev);
                    
                    IconDialog dialog = new IconDialog();
                    dialog.setMinimumSize(new CDimension(AppContext.scaleX, 900, 600));
                    PanelNavigator.showDialog(dialog,
                            details,
                            AppContext.localization.getTerm("window_title._Specification_revision", title),
                            false,
                            false,
                            null,
                            null);
                
                } else if (parent instanceof MainWindow) {
                    
                    // A MainWindow parent gets an XmlNodePanel under the SUT revision title.
                    XmlNodePanel details = new XmlNodePanel(
                            parent.getTreeTableNode(),
                            rev);
                    
                    IconDialog dialog = new IconDialog();
                    dialog.setMinimumSize(new CDimension(AppContext.scaleX, 900, 600));
                    PanelNavigator.showDialog(dialog,
                            details,
                            AppContext.localization.getTerm("window_title._Sut_revision", title),
                            false,
                            false,
                            null,
                            null);
                
                } else if (parent instanceof DefectDetailsPanel) {
                    
                    // A defect details parent gets a SessionDetailPanel under the defect revision
                    // title.
                    SessionDetailPanel details = new SessionDetailPanel(
                            parent.getTreeTableNode(),
                            rev);
                    
                    IconDialog dialog = new IconDialog();
                    dialog.setMinimumSize(new CDimension(AppContext.scaleX, 900, 600));
                    PanelNavigator.showDialog(dialog,
                            details,
                            AppContext.localization.getTerm("window_title._Defect_revision", title),
                            false,
                            false,
                            null,
                            null);
                
                } else if (parent instanceof TabbedOwner) {
                    
                    // A TabbedOwner parent gets a TreeItemPropertiesPanel under the exploratory
                    // session revision title.
                    TreeItemPropertiesPanel details = new TreeItemPropertiesPanel(
                            parent.getTreeTableNode(),
                            rev);
                    
                    IconDialog dialog = new IconDialog();
                    dialog.setMinimumSize(new CDimension(AppContext.scaleX, 900, 600));
                    PanelNavigator.showDialog(dialog,
                            details,
                            AppContext.localization.getTerm("window_title._Exploratory_session_revision", title),
                            false,
                            false,
                            null,
                            null);
                
                } else if (parent instanceof ItemDetailsPanel3) {
                    
                    // An ItemDetailsPanel3 parent gets an ItemDetailsPanel2 under the SQL report
                    // revision title.
                    ItemDetailsPanel2 details = new ItemDetailsPanel2(
                            parent.getTreeTableNode(),
                            rev);
                    
                    IconDialog dialog = new IconDialog();
                    dialog.setMinimumSize(new CDimension(AppContext.scaleX, 900, 600));
                    PanelNavigator.showDialog(dialog,
                            details,
                            AppContext.localization.getTerm("window_title._Sql_report_revision", title),
                            false,
                            false,
                            null,
                            null);
                
                } else if (parent instanceof ObjectDetailsPanel) {
                    
                    // An ObjectDetailsPanel parent, the last type tested, gets an ObjectTreePanel
                    // under the asset revision title.
                    ObjectTreePanel details = new ObjectTreePanel(
                            parent.getTreeTableNode(),
                            rev);
                    
                    IconDialog dialog = new IconDialog();
                    dialog.setMinimumSize(new CDimension(AppContext.scaleX, 900, 600));
                    PanelNavigator.showDialog(dialog,
                            details,
                            AppContext.localization.getTerm("window_title._Asset_revision", title),
                            false,
                            false,
                            null,
                            null);
                
                }
                    
            }   // for
        
        }   // end if
        
    }

}
