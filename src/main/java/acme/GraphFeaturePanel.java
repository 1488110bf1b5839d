/*
 * Editor for a custom graph feature: a graph-name form above a table of oid entries. The table is
 * backed by the oid child elements of featureNode. addOid and removeOids change those DOM children
 * and then call rebuildTable, which replaces the table and reattaches the selection listener.
 * toXml writes the name and the current oid elements back out as a feature element. The toolbar is
 * only built and shown when the panel is editable.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class
GraphFeaturePanel
   extends BasePanel
{
   /**
    * Built once when the class loads, with sizes scaled by scaleX. Rows are oid elements, and the
    * columns show their id and name attributes.
    */
   static final String             PRESENTATION_XML
      = CStyleUtils.scaleFormSizes(AppContext.scaleX,
               "<Presentation>" +
               "<Type name=\"oid\" nodeName=\"oid\" detailsEnabled=\"false\">" +
               "<Column name=\""+ AppContext.localization.getTerm("label.Oid")
                        + "\" preferedSize=\"400\"  minimumSize=\"20\"  maximumSize=\"2000\"  readOnly=\"true\" sourceAttribute=\"id\"   type=\"string\"></Column>" +
               "<Column name=\""+ AppContext.localization.getTerm("label.Name") 
                        + "\" preferedSize=\"90\"   minimumSize=\"20\"  maximumSize=\"500\"   readOnly=\"true\" sourceAttribute=\"name\"  type=\"string\"></Column>" +
               "</Type>" +
               "</Presentation>");


   /**
    * Stays null when the panel is not editable.
    */
   FilterPanel                     toolbar;

   private final Node                   oidNode;
   private final Node                featureNode;

   private final FormPanel       graphNameForm;

   private final JPanel                topPanel;

   private ColumnListPanel              table;

   private final boolean                          editable;


   public GraphFeaturePanel(ResultsTabsPanel parent, Node featureNode, String name, boolean editable)
   {
      super(parent);

      this.featureNode = featureNode;
      this.editable    = editable;
      CTraceUtils.trace((short)4,
                        AppContext.traceLevel, true, "[disp attach   ]  ",
                        "disp panel list constructed");


      if (editable)
      {
         // All 25 masks are zero except index 18, which gets 4096 + 8192 = 12288.
         long[]                          actionMasks = new long[25];

         actionMasks[18] += 4096L;
         actionMasks[18] += 8192L;
         toolbar     = new FilterPanel(this, actionMasks);
      }

      
      String                         graphName = "";
      
      // A missing graphName attribute makes the chain throw; the exception is swallowed and the
      // name stays "".
      try 
      {
         graphName =    featureNode.getAttributes()
                                 .getNamedItem("graphName")
                                 .getNodeValue();
         
      }
      catch(Exception ex)
      {
      }
      
      
      // A single mandatory string item with id 0, whose escaped value is the current graph name,
      // read-only when the panel is not editable; toXml later reads it as item 0.
      Document               doc = CXmlDocumentFactory.createXMLDoc(
                                       "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                                             "<form>" +

                                             "<formItem type=\"string\" id=\"0\" name=\"" +
                                                AppContext.localization.getTerm("label.Graph_name") +
                                                "\" value=\"" + CTextUtils.escapeAttributeString(graphName) + "\" readOnly=\""+!editable+"\" mandatory=\"true\"/>" +
                                             "</form>");

      Node                   form = doc.getFirstChild();


      graphNameForm = new FormPanel(getParentPanel(), null, form);

      graphNameForm.getRootPanel().setPreferredSize(new CDimension(AppContext.scaleX, 420, 44));

      topPanel = new JPanel();
      topPanel.setLayout(new BorderLayout());
            
      topPanel.add(graphNameForm.getRootPanel(), BorderLayout.NORTH);

      if (editable)
         topPanel.add(toolbar.getPanel(), BorderLayout.CENTER);

      // Parsed once and reused by every rebuildTable call.
      oidNode  = CXmlDocumentFactory.createXMLDoc(PRESENTATION_XML).getFirstChild();
 
      // Each new table needs its own listener, which is why rebuildTable repeats these steps.
      table = new ColumnListPanel(parent, null, oidNode, featureNode);

      table.getTable().getJTable().getSelectionModel().addListSelectionListener(
         new FeatureSelectionListener(this));

      
      
      contentPanel = new JPanel(new BorderLayout());
      contentPanel.add(topPanel, BorderLayout.NORTH);
      contentPanel.add(table.getPanel(), BorderLayout.CENTER);
   }


   public ColumnListPanel
   getTable()
   {
      return table;
   }

   public void
   addOid(String id, String name)
   {
      // The new element is appended after the existing oids, so it becomes the last row. With 3
      // oids, the row count becomes 4 and row 3 is selected, replacing the first-row selection
      // made by rebuildTable.
      Element                    oidItem = featureNode.getOwnerDocument().createElement("oid");

      oidItem.setAttribute("id", id);
      oidItem.setAttribute("name", name);

      featureNode.appendChild(oidItem);

      rebuildTable();

      int   row = table.getTable().getJTable().getRowCount();

      table.getTable().getJTable().setRowSelectionInterval(row - 1, row - 1);
   }

   public void
   removeOids(Vector oids)
   {
      NodeList                   nodes
            = CXmlDocumentFactory.getNodeObjListFromXPath(featureNode, "oid");

      for (int i=0 ; i<nodes.getLength() ; i++)
      {
         Node                    item = nodes.item(i);

         String                  id
            = item.getAttributes().getNamedItem("id").getNodeValue();

         // Ids are compared as strings against the given Vector; each matching element is removed.
         if (oids.contains(id))
         {
            featureNode.removeChild(item);
         }
      }
      rebuildTable();
   }

   private void rebuildTable()
   {
      // A new table instance replaces the old one, so getTable returns whichever table was built
      // last.
      table = new ColumnListPanel(parent, null, oidNode, featureNode);

      table.getTable().getJTable().getSelectionModel().addListSelectionListener(
         new FeatureSelectionListener(this));

      // The content panel is refilled in the same order as in the constructor, then revalidated.
      contentPanel.removeAll();
      contentPanel.add(topPanel, BorderLayout.NORTH);
      contentPanel.add(table.getPanel(), BorderLayout.CENTER);
      contentPanel.revalidate();

      // Selects the first row if there is one; an empty table instead disables the toolbar's
      // remove button when it has one.
      if (table.getTable().getJTable().getRowCount() > 0)
      {
         table.getTable().getJTable().setRowSelectionInterval(0, 0);
      }
      else if (toolbar.getRemoveButton()!=null)
      {
         toolbar.getRemoveButton().setEnabled(false);
      }
   }

   public String
   toXml()
   {
      // An empty graph name makes this return null, so callers must check for it.
      if (graphNameForm.getItemValue(0).length() <= 0)
         return null;

      StringBuffer                  sb = new StringBuffer();

      // The name and the oid values are written as escaped attribute values.
      sb.append("<feature name=\"custom\" graphName=\"" +
                CTextUtils.escapeAttributeString(graphNameForm.getItemValue(0)) +
                "\">");

      NodeList                   nodes
         = CXmlDocumentFactory.getNodeObjListFromXPath(featureNode, "oid");


      // Oids are written in document order, so a graph named G with one oid gives <feature
      // name="custom" graphName="G"><oid id="1" name="x"/></feature>.
      for (int i=0 ; i<nodes.getLength() ; i++)
      {
         sb.append("<oid id=\"" +
                   CTextUtils.escapeAttributeString(nodes.item(i).getAttributes().getNamedItem("id").getNodeValue()) +
                   "\" name=\"" +
                   CTextUtils.escapeAttributeString(nodes.item(i).getAttributes().getNamedItem("name").getNodeValue()) +
                   "\"/>");
      }
      sb.append("</feature>");

      return sb.toString();
   }
}
