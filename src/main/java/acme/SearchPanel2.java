/*
 * Shows signature records filtered by user and object type, with saved searches. Ticking a check
 * box adds or removes its user name or Short type code in the shared AppContext.roleList or
 * AppContext.pluginList, marks the search modified, and refreshResults turns those lists into IN
 * clauses, queries the signatures and swaps a new ColumnListPanel into mainPanel. Saved searches
 * hold the same lists as XML through the ServiceLocator services; opening one clears the lists,
 * refills them and ticks the matching boxes. setModified stores the dirty flag in
 * AppContext.pluginDirty and drives the title and the filter panel's Save, Rename and Delete
 * buttons.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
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
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SearchPanel2 extends AbstractEventPanel
    implements SearchActions, NumericValues, IConstantsStyle
{


    /**
     * Column layout for the result table, built once when the class loads, so the localized
     * headers and the AppContext.scaleX scaling are fixed at that point. It defines four read-only
     * columns reading the date, itemId, user and consent attributes of each object node; the user
     * column is an anchor keyed by userUniqueId.
     */
    static final String presentationXml = CStyleUtils.scaleFormSizes
            (AppContext.scaleX, 

            		"<Presentation>"
            		+"<Type name=\""+"changes"+"\" nodeName=\""+"object"+ "\" detailsEnabled=\"" + false + "\">"

                    + "<Column name=\"" + AppContext.localization.getTerm(
                    "label.Date") +"\" preferedSize=\"" + 130
                    + "\"  minimumSize=\"" + 10
                    + "\"  maximumSize=\"" + 150
                    + "\"   readOnly=\"" + true
                    + "\" sourceAttribute=\"" + "date"
                    + "\"            type=\"string\""
                    + "></Column>"
                    
                    + "<Column name=\"" + AppContext.localization.getTerm(
                    "element.Object") +"\" preferedSize=\"" + 100
                    + "\"  minimumSize=\"" + 10
                    + "\"  maximumSize=\"" + 100
                    + "\"   readOnly=\"" + true
                    + "\" sourceAttribute=\"" + "itemId"
                    + "\"          type=\"string\""
                    + "></Column>"
                    
                    + "<Column name=\"" + AppContext.localization.getTerm(
                    "label.Signer") +"\" preferedSize=\"" + 50
                    + "\"   minimumSize=\"" + 10
                    + "\"  maximumSize=\"" + 250
                    + "\"   readOnly=\"" + true
                    + "\" sourceAttribute=\"" + "user"
                    + "\"            type=\"anchor\""
                    + "          uniqueIdAttribute=\"" + "userUniqueId"
                    + "\"  treeType= \"" + 1
                    + "\"></Column>"
                    
                    + "<Column name=\"" + AppContext.localization.getTerm(
                    "label.Consent") +"\" preferedSize=\"" + 200
                    + "\"  minimumSize=\"" + 10
                    + "\"  maximumSize=\"" + 2500
                    + "\"  readOnly=\"" + true
                    + "\" sourceAttribute=\"" + "consent"
                    + "\"         type=\"string\""
                    + "></Column>"
                    

            		  + "</Type>"
                      + "</Presentation>"
            );

    protected FilterPanel filterPanel ; // general search filters

    /**
     * One box per object node of the signature document; itemStateChanged tests membership here to
     * route an event to roleList.
     */
    private final Vector userCheckBoxes = new Vector();

    /**
     * The fixed object-type boxes; membership here routes an event to pluginList.
     */
    private final Vector typeCheckBoxes = new Vector();

    private final JPanel criteriaPanel;

    private final JPanel contentPanel;

    private final JPanel outerPanel;

    private ColumnListPanel resultPanel;

    /**
     * Maps each user box to its name, the value kept in AppContext.roleList; it is enumerated to
     * clear or restore ticks.
     */
    private final Hashtable userCheckBoxLabels = new Hashtable();

    /**
     * Maps each type box to its Short code; the codes must stay Short so that contains and
     * removeElement on pluginList match the values parsed back by restoreSelections.
     */
    private final Hashtable typeCheckBoxCodes = new Hashtable();

    /**
     * Criteria XML of the current search, set before saving and read by openSearch after the
     * chooser returns.
     */
    private String searchContent;

    /**
     * Id of the saved search being edited, or null for a new one; null disables Save in
     * setModified and makes saveSearch, renameSearch and deleteSearch only trace.
     */
    private String searchId;

    /**
     * Name handed back through setCustomName and used by saveSearchAs and renameSearch.
     */
    private String customName;

    /**
     * Set through setSearchExists and checked right after a chooser dialog returns; openSearch,
     * saveSearchAs and renameSearch act only while it is true.
     */
    private boolean searchExists;

    /**
     * Builds the whole layout before touching selections. The boxes must exist before
     * updateCheckBoxes can tick those already listed in AppContext, and criteriaPanel and
     * mainPanel must exist because setModified and refreshResults write to them.
     */
    public SearchPanel2(Node signatureDoc)
    {
    	
        super(null);

        // The filter panel exists only when the ZENRANO_ALM plugin version is registered; every
        // later use of filterPanel is guarded by the same check or a null test.
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null)
        {

	        // general search filters
	
	        long[] k = new long[25] ;
	
	        // Sets the six low bits of k[3], leaving it at 63; every other entry of k stays 0.
	        k[3] += 1L ;
	        k[3] += 2L ;
	        k[3] += 4L ;
	
	        k[3] += 8L ;
	        k[3] += 16L ;
	        k[3] += 32L ;
	
	        filterPanel = new FilterPanel(this, k) ;

        }
        JPanel usr =
                createCheckBoxPanel(signatureDoc,userCheckBoxes, userCheckBoxLabels,
                        AppContext.localization.getTerm("element.Users"));
        usr.setPreferredSize(new CDimension(AppContext.scaleX,2,240) );

        JPanel typ =
                createTypePanel(typeCheckBoxes, typeCheckBoxCodes,
                        AppContext.localization.getTerm("label.Objects"));
        typ.setPreferredSize(new CDimension(AppContext.scaleX,2,240) );
        JPanel checkBoxPanel = new JPanel();
        checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.LINE_AXIS));
        checkBoxPanel.add(usr);
        checkBoxPanel.add(typ);
        
	    InfoLabel customInfo = new InfoLabel(  
	            		AppContext.pluginVersions.get("ZENRANO_ALM") == null
	            		,
	    				AppContext.localization.getTerm("ads.info.public_search_filter",AppContext.buildCodeOne));               
        
        
        criteriaPanel = new JPanel(new BorderLayout());
        
        // The titled border appears only when the plugin is registered, and updateTitle replaces
        // it under the same test.
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null)
        {
	        TitledBorder titledBorder = BorderFactory.createTitledBorder(AppContext.selectedPluginText);
	        criteriaPanel.setBorder(titledBorder);
        }

        criteriaPanel.add(checkBoxPanel, BorderLayout.CENTER);

        contentPanel = new JPanel(new BorderLayout());
        
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null)
        {
            contentPanel.add(filterPanel.getPanel(), BorderLayout.NORTH);
        }
        
        contentPanel.add(criteriaPanel, BorderLayout.CENTER);

        
        outerPanel = new JPanel(new BorderLayout());
        
        if (customInfo.isShown())
        {
        	outerPanel.add(customInfo.getLabel(), BorderLayout.NORTH) ;
        }
        
        outerPanel.add(contentPanel, BorderLayout.CENTER);

        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(AppSettings.cellBorder);    
        mainPanel.add(outerPanel, BorderLayout.NORTH);
        // Empty placeholder that refreshResults replaces with the result table.
        mainPanel.add(new JPanel(), BorderLayout.CENTER);

        
        // Ticks the boxes for selections already in the shared lists, then pushes the stored dirty
        // flag into the title and buttons, then runs the first query.
        updateCheckBoxes();
        setModified(AppContext.pluginDirty);
        refreshResults();
    }


    /**
     * Creates one unticked TreeCheckBox per //object node, labelled by its name attribute, and
     * wraps them in a scrolling titled column. Each node needs a name and a numeric id attribute:
     * a missing one makes getNamedItem return null, and a non-numeric id throws
     * NumberFormatException. Two nodes with the same name share one roleList entry.
     */
    public JPanel createCheckBoxPanel(Node signatureDoc,Vector checkBoxes, Hashtable checkBoxLabels, String label)
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

        NodeList objList =
                CXmlDocumentFactory
                        .getNodeObjListFromXPath(signatureDoc,"//object");

        for (int i = 0; i < objList.getLength(); i++)
        {
            Integer cond = new Integer(objList.item(i).getAttributes()
                    .getNamedItem("id").getNodeValue());
            String name =
                    objList.item(i).getAttributes().getNamedItem("name")
                            .getNodeValue();
            TreeCheckBox checkBox = new TreeCheckBox(name, false);
            checkBox.setOpaque(false);
            checkBox.addItemListener(this);
            panel.add(checkBox);
            checkBoxes.add(checkBox);
            checkBoxLabels.put(checkBox, name);
        }

        JPanel border = new JPanel(new BorderLayout());
        border.setBorder(BorderFactory.createTitledBorder(" "+label+" "));
        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder()) ;
        // Scrolls 16 pixels per unit step.
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);

        border.add(scrollPane, BorderLayout.CENTER);

        return border;
    }

    
    /**
     * Creates a box for each of eight fixed object types, mapping its localized label to a Short
     * code from 4 to 11. The boxes appear in Hashtable key order, which need not match the order
     * of the put calls; if two localized labels are equal, the later code overwrites the earlier
     * and one box is lost.
     */
    public JPanel createTypePanel(Vector checkBoxes, Hashtable checkBoxCodes, String label)
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        Hashtable plugins = new Hashtable();
        plugins.put(AppContext.localization.getTerm("element.Suts"), new Short((short)11));
        plugins.put(AppContext.localization.getTerm("element.Requirements"), new Short((short)4));
        plugins.put(AppContext.localization.getTerm("element.Specifications"), new Short((short)5));
        plugins.put(AppContext.localization.getTerm("element.Tests"), new Short((short)6));
        plugins.put(AppContext.localization.getTerm("element.Testcases"), new Short((short)7));
        plugins.put(AppContext.localization.getTerm("element.Campaigns"), new Short((short)8));
        plugins.put(AppContext.localization.getTerm("element.Campaign_sessions"), new Short((short)9));
        plugins.put(AppContext.localization.getTerm("element.Defects"), new Short((short)10));

        for (String name : (Set<String>) plugins.keySet())
        {
            Short cond = (Short) plugins.get(name);
            TreeCheckBox checkBox = new TreeCheckBox(name, false);
            checkBox.setOpaque(false);
            checkBox.addItemListener(this);
            panel.add(checkBox);
            checkBoxes.add(checkBox);
            checkBoxCodes.put(checkBox,cond);
        }
        
        JPanel border = new JPanel(new BorderLayout());
        border.setBorder(BorderFactory.createTitledBorder(" "+label+" "));
        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder()) ;
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        border.add(scrollPane, BorderLayout.CENTER);
        return border;
    }
    

    /**
     * Queries the signatures for the given filter fragment, parses the reply and the presentation
     * layout, and hands both root nodes to a new ColumnListPanel, which is also kept in
     * resultPanel. The fragment is empty when nothing is ticked.
     */
    public ColumnListPanel buildResultPanel(String criteria)
    {
        Document resultsDoc =
            CXmlDocumentFactory
                .createXMLDoc(ServiceLocator.getReader().getSignaturesXml(
                        criteria)) ;
        
        Node resultsNode = resultsDoc.getFirstChild();

        Document defDoc =
            CXmlDocumentFactory
                .createXMLDoc(presentationXml);
        
        Node presentationNode = defDoc.getFirstChild();
        
        resultPanel =
            new ColumnListPanel(owner, null,
            		presentationNode, resultsNode) ;

        return resultPanel;
    }


    /**
     * Empties both shared lists and unticks every ticked box. The item listener is taken off
     * around setSelected so itemStateChanged does not run a query once per box; callers refresh
     * afterwards.
     */
    private void clearSelections()
    {
        AppContext.roleList.clear();

        for (Enumeration keys = userCheckBoxLabels.keys(); keys
                .hasMoreElements();)
        {
            TreeCheckBox checkBox = (TreeCheckBox) keys.nextElement();

            if (checkBox.isSelected())
            {
                checkBox.removeItemListener(checkBox.getItemListeners()[0]);
                checkBox.setSelected(false);
                checkBox.addItemListener(this);
            }
        }

        AppContext.pluginList.clear();

        for (Enumeration keys = typeCheckBoxCodes.keys(); keys.hasMoreElements();)
        {
        	TreeCheckBox box = (TreeCheckBox) keys.nextElement();
            if (box.isSelected())
            {
            	box.removeItemListener(box.getItemListeners()[0]);
            	box.setSelected(false);
            	box.addItemListener(this);
            }
        }

    }


    /**
     * Each non-empty list adds an IN clause on its column to one buffer. For example, ticking only
     * the Tests box leaves pluginList holding 6, so the filter covers table_signature.type 6 and
     * user names are not filtered. The query runs on the calling thread under a wait cursor.
     */
    public void refreshResults()
    {
        mainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        StringBuffer buf = new StringBuffer() ;
        if (AppContext.roleList.size() > 0)
        {
            FilterParser.appendInClause(buf, "table_signature.user_name", AppContext.roleList);
        }

        if (AppContext.pluginList.size() > 0)
        {
            FilterParser.appendInClause(buf, "table_signature.type", AppContext.pluginList);
        }

        resultPanel = buildResultPanel(buf.toString());

        // removeAll also drops outerPanel, so it is added back before the new table; revalidate
        // then lays out the swapped children.
        mainPanel.removeAll();
        mainPanel.add(outerPanel, BorderLayout.NORTH);

        mainPanel.add(resultPanel.getPanel(), BorderLayout.CENTER);
        mainPanel.revalidate();
        mainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }


    /**
     * Any action event marks the search modified and queries again.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        setModified(true);
        refreshResults();
    }


    /**
     * Routes the event by which box list holds the source. A tick adds the name or code unless it
     * is already present, and an untick removes it; the search is then marked modified and queried
     * again, so each tick or untick costs one query.
     */
    @Override
    public void itemStateChanged(ItemEvent event)
    {
        ItemSelectable selectable = event.getItemSelectable();
        boolean select = event.getStateChange() == ItemEvent.SELECTED;
        if (userCheckBoxes.contains(selectable))
        {
            String userSelected = (String) userCheckBoxLabels.get(selectable);
            if (select)
            {
                if (!AppContext.roleList.contains(userSelected))
                    AppContext.roleList.add(userSelected);
            } else if (AppContext.roleList.contains(userSelected))
            {
                AppContext.roleList.removeElement(userSelected);
            }
        } else if (typeCheckBoxes.contains(selectable))
        {
        	Short status = (Short) typeCheckBoxCodes.get(selectable);
            if (select)
            {
                if (!AppContext.pluginList.contains(status))
                {
                    AppContext.pluginList.add(status);
                }
            } else if (AppContext.pluginList.contains(status))
            {
                AppContext.pluginList.removeElement(status);
            }
        }
        setModified(true);
        refreshResults();
    }


    /**
     * Focus changes need no handling in this panel.
     */
    @Override
    public void focusGained(FocusEvent event)
    {
    }



    @Override
    public void focusLost(FocusEvent event)
    {

    }

    
    
    /*-----------  enregistrement des criteres de recherche  -- debut ----------*/
    
    private String buildCriteriaXml()
    {
        // Writes each user as an escaped user element, then each type code in decimal inside a
        // type element, with no root; the save callers wrap the result in XmlNodeDecoder's root
        // tags. Ticking only Tests gives <type>6</type>. With nothing ticked it returns an empty
        // string, which the save methods treat as no criteria unless campaign choices exist.
        StringBuffer criteria = new StringBuffer();

        for (int i = 0; i < AppContext.roleList.size(); i++)
        {
            criteria.append("<user>"
                    + escapeXml((String) AppContext.roleList.get(i))
                    + "</user>");
        }

        for (int i = 0; i < AppContext.pluginList.size(); i++)
        {
            criteria.append("<type>"
                    + AppContext.pluginList.get(i)
                    + "</type>");
        }

        return criteria.toString();
    }


    // keeps user names from breaking the stored criteria document
    private static String escapeXml(String value)
    {
        if (value == null)
            return null;
        // The ampersand is replaced first so that the ampersands of the entities added afterwards
        // are not escaped again.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }


    /**
     * Appends the text of each user and type element under an object root to roleList and
     * pluginList without clearing them, so callers clear first. Types are parsed to Short so they
     * equal the codes held in typeCheckBoxCodes. An element with no text child makes getFirstChild
     * return null, and a non-numeric type throws NumberFormatException.
     */
    private void restoreSelections(String criteria)
    {
        Document doc = CXmlDocumentFactory.createXMLDoc(criteria);
        NodeList result =
            CXmlDocumentFactory
                .getNodeObjListFromXPath(doc, "/object/user");

        for (int i = 0; i < result.getLength(); i++)
        {
            AppContext.roleList.add(result.item(i).getFirstChild().getNodeValue());
        }

        result = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "/object/type");
        for (int i = 0; i < result.getLength(); i++)
        {
            AppContext.pluginList.add(
                Short.parseShort(
                    result.item(i).getFirstChild().getNodeValue()));
        }
    }


    /**
     * Only ticks boxes whose name or code is in the shared lists and never unticks them, so an
     * earlier tick survives unless clearSelections ran first. The listener is taken off around
     * setSelected so no query runs per box.
     */
    private void updateCheckBoxes()
    {
        for (Enumeration keys = userCheckBoxLabels.keys(); keys
                .hasMoreElements();)
        {
            TreeCheckBox checkBox = (TreeCheckBox) keys.nextElement();
            String userName =
                (String) userCheckBoxLabels.get(checkBox);

            if (AppContext.roleList.contains(userName))
            {
                checkBox
                .removeItemListener(
                    checkBox.getItemListeners()[0]);
                checkBox.setSelected(true);
                checkBox.addItemListener(this);
            }
        }

        for (Enumeration keys = typeCheckBoxCodes.keys(); keys
                .hasMoreElements();)
        {
            TreeCheckBox checkBox =
                (TreeCheckBox) keys.nextElement();
            Short status =
                (Short) typeCheckBoxCodes.get(
                    checkBox);
            if (AppContext.pluginList.contains(
                    status))
            {
                checkBox
                .removeItemListener(
                    checkBox.getItemListeners()[0]);
                checkBox.setSelected(true);
                checkBox.addItemListener(this);
            }
        }

    }


    
    /* callbacks for search buttons */
    
    @Override
    public void resetSearch()
    {
        // Returns the panel to a blank unnamed search whose content is just the root tag. The name
        // is cleared before setModified(false), so the title shows the localized New label in
        // brackets, and Rename and Delete become enabled.
        clearSelections();
        setSearchContent(
        		XmlNodeDecoder.rootTag());
        setSearchId(null);
        setSearchName(null);
        
        setModified(false);
        refreshResults();
        
    }



    /**
     * Relies on the chooser having called setSearchExists and setSearchContent by the time
     * showSearchChooser returns. The lists are cleared before restoring because restoreSelections
     * only appends.
     */
    @Override
    public void openSearch()
    {
        CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[panel search  ]  ","opening search conf...");
        PanelNavigator.showSearchChooser(this, (short) 21) ;
        if (searchExists)
        {
            clearSelections();
            restoreSelections(searchContent);
            updateCheckBoxes();
            refreshResults();
            setModified(false);
        }
        
    }


    /**
     * Only updates an existing search: some criteria or campaign choices must be present, and
     * searchId, the current name and the built content must all be non-null. The update counts as
     * successful at zero or more and clears the dirty flag. The custom-field insert then runs
     * whatever the update returned, and counts as failed at zero or below.
     */
    @Override
    public void saveSearch()
    {
        CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[panel search  ]  ","saving search conf...");
        String criteria = buildCriteriaXml();
        if (criteria.length() > 0
                || AppContext.campaignChoices.size() > 0)
        {
            setSearchContent(
            		XmlNodeDecoder.rootOpenTag()+criteria
                            +XmlNodeDecoder.rootCloseTag());
            if (searchId != null
                    && AppContext.selectedPluginText != null
                    && searchContent != null)
            {
                int result = ServiceLocator.getUpdater().updateSearchContent(searchId,
                        searchContent);
                if (result >= 0)
                {
                    setModified(false);
                } else
                {
                    ErrorHandler2.promptRestartOnSqlError() ;
                }
                result = ServiceLocator.getInserter().insertSearchCustomFields(searchId, AppSettings.campaignChoices);
                if (result <= 0)
                {
                    ErrorHandler2.promptRestartOnSqlError() ;
                }
            } else
                CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[panel search  ]  ","cannot save a not already existing search !");
        } else
            CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[panel search  ]  ","no criteria have been selected");
    }


    /**
     * Builds the content before asking for a name, then inserts a new search whose returned id
     * becomes searchId; a return of 42 sets searchId to the string 42 and the title to the chosen
     * name. The custom fields are then inserted under searchId.
     */
    @Override
    public void saveSearchAs()
    {
        CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[panel search  ]  ","saving as search conf...");
        String searchCriteria = buildCriteriaXml();
        if (searchCriteria.length() > 0
                || AppContext.campaignChoices.size() > 0)
        {
            setSearchContent(
            		XmlNodeDecoder.rootOpenTag()+searchCriteria
                            +XmlNodeDecoder.rootCloseTag());
            PanelNavigator.showSearchNameChooser(
                this,
                "21");

            if (searchExists)
            {
                if (customName != null && searchContent != null)
                {
                    int result =
                        ServiceLocator
                            .getInserter()
                            .insertSearch(customName, "21", searchContent);
                    if (result >= 0)
                    {
                        setSearchId(""+result);
                        setSearchName(customName);
                        setModified(false);
                    } else
                    {
                    	ErrorHandler2.promptRestartOnSqlError() ;
                    }
                    result =
                        ServiceLocator
                            .getInserter()
                            .insertSearchCustomFields(searchId, AppSettings.campaignChoices);

                    if (result <= 0)
                    {
                    	ErrorHandler2.promptRestartOnSqlError() ;
                    }
                } else
                    CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[panel search  ]  ","customName or searchContent is null !");
            }
        } else
            CTraceUtils
                .trace((short) 1,AppContext.traceLevel,true,"[panel search  ]  ","no criteria have been selected");
    }



    /**
     * Needs an existing searchId. After the name chooser reports a result, the stored name is
     * updated; on success the title takes the new name and the dirty flag is cleared.
     */
    @Override
    public void renameSearch()
    {
        CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[panel search  ]  ","renaming search conf...");
        if (searchId != null)
        {
            PanelNavigator.showSearchNameChooser(
                this,
                "21");
            if (searchExists)
            {
                int result =
                    ServiceLocator.getUpdater().updateSearchName(searchId, customName);
                if (result >= 0)
                {
                    setSearchName(customName);
                    setModified(false);
                } else
                {
                	ErrorHandler2.promptRestartOnSqlError() ;
                }
            }
        } else
            CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[panel search  ]  ","searchId is null !");
    }



    /**
     * Any result other than -1 counts as success, after which resetSearch leaves a blank new
     * search and queries again.
     */
    @Override
    public void deleteSearch()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel,true,"[panel search  ]  ","deleting search conf...");
        if (searchId != null)
        {
            int result =
                ServiceLocator.getDeleter().deleteSearch(searchId);
            if (result != -1)
            {
                resetSearch();
            } else
            {
            	ErrorHandler2.promptRestartOnSqlError() ;
            }
        } else
            CTraceUtils.trace((short) 1,AppContext.traceLevel,true,"[panel search  ]  ","searchId is null !");
    }

    /* end of callbacks for search buttons */
    
    /*-------------- fin de l'enregistrement des criteres de recherche ----*/
    

    /*-------------- events from SearchActions -----------------------*/
    
    
    @Override
    public void setSearchContent(String contents)
    {
        CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[panel search  ]  ","setting search content to "
            + contents);
        searchContent = contents;
    }


    @Override
    public void setSearchId(String id)
    {
        CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[panel search  ]  ","setting search id to " + id);
        searchId = id;
    }


    /**
     * The name lives in AppContext.selectedPluginText, which is also the title text and one of
     * saveSearch's preconditions.
     */
    @Override
    public void setSearchName(String title)
    {
        CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[panel search  ]  ","setting search name to "
            + title);
        AppContext.selectedPluginText = title;
    }


    /**
     * When dirty, Save is enabled only for a search that has an id, and Rename and Delete stay
     * disabled until the changes are saved. When clean, Save is disabled and Rename and Delete are
     * enabled, although with a null searchId those actions only trace. Without a name, the title
     * shows the localized New label in brackets.
     */
    public void setModified(boolean state)
    {
        CTraceUtils.trace((short) 3,AppContext.traceLevel,true,"[panel search  ]  ","setting search modified to "
            + state);
        AppContext.pluginDirty = state;
        if (AppContext.selectedPluginText == null)
        {
            updateTitle("[" + AppContext.localization.getTerm("label.New")+ "]", state);
        } else
        {
            updateTitle(AppContext.selectedPluginText, state);
        }
        if (state)
        {
            if (searchId == null)
            {
            	if (filterPanel!=null) filterPanel.getSaveButton().setEnabled(false);
            } else
            {
            	if (filterPanel!=null) filterPanel.getSaveButton().setEnabled(true);
            }
            if (filterPanel!=null) filterPanel.getRenameButton().setEnabled(false);
            if (filterPanel!=null) filterPanel.getDeleteButton().setEnabled(false);
        } else
        {
        	if (filterPanel!=null) filterPanel.getSaveButton().setEnabled(false);
        	if (filterPanel!=null) filterPanel.getRenameButton().setEnabled(true);
        	if (filterPanel!=null) filterPanel.getDeleteButton().setEnabled(true);
        }
    }


    @Override
    public void setCustomName(String name)
    {
        customName = name;
    }


    @Override
    public void setSearchExists(boolean state)
    {
        searchExists = state;
    }
    
    /*---------------- end of events from SearchActions --------------*/
    

    public void updateTitle(String title, boolean state)
    {
        // Builds a padded title with a leading asterisk when dirty, so title X when dirty gives "
        // *X " in red. The border is set only when the plugin is registered, matching where the
        // constructor put one.
        StringBuffer str = new StringBuffer() ;
        if (state)
        {
            str.append(" *");
        } else
        {
            str.append(" ");
        }
        
        str.append(title+" ");

        TitledBorder titledBorder = BorderFactory.createTitledBorder(str.toString());
        if (state) {titledBorder.setTitleColor(Color.red);}
        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null)
        {
            criteriaPanel.setBorder(titledBorder);
        }

    }

}// SearchPanel2
