/*
 * Shows the revisions of an attachment as a read-only table under a filter toolbar, and exports or
 * opens the files behind the selected rows through the reader service. Both constructors store the
 * node, document type and revision number, then call buildPanel, which parses the static column
 * layout and builds the table over the node. saveSelected and openSelected read the id and
 * revision from the first two table columns of each selected row. They pass exportFile the panel's
 * own revision number and a table name derived from the document type.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.CMutableBoolean;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JPanel;

import org.w3c.dom.Node;

public class AttachmentRevisionPanel extends BasePanel
{
    /**
     * Built once when the class loads, so the localized headers use the terms current at that
     * moment. The first column has an empty header and a width of 1 and holds the id that
     * saveSelected and openSelected read from column 0. The second holds the revision they read
     * from column 1 as an Integer.
     */
    static final String ATTACHMENT_LAYOUT_XML = CStyleUtils.scaleFormSizes( AppSettings.scaleX, "<Presentation><Type name=\"attachments\" nodeName=\"object\" detailsEnabled=\"false\"><Column name=\"\""+
    "                                                             preferedSize=\"1\"    minimumSize=\"1\"   maximumSize=\"1\"     readOnly=\"true\" sourceAttribute=\"id\"             type=\"integer\"></Column><Column name=\""+AppSettings.localization.getTerm("label.Revision")+"\""+
    " preferedSize=\"50\"   minimumSize=\"20\"  maximumSize=\"1000\"  readOnly=\"true\" sourceAttribute=\"revision\"       type=\"integer\"></Column><Column name=\""+AppSettings.localization.getTerm("label.Date")+"\""+
    " preferedSize=\"110\"  minimumSize=\"20\"  maximumSize=\"2000\"  readOnly=\"true\" sourceAttribute=\"dateSubmitted\"  type=\"string\"></Column><Column name=\""+AppSettings.localization.getTerm("label.Size")+"\""+
    " preferedSize=\"70\"   minimumSize=\"20\"  maximumSize=\"1000\"  readOnly=\"true\" sourceAttribute=\"size\"           type=\"integer\"></Column><Column name=\""+AppSettings.localization.getTerm("label.Author")+"\""+
    " preferedSize=\"100\"  minimumSize=\"20\"  maximumSize=\"3000\"  readOnly=\"true\" sourceAttribute=\"lastAuthor\"     type=\"string\"></Column></Type></Presentation>" );
    FilterPanel revisionList;

    private ColumnListPanel attachmentTable;
    private final Node xmlNode;
    private final short documentType;
    private final int revisionNumber;

    public AttachmentRevisionPanel(ItemDetailsPanel dispPanelList, int revisionNumber, Node xmlNode)
    {
        super(dispPanelList);
        this.xmlNode = xmlNode;
        // Built from an item details list, the document type is fixed at 3; the other constructor
        // takes it from the attachments panel's subtype. Either way it picks the table name passed
        // to exportFile.
        this.documentType = 3;
        this.revisionNumber = revisionNumber;

        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp att rev  ]  ", "disp panel list constructed from CPanel");
        // Called last because buildPanel hands xmlNode to the table, so the field must already be
        // set.
        buildPanel();
    }

    public AttachmentRevisionPanel(AttachmentsPanel dispPanelAttachment, int revisionNumber, Node xmlNode)
    {
        super(dispPanelAttachment.getDetailsPanel());
        this.xmlNode = xmlNode;
        this.documentType = dispPanelAttachment.getSubType();
        this.revisionNumber = revisionNumber;

        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp att rev  ]  ", "disp panel list constructed from CDispPanel");
        buildPanel();
    }


    private void buildPanel()
    {
        // Slot 17 gets 1024, plus 2048 unless AppSettings.unsetIndex is 3, so any other value
        // gives 3072; every other slot stays 0.
        long[] flags = new long[25];
        flags[17] += 1024L;
        if(AppSettings.unsetIndex != 3)
            flags[17] += 2048L;
        revisionList = new FilterPanel(this, flags, false);

        // The first child of the parsed document is the Presentation element that ColumnListPanel
        // receives as its layout.
        Node node = CXmlDocumentFactory.createXMLDoc(ATTACHMENT_LAYOUT_XML).getFirstChild();

        attachmentTable = new ColumnListPanel(parent, null, node, xmlNode);
        attachmentTable.getTable().getJTable().getSelectionModel().addListSelectionListener(new SelectionEnabler(this));

        panel = new JPanel(new BorderLayout());
        panel.setBorder(AppContext.cellBorder);

        panel.add(revisionList.getToolBar(), BorderLayout.NORTH);
        panel.add(attachmentTable.getPanel(), BorderLayout.CENTER);
    }

    public void saveSelected()
    {
        CMutableBoolean aborted = new CMutableBoolean();
        int selectedRows[] = attachmentTable.getTable().getJTable().getSelectedRows();

        if (selectedRows.length > 0)
        {
            for(int i = 0; i < selectedRows.length; i++)
            {
                int rowIndex = selectedRows[i];
                // The id cell becomes text by concatenation; the revision cell must hold an
                // Integer, or the cast throws outside the try block and ends the loop.
                String id = attachmentTable.getTable().getJTable().getValueAt( rowIndex, 0 ) + "";
                int r = ((Integer)attachmentTable.getTable().getJTable().getValueAt( rowIndex, 1 )).intValue();
                // Revision 4 gives the prefix "r4_", which exportFile receives along with the
                // row's id.
                String filePrefix = "r" + r + "_";
                try
                {
                    // A failure on one row shows the restart prompt and the loop goes on to the
                    // next row; the same aborted flag is shared by every row.
                    ServiceLocator.getReader().exportFile( NodeInfo2.tableName(documentType), revisionNumber + "", id, true, null, filePrefix, aborted);
                }
                catch(Exception e)
                {
                    ErrorHandler2.promptRestartOnSqlError();
                }
            }
        }
    }

    public void openSelected()
    {
        File file = null;
        CMutableBoolean aborted = new CMutableBoolean();
        int selectedRows[] = attachmentTable.getTable().getJTable().getSelectedRows();

        if (selectedRows.length > 0)
        {
            for(int i = 0; i < selectedRows.length; i++)
            {
                int rowIndex = selectedRows[i];
                String id = attachmentTable.getTable().getJTable().getValueAt( rowIndex, 0 ) + "";
                int r = ((Integer)attachmentTable.getTable().getJTable().getValueAt( rowIndex, 1 )).intValue();
                String filePrefix = "r" + r + "_";
                try
                {
                    // Unlike saveSelected this passes false and keeps the returned file; a null
                    // result also triggers the restart prompt, otherwise the file goes to
                    // CUtils.openFile.
                    file = ServiceLocator.getReader().exportFile( NodeInfo2.tableName(documentType), revisionNumber + "", id, false, null, filePrefix, aborted);
                }
                catch(Exception e)
                {
                    ErrorHandler2.promptRestartOnSqlError();
                }
                if(file == null)
                    ErrorHandler2.promptRestartOnSqlError();
                else
                    CUtils.openFile(file);
            }
        }
    }

}
