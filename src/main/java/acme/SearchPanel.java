/*
 * Shows a table of tasks whose name or description contains the typed text, and lets the user keep
 * named search configurations that can be saved, reopened, renamed and deleted. Search state lives
 * in shared AppSettings fields: the text, the custom-field requirement list, the current search
 * name and the dirty flag. Each edit event updates that state, calls setModified(true), then
 * refreshResults, which rebuilds the filter fragment and swaps in a fresh result table. Saving
 * writes the state out as XML through buildCriteriaXml, and opening reads it back with
 * loadCriteria, then pushes it into the widgets with applyCriteriaToControls. openSearch,
 * saveSearchAs and renameSearch read editable and customName right after a chooser returns, so
 * setSearchExists and setCustomName must be called before that call returns.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.descriptor.CCustomFieldValueDescriptor;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves as its own action, focus and item listener: the search field and the custom-field
 * checkboxes register this panel directly.
 */
public class SearchPanel extends AbstractEventPanel implements SearchActions, NumericValues, IConstantsStyle
{
   /**
    * Left null when the plugin is absent; setModified checks for null before each use.
    */
   protected FilterPanel toolbar;

   private final JTextField searchField;

   /**
    * Filled by FilterParser with the custom-field checkboxes; itemStateChanged uses membership
    * here to tell a custom-field toggle from any other item event.
    */
   private final Vector customFieldControls;
   private final JPanel titledPanel;
   private final JPanel centerPanel; // used for toolbar and titledPanel
   private final JPanel northPanel;
   /**
    * Replaced by a new table on every refresh; the old one is dropped when contentPanel is
    * cleared.
    */
   private ColumnListPanel resultTable;

   /**
    * Keys are cast to TreeCheckBox and values to CCustomFieldValueDescriptor; stays empty without
    * the plugin, so the reset and apply loops then do nothing.
    */
   private final Hashtable controlToDescriptor = new Hashtable();

   /**
    * Serialized criteria of the current search; written by resetSearch, saveSearch and
    * saveSearchAs, and parsed by openSearch.
    */
   private String searchContent;
   /**
    * Null means no stored search: saveSearch, renameSearch and deleteSearch only trace in that
    * case, and setModified keeps the save item disabled.
    */
   private String searchId;
   /**
    * Set through setCustomName by the name chooser; read by saveSearchAs and renameSearch.
    */
   private String customName;
   /**
    * Set through setSearchExists; after a chooser, true lets openSearch, saveSearchAs and
    * renameSearch go on, false makes them do nothing.
    */
   private boolean editable;

   /**
    * Column layout for the result table, built once at class load with localized headers, and its
    * pixel sizes scaled by AppSettings.scaleX.
    */
   final static String presentationXml =
      CStyleUtils.scaleFormSizes(AppSettings.scaleX, "" +
      "<Presentation>"+
      "<Type "+
         "name=\"tasks\" "+
         "nodeName=\"task\" "+
         "detailsEnabled=\"false\">"+
         "<Column name=\"" + AppSettings.localization.getTerm("label.Identifier") + "\" preferedSize=\"60\"  minimumSize=\"1\"  maximumSize=\"100\"  readOnly=\"true\"  sourceAttribute=\"id\"             type=\"string\"></Column>" +
         "<Column name=\"" + AppSettings.localization.getTerm("label.Path") + "\" preferedSize=\"200\" minimumSize=\"10\" maximumSize=\"2000\" readOnly=\"true\"  sourceAttribute=\"path\"           type=\"string\"></Column>"+
         "<Column name=\"" + AppSettings.localization.getTerm("label.Name") + "\" preferedSize=\"300\" minimumSize=\"10\" maximumSize=\"2000\" readOnly=\"true\"  sourceAttribute=\"name\"           type=\"anchor\"          uniqueIdAttribute=\"taskUniqueId\"  treeType= \"" + 6 + "\"></Column>"+
         "<Column name=\"" + AppSettings.localization.getTerm("label.Priority") + "\" preferedSize=\"80\"  minimumSize=\"30\" maximumSize=\"120\"  readOnly=\"true\"  sourceAttribute=\"priority\"       type=\"integer\"></Column>"+
         "<Column name=\"" + AppSettings.localization.getTerm("label.Estimated") + "\" preferedSize=\"80\"  minimumSize=\"30\" maximumSize=\"120\"  readOnly=\"true\"  sourceAttribute=\"estimated\"      type=\"integer\"></Column>"+
         "<Column name=\"" + AppSettings.localization.getTerm("label.Last_modified") + "\" preferedSize=\"90\"  minimumSize=\"30\" maximumSize=\"100\"  readOnly=\"true\"  sourceAttribute=\"lastModified\"   type=\"string\"></Column>"+
      "</Type>"+
      "</Presentation>");



   /**
    * Order matters: FilterParser must fill controlToDescriptor and searchField must exist before
    * applyCriteriaToControls. setModified then re-applies the stored dirty flag, and
    * refreshResults replaces the placeholder center panel.
    */
   public SearchPanel(ResultsTabsPanel parent, Node customFieldList )
   {
      super( parent );

      customFieldControls = new Vector();

      // Filter flags 1 to 32 are summed into slot 3, giving 63. The toolbar is built only when the
      // ZENRANO_ALM plugin is present, so toolbar stays null otherwise and every later use must
      // check for that.
      if (AppSettings.pluginVersions.get( "ZENRANO_ALM" ) != null)
      {
         long[] filters = new long[25];
         filters[3] += 1L;
         filters[3] += 2L;
         filters[3] += 4L;
         filters[3] += 8L;
         filters[3] += 16L;
         filters[3] += 32L;
         toolbar = new FilterPanel( this, filters );
      }


      // Without the plugin no custom-field controls are created, so customFieldControls and
      // controlToDescriptor stay empty.
      if (AppSettings.pluginVersions.get( "ZENRANO_ALM" ) != null)
      {
         FilterParser.createCustomFieldPanel( this, customFieldList, customFieldControls, controlToDescriptor, AppSettings.localization.getTerm( "label.Custom_fields" ) );
      }

      JLabel searchFieldLabel = new JLabel( AppSettings.localization.getTerm( "label.Text_to_search_opt" ) + ": " );
      searchField = new JTextField();
      // Pressing Enter reaches actionPerformed, and leaving the field reaches focusLost; both copy
      // the text into shared state and refresh.
      searchField.addActionListener( this );
      searchField.addFocusListener( this );
      searchField.setForeground( COLOR_USER_INPUT_READWRITE_FG );
      // Sizes are scaled, so the field is 50 to 120 units wide and fixed at 18 high.
      searchField.setMinimumSize( new CDimension( AppSettings.scaleX, 50, 18 ) );
      searchField.setPreferredSize( new CDimension( AppSettings.scaleX, 120, 18 ) );
      searchField.setMaximumSize( new CDimension( AppSettings.scaleX, 120, 18 ) );
      searchField.setToolTipText( AppSettings.localization.getTerm( "tooltip.search_keyword") );

      JPanel searchFieldContainer = new JPanel();
      searchFieldContainer.setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );
      searchFieldContainer.setLayout( new BoxLayout( searchFieldContainer, BoxLayout.LINE_AXIS ) );
      searchFieldContainer.add( searchFieldLabel );
      searchFieldContainer.add( searchField );
      searchFieldContainer.add( Box.createHorizontalGlue() );



      // The first argument is true exactly when the plugin is absent; the label is added to
      // northPanel only if isShown reports true.
      InfoLabel message = new InfoLabel( AppSettings.pluginVersions.get( "ZENRANO_ALM" ) == null, AppSettings.localization.getTerm( "ads.info.public_search_filter", AppSettings.buildCodeOne ) );


      titledPanel = new JPanel( new BorderLayout() );
      // The titled border exists only with the plugin; updateTitledBorder checks the same
      // condition before replacing it.
      if (AppSettings.pluginVersions.get( "ZENRANO_ALM" ) != null)
      {
         titledPanel.setBorder( BorderFactory.createTitledBorder( AppSettings.selectedUserText ) );
      }

      titledPanel.add( searchFieldContainer, BorderLayout.NORTH );

      centerPanel = new JPanel( new BorderLayout() );
      // Same condition that created toolbar, so toolbar is non-null inside this branch.
      if (AppSettings.pluginVersions.get( "ZENRANO_ALM" ) != null)
      {
         centerPanel.add( toolbar.getSearchBar(), BorderLayout.NORTH );
      }
      centerPanel.add( titledPanel, BorderLayout.CENTER );


      northPanel = new JPanel( new BorderLayout() );

      if (message.isShown()) northPanel.add( message.getLabel(), BorderLayout.NORTH );
      northPanel.add( centerPanel, BorderLayout.CENTER );

      contentPanel = new JPanel();
      contentPanel.setLayout( new BorderLayout() );
      contentPanel.setBorder( AppSettings.cellBorder );

      contentPanel.add( northPanel, BorderLayout.NORTH );
      contentPanel.add( new JPanel(), BorderLayout.CENTER ); // garbage (dealt with in refreshResults)

      // Copies the shared text into the field, treating null or the literal "null" as empty, and
      // re-checks any controls that match saved requirements.
      applyCriteriaToControls();

      // Repaints the border title and toolbar state from the shared dirty flag rather than
      // assuming a clean panel.
      setModified( AppSettings.userDirty );

      refreshResults();
   }




   /**
    * Asks the reader for task XML filtered by the given clause fragment. It parses the
    * presentation XML again on each call, and passes the first child of each document to the
    * table. Example: an empty string yields the unfiltered list.
    */
   public ColumnListPanel buildResults(String criteria )
   {
      Node allCriteria = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTaskSearchXml( criteria ) ).getFirstChild();
      Node presentation = CXmlDocumentFactory.createXMLDoc( presentationXml ).getFirstChild();
      resultTable = new ColumnListPanel( owner, null, presentation, allCriteria );
      return resultTable;
   }




   /**
    * Clears the text, the shared text and the requirement list, then unchecks each selected
    * custom-field control and blanks its value editor. The first item listener is detached while
    * unchecking, so itemStateChanged does not mark the search modified and refresh once per box.
    * This panel is attached again afterwards.
    */
   private void resetCriteria()
   {
      searchField.setText("");
      AppSettings.selectedRequirementText = "";
      AppSettings.requirementList.clear();

      Enumeration enumeration = controlToDescriptor.keys();
      while (enumeration.hasMoreElements())
      {
         TreeCheckBox element =  (TreeCheckBox) enumeration.nextElement();

         CCustomFieldValueDescriptor descriptor = ((CCustomFieldValueDescriptor) controlToDescriptor.get( element ));
         if (element.isSelected())
         {
            element.removeItemListener( element.getItemListeners()[0] );
            element.setSelected( false );

            // Descriptor type selects the editor class: 3 holds a checkbox, 2 a text field, and
            // any other type a default field.
            switch( descriptor.type )
            {
               case 3:
                  ((TreeCheckBox)((CheckBoxFormItem)descriptor.valueField).getComponent()).setSelected( false );
               break;

               case 2:
                  ((JTextField)((TextFieldValue)descriptor.valueField).getComponent()).setText( "" );
               break;

               default:
                  ((JTextField)((DefaultFieldValue)descriptor.valueField).getComponent()).setText( "" );
               break;
            }
            element.addItemListener( this );
         }
      }
   }



   /**
    * Shows a wait cursor, rebuilds the result table from the field text, swaps it into the content
    * panel and restores the cursors. All of this runs on the calling thread.
    */
   public void refreshResults()
   {

      contentPanel.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
      searchField.setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );

      StringBuffer whereClause = new StringBuffer();

      // construct where clause
      if (searchField.getText().length() > 0) whereClause.append(
         " AND (task_name like '%" + CTextUtils.escapeStringForDatabase( searchField.getText() ) + "%'" +
         " OR task_description like '%" + CTextUtils.escapeStringForDatabase( searchField.getText() ) + "%') ");

      resultTable = buildResults( whereClause.toString() );

      // removeAll also drops northPanel, so it is re-added before the new table. revalidate makes
      // the layout pick up the swapped child.
      contentPanel.removeAll();

      contentPanel.add( northPanel, BorderLayout.NORTH );
      contentPanel.add( resultTable.getPanel(), BorderLayout.CENTER );

      contentPanel.revalidate();

      contentPanel.setCursor( Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
      searchField.setCursor( Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR) );
   }


   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Copies the field text whatever the event source, then marks the search modified and
      // reloads.
      AppSettings.selectedRequirementText = searchField.getText();
      setModified( true );
      refreshResults();
   }


   @Override
   public void itemStateChanged(ItemEvent e)
   {
      // Only custom-field controls change the requirement list. Checking adds the control's
      // descriptor unless already present, and unchecking removes it. Any item event still marks
      // the search modified and refreshes.
      ItemSelectable source = e.getItemSelectable();
      CCustomFieldValueDescriptor currentRequirement = null;

      boolean selectionValue = (e.getStateChange() == ItemEvent.SELECTED);

      if (customFieldControls.contains( source ))
      {
         currentRequirement = (CCustomFieldValueDescriptor) controlToDescriptor.get( source );
         if (selectionValue)
         {
            if (!AppSettings.requirementList.contains( currentRequirement )) AppSettings.requirementList.add( currentRequirement );
         }
         else if (AppSettings.requirementList.contains( currentRequirement )) AppSettings.requirementList.removeElement( currentRequirement );
      }

      setModified( true );
      refreshResults();
   }



   /**
    * Nothing to do on focus gain; all work happens when focus leaves.
    */
   @Override
   public void focusGained(FocusEvent e)
   {
   }


   @Override
   public void focusLost(FocusEvent e)
   {
      // Text is copied only for the search field, but every focus loss marks the search modified
      // and refreshes, even when nothing changed.
      if(e.getSource().equals(searchField))
         AppSettings.selectedRequirementText = searchField.getText();

      setModified( true );
      refreshResults();
   }

   /**
    * Produces a root-less fragment: one text element, then one customField element per
    * requirement. Example: text a with requirement id 7, type 2, value x gives
    * <text>a</text><customField id="7" type="2" value="x"/>.
    */
   private String buildCriteriaXml()
   {
      StringBuffer newDoc = new StringBuffer();

      String text = AppSettings.selectedRequirementText;
      // A null text is concatenated as the word null. loadCriteria and applyCriteriaToControls
      // read that word back as empty.
      newDoc.append("<text>" + (text != null ? CTextUtils.escapeAttributeString(text) : text) + "</text>");

      CCustomFieldValueDescriptor currentRequirement;
      for (int i = 0; i < AppSettings.requirementList.size(); i++)
      {
         currentRequirement = (CCustomFieldValueDescriptor) AppSettings.requirementList.get(i);
         newDoc.append("<customField ");
         newDoc.append("id=\"" + currentRequirement.id + "\" ");
         newDoc.append("type=\"" + currentRequirement.type + "\" ");
         newDoc.append("value=\"" + CTextUtils.escapeAttributeString(currentRequirement.valueField.getStringValue()) + "\"/>");
      }

      return newDoc.toString();
   }


   /**
    * Parses saved XML, reading /object/text and every /object/customField, and appends a fresh
    * descriptor per field to the shared requirement list. It does not clear the list first, so
    * openSearch calls resetCriteria before it.
    */
   private void loadCriteria( String xmlString )
   {
      Document criteriaDoc = CXmlDocumentFactory.createXMLDoc( xmlString );
      String tmp;

      tmp = CXmlDocumentFactory.getNodeStringValueFromXPath( criteriaDoc, "/object/text" );
      if (tmp != null && !tmp.equals( "null" ))
         AppSettings.selectedRequirementText = tmp;
      else
         AppSettings.selectedRequirementText = "";


      NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath( criteriaDoc, "/object/customField" );

      for (int i = 0; i < nodeList.getLength(); i++)
      {
         Node currentNode = nodeList.item( i );
         // A non-numeric id or type throws NumberFormatException, and a missing attribute makes
         // getNamedItem return null, which fails on getNodeValue.
         int id = Integer.parseInt( currentNode.getAttributes().getNamedItem( "id" ).getNodeValue() );
         short type = Short.parseShort( currentNode.getAttributes().getNamedItem( "type" ).getNodeValue() );
         String value = currentNode.getAttributes().getNamedItem( "value" ).getNodeValue();

         // Rebuilds the value editor matching the type code, mirroring the switch in
         // resetCriteria.
         switch( type )
         {
            case 3:
               AppSettings.requirementList.add(
                  new CCustomFieldValueDescriptor( id, type, new CheckBoxFormItem( value, false ) ) );
            break;

            case 2:
               AppSettings.requirementList.add(
                  new CCustomFieldValueDescriptor( id, type, new TextFieldValue( value, false ) ) );
            break;

            default:
               AppSettings.requirementList.add(
                  new CCustomFieldValueDescriptor( id, type, new DefaultFieldValue( value, false ) ) );
            break;
         }
      }
   }

   /**
    * For each custom-field control, looks up a saved requirement with the same id and type. On a
    * match it checks the control and copies the saved value into its editor. Controls without a
    * match are left as they are, which is why openSearch resets first.
    */
   private void applyCriteriaToControls()
   {
      if (AppSettings.selectedRequirementText != null && !AppSettings.selectedRequirementText.equals( "null" ))
         searchField.setText( AppSettings.selectedRequirementText );
      else
         searchField.setText( "" );


      CCustomFieldValueDescriptor element_descriptor;
      CCustomFieldValueDescriptor descriptor;

      Enumeration keysEnum = controlToDescriptor.keys();

      while (keysEnum.hasMoreElements())
      {
         TreeCheckBox element =  (TreeCheckBox) keysEnum.nextElement();
         element_descriptor = (CCustomFieldValueDescriptor) controlToDescriptor.get( element );

         descriptor = findMatchingDescriptor( element_descriptor );

         if (descriptor != null)
         {
            // The first item listener is detached while checking, so loading criteria does not
            // trigger itemStateChanged and re-add the descriptor or refresh.
            element.removeItemListener( element.getItemListeners()[0] );
            element.setSelected( true );

            switch( element_descriptor.type )
            {
               // A checkbox-type value counts as checked only when its string is exactly 1.
               case 3:
                  ((TreeCheckBox)((CheckBoxFormItem)element_descriptor.valueField).getComponent()).setSelected( (descriptor.valueField.getStringValue().equals( "1" )) );
               break;

               case 2:
                  ((JTextField)((TextFieldValue)element_descriptor.valueField).getComponent()).setText( descriptor.valueField.getStringValue() );
               break;

               default:
                  ((JTextField)((DefaultFieldValue)element_descriptor.valueField).getComponent()).setText( descriptor.valueField.getStringValue() );
               break;
            }
            element.addItemListener( this );
         }
      }
   }


   /**
    * Linear scan returning the first requirement whose id and type both equal the target's, or
    * null when none does.
    */
   private CCustomFieldValueDescriptor findMatchingDescriptor( CCustomFieldValueDescriptor target_descriptor )
   {
      for (Enumeration searchListEnum = AppSettings.requirementList.elements(); searchListEnum.hasMoreElements(); )
      {
         CCustomFieldValueDescriptor descriptor = (CCustomFieldValueDescriptor) searchListEnum.nextElement();
         if (descriptor.id == target_descriptor.id && descriptor.type == target_descriptor.type) return descriptor;
      }
      return null;
   }




   /**
    * Returns to an unnamed, clean search: empty criteria, root-only content, no id.
    * setSearchName(null) runs before setModified, so the border shows the New label.
    */
   @Override
   public void resetSearch()
   {
      resetCriteria();
      setSearchContent( XmlNodeDecoder.rootTag() );
      setSearchId( null );
      setSearchName( null );
      setModified( false );
      refreshResults();
   }


   /**
    * Runs the chooser for search kind 6. When it reports an existing search, the criteria are
    * cleared and then reloaded from searchContent, applied to the widgets and refreshed. The
    * search is marked clean last.
    */
   @Override
   public void openSearch()
   {
      CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[panel search  ]  ", "opening search conf..." );
      PanelNavigator.showSearchChooser( this, (short) 6 );
      if (editable)
      {
         resetCriteria();
         loadCriteria( searchContent );
         applyCriteriaToControls();
         refreshResults();
         setModified( false );
      }
   }


   /**
    * Wraps the fragment in the root tags and writes it to the existing search. An update result of
    * zero or more counts as success. The custom fields are inserted separately, and a result of
    * zero or less prompts a restart.
    */
   @Override
   public void saveSearch()
   {
      CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[panel search  ]  ", "saving search conf..." );

      String criteria = buildCriteriaXml();
      if (criteria.length() > 0 || AppSettings.requirementList.size() > 0)
      {
         setSearchContent( XmlNodeDecoder.rootOpenTag() + criteria + XmlNodeDecoder.rootCloseTag() );
         if (searchId != null && AppSettings.selectedUserText != null && searchContent != null)
         {
            int nRetValue = ServiceLocator.getUpdater().updateSearchContent( searchId, searchContent );
            if (nRetValue >= 0)
            {
               setModified( false );
            }
            else
            {
               ErrorHandler2.promptRestartOnSqlError();
            }
            nRetValue = ServiceLocator.getInserter().insertSearchCustomFields( searchId, AppSettings.requirementList );
            if (nRetValue <= 0)
            {
               ErrorHandler2.promptRestartOnSqlError();
            }
         }
         else
         {
            CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[panel search  ]  ", "cannot save a not already existing search !" );
         }
      }
      else
      {
         CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[panel search  ]  ", "no criteria have been selected" );
      }
   }



   /**
    * Stores the wrapped criteria and asks for a name. When the chooser allows it, a new search is
    * inserted, and a non-negative result becomes the id. Example: 42 sets searchId to "42" before
    * the custom fields are inserted under that id.
    */
   @Override
   public void saveSearchAs()
   {
      CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[panel search  ]  ", "saving as search conf..." );
      String criteria = buildCriteriaXml();
      if (criteria.length() > 0 || AppSettings.requirementList.size() > 0)
      {
         setSearchContent( XmlNodeDecoder.rootOpenTag() + criteria + XmlNodeDecoder.rootCloseTag() );
         PanelNavigator.showSearchNameChooser( this, "6" );
         if (editable)
         {
            if (customName != null && searchContent != null)
            {
               int nRetValue = ServiceLocator.getInserter().insertSearch( customName , "6", searchContent );
               if (nRetValue >= 0)
               {
                  setSearchId( nRetValue+"" );
                  setSearchName( customName );
                  setModified( false );
               }
               else
               {
                  ErrorHandler2.promptRestartOnSqlError();
               }
               nRetValue = ServiceLocator.getInserter().insertSearchCustomFields( searchId, AppSettings.requirementList );
               if (nRetValue <= 0)
               {
                  ErrorHandler2.promptRestartOnSqlError();
               }
            }
            else
            {
               CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[panel search  ]  ", "customName or searchContent is null !" );
            }
         }
      }
      else
      {
         CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[panel search  ]  ", "no criteria have been selected" );
      }
   }



   /**
    * Needs a stored search; after the name chooser allows it, writes customName and marks the
    * panel clean on a non-negative result.
    */
   @Override
   public void renameSearch()
   {
      CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[panel search  ]  ", "renaming search conf..." );
      if (searchId != null)
      {
         PanelNavigator.showSearchNameChooser( this, "6" );
         if (editable)
         {
            int nRetValue = ServiceLocator.getUpdater().updateSearchName( searchId, customName );
            if (nRetValue >= 0)
            {
               setSearchName( customName );
               setModified( false );
            }
            else
            {
               ErrorHandler2.promptRestartOnSqlError();
            }
         }
      }
      else
      {
         CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[panel search  ]  ", "searchId is null !" );
      }
   }


   /**
    * Only a result of -1 counts as failure; otherwise the panel is reset to a new, empty search.
    */
   @Override
   public void deleteSearch()
   {
      CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[panel search  ]  ", "deleting search conf..." );
      if (searchId != null)
      {
         int nRetValue = ServiceLocator.getDeleter().deleteSearch( searchId );
         if (nRetValue != -1)
            resetSearch();
         else
            ErrorHandler2.promptRestartOnSqlError();
      }
      else
      {
         CTraceUtils.trace( (short) 1, AppSettings.traceLevel, true, "[panel search  ]  ", "searchId is null !" );
      }
   }


   @Override
   public void setSearchContent( String content )
   {
      CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[panel search  ]  ", "setting search content to " + content );
      searchContent = content;
   }


   @Override
   public void setSearchId( String id )
   {
      CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[panel search  ]  ", "setting search id to " + id );
      searchId = id;
   }


   /**
    * Stores the name in shared AppSettings rather than a field; setModified's border title and
    * saveSearch's null check read it from there.
    */
   @Override
   public void setSearchName( String name )
   {
      CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[panel search  ]  ", "setting search name to " + name );
      AppSettings.selectedUserText = name;
   }

   /**
    * Records the dirty flag and retitles the border. While modified, save is enabled only for a
    * stored search, and rename and delete are disabled. When clean, save is disabled and rename
    * and delete are enabled.
    */
   public void setModified( boolean modified )
   {
      CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[panel search  ]  ", "setting search modified to " + modified );

      AppSettings.userDirty = modified;
      if (AppSettings.selectedUserText == null)
         updateTitledBorder( "["+AppSettings.localization.getTerm( "label.New" )+"]", modified );
      else
         updateTitledBorder( AppSettings.selectedUserText, modified );

      if (modified)
      {
         if (searchId == null)
         {
            if (toolbar != null) toolbar.saveMenuItem().setEnabled( false );
         }
         else
         {
            if (toolbar != null) toolbar.saveMenuItem().setEnabled( true );
         }
         if (toolbar != null) toolbar.renameButton().setEnabled( false );
         if (toolbar != null) toolbar.deleteButton().setEnabled( false );
      }
      else
      {
         if (toolbar != null) toolbar.saveMenuItem().setEnabled( false );
         if (toolbar != null) toolbar.renameButton().setEnabled( true );
         if (toolbar != null) toolbar.deleteButton().setEnabled( true );
      }
   }


   @Override
   public void setCustomName(String name)
   {
      customName = name;
   }


   @Override
   public void setSearchExists(boolean yes)
   {
      editable = yes;
   }



   /**
    * Example: text Mine with modified true gives the title " *Mine " in red; with false it gives "
    * Mine " in the default color. Only applied when the titled border exists, that is, with the
    * plugin.
    */
   public void updateTitledBorder(String text, boolean modified)
   {
      StringBuffer title = new StringBuffer();
      if (modified)
         title.append( " *" );
      else
         title.append( " " );

      title.append( text + " " );

      TitledBorder  tb = BorderFactory.createTitledBorder( title.toString() );
      if (modified) tb.setTitleColor( Color.red );
      if (AppSettings.pluginVersions.get( "ZENRANO_ALM" ) != null) titledPanel.setBorder( tb );
   }

}
